/*
 * Turns a BackgroundSyncTask into an IsCancelled signal for the sync code.
 */
package app.sync;

import com.belmenix.audit.utils.IsCancelled;

public final class FullSyncCancelCheck implements IsCancelled {
    public final BackgroundSyncTask syncThread;

    @Override
    public final boolean get() {
        BackgroundSyncTask syncThread = this.syncThread;
        // Reads the task state fresh on each call and reports cancelled for every state except
        // RUNNING.
        return syncThread.getState() != BackgroundSyncTask.State.RUNNING;
    }

    public FullSyncCancelCheck(BackgroundSyncTask syncThread) {
        this.syncThread = syncThread;
    }
}
