package com.belmenix.audit.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belmenix.audit.sync.SyncPreferences;

/**
 * Utility methods for querying the network.
 */
public class NetworkUtil {
	/**
	 * Find out how this device is connected to the internet.
	 * 
	 * @param context
	 * @return WIFI or MOBILE for the active network type, or NOT_CONNECTED otherwise.
	 */
	public static NetworkState getConnectivityStatus(Context context) {
		// A null context or a missing ConnectivityManager throws a NullPointerException, which is
		// reported as NOT_CONNECTED instead of propagating.
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (activeNetwork == null) {
				return NetworkState.NOT_CONNECTED;
			}
			switch (activeNetwork.getType()) {
				case ConnectivityManager.TYPE_WIFI:
					return NetworkState.WIFI;
				case ConnectivityManager.TYPE_MOBILE:
					return NetworkState.MOBILE;
				// Ethernet, VPN, Bluetooth and any other network type all count as not connected.
				default:
					return NetworkState.NOT_CONNECTED;
			}
		} catch (NullPointerException e) {
			return NetworkState.NOT_CONNECTED;
		}
	}
	
	public static boolean isCurrentlyConnected(Context context) {
    	boolean wifiOnly = SyncPreferences.useWifiOnly();
    	NetworkState status = getConnectivityStatus(context);
    	// With wifi-only sync on, mobile data counts as offline and only WIFI passes; otherwise
    	// WIFI and MOBILE both pass.
    	if (wifiOnly) {
    		return !(status == NetworkState.NOT_CONNECTED || status == NetworkState.MOBILE);
    	} else {
    		return !(status == NetworkState.NOT_CONNECTED);
    	}
    }
	
	/**
	 * Find out if this device is connected to the internet, ignoring the
	 * wifi-only sync preference.
     */
    public static boolean isCurrentlyConnectedWithoutWifiOnly(Context context) {
    	return !(getConnectivityStatus(context) == NetworkState.NOT_CONNECTED);
    }
	
	public enum NetworkState {
		NOT_CONNECTED, WIFI, MOBILE
	}
}
