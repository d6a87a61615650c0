/*
 * Runs a caller-supplied function on its own thread and tracks its lifecycle through a small state
 * machine guarded by one ReentrantLock. start() and cancel() change the state under the lock and
 * call onStateChanged only after releasing it. execute() is the worker body: it runs the function
 * with an IsCancelled check, reruns it while the state is RESTARTING, then settles on COMPLETED,
 * FAILED or CANCELLED. A start() during CANCELING spawns no second thread but asks the live worker
 * to repeat the work. The exception of the last run is kept only when the end state is FAILED.
 */
package app.sync;

import com.belmenix.audit.utils.IsCancelled;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public final class BackgroundSyncTask {
    /**
     * Failure of the last finished run; written only at the end of execute and cleared by a
     * start() that changes the state.
     */
    private Throwable exception;
    private final Function1<IsCancelled, Unit> function;
    private final String name;
    private final Function0<Unit> onStateChanged;
    /**
     * Guards state, thread and exception; every read and write of state in this class happens
     * while it is held.
     */
    private ReentrantLock lock = new ReentrantLock();
    private State state = State.IDLE;
    /**
     * Worker of the latest run started from a settled state; it is not cleared when that run ends.
     */
    private Thread thread;

    public final State getState() {
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            return this.state;
        } finally {
            reentrantLock.unlock();
        }
    }

    public final void start() {
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            switch (this.state) {
                case IDLE:
                case COMPLETED:
                case FAILED:
                case CANCELLED:
                    this.state = State.RUNNING;
                    // The new thread's only job is execute(this), so all state changes after this
                    // point come from that worker, cancel() or a later start().
                    this.thread = new Thread(() -> execute(this));
                    String str = this.name;
                    // A null name keeps the platform's default thread name.
                    if (str != null && this.thread != null) {
                        this.thread.setName(str);
                    }
                    Thread thread3 = this.thread;
                    if (thread3 != null) {
                        thread3.start();
                    }
                    break;
                case RUNNING:
                case RESTARTING:
                    // Already active: returns before clearing the exception and without notifying
                    // listeners.
                    return;
                case CANCELING:
                    // the worker still running sees this and runs the function again
                    this.state = State.RESTARTING;
                    break;
                default:
                    break;
            }
            // Reached from settled states and CANCELING; the previous run's exception is dropped.
            this.exception = null;
        } finally {
            reentrantLock.unlock();
        }
        // Notification runs after unlock, so the callback never runs while the lock is held.
        this.onStateChanged.invoke();
    }

    /**
     * Worker body. Example: the function throws and nobody calls start or cancel, so the state
     * stays RUNNING, the loop is skipped and the task ends FAILED with that exception; had
     * cancel() arrived during the run, the state would be CANCELING and the end CANCELLED, with
     * the error dropped.
     */
    public static void execute(BackgroundSyncTask task) {
        Lock lock = task.lock;
        lock.lock();
        try {
            Ref.ObjectRef<Throwable> error = new Ref.ObjectRef<>();
            // Released before the user work so start, cancel and getState are not blocked while
            // the function runs.
            lock.unlock();
            FullSyncCancelCheck cancelCheck;
            try {
                cancelCheck = new FullSyncCancelCheck(task);
            } catch (Throwable th) {
                // Relocks before rethrowing so the outer finally's unlock matches a held lock
                // instead of throwing IllegalMonitorStateException.
                lock.lock();
                throw th;
            }
            Throwable failure;
            try {
                // Any Throwable from the function is captured rather than propagated, so the state
                // still settles.
                task.function.invoke(cancelCheck);
                failure = null;
            } catch (Throwable th) {
                failure = th;
            }
            // Relocked before checking whether start() asked for a rerun while the function was
            // running.
            lock.lock();
            error.element = failure;
            // Each pass consumes one restart request; another pass happens only if cancel() and
            // then start() both arrive during a rerun.
            while (task.state == State.RESTARTING) {
                task.state = State.RUNNING;
                lock.unlock();
                try {
                    task.onStateChanged.invoke();
                    FullSyncCancelCheck restartCheck = new FullSyncCancelCheck(task);
                    Throwable restartFailure;
                    try {
                        task.function.invoke(restartCheck);
                        restartFailure = null;
                    } catch (Throwable th) {
                        restartFailure = th;
                    }
                    // The rerun's outcome replaces the earlier one, so only the last run decides
                    // between COMPLETED and FAILED.
                    error.element = restartFailure;
                } finally {
                    // Relocks even when the callback or the check constructor throws, keeping the
                    // outer unlock balanced.
                    lock.lock();
                }
            }
            State newState;
            if (task.state == State.RUNNING) {
                newState = error.element == null ? State.COMPLETED : State.FAILED;
            } else if (task.state == State.CANCELING) {
                newState = State.CANCELLED;
            } else {
                // Only RUNNING or CANCELING can reach this point from start() and cancel(), which
                // never set a settled state while a worker runs.
                throw new IllegalStateException(("Invalid state: " + task.state).toString());
            }
            task.state = newState;
            // A cancelled or completed run leaves no exception behind.
            task.exception = newState == State.FAILED ? error.element : null;
        } finally {
            lock.unlock();
        }
        // Final notification, again outside the lock.
        task.onStateChanged.invoke();
    }

    /**
     * The unchecked cast holds because a function accepting any supertype of IsCancelled also
     * accepts IsCancelled; name may be null.
     */
    public BackgroundSyncTask(String name, Function0<Unit> onStateChanged, Function1<? super IsCancelled, Unit> function) {
        this.name = name;
        this.onStateChanged = onStateChanged;
        this.function = (Function1<IsCancelled, Unit>) function;
    }

    /**
     * Idle or settled tasks go straight to CANCELLED with no thread involved; running or
     * restarting ones become CANCELING, which the worker turns into CANCELLED once the function
     * returns.
     */
    public final void cancel() {
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            switch (this.state) {
                case IDLE:
                case COMPLETED:
                case FAILED:
                    this.state = State.CANCELLED;
                    break;
                case CANCELLED:
                case CANCELING:
                    return;
                case RUNNING:
                case RESTARTING:
                    // Turning RESTARTING into CANCELING also drops a pending restart request.
                    this.state = State.CANCELING;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
        } finally {
            reentrantLock.unlock();
        }
        this.onStateChanged.invoke();
    }

    /**
     * IDLE is only the initial value; COMPLETED, FAILED and CANCELLED are the settled states from
     * which start() launches a new thread.
     */
    public enum State {
        IDLE,
        COMPLETED,
        FAILED,
        CANCELLED,
        RUNNING,
        RESTARTING,
        CANCELING
    }
}
