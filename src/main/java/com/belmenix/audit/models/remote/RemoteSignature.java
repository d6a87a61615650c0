package com.belmenix.audit.models.remote;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The auditor's signature sent with the completion of an audit: a base64 PNG and its file name. */
public class RemoteSignature {

    @Expose
    @SerializedName("content")
    private final String mContent;

    @Expose
    @SerializedName("name")
    private final String mName;

    /**
     * Both values are stored as given. Nothing here encodes or checks the content.
     */
    public RemoteSignature(String content, String name) {
        mContent = content;
        mName = name;
    }
}
