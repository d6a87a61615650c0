/*
 * Builds a request body whose "file" key holds a MediaRequestContainerSubName, an inner object
 * carrying only a name string. The constructor wraps the given string at once, so the outer object
 * starts with an inner object even when the string is null. The error field stays null unless
 * parsed JSON supplies it.
 */
package com.belmenix.audit.models.remote.containers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belmenix.audit.models.remote.errors.RemoteMediaError;

public class MediaRequestContainerName {

    @Expose
    @SerializedName("file")
    private MediaRequestContainerSubName mMediaRequestContainerSub;

    @Expose
    @SerializedName("errors")
    private RemoteMediaError mMediaError;

    public MediaRequestContainerName(String media) {
        mMediaRequestContainerSub = new MediaRequestContainerSubName(media);
    }

    public RemoteMediaError getMediaError() {
        return mMediaError;
    }

    public MediaRequestContainerSubName getMediaRequestContainerSub() {
        return mMediaRequestContainerSub;
    }

    public void setMediaRequestContainerSub(MediaRequestContainerSubName mMediaRequestContainerSub) {
        this.mMediaRequestContainerSub = mMediaRequestContainerSub;
    }

}
