package com.belmenix.audit.utils

import android.app.Service
import android.content.Intent
import android.os.IBinder

/*
* Started while a TaskQueue has work on systems without JobScheduler,
* so that the system keeps the app running.
*/
class TaskQueueService : Service() {

  /**
   * Only started, never bound: being started is all it does.
   */
  override fun onBind(intent: Intent): IBinder? = null

}
