/*
 * Binds one media attachment into a list row made of a thumbnail or type icon, a name label, a
 * delete button and a progress bar. bindViewHolder reads the file type and asks MediaDownloader
 * whether the download is still pending. From that it shows a spinner, a static icon or a Glide
 * image load. Clicks go to whichever of the two listeners is set, and the general listener takes
 * precedence over the corrective-action one. Two static helpers map the file type to a drawable
 * and the media's owner to a MediaType.
 */
package com.belmenix.audit.views.adapters.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belmenix.audit.GlideApp;
import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.sync.MediaDownloader;
import com.belmenix.audit.sync.MediaType;
import com.belmenix.audit.views.adapters.viewHolders.listeners.MediaCorrectiveActionViewHolderListener;
import com.belmenix.audit.views.adapters.viewHolders.listeners.MediaViewHolderListener;

public class MediaViewHolder extends RecyclerView.ViewHolder {

    private ImageView mIv;
    private ProgressBar mProgressBar;
    private MediaViewHolderListener mMediaViewHolderListener;
    private MediaCorrectiveActionViewHolderListener mMediaViewHolderCorrectiveActionListener;
    private TextView mNameOfImage;
    private Fragment mFragment;
    private ImageView delete_button_media;

    /**
     * Either listener may be null. The click handlers test them in order, so when both are given
     * only listener receives events.
     */
    public MediaViewHolder(Fragment fragment, View itemView, final MediaViewHolderListener listener, MediaCorrectiveActionViewHolderListener secondListener) {
        super(itemView);
        mFragment = fragment;
        mIv = (ImageView) itemView.findViewById(R.id.list_item_media_iv);
        mProgressBar = (ProgressBar) itemView.findViewById(R.id.list_item_progress_bar);
        mMediaViewHolderCorrectiveActionListener = secondListener;
        mNameOfImage = (TextView) itemView.findViewById(R.id.list_item_media_tv);

        delete_button_media = (ImageView) itemView.findViewById(R.id.delete_button_media);
        mMediaViewHolderListener = listener;
    }



    public void bindViewHolder(final RemoteMedia media) {

        //-----------------------------Click Listener------------------
        mIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mMediaViewHolderListener != null){
                    mMediaViewHolderListener.onClick(getAdapterPosition());
                }else if(mMediaViewHolderCorrectiveActionListener != null) {
                    mMediaViewHolderCorrectiveActionListener.onClick(getAdapterPosition(), media);
                }
            }
        });

        delete_button_media.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // getAdapterPosition is negative when the holder has no adapter position, and the
                // delete is dropped in that case.
                if(position >= 0) {
                    if (mMediaViewHolderListener != null) {
                        // Through the general listener the delete button reports onLongClick with
                        // the position only.
                        mMediaViewHolderListener.onLongClick(position);
                    }else if (mMediaViewHolderCorrectiveActionListener != null) {
                        mMediaViewHolderCorrectiveActionListener.onDeleteClick(position, media);
                    }
                }
            }
        });
        //-----------------------------Click Listener------------------




        String filePath = null;
        String fileType = media.getFileType();

        // Only "photo" items have an image to load. Every other type keeps filePath null and shows
        // an icon.
        if ("photo".equals(fileType)) {
            filePath = media.getMediaContent() == null ? null : media.getMediaContent().getPath();
        }

        // Media without an id is never treated as pending.
        boolean pending = media.getId() != null && MediaDownloader.isPending(getMediaType(media), media.getId());
        boolean new_photo = "new_photo".equals(fileType) || "new_audio".equals(fileType) || "new_audio_register".equals(fileType);
        mIv.setVisibility(pending ? View.INVISIBLE : View.VISIBLE);
        mProgressBar.setVisibility(pending ? View.VISIBLE : View.INVISIBLE);
        mNameOfImage.setText("photo".equals(fileType) == true ? ""  : media.getName());
        // Freshly captured items get no delete button, and GONE removes its space.
        delete_button_media.setVisibility(new_photo ? View.GONE : View.VISIBLE);

        if (pending || filePath == null) {

            // Clearing cancels any Glide load left from a row this holder showed earlier, which
            // could otherwise replace the icon set below.
            GlideApp
                    .with(mFragment)
                    .clear(mIv);

            mIv.setImageResource(getMediaIcon(fileType));
        } else {

            GlideApp
                    .with(mFragment)
                    .load(filePath)
                    .error(getMediaIcon(fileType))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(mIv);
        }
    }

    @DrawableRes
    private static int getMediaIcon(String mineType){

        if(mineType == null){
            return R.drawable.paper_clip_2_32;
        }

        switch (mineType) {
            case "photo":
                return R.drawable.ic_action_picture;

            case "new_photo":
                return R.drawable.screenshot;

            case "new_audio":
                return R.drawable.microphone32;

            case "new_audio_register":
                return R.drawable.upload_3_32;

            case "audio":
                return R.drawable.ic_mp3;

            case "doc":
            case "docx":
                return R.drawable.ic_doc;

            case "xls":
            case "xlsx":
                return R.drawable.ic_xls;

            case "pdf":
                return R.drawable.ic_pdf;

            default:
                return R.drawable.paper_clip_2_32;
        }
    }

    /**
     * Assets are checked first, so media with both an asset and a corrective action counts as
     * ASSET. Media with neither is AUDIT_ITEM.
     */
    private static MediaType getMediaType(RemoteMedia media) {

        if (media.getmAssets() != null) {
            return MediaType.ASSET;
        } else if (media.getmCorrectiveAction() != null) {
            return MediaType.CORRECTIVE_ACTION;
        }

        return MediaType.AUDIT_ITEM;
    }
}
