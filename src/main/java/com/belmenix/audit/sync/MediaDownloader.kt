/*
 * Downloads media files for four media types on four worker threads, and tracks outstanding work
 * so that callers can wait for it. enqueue() records a request in pendingSet and puts it on a
 * high- or low-priority queue. A worker then takes it, asks the server for the file's ETag, links
 * the media row to a mediaContent row, and downloads the file unless it already exists. Requests
 * that resolve to the same mediaContent while it is downloading are closed together. Closing a
 * request removes it from pendingSet and notifies its type's content URI; cleanUp() drops
 * unreferenced rows and then unreferenced files.
 */
package com.belmenix.audit.sync

import com.belmenix.audit.NMKApplication
import com.belmenix.audit.providers.NMKContentProvider
import java.io.File
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.belmenix.audit.database.MediaContentTable
import app.database.tables.AuditDatabase
import com.belmenix.audit.models.MediaContent
import com.belmenix.audit.utils.ehsq.NMKUtil
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object MediaDownloader {
    /**
     * Started in init; each thread loops forever taking requests.
     */
    private val threads = Array(4) { Thread { threadLoop() } }
    private val queueLock = ReentrantLock()
    private val queueNotEmpty = queueLock.newCondition()

    private val highPriorityQueue = mutableListOf<Request>()
    private val lowPriorityQueue = mutableListOf<Request>()
    private val downloadLock = ReentrantLock()

    /**
     * Maps a mediaContent id to every request waiting on its current download; the first entry is
     * the one downloading.
     */
    private val activeDownloads = mutableMapOf<Long, MutableList<Request>>()
    private val pendingSetLock = ReentrantLock()
    private val pendingSetEmpty = pendingSetLock.newCondition()

    /**
     * Requests enqueued and not yet closed. Request does not override equals, so entries compare
     * by identity and two enqueues for the same media are separate entries.
     */
    private val pendingSet = mutableSetOf<Request>()

    init {
        for (thread in threads) {
            thread.start()
        }
    }

    @JvmStatic
    fun enqueue(
        mediaType: MediaType,
        mediaId: Long,
        mediaUpdatedAt: String,
        url: String,
        priority: Priority
    ) {
        val request = Request(mediaType, mediaId, mediaUpdatedAt, url)
        // The request is added before it is queued, so a worker can never close it before it is
        // counted.
        pendingSetLock.withLock {
            pendingSet += request
        }
        queueLock.withLock {
            when (priority) {
                Priority.HIGH -> highPriorityQueue += request
                Priority.LOW -> lowPriorityQueue += request
            }
            queueNotEmpty.signal()
        }
    }

    @JvmStatic
    fun isPending(mediaType: MediaType, mediaId: Long): Boolean {
        pendingSetLock.withLock {
            // Matches on type and id only, so any queued or in-flight request for that media
            // counts, whatever its URL.
            return pendingSet.any { it.mediaType == mediaType && it.mediaId == mediaId }
        }
    }

    @JvmStatic
    @Throws(InterruptedException::class)
    fun waitForCompletion() {
        pendingSetLock.withLock {
            while (pendingSet.isNotEmpty()) {
                // Woken when the set becomes empty; the loop re-checks because requests may have
                // been added in the meantime.
                pendingSetEmpty.await()
            }
        }
    }

    @JvmStatic
    fun cancelAll() {
        // Only requests still in the queues are dropped; ones a worker already took stay pending
        // until they finish. The queue lock is taken before the pending-set lock.
        queueLock.withLock {
            pendingSetLock.withLock {
                pendingSet.removeAll(highPriorityQueue)
                pendingSet.removeAll(lowPriorityQueue)
                highPriorityQueue.clear()
                lowPriorityQueue.clear()
                if (pendingSet.isEmpty()) {
                    pendingSetEmpty.signalAll()
                }
            }
        }
    }

    @JvmStatic
    fun cleanUp() {
        // Rows go first, so files belonging to rows deleted here are no longer listed as used in
        // cleanUpFiles.
        cleanUpMediaContent()
        cleanUpFiles()
    }

    private fun threadLoop() {
        while (true) {
            val request = nextRequest()
            try {
                // Any failure in the ETag lookup, the database link or the download lands in the
                // catch below, which closes this request.
                val eTag = fetchETag(request.url)
                val mediaContent = attachMediaContent(
                    request.mediaType,
                    request.mediaId,
                    request.mediaUpdatedAt,
                    eTag
                )
                // Only the first request for a media content downloads it; the others are closed along with it
                if (acquireDownload(mediaContent.id, request)) {
                    try {
                        val mediaFile = File(mediaContent.path)
                        // A reused mediaContent may already have its file on disk, so only a
                        // missing file is fetched.
                        if (!mediaFile.exists()) {
                            downloadFile(mediaContent.path, request.url, eTag)
                        }
                    } finally {
                        // releaseDownload returns this request plus any that joined while it
                        // downloaded, and all of them are closed even if downloadFile threw.
                        closeRequests(releaseDownload(mediaContent.id))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                closeRequest(request)
            }
        }
    }

    private fun nextRequest(): Request = queueLock.withLock {
        while (highPriorityQueue.isEmpty() && lowPriorityQueue.isEmpty()) {
            queueNotEmpty.await()
        }

        // High priority always wins, and within each queue requests are served first in, first
        // out.
        if (highPriorityQueue.isNotEmpty()) {
            highPriorityQueue.removeAt(0)
        } else {
            lowPriorityQueue.removeAt(0)
        }
    }

    private fun acquireDownload(mediaContentId: Long, request: Request): Boolean =
        downloadLock.withLock {
            val requests = activeDownloads.getOrPut(mediaContentId) { mutableListOf() }
            // True only when no request for this content was registered yet. Example: worker A
            // adds request 1 to an empty list and downloads; worker B adds request 2, gets false
            // and moves on, leaving A's release to close it.
            requests.isEmpty().also {
                requests += request
            }
        }

    private fun releaseDownload(mediaContentId: Long): List<Request> = downloadLock.withLock {
        // The entry exists because acquireDownload created it, and only the downloading worker
        // removes it.
        activeDownloads.remove(mediaContentId)!!
    }

    private fun closeRequest(request: Request) {
        pendingSetLock.withLock {
            pendingSet -= request
            if (pendingSet.isEmpty()) {
                pendingSetEmpty.signalAll()
            }
        }
        notifyDownloadStopped(request.mediaType)
    }

    private fun closeRequests(requests: List<Request>) {
        pendingSetLock.withLock {
            pendingSet -= requests
            if (pendingSet.isEmpty()) {
                pendingSetEmpty.signalAll()
            }
        }
        for (request in requests) {
            notifyDownloadStopped(request.mediaType)
        }
    }

    private fun notifyDownloadStopped(mediaType: MediaType) {
        // Each media type maps to the provider URI of its media table; a null observer means no
        // registered observer is excluded from the notification.
        val uri = when (mediaType) {
            MediaType.ASSET -> NMKContentProvider.ProviderUris.ASSETS_MEDIA_TABLE_URI
            MediaType.AUDIT_ITEM -> NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI
            MediaType.CORRECTIVE_ACTION -> NMKContentProvider.ProviderUris.CA_MEDIA_TABLE_URI
            MediaType.TEMPLATE -> NMKContentProvider.ProviderUris.TEMPATE_MEDIA_TABLE_URI
        }
        val context = NMKApplication.getContext()
        context.contentResolver.notifyChange(uri, null)
    }

    enum class Priority {
        LOW,
        HIGH
    }

    private class Request(
        val mediaType: MediaType,
        val mediaId: Long,
        val mediaUpdatedAt: String,
        val url: String
    )
}

private const val DOWNLOAD_THREAD_COUNT = 4
/**
 * Milliseconds, used for both the connect and the read timeout.
 */
private const val HTTP_TIMEOUT = 10000

@Throws(IOException::class)
internal fun fetchETag(url: String): String? {
    val connection = openHttpURLConnection(url)
    // Asking for the first byte only makes the server return headers, including ETag, without
    // sending the whole file.
    connection.setRequestProperty("Range", "bytes=0-0")
    connection.doInput = false

    return try {
        connection.connect()
        // A missing or empty ETag header gives null, which makes attachMediaContent create a fresh
        // mediaContent row.
        when {
            connection.responseCode == 416 -> null // range not satisfiable -> file is empty
            connection.responseCode >= 300 -> throw IOException()
            else -> connection.getHeaderField("ETag")?.takeIf { it.isNotEmpty() }?.let { parseETagField(it) }
        }
    } finally {
        connection.disconnect()
    }
}

/**
 * Only a quoted strong tag is kept, without its quotes: "abc" gives abc, while W/"abc" or an
 * unquoted value gives null.
 */
private fun parseETagField(field: String): String? = if (field.first() == '"' && field.last() == '"') {
    field.substring(startIndex = 1, endIndex = field.length - 1)
} else {
    null
}

@Throws(IOException::class)
internal fun downloadFile(path: String, url: String, eTag: String?) {
    // The body goes to a .part file that is renamed into place once complete, so the final path
    // only appears after a full copy.
    val file = File("$path.part")
    file.parentFile?.mkdirs()
    val connection = openHttpURLConnection(url)

    // Only accept the content if it still has the expected ETag
    eTag?.let { connection.setRequestProperty("If-Match", "\"$it\"") }

    try {
        // If the server's current ETag differs, it answers 412, reading inputStream throws, and
        // the stale content is not saved.
        connection.connect()
        file.outputStream().use { connection.inputStream.copyTo(it) }

        if (!file.renameTo(File(path))) {
            throw IOException()
        }
    } catch (e: Throwable) {
        // Any failure, including a failed rename, removes the partial file before rethrowing.
        file.delete()
        throw e
    } finally {
        connection.disconnect()
    }
}

private fun openHttpURLConnection(url: String) = (URL(url).openConnection() as HttpURLConnection).apply {
    connectTimeout = HTTP_TIMEOUT
    readTimeout = HTTP_TIMEOUT
}

internal fun attachMediaContent(mediaType: MediaType, mediaId: Long, mediaUpdatedAt: String?, eTag: String?): MediaContent {
    val db = AuditDatabase.getInstance(NMKApplication.getContext()).writableDatabase
    // Finding or inserting the mediaContent row and updating the media row commit together; if the
    // update throws, a newly inserted row is rolled back too.
    db.beginTransaction()

    return try {
        // Media with the same ETag share one mediaContent row and so one file; a null ETag always
        // gets a new row.
        val mediaContent = queryMediaContent(db, eTag) ?: insertMediaContent(db, eTag)
        updateMediaContentId(db, mediaType, mediaId, mediaUpdatedAt, mediaContent.id)
        db.setTransactionSuccessful()
        mediaContent
    } finally {
        db.endTransaction()
    }
}

private fun insertMediaContent(db: SQLiteDatabase, eTag: String?): MediaContent {
    val mediaContent = MediaContent(NMKUtil.generateMediaFilename(NMKApplication.getContext()), eTag)

    val contentValues = ContentValues().also { mediaContent.populateContentValues(it) }
    val id = db.insert("mediaContent", null, contentValues)
    // insert returns -1 on failure, which check turns into an IllegalStateException and a
    // rolled-back transaction.
    check(id >= 0)

    return mediaContent.apply { this.id = id }
}

private fun queryMediaContent(db: SQLiteDatabase, eTag: String?): MediaContent? {
    if (eTag == null) return null

    return db.query(
        "mediaContent",
        MediaContentTable.ALL_COLUMNS,
        "mediaContent_eTag=?",
        arrayOf(eTag),
        null, null, null
    )?.use {
        // If several rows share the ETag, the first one the cursor returns is used.
        if (it.moveToFirst()) {
            MediaContent(it)
        } else {
            null
        }
    }
}

private fun updateMediaContentId(
    db: SQLiteDatabase,
    mediaType: MediaType,
    mediaId: Long,
    mediaUpdatedAt: String?,
    mediaContentId: Long
) {
    // The four lookups pick each type's table, id column, mediaContent foreign key and updatedAt
    // column.
    val table = when (mediaType) {
        MediaType.ASSET -> "assetmedia"
        MediaType.AUDIT_ITEM -> "media"
        MediaType.CORRECTIVE_ACTION -> "camedia"
        MediaType.TEMPLATE -> "templatemedia"
    }

    val column = when(mediaType) {
        MediaType.ASSET -> "assetmedia__id"
        MediaType.AUDIT_ITEM -> "media__id"
        MediaType.CORRECTIVE_ACTION -> "camedia__id"
        MediaType.TEMPLATE -> "templatemedia__id"
    }

    val fk = when(mediaType) {
        MediaType.ASSET -> "assetmedia_mediaContentId"
        MediaType.AUDIT_ITEM -> "media_mediaContentId"
        MediaType.CORRECTIVE_ACTION -> "camedia_mediaContentId"
        MediaType.TEMPLATE -> "templatemedia_mediaContentId"
    }

    val updatedAt = when (mediaType) {
        MediaType.ASSET -> "assetmedia_updatedAt"
        MediaType.AUDIT_ITEM -> "media_updatedAt"
        MediaType.CORRECTIVE_ACTION -> "camedia_updatedAt"
        MediaType.TEMPLATE -> "templatemedia_updatedAt"
    }

    val values = ContentValues().apply {
        put(fk, mediaContentId)
    }

    // Matching updatedAt as well as id leaves a media row alone if it was changed or deleted since
    // it was enqueued; the exception then makes the worker close the request without downloading.
    if (db.update(table, values, "$column=? AND $updatedAt=?", arrayOf("$mediaId", mediaUpdatedAt)) <= 0) {
        throw Exception("Cannot update mediaContentId")
    }
}

internal fun cleanUpMediaContent() {
    val db = AuditDatabase.getInstance(NMKApplication.getContext()).writableDatabase
    // Removes every mediaContent row that none of the four media tables references.
    db.execSQL("DELETE FROM mediaContent WHERE NOT EXISTS (SELECT * FROM media WHERE media_mediaContentId = mediaContent__id) AND NOT EXISTS (SELECT * FROM camedia WHERE camedia_mediaContentId = mediaContent__id) AND NOT EXISTS (SELECT * FROM assetmedia WHERE assetmedia_mediaContentId = mediaContent__id) AND NOT EXISTS (SELECT * FROM templatemedia WHERE templatemedia_mediaContentId = mediaContent__id)")
}

internal fun cleanUpFiles() {
    val context = NMKApplication.getContext()
    val db = AuditDatabase.getInstance(context).readableDatabase

    // listFiles returns null when the directory is missing or unreadable, which is treated as no
    // files.
    val files = NMKUtil.getMediaDir(context).listFiles()?.asList() ?: emptyList()
    val usedFiles = queryFiles(db)

    // File equality compares path strings, so a file is kept only if a stored path names it in the
    // same form.
    files.minus(usedFiles).forEach(File::delete)
}

private fun queryFiles(db: SQLiteDatabase): List<File> {
    // A null cursor gives an empty list through orEmpty.
    return db.query(
        "mediaContent",
        arrayOf("mediaContent_path"),
        null, null, null, null, null
    )?.use {
        ArrayList<File>(it.count).apply {
            while (it.moveToNext()) {
                add(File(it.getString(0)))
            }
        }
    }.orEmpty()
}
