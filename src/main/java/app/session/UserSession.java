/*
 * Holds the signed-in user and the SSO subdomain for the whole process. The user is cached in
 * memory and read lazily from secure preferences on first access. saveUser persists it on a
 * background thread, while setUser changes only the memory copy and notifies registered listeners.
 * The SSO subdomain is read from plain preferences when the enum is first used and written back on
 * each change.
 */
package app.session;

import android.content.SharedPreferences;
import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteUser;

import app.listeners2.UserListener;

import java.util.concurrent.CopyOnWriteArrayList;

public enum UserSession {

    INSTANCE;

    private RemoteUser mUser;

    /**
     * The copy-on-write list lets listeners add or remove themselves during notification without
     * breaking the loop in setUser.
     */
    private final CopyOnWriteArrayList<UserListener> mUserListeners = new CopyOnWriteArrayList<>();

    UserSession() {
        mSsoSubdomain = NMKApplication.getPreferences().getString("sso_subdomain", null);
    }

    /**
     * Does not persist anything. Passing null clears the cache, but the next getUser call reloads
     * any user still stored in preferences.
     */
    public synchronized void setUser(RemoteUser user) {
        mUser = user;
        for (UserListener userListener : mUserListeners) {
            if (userListener != null) {
                userListener.onUserChanged();
            }
        }
    }

    public void addUserListener(UserListener listener) {
        mUserListeners.add(listener);
    }

    public String getSsoSubdomain() {
        return mSsoSubdomain;
    }

    private String mSsoSubdomain;

    public RemoteUser getUser() {
        if (mUser == null) {
            SharedPreferences prefs = NMKApplication.getSecurePreferences();
            String userString = prefs.getString("user", null);
            if (userString != null) {
                mUser = RemoteUser.create(userString);
            }
        }
        return mUser;
    }

    public boolean isLoggedIn() {
        return getUser() != null;
    }

    public void removeUserListener(UserListener listener) {
        mUserListeners.remove(listener);
    }

    @SuppressLint("StaticFieldLeak")
    public synchronized void saveUser(final RemoteUser user, final UserListener listener) {
        // A null user or a user without an email is never saved, and the listener is not called in
        // that case.
        if (user == null || user.getEmail() == null) {
            return;
        }

        new AsyncTask<RemoteUser, Void, Void>() {
            @Override
            protected Void doInBackground(RemoteUser... params) {
                SharedPreferences.Editor edit = NMKApplication.getSecurePreferences().edit();
                edit.putString("user", params[0].serialize());
                edit.apply();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onUserChanged();
                }
            }
        }.execute(user);
    }

    public void setSsoSubdomain(String ssoSubdomain) {
        this.mSsoSubdomain = ssoSubdomain;
        NMKApplication.getPreferences().edit().putString("sso_subdomain", ssoSubdomain).apply();
    }

    /**
     * Copies only the company modules from the given user into the cached user, then persists it
     * without a listener. A cached user must already be set or loaded.
     */
    public void updateUser(RemoteUser remoteUser) {
        mUser.getCompany().setModules(remoteUser.getCompany().getModules());
        saveUser(mUser, null);
    }
}
