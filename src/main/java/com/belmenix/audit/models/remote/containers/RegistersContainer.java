/*
 * Carries a list of registers under the registers JSON key, plus any error object under errors. It
 * can be built with a list to send or filled from a response, and both fields have setters so a
 * caller can replace them afterwards.
 */
package com.belmenix.audit.models.remote.containers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belmenix.audit.models.remote.RemoteRegister;
import com.belmenix.audit.models.remote.errors.RemoteAuditError;

import java.util.List;

public class RegistersContainer {

    @SerializedName("errors")
    @Expose
    private RemoteAuditError mAuditError;

    @SerializedName("registers")
    @Expose
    private List<RemoteRegister> registers = null;


    /**
     * The parameter named pMedia is the registers list; it is stored as given, with no copy.
     */
    public RegistersContainer(List<RemoteRegister> pMedia) {
        this.registers = pMedia;
    }

    public RemoteAuditError getAuditError() {
        return mAuditError;
    }

    public List<RemoteRegister> getRegisters() {
        return registers;

    }

    public void setAuditError(RemoteAuditError pAuditError) {
        mAuditError = pAuditError;
    }

    public void setRegisters(List<RemoteRegister> pMedia) {
        this.registers = pMedia;
    }

}
