/*
 * Tells sync code whether to sync and at which MediaDownloader priority: NO_SYNC turns syncing
 * off, BACKGROUND maps to LOW and FOREGROUND maps to HIGH.
 */
package sync.mode;

import app.sync.MediaDownloader;

public enum SyncPriority {
    /** Don't sync at all */
    NO_SYNC {
        @Override
        public MediaDownloader.Priority getPriority() {
            // Callers must check getShouldSync first, because asking NO_SYNC for a priority throws
            // IllegalStateException.
            throw new IllegalStateException();
        }

        @Override
        public boolean getShouldSync() {
            return false;
        }
    },
    BACKGROUND {
        @Override
        public MediaDownloader.Priority getPriority() {
            return MediaDownloader.Priority.LOW;
        }

        @Override
        public boolean getShouldSync() {
            return true;
        }
    },
    FOREGROUND {
        @Override
        public MediaDownloader.Priority getPriority() {
            return MediaDownloader.Priority.HIGH;
        }

        @Override
        public boolean getShouldSync() {
            return true;
        }
    };

    public abstract MediaDownloader.Priority getPriority();

    public abstract boolean getShouldSync();
}
