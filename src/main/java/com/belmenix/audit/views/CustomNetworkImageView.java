/*
 * Extends Volley's NetworkImageView so that, when the view is told to show its error image for a
 * RemoteMedia item, it first looks for a copy of that media in the app's external cache and shows
 * it as a local bitmap. If no cached copy exists, it asks the API once for fresh media details and
 * reloads from the returned original URL. A local bitmap is stored by setLocalImageBitmap and
 * applied in onLayout after the parent's layout work, while setImageUrl turns that override off.
 * The firstTry flag, shared with the API callbacks, limits the remote retry to one.
 */
package com.belmenix.audit.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.callbacks.MediaCallbacks;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.utils.ehsq.NMKApiUtilMedia;

import java.io.File;

/**
 * Handles fetching an image from a URL, falling back to a copy in the external cache
 * or re-fetching the media link when the network image fails to load.
 */
public class CustomNetworkImageView extends NetworkImageView {

    /**
     * Allows one remote refetch of the media link; it is cleared in the callbacks once a new link
     * arrives, so a failing new link does not trigger another fetch.
     */
    boolean firstTry = true;

    /**
     * Media whose name locates the cached file and which is sent to the API on refetch; while it
     * is null, the error image is left as it is.
     */
    RemoteMedia media;

    public CustomNetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomNetworkImageView(Context context) {
        this(context, null);
    }

    public CustomNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isFirstTry() {
        return firstTry;
    }

    public void setFirstTry(boolean firstTry) {
        this.firstTry = firstTry;
    }

    public RemoteMedia getMedia() {
        return media;
    }

    public void setMedia(RemoteMedia media) {
        this.media = media;
    }

    /**
     * Bitmap to show instead of the network image.
     */
    private Bitmap mLocalBitmap;

    /**
     * Whether the local bitmap should be shown instead of the network image.
     */
    private boolean mShowLocal;
    /**
     * Remembered so setImageResource can tell the error image apart from other resources.
     */
    private int mErrorResId;

    ImageLoader loader;

    /**
     * Sets a local image to show instead of the network image.
     * @param bitmap The Bitmap object containing the image.
     */
    public void setLocalImageBitmap(Bitmap bitmap) {
        // A null bitmap does not turn local display off; only setImageUrl resets the flag.
        if (bitmap != null) {
            mShowLocal = true;
        }

        mLocalBitmap = bitmap;
        // Requests layout so that onLayout runs and applies the stored bitmap.
        this.requestLayout();
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        // Loading a URL drops any local override, so the network result is shown instead.
        mShowLocal = false;
        loader = imageLoader;
        super.setImageUrl(url, imageLoader);
    }

    @Override
    public void setErrorImageResId(int errorImage) {
        mErrorResId = errorImage;
        super.setErrorImageResId(errorImage);
    }

    @Override
    public void setImageResource(int resId) {

        super.setImageResource(resId);

        // The fallback runs only when the error image is being shown for a known media item.
        if(resId == mErrorResId && media != null){

            // Names that already carry an image extension are used as they are; otherwise .jpg is
            // appended, so "scan01" is looked up as "scan01.jpg".
            String pictureName;
            // get previously downloaded files in external cache
            if(media.getName().contains(".jpg") || media.getName().contains(".png") || media.getName().contains(".jpeg")){
                pictureName = media.getName();
            }else{
                pictureName = media.getName() + ".jpg";
            }

            File yourFile =  new File(NMKApplication.getContext().getExternalCacheDir(), pictureName);
            if(yourFile == null || !yourFile.exists()){
                // Only the first failure triggers a lookup; with an audit item, the lookup is
                // skipped when a corrective action is attached, and asset media is used only when
                // there is no audit item.
                if(firstTry){
                    if(media != null && media.getAuditItem() != null){
                        if(media.getmCorrectiveAction() == null){

                            NMKApiUtilMedia.getRemoteMediaWithouLoader(NMKApplication.getContext(), media, new MediaCallbacks() {
                                @Override
                                public void onMediaCreated(RemoteMedia media) {

                                }

                                @Override
                                public void onMediaUpdated(RemoteMedia media) {
                                    if(media != null){
                                        // Cleared before reloading, so a failure of the new link
                                        // goes no further than the cache check.
                                        firstTry = false;
                                        String newLink = media.getFileContainer().getFile().getOriginalUrl();
                                        setImageUrl(newLink, NMKApplication.getInstance().getImageLoader());

                                    }
                                }

                                @Override
                                public void onMediaDeleted(Boolean success) {

                                }
                            });
                        }

                    }else if(media != null && media.getmAssets() != null){

                        // Same refetch for asset media, passing the asset and its facility.
                        NMKApiUtilMedia.getRemoteMediaAssetsWithouLoader(NMKApplication.getContext(), media, media.getmAssets(), media.getmAssets().getmFacility(), new MediaCallbacks() {
                            @Override
                            public void onMediaCreated(RemoteMedia media) {

                            }

                            @Override
                            public void onMediaUpdated(RemoteMedia media) {
                                if(media != null){
                                    firstTry = false;
                                    String newLink = media.getFileContainer().getFile().getOriginalUrl();
                                    setImageUrl(newLink, NMKApplication.getInstance().getImageLoader());

                                }
                            }

                            @Override
                            public void onMediaDeleted(Boolean success) {

                            }
                        });
                    }
                }
            }else{
                try {
                    // decodeFile returns null for a file it cannot decode, and a null bitmap does
                    // not switch local display on.
                    Bitmap bitmap = BitmapFactory.decodeFile(yourFile.getPath());
                    setLocalImageBitmap(bitmap);
                }catch (OutOfMemoryError e){
                    // Running out of memory while decoding leaves the error image in place.
                    return;
                }

            }

        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    /**
     * Shows the local bitmap after layout when one has been set.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Applied after the parent's layout, so the local bitmap replaces whatever the network
        // path has set.
        if (mShowLocal) {
            setImageBitmap(mLocalBitmap);
        }
    }
}
