/*
 * Callback that schedules SyncHelpers.notifyListenersReady on the main thread, then returns Unit.
 */
package app.sync;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SyncStartTask implements Function0 {
    public static final SyncStartTask INSTANCE = new SyncStartTask();

    @Override
    public final Object invoke() {
        SyncHelpers.runOnMainThread(SyncHelpers::notifyListenersReady);
        return Unit.INSTANCE;
    }
}
