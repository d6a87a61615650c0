package com.belmenix.audit.utils

import android.app.job.JobParameters
import android.app.job.JobService

/*
* The job a TaskQueue schedules while it has work, so that the system keeps the app running.
* The work itself is done on the queue's own thread.
*/
class TaskQueueJobService : JobService() {

  /**
   * True keeps the job running only while its id is in activeJobIds; otherwise it ends at once.
   */
  override fun onStartJob(params: JobParameters): Boolean = synchronized(activeJobIds) {
    params.jobId in activeJobIds
  }

  override fun onStopJob(params: JobParameters): Boolean = synchronized(activeJobIds) {
    // True asks the system to reschedule a job whose id is still active.
    params.jobId in activeJobIds
  }

}
