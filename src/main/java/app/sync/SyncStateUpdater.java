/*
 * Posted to the main handler by FullSyncManager.onThreadStateChanged and does the same work there.
 * It starts or stops FullSyncService according to getState, then stamps, keeps or clears the last
 * sync time by task-state ordinal, and finally notifies listeners.
 */
package app.sync;

import java.util.Date;

public final class SyncStateUpdater implements Runnable {
        @Override
        public final void run() {
            if (FullSyncManager.getState() == FullSyncManager.SyncState.RUNNING) {
                FullSyncManager.startService(FullSyncManager.INSTANCE);
            }
            else {
                FullSyncManager.stopService(FullSyncManager.INSTANCE);
            }

            switch (FullSyncManager.getThread().getState().ordinal()) {
                case 0: break;
                case 1: FullSyncManager.saveLastSyncTime(FullSyncManager.INSTANCE, new Date()); break;
                default: FullSyncManager.saveLastSyncTime(FullSyncManager.INSTANCE, null);
            }

            FullSyncManager.notifyListeners(FullSyncManager.INSTANCE);
        }
}
