/*
 * Maps one media record, stored under the JSON key "file", and a media error under "errors" onto
 * one object. Both fields start null, since the class has only the default constructor.
 */
package com.belmenix.audit.models.remote.containers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.errors.RemoteMediaError;

public class MediaContainer {

    @Expose
    @SerializedName("file")
    private RemoteMedia mMedia;

    @Expose
    @SerializedName("errors")
    private RemoteMediaError mMediaError;

    public RemoteMedia getMedia() {
        return mMedia;
    }

    public RemoteMediaError getMediaError() {
        return mMediaError;
    }

    public void setMedia(RemoteMedia mMedia) {
        this.mMedia = mMedia;
    }

    public void setMediaError(RemoteMediaError mMediaError) {
        this.mMediaError = mMediaError;
    }

}
