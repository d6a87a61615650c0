/*
 * Shows one RemoteMedia entry as a thumbnail or a file-type icon, with a spinner instead while
 * MediaDownloader reports its download as pending. Image and delete taps go to the
 * MediaViewHolderListener when present, otherwise to the CorrectiveActionListener2; with neither,
 * taps do nothing. bind must run for every item shown, because it re-attaches both click listeners
 * to capture that item's media.
 */
package app.audit.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteMedia;

import app.audit.ui.holder.listeners.CorrectiveActionListener2;
import app.audit.ui.holder.listeners.MediaViewHolderListener;
import app.core.GlideRequestBuilder;
import app.core.ImageLoader;
import app.sync.MediaDownloader;
import app.sync.MediaType;
import android.graphics.drawable.Drawable;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class MediaViewHolder extends RecyclerView.ViewHolder {
    private final ImageView mIv;
    private final ProgressBar mProgressBar;
    private final ImageView delete_button_media;
    private final MediaViewHolderListener mMediaViewHolderListener;
    private final CorrectiveActionListener2 mMediaViewHolderCorrectiveActionListener;
    private final Fragment mFragment;
    private final TextView mNameOfImage;

    /**
     * showDeleteButton is fixed for the holder's lifetime. GONE removes the button from the layout
     * entirely.
     */
    public MediaViewHolder(Fragment fragment, View itemView, MediaViewHolderListener mediaViewHolderListener, CorrectiveActionListener2 correctiveActionListener, boolean showDeleteButton) {
        super(itemView);
        mFragment = fragment;
        mIv = (ImageView) itemView.findViewById(R.id.list_item_media_iv);
        mProgressBar = (ProgressBar) itemView.findViewById(R.id.list_item_progress_bar);
        mMediaViewHolderCorrectiveActionListener = correctiveActionListener;
        mNameOfImage = itemView.findViewById(R.id.list_item_media_tv);
        delete_button_media = (ImageView) itemView.findViewById(R.id.delete_button_media);
        delete_button_media.setVisibility(showDeleteButton ? View.VISIBLE : View.GONE);
        this.mMediaViewHolderListener = mediaViewHolderListener;

    }



    public void bind(final RemoteMedia media) {
        // getAdapterPosition is read at tap time, so it reflects moves made after bind.
        mIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMediaViewHolderListener != null) {
                    mMediaViewHolderListener.onClick(getAdapterPosition());
                } else if (mMediaViewHolderCorrectiveActionListener != null) {
                    mMediaViewHolderCorrectiveActionListener.onClickMedia(getAdapterPosition(), media);
                }

            }
        });

        delete_button_media.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get the position of the viewholder
                int position = getAdapterPosition();

                // Check if the position is valid
                if (position >= 0) {
                    // Reached only for a valid position; NO_POSITION (-1), returned while the
                    // holder is detached or its item is removed, skips both listeners.
                    if (mMediaViewHolderListener != null) {
                        mMediaViewHolderListener.onDeleteClick(position);
                    } else if (mMediaViewHolderCorrectiveActionListener != null) {
                        // Handle the case when mMediaViewHolderListener is null
                        mMediaViewHolderCorrectiveActionListener.onClickDeleteMedia(media, position);
                    }
                }
            }
        });



        // An image source exists only for "photo". It is tried in order: local content path, then
        // thumbnail URL, then the file's original URL. Other types keep null and get an icon.
        String fileSrc = null;
        String fileType = media.getFileType();

        if ("photo".equals(fileType) && media.getMediaContent() != null) {
            fileSrc = media.getMediaContent().getPath();
        }

        if (fileSrc == null && "photo".equals(fileType) && media.getFileContainer() != null && media.getFileContainer().getFile() != null && media.getFileContainer().getFile().getThumbnail() != null) {
            fileSrc = media.getFileContainer().getFile().getThumbnail().getOriginalUrl();
        }
        if (fileSrc == null && "photo".equals(fileType) && media.getFileContainer() != null && media.getFileContainer().getFile() != null && media.getFileContainer().getFile().getThumbnail() != null) {
            fileSrc = media.getFileContainer().getFile().getThumbnail().getOriginalUrl();
        }
        // Last fallback: the file's own original URL when no local path or thumbnail was found.
        if (fileSrc == null && "photo".equals(fileType) && media.getFileContainer() != null && media.getFileContainer().getFile() != null) {
            if (media.getFileContainer().getFile() != null) {
                fileSrc = media.getFileContainer().getFile().getOriginalUrl();
            }
        }
        Long id = media.getId();
        // The download type comes from the first non-null owner: assets, corrective action, audit
        // item, otherwise TEMPLATE. Media with both a corrective action and an audit item checks
        // CORRECTIVE_ACTION. A null id always counts as not pending.
        boolean isPending = id != null && MediaDownloader.isPending(
                        media.getmAssets() != null ? MediaType.ASSET :
                        media.getmCorrectiveAction() != null ? MediaType.CORRECTIVE_ACTION :
                        media.getAuditItem() != null ? MediaType.AUDIT_ITEM : MediaType.TEMPLATE,
                media.getId());

        boolean isNewMedia = "new_photo".equals(fileType) || "new_audio".equals(fileType) || "new_audio_register".equals(fileType);

        // INVISIBLE rather than GONE keeps both views' space in the layout, so the row does not
        // change size when the spinner swaps in.
        mIv.setVisibility(isPending ? View.INVISIBLE : View.VISIBLE);
        mProgressBar.setVisibility(isPending ? View.VISIBLE : View.INVISIBLE);
        // Photos show no caption; every other type shows the media name.
        mNameOfImage.setText(!"photo".equals(fileType) ? media.getName() : "");

        // Glide loads the source with disk caching off. If the load fails, it falls back to the
        // icon for the type.
        if (!isPending && fileSrc != null) {
            RequestBuilder<Drawable> request = ImageLoader.with(mFragment).asDrawable();
            request.load(fileSrc);
            ((GlideRequestBuilder) request)
                    .error(getFileIcon(fileType))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(mIv);
        } else {
            // Clearing cancels any earlier Glide request on this recycled ImageView, so a late
            // result cannot replace the icon set next.
            ImageLoader.with(mFragment).clear(mIv);
            mIv.setImageResource(getFileIcon(fileType));
        }

    }

    /**
     * Maps a media type or extension to a drawable. Null or unknown values, such as "mp4", fall to
     * the paper clip icon; "doc" and "docx" share one icon, as do "xls" and "xlsx".
     */
    public static int getFileIcon(String fileExtension) {
        if (fileExtension != null) {
            switch (fileExtension) {

                case "new_audio_register":
                    return R.drawable.upload_3_32;
                case "new_audio":
                    return R.drawable.microphone32;
                case "new_photo":
                    return R.drawable.screenshot;
                case "photo":
                    return R.drawable.ic_action_picture;
                case "audio":
                    return R.drawable.ic_mp3;
                case "doc":
                case "docx":
                    return R.drawable.ic_doc;
                case "pdf":
                    return R.drawable.ic_pdf;
                case "xls":
                case "xlsx":
                    return R.drawable.ic_xls;
            }
        }

        return R.drawable.paper_clip_2_32;

    }


}
