/*
 * Carries a list of audits under the JSON key "audits" alongside an audit error under "errors".
 * The constructor sets only the list, so the error is null until it is set or parsed.
 */
package com.belmenix.audit.models.remote.containers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.errors.RemoteAuditError;

import java.util.List;

public class AuditsContainer {

    @Expose
    @SerializedName("audits")
    private List<RemoteAudit> mAudits;

    @Expose
    @SerializedName("errors")
    private RemoteAuditError mAuditError;

    public AuditsContainer(List<RemoteAudit> audits) {
        this.mAudits = audits;
    }

    public RemoteAuditError getAuditError() {
        return mAuditError;
    }

    public List<RemoteAudit> getAudits() {
        return mAudits;
    }

    /**
     * Despite the singular name, this replaces the whole audit list.
     */
    public void setAudit(List<RemoteAudit> mAudits) {
        this.mAudits = mAudits;
    }

    public void setAuditError(RemoteAuditError mAuditError) {
        this.mAuditError = mAuditError;
    }

}
