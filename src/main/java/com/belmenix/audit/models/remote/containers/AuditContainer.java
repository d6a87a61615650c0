/*
 * Maps one audit under the JSON key "audit" and an audit error under "errors" onto a single
 * object. The constructor fills only the audit, and the error is left null until setAuditError or
 * the parsed JSON sets it.
 */
package com.belmenix.audit.models.remote.containers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.errors.RemoteAuditError;

public class AuditContainer {

    @Expose
    @SerializedName("audit")
    private RemoteAudit mAudit;

    @Expose
    @SerializedName("errors")
    private RemoteAuditError mAuditError;

    public AuditContainer(RemoteAudit audit) {
        this.mAudit = audit;
    }

    public RemoteAudit getAudit() {
        return mAudit;
    }

    public RemoteAuditError getAuditError() {
        return mAuditError;
    }

    public void setAudit(RemoteAudit mAudit) {
        this.mAudit = mAudit;
    }

    public void setAuditError(RemoteAuditError mAuditError) {
        this.mAuditError = mAuditError;
    }

}
