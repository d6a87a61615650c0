/*
 * Stores the chosen server region by its enum name in the secure preferences, synchronously
 * through commit, and then resets ApiClient. A null region stores null, and the key is written as
 * a literal that matches SERVER_KEY.
 */
package server.config;

import android.content.SharedPreferences;

import app.network.ApiClient;

import com.belmenix.audit.NMKApplication;

public final class ServerPreferences {
    private static final String SERVER_KEY = "SERVER_KEY";
    public static final ServerPreferences INSTANCE = new ServerPreferences();

    public final void saveServer(ServerRegion server) {
        SharedPreferences.Editor editor = NMKApplication.getSecurePreferences().edit();
        editor.putString("SERVER_KEY", server != null ? server.name() : null);
        editor.commit();
        ApiClient.INSTANCE.reset();
    }

    private ServerPreferences() {
    }
}
