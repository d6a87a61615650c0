/*
 * Runs tasks one at a time on a dedicated background thread, refilling the queue from a loader
 * whenever the queue starts or reloads. init must be called first: it stores the context and
 * loader and starts the thread, which sleeps while stopped. Control methods change shared flags
 * under one lock and signal a condition, while the thread runs the loader, tasks and callbacks
 * with the lock released. While started and busy, the queue keeps a service or scheduled job
 * running, and failures are gathered for exception().
 */
package com.belmenix.audit.utils

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build.VERSION.SDK_INT
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/*
* Add tasks to a queue,
* and process them sequentially on a background thread.
*/
class TaskQueue(
  private val jobId: Int,
  private val onStateChanged: () -> Unit = {},
  private val onException: (Exception) -> Unit = { it.printStackTrace() },
) {

  enum class Status { STOPPED, IDLE, BUSY }

  private val lock = ReentrantLock()
  private val condition = lock.newCondition()
  private val queue = mutableListOf<Task>()
  private val thread = Thread { threadLoop() }

  private lateinit var loadTasks: () -> List<Task>
  private lateinit var context: Context
  private lateinit var jobScheduler: JobScheduler

  private var exception: Exception? = null
  private var started = false
  private var abort = false
  private var idle = false
  // Records whether startService was last called, so start and stop calls stay paired.
  private var serviceStarted = false

  fun init(
    context: Context,
    started: Boolean,
    loadTasks: () -> List<Task>,
  ) {
    // Save the application context
    this.context = context.applicationContext
    this.loadTasks = loadTasks

    // Obtain a JobScheduler instance
    if (SDK_INT >= JOB_SCHEDULER_MIN_API_LEVEL) {
      jobScheduler = context.getSystemService(JobScheduler::class.java)
    }

    // Start the thread and, if requested, the queue
    thread.start()
    if (started) {
      start()
    }

  }

  // Wakes threadLoop from its stopped wait so it loads tasks; onStateChanged runs after the lock
  // is released.
  fun start() = lock.withLock {
    started = true
    exception = null
    condition.signalAll()
    updateServiceState()
  }.also { onStateChanged() }

  // Setting abort makes the processing loop exit after the running task, and the cleared flag
  // sends the thread back to waiting.
  fun stop() = lock.withLock {
    started = false
    abort = true
    idle = false
    queue.clear()
    condition.signalAll()
    updateServiceState()
  }.also { onStateChanged() }

  // Keeps the started state but drops queued tasks and makes threadLoop call loadTasks again.
  fun reload() = lock.withLock {
    abort = true
    idle = false
    exception = null
    queue.clear()
    condition.signalAll()
    updateServiceState()
  }.also { onStateChanged() }

  // Tasks added while stopped are dropped, though onStateChanged still fires.
  fun add(task: Task) = lock.withLock {
    if (started) {
      queue.add(task)
      idle = false
      condition.signalAll()
      updateServiceState()
    }
  }.also { onStateChanged() }

  // Blocks until the queue drains or is stopped, returning false in the stopped case.
  fun finish(): Boolean = lock.withLock {
    while (started && !idle) {
      condition.await()
    }
    started
  }

  fun status(): Status = lock.withLock {
    if (!started) Status.STOPPED else if (idle) Status.IDLE else Status.BUSY
  }

  fun exception(): Exception? = lock.withLock { exception }

  private fun threadLoop() = lock.withLock {
    while (true) {
      if (!started) {
        condition.await()
      } else {
        // Cleared before loading, so a stop or reload during loadTasks sets it again and the
        // loaded list is discarded.
        abort = false
        val tasks = try {
          unlocked { loadTasks() }
        } catch (e: Exception) {
          if (!abort) {
            addException(e)
            unlocked { onException(e) }
          }
          emptyList<Task>()
        }
        // Tasks added while loading stay behind the loaded ones.
        if (!abort) {
          // Put the loaded tasks in front of the queue
          queue.addAll(0, tasks)

          // Process tasks until the queue is empty or aborted
          do {
            if (queue.isNotEmpty()) {
              // Run the first task and pop it
              val task = queue.removeAt(0)
              // A failing task is recorded and the loop moves on to the next one.
              runUnlocked(task)

            } else {
              // Indicate that we are idle and signal other threads
              // Wait for new tasks or we're aborted
              idle = true
              condition.signalAll()
              updateServiceState()
              unlocked { onStateChanged() }
              // Only add, stop or reload clear idle; the loop also absorbs spurious wakeups.
              while (idle) {
                condition.await()
              }
            }
          } while (!abort)
        }
      }
    }
  }

  // Failures after an abort are neither stored nor reported; Unit gives both branches the same
  // type.
  private fun runUnlocked(task: Task) = try {
    unlocked { task() }
  } catch (e: Exception) {
    if (!abort) {
      addException(e)
      unlocked { onException(e) }
    }
    Unit
  }

  // The first failure is kept and later ones attached as suppressed, so three failures give one
  // exception with two suppressed; start and reload clear it.
  private fun addException(e: Exception) {
    if (exception == null) {
      exception = e
    } else {
      exception!!.addSuppressed(e)
    }
  }

  // The service should run only while started and not idle, for example starting when a task is
  // added to an idle queue and stopping when it drains.
  private fun updateServiceState() {
    val serviceStarted = started && !idle
    if (this.serviceStarted != serviceStarted) {
      if (serviceStarted) {
        startService()
      } else {
        stopService()
      }
      this.serviceStarted = serviceStarted
    }
  }

  private fun startService() {
    if (SDK_INT < JOB_SCHEDULER_MIN_API_LEVEL) {
      // Below the JobScheduler level, all queues share one service, started by the first active
      // queue and stopped when the count returns to zero.
      if (serviceRefCount.getAndIncrement() == 0) {
        context.startService(Intent(context, TaskQueueService::class.java))
      }
    } else {
      // Otherwise each queue schedules its own job under jobId, recorded in a shared set guarded
      // by synchronizing on it.
      synchronized(activeJobIds) {
        activeJobIds.add(jobId)
      }
      jobScheduler.schedule(
        JobInfo.Builder(jobId, ComponentName(context, TaskQueueJobService::class.java))
          .setMinimumLatency(0)
          .build()
      )
    }
  }

  private fun stopService() {
    if (SDK_INT < JOB_SCHEDULER_MIN_API_LEVEL) {
      if (serviceRefCount.decrementAndGet() == 0) {
        context.stopService(Intent(context, TaskQueueService::class.java))
      }
    } else {
      synchronized(activeJobIds) {
        activeJobIds.remove(jobId)
      }
      jobScheduler.cancel(jobId)
    }
  }

  private inline fun <T> locked(action: () -> T): T = lock.withLock(action)

  private inline fun <T> unlocked(action: () -> T): T = lock.withoutLock(action)

}

private const val JOB_SCHEDULER_MIN_API_LEVEL = 24
internal val serviceRefCount = AtomicInteger(0)
internal val activeJobIds = HashSet<Int>()

/**
 * Releases the caller's hold for the action and retakes it even if the action throws.
 */
private inline fun <T> Lock.withoutLock(action: () -> T): T {
  unlock()
  return try {
    action()
  } finally {
    lock()
  }
}
