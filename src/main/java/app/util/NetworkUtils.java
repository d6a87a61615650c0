package app.util;

import android.content.Context;

import com.belmenix.audit.utils.NetworkUtil;

import app.sync.SyncSettings;

/** Whether the app may reach the server now, as the user's sync settings allow. */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /** Connected, and on Wi-Fi if the user syncs on Wi-Fi only. */
    public static boolean isOnline(Context context) {
        NetworkUtil.NetworkState state = NetworkUtil.getConnectivityStatus(context);
        // Wi-Fi is always allowed and mobile data only without the Wi-Fi-only setting; any other
        // state counts as offline.
        return state == NetworkUtil.NetworkState.WIFI
                || (state == NetworkUtil.NetworkState.MOBILE && !SyncSettings.isUseWifiOnly());
    }

    public static boolean isOffline(Context context) {
        return !isOnline(context);
    }
}
