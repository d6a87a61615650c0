/*
 * Removes the stored user from secure preferences on a background thread, then notifies the
 * optional listener on the main thread. Only the persisted copy is removed. The in-memory user in
 * UserSession stays as it is, so a listener such as LogoutListener has to clear it.
 */
package app.session;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteUser;

import app.listeners2.UserListener;

public class ClearUserTask extends AsyncTask<RemoteUser, Void, Void> {

    private final UserSession userSession;
    private final UserListener listener;

    public ClearUserTask(UserSession userSession, UserListener listener) {
        this.userSession = userSession;
        this.listener = listener;
    }

    public Void clearUser() {
        SharedPreferences.Editor edit = NMKApplication.getSecurePreferences().edit();
        edit.remove("user");

        // apply updates the in-memory preferences at once and writes to disk in the background.
        edit.apply();
        return null;
    }

    @Override
    protected Void doInBackground(RemoteUser... params) {
        return clearUser();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (listener != null)
            listener.onUserChanged();
    }
}
