/*
 * Links downloaded media to shared mediaContent rows keyed by ETag, and fetches files and their
 * ETags over HTTP. linkMediaContent runs findMediaContentByETag, insertMediaContent when needed,
 * and updateMediaContentId inside one transaction. If any step throws, setTransactionSuccessful is
 * skipped and endTransaction rolls every step back. downloadFile and fetchETag both open
 * connections through openConnection2 and always disconnect in finally.
 */
@file:JvmName("MediaDownloader2")

package app.sync

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import app.audit.tasks.AuditUtilsKt.newMediaFilePath
import app.database.tables.AuditDatabase
import app.database.tables.MediaContentTable
import com.belmenix.audit.NMKApplication
import com.belmenix.audit.models.MediaContent
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

private const val DOWNLOAD_THREAD_COUNT = 4

/**
 * Milliseconds, so both the connect and the read timeout are 10 seconds.
 */
private const val HTTP_TIMEOUT = 10 * 1000

@Throws(Exception::class)
fun linkMediaContent(
        mediaType: MediaType,
        entityId: Long,
        updatedAt: String,
        eTag: String?
): MediaContent {
    val db = AuditDatabase.getInstance(NMKApplication.getAppContext()).writableDatabase
    db.beginTransaction()
    try {
        // Entities whose files carry the same ETag reuse one mediaContent row and its file path. A
        // null ETag never matches, so it always creates a new row.
        var mediaContent = findMediaContentByETag(db, eTag)
        if (mediaContent == null) {
            mediaContent = insertMediaContent(db, eTag)
        }
        // The update fails if the entity row is missing or its updatedAt changed, and the
        // resulting exception also undoes the insert above.
        updateMediaContentId(db, mediaType, entityId, updatedAt, mediaContent.id)
        db.setTransactionSuccessful()
        return mediaContent
    } finally {
        db.endTransaction()
    }
}

@Throws(IOException::class)
fun downloadFile(dstPath: String, url: String, eTag: String?) {
    // The body is written to "<dstPath>.part" and renamed only once it is complete, so dstPath
    // never holds a partial file.
    val temporary = File("$dstPath.part")
    temporary.parentFile?.mkdirs()
    val connection = openConnection2(url)
    if (eTag != null) {
        // The ETag goes back with quotes, because fetchETag returns it stripped.
        connection.setRequestProperty("If-Match", "\"$eTag\"")
    }
    try {
        connection.connect()
        FileOutputStream(temporary).use {
            connection.inputStream.copyTo(it)
        }
        if (!temporary.renameTo(File(dstPath))) {
            throw IOException()
        }
    } catch (e: Throwable) {
        // Removes the partial file on any failure, including a failed rename, then rethrows the
        // original error.
        temporary.delete()
        throw e
    } finally {
        connection.disconnect()
    }
}

@Throws(IOException::class)
fun fetchETag(url: String): String? {
    val connection = openConnection2(url)
    // ask for a single byte only; just the response headers are needed
    connection.setRequestProperty("Range", "bytes=0-0")
    // Only the status and headers are read, so no body stream is requested.
    connection.doInput = false
    try {
        connection.connect()
        if (connection.responseCode == 416) { // could not satisfy request
            return null
        }
        // Any other redirect or error status is treated as failure.
        if (connection.responseCode >= 300) {
            throw IOException()
        }
        val eTag = connection.getHeaderField("ETag") ?: return null
        return stripETagQuotes(eTag)
    } finally {
        connection.disconnect()
    }
}

/**
 * Returns the ETag without its surrounding quotes, e.g. "\"abc\"" gives abc. A weak tag such as
 * W/"abc" or an unquoted value gives null.
 */
fun stripETagQuotes(eTag: String): String? {
    if (eTag.length >= 2 && eTag.first() == '"' && eTag.last() == '"') {
        return eTag.substring(1, eTag.length - 1)
    }
    return null
}

@Throws(IOException::class)
fun openConnection2(url: String): HttpURLConnection {
    val urlObj = URL(url)
    val connection = urlObj.openConnection() as HttpURLConnection
    connection.connectTimeout = HTTP_TIMEOUT
    connection.readTimeout = HTTP_TIMEOUT
    return connection
}

fun insertMediaContent(db: SQLiteDatabase, eTag: String?): MediaContent {
    val path = newMediaFilePath(NMKApplication.getAppContext())
    val mediaContent = MediaContent(path, eTag)
    val values = ContentValues()
    mediaContent.populateContentValues(values)
    val id = db.insert("mediaContent", null, values)
    // SQLiteDatabase.insert returns -1 on failure, which makes check throw IllegalStateException.
    check(id >= 0)
    mediaContent.id = id
    return mediaContent
}

fun findMediaContentByETag(
        db: SQLiteDatabase,
        eTag: String?
): MediaContent? {
    eTag ?: return null
    val cursor = db.query(
            "mediaContent",
            MediaContentTable.ALL_COLUMNS,
            "mediaContent_eTag=?",
            arrayOf(eTag),
            null, null, null)
    // Only the first matching row is used if several share the ETag.
    return cursor?.use { if (it.moveToFirst()) MediaContent(it) else null }
}

@Throws(Exception::class)
fun updateMediaContentId(
        db: SQLiteDatabase,
        mediaType: MediaType,
        entityId: Long,
        updatedAt: String,
        mediaContentId: Long
) {
    // Each media type maps to its own table and column names. LEGISLATION keys its rows by the
    // legislationID column rather than an _id column.
    val table = when (mediaType) {
        MediaType.ASSET -> "assetmedia"
        MediaType.AUDIT_ITEM -> "media"
        MediaType.CORRECTIVE_ACTION -> "camedia"
        MediaType.TEMPLATE -> "templatemedia"
        MediaType.LEGISLATION -> "legislation"
    }
    val idColumn = when (mediaType) {
        MediaType.ASSET -> "assetmedia__id"
        MediaType.AUDIT_ITEM -> "media__id"
        MediaType.CORRECTIVE_ACTION -> "camedia__id"
        MediaType.TEMPLATE -> "templatemedia__id"
        MediaType.LEGISLATION -> "legislation_legislationID"
    }
    val mediaContentIdColumn = when (mediaType) {
        MediaType.ASSET -> "assetmedia_mediaContentId"
        MediaType.AUDIT_ITEM -> "media_mediaContentId"
        MediaType.CORRECTIVE_ACTION -> "camedia_mediaContentId"
        MediaType.TEMPLATE -> "templatemedia_mediaContentId"
        MediaType.LEGISLATION -> "legislation_mediaContentId"
    }
    val updatedAtColumn = when (mediaType) {
        MediaType.ASSET -> "assetmedia_updatedAt"
        MediaType.AUDIT_ITEM -> "media_updatedAt"
        MediaType.CORRECTIVE_ACTION -> "camedia_updatedAt"
        MediaType.TEMPLATE -> "templatemedia_updatedAt"
        MediaType.LEGISLATION -> "legislation_updatedAt"
    }
    val values = ContentValues()
    values.put(mediaContentIdColumn, mediaContentId)
    val rowsAffected = db.update(
            table,
            values,
            "$idColumn=? AND $updatedAtColumn=?",
            arrayOf(entityId.toString(), updatedAt))
    if (rowsAffected <= 0) {
        throw Exception("Cannot update mediaContentId")
    }
}
