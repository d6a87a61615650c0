/*
 * Builds a request body that nests the media one level down. The "file" key holds a
 * MediaRequestContainerSub, which carries the media's name beside the media itself. The
 * constructor creates that inner object at once, so the RemoteMedia passed in must not be null.
 */
package com.belmenix.audit.models.remote.containers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.errors.RemoteMediaError;

public class MediaRequestContainer {

    @Expose
    @SerializedName("file")
    private MediaRequestContainerSub mMediaRequestContainerSub;

    @Expose
    @SerializedName("errors")
    private RemoteMediaError mMediaError;

    public MediaRequestContainer(RemoteMedia remoteMedia) {
        mMediaRequestContainerSub = new MediaRequestContainerSub(remoteMedia);
    }

    public RemoteMediaError getMediaError() {
        return mMediaError;
    }

    public MediaRequestContainerSub getMediaRequestContainerSub() {
        return mMediaRequestContainerSub;
    }

    public void setMediaRequestContainerSub(MediaRequestContainerSub mMediaRequestContainerSub) {
        this.mMediaRequestContainerSub = mMediaRequestContainerSub;
    }

}
