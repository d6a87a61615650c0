/*
 * Recomputes the value with load on a pool thread whenever reload is called, queueing at most one
 * pending load and posting only results tagged with a newer serial.
 */
package com.belmenix.audit.utils

import android.os.AsyncTask
import androidx.lifecycle.LiveData
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class ReloadableLiveData<T>(private val load: () -> T) : LiveData<T>() {

  private var notificationSerial = 0L
  private var dataSerial = 0L
  private var reloadPending = false

  private val lock = ReentrantLock()

  fun reload() = lock.withLock {
    notificationSerial += 1L
    if (!reloadPending) {
      AsyncTask.THREAD_POOL_EXECUTOR.execute { reloadTask() }
      reloadPending = true
    }
  }

  private fun reloadTask() = lock.withLock {
    reloadPending = false
    // The serial is read before load runs, so a reload arriving during the load queues another
    // task.
    notificationSerial
  }.let { postValueIfNewer(it, load()) }

  private fun postValueIfNewer(serial: Long, value: T) = lock.withLock {
    if (serial > dataSerial) {
      postValue(value)
      dataSerial = serial
    }
  }

}
