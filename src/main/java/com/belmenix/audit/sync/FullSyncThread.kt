/*
 * Runs a supplied job on its own thread and tracks it through a small state machine guarded by one
 * lock. start() launches a thread or, if a cancel is still winding down, marks the run for a
 * restart. cancel() changes the state so that the job's IsCancelled check turns true. The worker
 * thread holds the lock except while the job runs, then settles the final state and keeps the
 * job's throwable only on failure. onStateChanged is called outside the lock after each change of
 * state.
 */
package com.belmenix.audit.sync

import com.belmenix.audit.utils.IsCancelled
import java.util.concurrent.locks.ReentrantLock

class FullSyncThread(
    private val name: String? = null,
    private val onStateChanged: () -> Unit = {},
    private val function: (isCancelled: IsCancelled) -> Unit
) {
    private var exception: Throwable? = null
    private var thread: Thread? = null
    private var lock = ReentrantLock()
    private var state = State.IDLE

    fun start() {
        // The new thread first takes this same lock in threadMain, so it cannot run the job until
        // start() has finished updating state.
        locked {
            when (state) {
                State.IDLE,
                State.COMPLETED,
                State.FAILED,
                State.CANCELLED -> {
                    state = State.RUNNING
                    thread = Thread {
                        threadMain()
                    }
                    if (name != null) {
                        thread?.name = name
                    }
                    thread?.start()
                }

                State.RUNNING,
                State.RESTARTING -> {
                    // Because locked is inline, this return leaves start() itself; the finally
                    // still unlocks, and onStateChanged is not called.
                    return
                }

                State.CANCELING -> {
                    // The running job already sees itself as cancelled. When it returns,
                    // threadMain finds RESTARTING and runs the job again instead of ending as
                    // CANCELLED.
                    state = State.RESTARTING
                }
            }
            exception = null
        }
        onStateChanged()
    }

    fun cancel() {
        locked {
            // Only a live run becomes CANCELING, and the worker turns it into CANCELLED when the
            // job returns. An idle or finished run goes straight to CANCELLED.
            state = when (state) {
                State.IDLE,
                State.COMPLETED,
                State.FAILED -> State.CANCELLED

                State.RUNNING,
                State.RESTARTING -> State.CANCELING

                State.CANCELLED,
                State.CANCELING -> {
                    return
                }
            }
        }
        onStateChanged()
    }

    fun state(): State = locked { state }

    fun exception(): Throwable? = locked { exception }

    enum class State {
        IDLE,
        COMPLETED,
        FAILED,
        CANCELLED,
        RUNNING,
        RESTARTING,
        CANCELING
    }

    private fun threadMain() {
        locked {
            // The job runs with the lock released, so start(), cancel() and the job's own state()
            // checks do not block on the worker.
            var exception = unlocked { doWork() }
            // A start() during cancellation asks for the work to be run again
            while (state == State.RESTARTING) {
                // Example: RUNNING, then cancel gives CANCELING and start gives RESTARTING; the
                // job sees the cancel and returns; this loop sets RUNNING and reruns it; a clean
                // second pass ends COMPLETED.
                state = State.RUNNING
                exception = unlocked {
                    onStateChanged()
                    doWork()
                }
            }
            state = when (state) {
                State.RUNNING -> {
                    if (exception == null) {
                        State.COMPLETED
                    } else {
                        State.FAILED
                    }
                }

                State.CANCELING -> State.CANCELLED
                else -> throw IllegalStateException("Invalid state: $state")
            }
            this.exception = if (state == State.FAILED) {
                exception
            } else {
                null
            }
        }
        onStateChanged()
    }

    private fun doWork(): Throwable? {
        return try {
            function(object : IsCancelled {
                // Any state but RUNNING reads as cancelled, including RESTARTING, so a restart
                // first stops the current pass.
                override fun get() = state() != State.RUNNING
            })
            null
        } catch (e: Throwable) {
            e
        }
    }

    private inline fun <T> locked(action: () -> T): T {
        lock.lock()
        return try {
            action()
        } finally {
            lock.unlock()
        }
    }

    // Runs the action with the lock released and reacquires it afterwards
    private inline fun <T> unlocked(action: () -> T): T {
        lock.unlock()
        return try {
            action()
        } finally {
            lock.lock()
        }
    }
}
