/*
 * Reacts to a connectivity broadcast. When connected, it starts the full sync service with the
 * sync action and sends a start event. Otherwise it posts a disable event on the default event bus
 * and stops that same service.
 */
package com.belmenix.audit.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belmenix.audit.events.DisableSyncEvent;
import com.belmenix.audit.sync.SynchronizeEverythingService;
import com.belmenix.audit.utils.NetworkUtil;
import com.belmenix.audit.utils.SyncUtil;

import de.greenrobot.event.EventBus;

public class NetworkChangeReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
				
		
	    SyncUtil.isMyServiceRunning(context);
	    
	    if (NetworkUtil.isCurrentlyConnected(context)) {
	    	// Connected: start the full sync
    		Intent i = new Intent(context, SynchronizeEverythingService.class);
    		i.setAction(Intent.ACTION_SYNC);
    		context.startService(i);
    		SyncUtil.sendEvent("sync_all_start");
	    } else {
	    	// Offline: notify listeners and stop the sync service
	    	EventBus.getDefault().post(new DisableSyncEvent());
	    	// The stop intent names the same service class, so it targets the service started by
	    	// the connected branch.
	    	context.stopService(new Intent(context, SynchronizeEverythingService.class));
	    }
    }	
}
