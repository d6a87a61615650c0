package com.belmenix.audit.sync

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.locks.Lock

private const val PREF_LAST_SYNC_TIME = "last_sync_time"

private inline fun <T> Lock.withoutLock(action: () -> T): T {
    unlock()
    return try {
        action()
    } finally {
        lock()
    }
}

internal val ISO_DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT)
