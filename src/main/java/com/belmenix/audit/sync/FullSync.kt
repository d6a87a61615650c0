/*
 * Wraps a single FullSyncThread in an app-wide singleton, turning its internal states into the
 * public Status and forwarding each state change to the main thread. On that thread a change
 * starts or stops FullSyncService, updates the last completion time kept in shared preferences,
 * and then notifies registered listeners. The stored time is loaded once at initialisation, so
 * status() can report COMPLETED before any sync runs in this process.
 */
package com.belmenix.audit.sync

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import com.belmenix.audit.NMKApplication
import java.util.Date
import kotlin.jvm.JvmStatic
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.locks.Lock

/**
 * Runs the full sync on a background thread and posts status updates on the main thread.
 */
@SuppressLint("StaticFieldLeak")
object FullSync {
  private val context = NMKApplication.getContext()
  private val preferences = NMKApplication.getSharedPreferences()
  private val handler = Handler(Looper.getMainLooper())
  /**
   * The thread reports state changes through onThreadStateChanged, possibly from its own worker
   * thread.
   */
  private val thread: FullSyncThread = FullSyncThread("FullSync", this::onThreadStateChanged, ::fullSyncImpl)
  private var lastSyncTime: Date? = null
  /**
   * Add and remove build a new list instead of changing this one, so notifyListeners walks a fixed
   * snapshot.
   */
  private var listeners: List<Listener> = listOf()

  init {
    loadLastSyncTime()
  }

  interface Listener {
    fun onFullSyncStatusChanged()
  }

  enum class Status {
    /** The full sync was stopped */
    STOPPED,
    /** The full sync is running */
    RUNNING,
    /** The full sync successfully completed */
    COMPLETED,
    /** The full sync failed */
    FAILED
  }

  @JvmStatic
  fun start() = thread.start()

  @JvmStatic
  fun cancel() = thread.cancel()

  @JvmStatic
  fun status(): Status = when (thread.state()) {
    // IDLE means no sync has run in this process, so the stored time decides: with a saved time
    // from an earlier run this reports COMPLETED.
    FullSyncThread.State.IDLE -> if (lastSyncTime == null) Status.STOPPED else Status.COMPLETED
    FullSyncThread.State.CANCELLED -> Status.STOPPED
    FullSyncThread.State.RUNNING, FullSyncThread.State.RESTARTING, FullSyncThread.State.CANCELING -> Status.RUNNING
    FullSyncThread.State.COMPLETED -> Status.COMPLETED
    FullSyncThread.State.FAILED -> Status.FAILED
  }

  @JvmStatic
  fun lastSyncTime(): Date? = lastSyncTime

  @JvmStatic
  fun addListener(listener: Listener) {
    listeners = listeners + listener
  }

  @JvmStatic
  fun removeListener(listener: Listener) {
    // List minus drops only the first matching entry, so a listener added twice stays registered
    // once.
    listeners = listeners - listener
  }

  private fun notifyListeners() = listeners.forEach { it.onFullSyncStatusChanged() }

  /**
   * This callback is called from the full sync internal thread and therefore may not be on the
   * main thread.
   */
  private fun onThreadStateChanged() = runOnMainThread {
    when (status()) {
      Status.RUNNING -> startService()
      else -> stopService()
    }

    // COMPLETED stamps the current time, IDLE keeps the stored value, and every other state clears
    // it.
    when (thread.state()) {
      FullSyncThread.State.IDLE -> {}
      FullSyncThread.State.COMPLETED -> updateLastSyncTime(Date())
      else -> updateLastSyncTime(null)
    }

    notifyListeners()
  }

  /** Short-hand method to run the code on the main thread */
  private inline fun runOnMainThread(crossinline block: () -> Unit) {
    // Already on the main looper, the block runs at once; otherwise it is queued.
    if (Thread.currentThread() == handler.looper.thread) {
      block()
    } else {
      handler.post { block() }
    }
  }

  private fun startService() = ContextCompat.startForegroundService(
    context,
    Intent(context, FullSyncService::class.java)
  )

  private fun stopService() {
    context.stopService(
      Intent(context, FullSyncService::class.java)
    )
  }

  private fun loadLastSyncTime() {
    lastSyncTime = runCatching {
      // Any failure, such as a missing or unparsable value, leaves the time null.
      ISO_DATE_FORMAT.parse(preferences.getString("last_sync_time", ""))
    }.getOrNull()
  }

  private fun updateLastSyncTime(date: Date?) {
    // Writes only on change; a null date stores a null string.
    if (lastSyncTime != date) {
      lastSyncTime = date
      preferences.edit()
        .putString("last_sync_time", date?.let { ISO_DATE_FORMAT.format(it) }).apply()
    }
  }
}

private const val PREF_LAST_SYNC_TIME = "last_sync_time"

/**
 * The caller must already hold the lock; it is taken again in finally even if action throws.
 */
private inline fun <T> Lock.withoutLock(action: () -> T): T {
    unlock()
    return try {
        action()
    } finally {
        lock()
    }
}

/**
 * Locale.ROOT keeps the digits and the numeric zone offset, such as +0000, independent of the
 * device locale.
 */
internal val ISO_DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT)
