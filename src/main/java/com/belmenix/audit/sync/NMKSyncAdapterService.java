/*
 * Creates a single adapter the first time any instance of this service is created. Every later
 * instance shares it and returns its binder to clients that bind.
 */
package com.belmenix.audit.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class NMKSyncAdapterService extends Service {
	private static NMKSyncAdapter sNMKSyncAdapter = null;
	private static final Object sNMKSyncAdapterLock = new Object();

	@Override
	public void onCreate() {
		// The lock makes the null check and the creation one step, so concurrent creates still
		// build only one adapter.
		synchronized (sNMKSyncAdapterLock) {
			if (sNMKSyncAdapter == null) {
				sNMKSyncAdapter = new NMKSyncAdapter(getApplicationContext(), true);				
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		
		return sNMKSyncAdapter.getSyncAdapterBinder();		
	}

}
