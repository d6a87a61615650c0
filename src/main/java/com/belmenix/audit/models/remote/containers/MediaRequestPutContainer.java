/*
 * Wraps a media upload for JSON, putting the file data under the file key and reading any server
 * errors from the errors key. The constructor builds the nested MediaRequestContainerPutSub from
 * the media and its file name. mMediaError has no setter, so it holds a value only after a
 * response is parsed into this class.
 */
package com.belmenix.audit.models.remote.containers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belmenix.audit.models.remote.RemotePutMedia;
import com.belmenix.audit.models.remote.errors.RemoteMediaError;

public class MediaRequestPutContainer {
    @SerializedName("errors")
    private
    @Expose
    RemoteMediaError mMediaError;
    @SerializedName("file")
    private
    @Expose
    MediaRequestContainerPutSub mMediaRequestContainerSub;

    public MediaRequestPutContainer(RemotePutMedia pMediaToSend, String pMediaFileName) {
        mMediaRequestContainerSub = new MediaRequestContainerPutSub(pMediaToSend, pMediaFileName);
    }

    public RemoteMediaError getMediaError() {
        return mMediaError;
    }

    public MediaRequestContainerPutSub getMediaRequestContainerSub() {
        return mMediaRequestContainerSub;
    }

    public void setMediaRequestContainerSub(MediaRequestContainerPutSub pSub) {
        mMediaRequestContainerSub = pSub;
    }
}
