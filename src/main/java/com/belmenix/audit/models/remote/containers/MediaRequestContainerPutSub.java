/*
 * Holds a media body flat, with the name under "name", the media under "file" and a media error
 * under "errors" all at one level. MediaRequestContainer, by contrast, nests these in a
 * sub-object.
 */
package com.belmenix.audit.models.remote.containers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belmenix.audit.models.remote.RemotePutMedia;
import com.belmenix.audit.models.remote.errors.RemoteMediaError;

public class MediaRequestContainerPutSub {

    /**
     * The name is final and no getter exposes it, so it is reached only when the object is
     * serialized.
     */
    @Expose
    @SerializedName("name")
    private final String mNameTag;

    @Expose
    @SerializedName("file")
    private RemotePutMedia mRemoteMedia;

    @Expose
    @SerializedName("errors")
    private RemoteMediaError mMediaError;

    public MediaRequestContainerPutSub(RemotePutMedia remoteMedia, String nameTag) {
        mRemoteMedia = remoteMedia;
        mNameTag = nameTag;
    }

    public RemoteMediaError getMediaError() {
        return mMediaError;
    }

    public RemotePutMedia getRemoteMedia() {
        return mRemoteMedia;
    }

    public void setRemoteMedia(RemotePutMedia medias) {
        this.mRemoteMedia = medias;
    }

}
