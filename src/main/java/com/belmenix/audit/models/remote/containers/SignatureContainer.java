/*
 * Wraps one signature under the signature JSON key; the field is final and set once by the
 * constructor, so the wrapper always keeps the signature it was built with.
 */
package com.belmenix.audit.models.remote.containers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belmenix.audit.models.remote.RemoteSignature;

public class SignatureContainer {
    @SerializedName("signature")
    @Expose
    private final RemoteSignature mSignature;

    public SignatureContainer(RemoteSignature pSignature) {
        mSignature = pSignature;
    }

    public RemoteSignature getSignature() {
        return mSignature;
    }
}
