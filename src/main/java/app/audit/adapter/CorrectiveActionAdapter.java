package app.audit.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteCorrectiveAction;
import com.belmenix.audit.models.remote.RemoteGroup;

import app.audit.ui.holder.CorrectiveActionViewHolder;
import app.audit.ui.holder.listeners.CorrectiveActionListener;
import app.audit.ui.holder.listeners.CorrectiveActionListener2;
import app.core.listeners.BaseToolbarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView Adapter for displaying the corrective actions of an audit item
 */
public class CorrectiveActionAdapter extends RecyclerView.Adapter<CorrectiveActionViewHolder> {

    private final Fragment mFragment;

    private final BaseToolbarActivity mActivity;

    private final CorrectiveActionListener mCorrectiveActionListener;

    private final CorrectiveActionListener2 mMediaListener;

    private List<RemoteCorrectiveAction> mCorrectiveActions = new ArrayList<>();

    private List<RemoteGroup> mGroups = new ArrayList<>();

    /** The audit's own name for a corrective action ("" for the default wording). */
    private String mCorrectiveActionLabel = "";

    public CorrectiveActionAdapter(Fragment fragment, BaseToolbarActivity activity,
                                   CorrectiveActionListener correctiveActionListener,
                                   CorrectiveActionListener2 mediaListener) {
        mFragment = fragment;
        mActivity = activity;
        mCorrectiveActionListener = correctiveActionListener;
        mMediaListener = mediaListener;
        // Set in the constructor because RecyclerView refuses this change once the adapter has
        // observers. getItemId must then give each row its own id.
        setHasStableIds(true);
    }

    /** The groups a corrective action can be given to. */
    public void setGroups(List<RemoteGroup> groups) {
        // Kept by reference and not notified; rows pick up new groups only when rebound, e.g.
        // through refreshItems.
        mGroups = groups;
    }

    /** The shown list; the adapter keeps the caller's list, so later changes to it show on notify. */
    public void setCorrectiveActions(List<RemoteCorrectiveAction> correctiveActions) {
        // Must not be null, since getItemCount reads its size. This does not notify; call
        // refreshItems.
        mCorrectiveActions = correctiveActions;
    }

    public void setCorrectiveActionLabel(String correctiveActionLabel) {
        // Null becomes "", so holders always get a string, and "" keeps the default wording.
        mCorrectiveActionLabel = correctiveActionLabel != null ? correctiveActionLabel : "";
    }

    /** Shows the list again, e.g. after a media of a corrective action was removed. */
    public void refreshItems() {
        notifyDataSetChanged();
    }

    @Override
    public CorrectiveActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_corrective_action,
                parent, false);

        // Every holder shares the same fragment and both listeners.
        return new CorrectiveActionViewHolder(mFragment, viewItem, mCorrectiveActionListener, mMediaListener);
    }

    @Override
    public void onBindViewHolder(CorrectiveActionViewHolder holder, int position) {
        // Groups, label and activity are passed on each bind, so changes to them reach a row only
        // when it is bound again.
        holder.bind(mCorrectiveActions.get(position), mGroups, mCorrectiveActionLabel, mActivity);
    }

    @Override
    public int getItemCount() {
        return mCorrectiveActions.size();
    }

    /** The local id of the corrective action at this position. */
    @Override
    public long getItemId(int position) {
        Long id = mCorrectiveActions.get(position).getId();
        // A null id maps to NO_ID.
        return id != null ? id : RecyclerView.NO_ID;
    }
}
