package com.belmenix.audit.sync

import com.belmenix.audit.NMKApplication
import com.belmenix.audit.providers.NMKContentProvider
import java.io.File
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

object MediaDownloader {
    private val threads = Array(4) { Thread { threadLoop() } }
    private val queueLock = ReentrantLock()
    private val queueNotEmpty = queueLock.newCondition()

    private val highPriorityQueue = mutableListOf<Request>()
    private val lowPriorityQueue = mutableListOf<Request>()
    private val downloadLock = ReentrantLock()

    private val activeDownloads = mutableMapOf<Long, MutableList<Request>>()
    private val pendingSetLock = ReentrantLock()
    private val pendingSetEmpty = pendingSetLock.newCondition()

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
            return pendingSet.any { it.mediaType == mediaType && it.mediaId == mediaId }
        }
    }

    @JvmStatic
    @Throws(InterruptedException::class)
    fun waitForCompletion() {
        pendingSetLock.withLock {
            while (pendingSet.isNotEmpty()) {
                pendingSetEmpty.await()
            }
        }
    }

    @JvmStatic
    fun cancelAll() {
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
        cleanUpMediaContent()
        cleanUpFiles()
    }

    private fun threadLoop() {
        while (true) {
            val request = nextRequest()
            try {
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
                        if (!mediaFile.exists()) {
                            downloadFile(mediaContent.path, request.url, eTag)
                        }
                    } finally {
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

        if (highPriorityQueue.isNotEmpty()) {
            highPriorityQueue.removeAt(0)
        } else {
            lowPriorityQueue.removeAt(0)
        }
    }

    private fun acquireDownload(mediaContentId: Long, request: Request): Boolean =
        downloadLock.withLock {
            val requests = activeDownloads.getOrPut(mediaContentId) { mutableListOf() }
            requests.isEmpty().also {
                requests += request
            }
        }

    private fun releaseDownload(mediaContentId: Long): List<Request> = downloadLock.withLock {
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
