/*
 * Callbacks a corrective action row uses to hand each user action to its owner, keyed by id along
 * with the corrective action object.
 */
package com.belmenix.audit.views.adapters.viewHolders.listeners;

import com.belmenix.audit.models.remote.RemoteCorrectiveAction;

public interface CorrectiveActionHolderListener {
    void onAddMediaClickListner(int id, RemoteCorrectiveAction remoteCorrectiveActon);
    /**
     * Only callback here that passes the id alone, without the corrective action.
     */
    void onClick(int id);
    void mAuditLayoutlCiked(int id, RemoteCorrectiveAction remoteCorrectiveActon);
    void onCompleteCloicked(int id, RemoteCorrectiveAction remoteCorrectiveActon);
    void onReopenCloicked(int id, RemoteCorrectiveAction remoteCorrectiveActon);
    void onDeleteCloicked(int id, RemoteCorrectiveAction remoteCorrectiveActon);
    void onUpdateOffline(int id, RemoteCorrectiveAction RemoteCorrectiveAction);

}
