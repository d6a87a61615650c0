/*
 * Listener for corrective action results: create and update give a RemoteCorrectiveAction, while
 * delete reports only a Boolean.
 */
package com.belmenix.audit.callbacks;

import com.belmenix.audit.models.remote.RemoteCorrectiveAction;

public interface CorrectiveActionCallbacks {
    void onCACreated(RemoteCorrectiveAction remoteCorrectiveAction);
    void onCAUpdated(RemoteCorrectiveAction remoteCorrectiveAction);
    void onCADeleted(Boolean remoteCorrectiveAction);
}
