package com.belmenix.audit.services

import com.belmenix.audit.sync.MediaDownloader

/**
 * Describes the mode used for syncing media files.
 */
enum class MediaSyncMode {
  /** Media files are not automatically synced. */
  NO_SYNC {
    // NO_SYNC is the only mode that reports false, so callers must check this before asking for a
    // priority, which throws here.
    override fun syncEnabled() = false

    /** Not syncing, so there is no download priority. */
    override fun downloadPriority(): Nothing = throw IllegalStateException()
  },

  /** Sync media files while running in the background. */
  BACKGROUND {
    override fun syncEnabled() = true

    // Background sync downloads at low priority, foreground at high.
    override fun downloadPriority() = MediaDownloader.Priority.LOW
  },

  /** Sync media files in the foreground. */
  FOREGROUND {
    override fun syncEnabled() = true

    override fun downloadPriority() = MediaDownloader.Priority.HIGH
  };

  /** Whether or not media sync is enabled */
  abstract fun syncEnabled(): Boolean

  /** The download priority for this sync mode */
  abstract fun downloadPriority(): MediaDownloader.Priority
}
