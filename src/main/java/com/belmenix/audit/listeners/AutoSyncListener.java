package com.belmenix.audit.listeners;

/**
 * Interface to implement when wanting a callback when an asynchronous event occurs with the AutoSyncManager
 *
 */
public interface AutoSyncListener {
    /**
     * Runs after a background save or delete completes, and on every setAutoSync call on the
     * caller's thread.
     */
    public void autoSyncEventReceived();
}
