/*
 * Downloads media files on four background worker threads and tracks which media are still
 * outstanding. enqueue records a DownloadTask in the pending set and appends it to the high- or
 * low-priority queue. A worker in processQueue takes the task and resolves its media content row.
 * It downloads the file unless another task for the same content is already doing so. When a
 * download ends, every task gathered for that content leaves the pending set and a content change
 * is announced for its media type; awaitPendingEmpty lets callers block until nothing is pending,
 * while deleteUnreferencedFiles separately prunes orphaned rows and files.
 */
package app.sync;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.MediaContent;
import com.belmenix.audit.providers.NMKContentProvider;

import app.audit.tasks.AuditUtilsKt;
import app.database.tables.AuditDatabase;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class MediaDownloader {
    public static final MediaDownloader INSTANCE = new MediaDownloader();
    private static final Thread[] threads = new Thread[4];
    private static final ReentrantLock queueLock;
    private static final Condition queueNotEmpty;
    private static final List<DownloadTask> highPriorityQueue;
    private static final List<DownloadTask> lowPriorityQueue;
    private static final ReentrantLock downloadLock;
    /**
     * Content id to the tasks waiting on that content; a present, non-empty list means a worker is
     * already handling that content.
     */
    private static final Map<Long, List<DownloadTask>> activeDownloads;
    private static final ReentrantLock pendingSetLock;
    private static final Condition pendingSetEmpty;
    /**
     * Every task that was enqueued and not yet finished, failed or cleared, whether still queued
     * or in progress; it backs isPending and awaitPendingEmpty.
     */
    private static final Set<DownloadTask> pendingSet;

    private MediaDownloader() {}

    // Removes mediaContent rows nobody references, then deletes media files no remaining row points to.
    public static final void deleteUnreferencedFiles() {
        SQLiteDatabase writableDatabase = AuditDatabase.getInstance(NMKApplication.getAppContext()).getWritableDatabase();
        // A row survives only if at least one of the media, camedia, assetmedia or templatemedia
        // tables points at its id.
        writableDatabase.execSQL("DELETE FROM mediaContent WHERE NOT EXISTS (SELECT * FROM media WHERE media_mediaContentId = mediaContent__id) AND NOT EXISTS (SELECT * FROM camedia WHERE camedia_mediaContentId = mediaContent__id) AND NOT EXISTS (SELECT * FROM assetmedia WHERE assetmedia_mediaContentId = mediaContent__id) AND NOT EXISTS (SELECT * FROM templatemedia WHERE templatemedia_mediaContentId = mediaContent__id) ");
        Context context = NMKApplication.getAppContext();
        SQLiteDatabase readableDatabase = AuditDatabase.getInstance(context).getReadableDatabase();
        File[] listFiles = AuditUtilsKt.getMediaDir(context).listFiles();
        // A missing or unreadable media directory makes listFiles return null, which is treated as
        // no files.
        List mediaFiles = listFiles != null ? ArraysKt.asList(listFiles) : EmptyList.INSTANCE;
        Intrinsics.checkNotNullExpressionValue(readableDatabase, "db");
        ArrayList arrayList = new ArrayList();
        AbstractCollection collection = arrayList;
        // Builds a File from every remaining path; the cursor is closed through closeFinally
        // whether or not reading throws.
        Cursor query = readableDatabase.query("mediaContent", new String[]{"mediaContent_path"}, null, null, null, null, null);
        if (query != null) {
            try {
                arrayList.ensureCapacity(query.getCount());
                while (query.moveToNext()) {
                    arrayList.add(new File(query.getString(0)));
                }
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    CloseableKt.closeFinally(query, e);
                }
            }
            CloseableKt.closeFinally(query, null);
        }
        Intrinsics.checkNotNullParameter(mediaFiles, "<this>");
        Intrinsics.checkNotNullParameter(collection, "elements");
        Intrinsics.checkNotNullParameter(collection, "<this>");
        Intrinsics.checkNotNullParameter(mediaFiles, "source");
        // Switches to a hash set only when there are more than two paths and at least two files to
        // check, turning each contains test into a hash lookup. File equality compares path names,
        // so a stored path matches a listed file only if both spell the same path.
        if (!(collection instanceof Set) && mediaFiles.size() >= 2) {
            if (arrayList.size() > 2) {
                collection = CollectionsKt.toHashSet(collection);
            }
        }
        Iterable remaining;
        // With no rows left, every file in the media directory is deleted.
        if (collection.isEmpty()) {
            remaining = CollectionsKt.toList(mediaFiles);
        } else {
            ArrayList filtered = new ArrayList();
            for (Object file : mediaFiles) {
                if (!collection.contains(file)) {
                    filtered.add(file);
                }
            }
            remaining = filtered;
        }
        Iterator it = remaining.iterator();
        // The boolean from delete is ignored, so a file that can't be removed simply stays.
        while (it.hasNext()) {
            ((File) it.next()).delete();
        }
    }

    /**
     * Worker loop that never returns normally; an interruption during await escapes as an
     * unchecked throw through sneakyThrow and ends the thread.
     */
    public static void processQueue() {
        try {
            MediaDownloader mediaDownloader;
            DownloadTask downloadTask;
            while (true) {
                mediaDownloader = INSTANCE;
                queueLock.lock();
                try {
                    // The loop re-checks after each wakeup, because another worker may have taken
                    // the task before this one got the lock.
                    while (highPriorityQueue.isEmpty() && lowPriorityQueue.isEmpty()) {
                        queueNotEmpty.await();
                    }
                    // High-priority tasks are served first.
                    List<DownloadTask> list = highPriorityQueue;
                    if (list.isEmpty()) {
                        list = lowPriorityQueue;
                    }
                    // Takes the head, so each queue is served first in, first out; queueLock is
                    // released before any network or disk work so enqueue is not blocked during
                    // downloads.
                    downloadTask = list.remove(0);
                } finally {
                    queueLock.unlock();
                }
                try {
                    String fetchETag = MediaDownloader2.fetchETag(downloadTask.getUrl());
                    // Resolves the media content row for this media; its id groups all tasks that
                    // share one file.
                    MediaContent linkMediaContent = MediaDownloader2.linkMediaContent(downloadTask.getMediaType(), downloadTask.getMediaId(), downloadTask.getMediaUpdatedAt(), fetchETag);
                    Number id = linkMediaContent.getId();
                    Intrinsics.checkNotNullExpressionValue(id, "mediaContent.id");
                    long longValue = id.longValue();
                    boolean isEmpty;
                    downloadLock.lock();
                    try {
                        Map<Long, List<DownloadTask>> map = activeDownloads;
                        List<DownloadTask> list2 = map.get(Long.valueOf(longValue));
                        if (list2 == null) {
                            list2 = new ArrayList<>();
                            map.put(Long.valueOf(longValue), list2);
                        }
                        // The emptiness check and the add run together under downloadLock, so
                        // exactly one task per content id sees an empty list even when workers
                        // race.
                        isEmpty = list2.isEmpty();
                        list2.add(downloadTask);
                    } finally {
                        downloadLock.unlock();
                    }
                    // Only the first task for a media content downloads it; later ones are released together with it.
                    if (isEmpty) {
                        try {
                            // An existing file at the content path is reused without downloading.
                            if (!new File(linkMediaContent.getPath()).exists()) {
                                String path = linkMediaContent.getPath();
                                Intrinsics.checkNotNullExpressionValue(path, "mediaContent.path");
                                MediaDownloader2.downloadFile(path, downloadTask.getUrl(), fetchETag);
                            }
                        } finally {
                            // Runs even if the download throws. It takes the whole list for this
                            // content, including tasks appended during the download, and releases
                            // them from the pending set. It also drops the map entry, so a later
                            // task for the same content starts over.
                            Number id2 = linkMediaContent.getId();
                            Intrinsics.checkNotNullExpressionValue(id2, "mediaContent.id");
                            mediaDownloader.removePending(mediaDownloader.takeActiveDownloads(id2.longValue()));
                        }
                    }
                } catch (Exception e) {
                    // Reached when resolving, registering or downloading fails; the task leaves
                    // the pending set so awaitPendingEmpty callers are not left waiting. If the
                    // failure came from the download, the finally above already removed it, and
                    // this adds one more change notification.
                    e.printStackTrace();
                    pendingSetLock.lock();
                    try {
                        pendingSet.remove(downloadTask);
                        if (pendingSet.isEmpty()) {
                            pendingSetEmpty.signalAll();
                        }
                    } finally {
                        pendingSetLock.unlock();
                    }
                    mediaDownloader.notifyMediaChanged(downloadTask.getMediaType());
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Immutable description of one download; equals is not overridden, so pending-set removals
     * match the exact instance.
     */
    public static final class DownloadTask {
        private final long mediaId;
        private final MediaType mediaType;
        private final String mediaUpdatedAt;
        private final String url;

        public DownloadTask(MediaType mediaType, long mediaId, String mediaUpdatedAt, String url) {
            Intrinsics.checkNotNullParameter(mediaType, "mediaType");
            Intrinsics.checkNotNullParameter(mediaUpdatedAt, "mediaUpdatedAt");
            Intrinsics.checkNotNullParameter(url, "url");
            this.mediaType = mediaType;
            this.mediaId = mediaId;
            this.mediaUpdatedAt = mediaUpdatedAt;
            this.url = url;
        }

        public final long getMediaId() {
            return this.mediaId;
        }

        public final MediaType getMediaType() {
            return this.mediaType;
        }

        public final String getMediaUpdatedAt() {
            return this.mediaUpdatedAt;
        }

        public final String getUrl() {
            return this.url;
        }
    }
    static {
        // Threads are started only at the end, once every lock, condition and collection has been
        // assigned.
        int length=4;
        for (int i = 0; i < length; i++) {
            threads[i] = new Thread(PlaceholderRunnable.INSTANCE);
        }
        queueLock = new ReentrantLock();
        queueNotEmpty = queueLock.newCondition();
        highPriorityQueue = new ArrayList<>();
        lowPriorityQueue = new ArrayList<>();
        downloadLock = new ReentrantLock();
        activeDownloads = new LinkedHashMap<>();
        pendingSetLock = new ReentrantLock();
        pendingSetEmpty = pendingSetLock.newCondition();
        pendingSet = new LinkedHashSet<>();
        for (Thread start : threads) {
            start.start();
        }
    }
    public enum Priority {
        LOW,
        HIGH
    }

    /**
     * Drops every task still waiting in a queue and forgets it as pending; tasks a worker has
     * already taken stay pending until it finishes. Locks are taken queueLock first, then
     * pendingSetLock, and no other method here holds both at once.
     */
    public static final void clearQueues() {
        queueLock.lock();
        try {
            pendingSetLock.lock();
            try {
                pendingSet.removeAll(highPriorityQueue);
                pendingSet.removeAll(lowPriorityQueue);
                highPriorityQueue.clear();
                lowPriorityQueue.clear();
                if (pendingSet.isEmpty()) {
                    pendingSetEmpty.signalAll();
                }
            } finally {
                pendingSetLock.unlock();
            }
        } finally {
            queueLock.unlock();
        }
    }

    public static final void enqueue(MediaType mediaType, long mediaId, String mediaUpdatedAt, String url, Priority priority) {
        Intrinsics.checkNotNullParameter(mediaType, "mediaType");
        Intrinsics.checkNotNullParameter(mediaUpdatedAt, "mediaUpdatedAt");
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(priority, "priority");
        DownloadTask downloadTask = new DownloadTask(mediaType, mediaId, mediaUpdatedAt, url);
        pendingSetLock.lock();
        try {
            // The task joins the pending set before it is queued, so a worker can never finish and
            // remove it before it was recorded as pending.
            pendingSet.add(downloadTask);
        } finally {
            pendingSetLock.unlock();
        }
        queueLock.lock();
        try {
            (priority == Priority.HIGH ? highPriorityQueue : lowPriorityQueue).add(downloadTask);
            // Wakes a single waiting worker, enough for one new task.
            queueNotEmpty.signal();
        } finally {
            queueLock.unlock();
        }
    }

    /**
     * Matches on media type and id, not on instance, so it returns true if any queued or
     * in-progress task targets that media.
     */
    public static final boolean isPending(MediaType mediaType, long mediaId) {
        Intrinsics.checkNotNullParameter(mediaType, "mediaType");
        pendingSetLock.lock();
        try {
            Set<DownloadTask> set = pendingSet;
            boolean found = false;
            if (!(set instanceof Collection) || !set.isEmpty()) {
                Iterator<DownloadTask> it = set.iterator();
                while (true) {
                    if (it.hasNext()) {
                        DownloadTask next = it.next();
                        if (next.getMediaType() == mediaType && next.getMediaId() == mediaId) {
                            found = true;
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
            return found;
        } finally {
            pendingSetLock.unlock();
        }
    }

    /**
     * Blocks until the pending set is empty, which happens only when every enqueued task has
     * finished, failed or been cleared; interruption is rethrown unchecked.
     */
    public static final void awaitPendingEmpty() {
        try {
            pendingSetLock.lock();
            try {
                while (!pendingSet.isEmpty()) {
                    pendingSetEmpty.await();
                }
            } finally {
                pendingSetLock.unlock();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Removes the given tasks and wakes awaitPendingEmpty callers if nothing remains. It then
     * sends one change notification per task outside the lock, so three finished tasks of one type
     * yield three notifications.
     */
    public final void removePending(List<DownloadTask> list) {
        pendingSetLock.lock();
        try {
            pendingSet.removeAll(list);
            if (pendingSet.isEmpty()) {
                pendingSetEmpty.signalAll();
            }
        } finally {
            pendingSetLock.unlock();
        }
        for (DownloadTask mediaType : list) {
            INSTANCE.notifyMediaChanged(mediaType.getMediaType());
        }
    }

    public final void notifyMediaChanged(MediaType mediaType) {
        Uri uri;
        // Ordinals follow MediaType: ASSET 0, AUDIT_ITEM 1, CORRECTIVE_ACTION 2, TEMPLATE 3,
        // LEGISLATION 4; reordering the enum would send notifications to the wrong URI.
        switch (mediaType.ordinal()) {
            case 0:
                uri = NMKContentProvider.ProviderUris.ASSETS_MEDIA_TABLE_URI;
                break;
            case 1:
                uri = NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI;
                break;
            case 2:
                uri = NMKContentProvider.ProviderUris.CA_MEDIA_TABLE_URI;
                break;
            case 3:
                uri = NMKContentProvider.ProviderUris.TEMPATE_MEDIA_TABLE_URI;
                break;
            case 4:
                uri = NMKContentProvider.ProviderUris.Legislation_URI;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        NMKApplication.getAppContext().getContentResolver().notifyChange(uri, null);
        // Legislation also sends a broadcast intent besides the content change.
        if (mediaType == MediaType.LEGISLATION) {
            NMKApplication.getInstance().sendBroadcast(new Intent("Legislation_Loaded_URI"));
        }
    }

    /**
     * Precondition: an entry for the id must exist, else checkNotNull throws. Within processQueue
     * it does, because the first task registered the entry and only that task's finally removes
     * it.
     */
    public final List<DownloadTask> takeActiveDownloads(long mediaContentId) {
        downloadLock.lock();
        try {
            Object remove = activeDownloads.remove(Long.valueOf(mediaContentId));
            Intrinsics.checkNotNull(remove);
            return (List) remove;
        } finally {
            downloadLock.unlock();
        }
    }

    // Rethrows a checked exception (such as InterruptedException) without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
