/*
 * Singleton Runnable that runs MediaDownloader's queue loop; if processQueue ever returns, throw
 * null raises a NullPointerException.
 */
package app.sync;

public final class PlaceholderRunnable implements Runnable {
        public final static PlaceholderRunnable INSTANCE = new PlaceholderRunnable();

        @Override
        public final void run() {
            MediaDownloader.processQueue();
            // processQueue() is not expected to return
            throw null;
        }
}
