package app.sync;

import app.util.CancelSignal;

public final class FullSyncCancelCheck implements CancelSignal {
    public final BackgroundSyncTask syncThread;

    @Override
    public final boolean get() {
        BackgroundSyncTask syncThread = this.syncThread;
        return syncThread.getState() != BackgroundSyncTask.State.RUNNING;
    }

    public FullSyncCancelCheck(BackgroundSyncTask syncThread) {
        this.syncThread = syncThread;
    }
}
