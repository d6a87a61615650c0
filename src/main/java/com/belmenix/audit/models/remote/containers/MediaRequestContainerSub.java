/*
 * Inner object of MediaRequestContainer that places the media's name under "name" next to the
 * media itself under "file".
 */
package com.belmenix.audit.models.remote.containers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.errors.RemoteMediaError;

public class MediaRequestContainerSub {

    @Expose
    @SerializedName("name")
    private final String mName;

    @Expose
    @SerializedName("file")
    private RemoteMedia mRemoteMedia;

    @Expose
    @SerializedName("errors")
    private RemoteMediaError mMediaError;

    public MediaRequestContainerSub(RemoteMedia remoteMedia) {
        mRemoteMedia = remoteMedia;
        // The name is taken once here, so a null remoteMedia throws, and later setRemoteMedia
        // calls leave the earlier name in place.
        mName = remoteMedia.getName();
    }

    public RemoteMediaError getMediaError() {
        return mMediaError;
    }

    public RemoteMedia getRemoteMedia() {
        return mRemoteMedia;
    }

    public void setRemoteMedia(RemoteMedia medias) {
        this.mRemoteMedia = medias;
    }

}
