/*
 * Lists media attachments, binding each RemoteMedia to a MediaViewHolder, with stable ids. Which
 * listener type is used depends on the constructor; the other stays null, and both are handed to
 * every holder along with the remove-option flag. Saved media use their own id, while unsaved new
 * photos and recordings get fixed ids at the top of the long range.
 */
package app.audit.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteMedia;

import app.audit.ui.holder.MediaViewHolder;
import app.audit.ui.holder.listeners.CorrectiveActionListener2;
import app.audit.ui.holder.listeners.MediaViewHolderListener;

import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter {

    /**
     * Kept as given; getItemCount and getItemId read it directly, so it must not be null.
     */
    private List<RemoteMedia> mMediaList;

    private final Fragment mFragment;
    private MediaViewHolderListener mMediaViewHolderListener;
    private CorrectiveActionListener2 mMediaViewHolderListenerCorrectiveAction;
    /**
     * Handed unchanged to each holder at creation.
     */
    private boolean isRemoveOptionShow;


    public MediaAdapter(Fragment fragment,
                        CorrectiveActionListener2 mediaViewHolderListener,
                        List<RemoteMedia> mediaList,
                        boolean isRemoveOptionShow) {
        mFragment = fragment;
        mMediaViewHolderListenerCorrectiveAction = mediaViewHolderListener;
        mMediaList = mediaList;
        this.isRemoveOptionShow = isRemoveOptionShow;
        // With stable ids, RecyclerView matches items across changes by getItemId instead of by
        // position.
        setHasStableIds(true);
    }

    public MediaAdapter(Fragment fragment,
                        MediaViewHolderListener mediaViewHolderListener,
                        List<RemoteMedia> mediaList,
                        boolean isRemoveOptionShow) {
        mFragment = fragment;
        mMediaViewHolderListener = mediaViewHolderListener;
        mMediaList = mediaList;
        this.isRemoveOptionShow = isRemoveOptionShow;
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        RemoteMedia media = mMediaList.get(position);

        Long id = media.getId();
        if (id != null) {
            return id;
        }

        // Media not saved yet: fixed ids by file type
        switch (media.getFileType()) {
            case "new_photo":
                // All unsaved photos share Long.MAX_VALUE, and unsaved audio of either type shares
                // Long.MAX_VALUE - 1, so the list can hold one of each without duplicate ids.
                return Long.MAX_VALUE;
            case "new_audio":
            case "new_audio_register":
                return Long.MAX_VALUE - 1;
        }

        // Any other file type without an id throws, so such media must not be in the list.
        throw new IllegalArgumentException();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createViewHolder(viewGroup);
    }

    public MediaViewHolder createViewHolder(ViewGroup viewGroup) {

        // Inflated with the fragment's context instead of the parent's.
        View view = LayoutInflater.from(mFragment.getContext())
                .inflate(R.layout.list_item_media, viewGroup, false);
        return new MediaViewHolder(mFragment, view, mMediaViewHolderListener,
                mMediaViewHolderListenerCorrectiveAction,
                isRemoveOptionShow);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MediaViewHolder) holder).bind(mMediaList.get(position));
    }

    @Override
    public int getItemCount() {
        return mMediaList.size();
    }

}
