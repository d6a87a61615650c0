/*
 * Singleton that holds the signed-in RemoteUser and tells registered listeners when it changes.
 * The user is loaded lazily from shared preferences under the "user" key and cached in memory.
 * setUser only changes the memory copy and notifies listeners; saveUserOnDisk and deleteUserOnDisk
 * commit or remove the stored copy on an AsyncTask and call their own listener afterwards on the
 * UI thread. clearUser chains these steps: removal from disk, then the in-memory reset, then the
 * logout callback.
 */
package com.belmenix.audit.managers;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.activities.AlertDialogActivity;
import app.listeners2.UserListener;
import com.belmenix.audit.models.remote.RemoteUser;

import java.util.concurrent.CopyOnWriteArrayList;

public enum UserManager {
    INSTANCE;
    // Preference Fields
    public static final class UserPrefFields {
        public static final String USER = "user";
    }

    /**
     * In-memory cache; null means either not loaded yet or no user stored.
     */
    private RemoteUser mUser;

    /**
     * Copy-on-write, so listeners can add or remove themselves while fireUserEvent is iterating.
     */
    private CopyOnWriteArrayList<UserListener> mUserListeners = new CopyOnWriteArrayList<>();

    public RemoteUser getUser() {
        // While the cache is null, each call re-reads preferences, so after deletion it stays
        // null.
        if (mUser == null) {
            String serializedUser = NMKApplication.getSharedPreferences().getString(UserPrefFields.USER, null);
            if (serializedUser != null) {
                mUser = RemoteUser.create(serializedUser);
            }
        }

        return mUser;
    }

    public synchronized void setUser(RemoteUser user) {
        mUser = user;
        // Listeners are notified even when the user is set to null, which is how logout reaches
        // them.
        fireUserEvent();
    }

    public void clearUser(final AlertDialogActivity.CallbackLogout callbackLogout) {

        // The memory reset and the logout callback run only after the stored copy has been
        // removed.
        deleteUserOnDisk(new UserListener() {
            @Override
            public void onUserChanged() {
                setUser(null);
                if (callbackLogout != null) {
                    callbackLogout.logout();
                }

            }
        });
    }

    public boolean userExists() {
        // Can trigger a preferences read through getUser.
        return (getUser() != null);
    }

    public void syncRemoteUser() {
    }


    public synchronized void saveUserOnDisk(final RemoteUser user, final UserListener listener) {
        // A null user, or one without an e-mail, is silently ignored and the listener is not
        // called.
        if ((user == null) || (user.getEmail() == null)) {
            return;
        }

        // Save user on disk
        AsyncTask<RemoteUser, Void, Void> saveUserAsync = new AsyncTask<RemoteUser, Void, Void>() {
            protected Void doInBackground(RemoteUser... params) {
                SharedPreferences.Editor editor = NMKApplication.getSharedPreferences().edit();
                editor.putString(UserPrefFields.USER, params[0].serialize());
                // commit is synchronous, so the write has finished before onPostExecute calls the
                // listener.
                editor.commit();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onUserChanged();
                }
            }
        };

        saveUserAsync.execute(user);
    }

    public synchronized void deleteUserOnDisk(final UserListener listener) {
        AsyncTask<RemoteUser, Void, Void> deleteUserAsync = new AsyncTask<RemoteUser, Void, Void>() {
            protected Void doInBackground(RemoteUser... params) {
                SharedPreferences.Editor editor = NMKApplication.getSharedPreferences().edit();
                editor.remove(UserPrefFields.USER);
                editor.commit();

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onUserChanged();
                }
            }
        };

        deleteUserAsync.execute();
    }


    public void addUserListener(UserListener listener) {
        mUserListeners.add(listener);
    }

    public void removeUserListener(UserListener listener) {
        mUserListeners.remove(listener);
    }

    /**
     * Calls listeners on the caller's thread, in registration order, skipping null entries.
     */
    public void fireUserEvent() {
        for (UserListener userListener : mUserListeners) {
            if (userListener != null) {
                userListener.onUserChanged();
            }
        }
    }


}
