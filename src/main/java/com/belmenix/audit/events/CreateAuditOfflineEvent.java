/*
 * Wraps one RemoteAudit, given at construction and replaceable through the setter; the field is
 * package-visible.
 */
package com.belmenix.audit.events;

import com.belmenix.audit.models.remote.RemoteAudit;

public class CreateAuditOfflineEvent {
    RemoteAudit mAudit;

    public CreateAuditOfflineEvent(RemoteAudit audit){
        this.mAudit=audit;
    }

    public RemoteAudit getmAudit() {
        return mAudit;
    }

    public void setmAudit(RemoteAudit mAudit) {
        this.mAudit = mAudit;
    }
}
