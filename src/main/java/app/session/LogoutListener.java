/*
 * UserListener that, when notified, clears the in-memory user through UserSession and then runs
 * the optional logout callback. setUser(null) in turn notifies every listener registered with the
 * session.
 */
package app.session;

import com.belmenix.audit.activities.AlertDialogActivity;

import app.listeners2.UserListener;

public class LogoutListener implements UserListener {

    private final UserSession userSession;
    private final AlertDialogActivity.OkListener callbackLogout;

    public LogoutListener(UserSession userSession, AlertDialogActivity.OkListener callbackLogout) {
        this.userSession = userSession;
        this.callbackLogout = callbackLogout;
    }

    @Override
    public void onUserChanged() {
        userSession.setUser(null);
        if (callbackLogout != null) {
            callbackLogout.onOk();
        }

    }
}
