/*
 * Lists templates in a RecyclerView with sticky section headers, one row per TemplateRow. Grouping
 * comes from each row's category: getHeaderId returns the category ordinal, and
 * onBindHeaderViewHolder turns that category into a section title. A set of template ids being
 * downloaded, replaced through setDownloadSet, decides whether a row shows a downloading state.
 * Button taps in a row reach the shared listener with the adapter position; it looks up the
 * template and posts a TemplateClickEvent on the default EventBus.
 */
package app.audit.adapter;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteTemplate;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import app.audit.ui.holder.TemplateHeaderViewHolder;
import app.audit.ui.holder.TemplateViewHolder;
import app.audit.adapter.holder.listener.TemplateActionListener;
import app.audit.ui.rows.TemplateRow;
import app.events.TemplateClickEvent;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Adapter to display list of templates.
 */
public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter {

    private final List<TemplateRow> mTemplateItems;
    /**
     * Ids of templates being downloaded; empty until setDownloadSet is called, and replaced as a
     * whole instead of changed in place.
     */
    private Set<Long> mDownloadSet;

    private final TemplateActionListener mTemplateActionBtnClickListener
            = new TemplateActionListener() {
        @Override
        public void onTemplateAction(int adapterPosition, TemplateClickEvent.TemplateButtonType type) {
            // The adapter position must still index mTemplateItems; the event carries the template
            // and which button was tapped.
            final RemoteTemplate template = mTemplateItems.get(adapterPosition).getTemplate();
            EventBus.getDefault().post(new TemplateClickEvent(template, type));
        }
    };

    /****************************************************************************
     * Public instance methods.
     ****************************************************************************/

    public TemplateAdapter(List<TemplateRow> items) {
        mTemplateItems = items;
        // An empty set means no row starts in the downloading state.
        mDownloadSet = Collections.emptySet();

        // Stable ids come from template ids in getItemId, so RecyclerView expects each template id
        // to appear only once in the list.
        setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item_template, parent, false);
        // All holders share one listener, and there is only one row view type.
        return new TemplateViewHolder(view, mTemplateActionBtnClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A row is DOWNLOADING only when the template has no items yet and its id is in the
        // download set; for example, id 7 in the set with items already loaded shows IDLE.
        final RemoteTemplate template = mTemplateItems.get(position).getTemplate();
        // check if currently downloading.
        final TemplateViewHolder.DownloadState state =
                (template.getItems() == null && mDownloadSet.contains(template.getId()))
                        ? TemplateViewHolder.DownloadState.DOWNLOADING
                        : TemplateViewHolder.DownloadState.IDLE;

        ((TemplateViewHolder) holder).bindTemplate(template, state);
    }

    @Override
    public int getItemCount() {
        return mTemplateItems.size();
    }

    /**
     * Sets the {@link #mDownloadSet} and updates the UI all at once.
     */
    public void setDownloadSet(Set<Long> downloadSet) {
        mDownloadSet = downloadSet;
        // Rebinds every row, since any of them may have entered or left the new set.
        notifyItemRangeChanged(0, mTemplateItems.size());
    }

    /****************************************************************************
     * Public instance methods.
     ****************************************************************************/

    @Override
    public long getItemId(int i) {
        // The template id serves as the stable id, so it stays with the template when rows move.
        return mTemplateItems.get(i).getTemplate().getId();
    }

    @Override
    public int getItemViewType(int i) {
        // TEMPLATE rows are the only handled type and map to 1; any other type throws, so a new
        // row type needs a case here and a holder in onCreateViewHolder.
        switch (mTemplateItems.get(i).getViewType()) {
            case TEMPLATE:
                return 1;
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item_template_header, parent, false);
        return new TemplateHeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Resources res = NMKApplication.getInstance().getResources();
        final int titleRes;
        // Maps the row's category to a section title; a category other than the four listed
        // throws.
        switch (mTemplateItems.get(position).getCategory()) {
            case COMPANY:
                titleRes = R.string.company_templates;
                break;
            case DOWNLOADED:
                titleRes = R.string.downloaded_templates;
                break;
            case PURCHASED:
                titleRes = R.string.purchased_templates;
                break;
            case PUBLIC:
                titleRes = R.string.public_templates;
                break;
            default:
                throw new IllegalStateException();
        }

        final String title = res.getString(titleRes);
        ((TemplateHeaderViewHolder) holder).mTitleTv.setText(title);
    }

    @Override
    public long getHeaderId(int position) {
        // Consecutive rows whose categories share an ordinal get the same header id and so share
        // one header.
        return mTemplateItems.get(position).getCategory().ordinal();

    }
}
