/*
 * Stand-in for the old Android support library (com.android.support, not served here), which
 * material-dialogs core 0.9.6.0 (served, used by the app) was built against. Only the members that
 * material-dialogs calls exist; they hand over to the AndroidX classes the app uses.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Only list dialogs (items/adapter) use it, and the app shows none: it keeps its adapter and layout
 * manager and shows no rows.
 */
public class RecyclerView extends FrameLayout {

    private Adapter<?> mAdapter;
    private LayoutManager mLayoutManager;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter<?> adapter) {
        mAdapter = adapter;
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    public LayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    /**
     * The listener is dropped in this stub, so onScrolled never runs, while RecyclerView calls it
     * whenever the list scrolls.
     */
    public void addOnScrollListener(OnScrollListener listener) {
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
        }

        public final void notifyItemChanged(int position) {
        }

        public final void notifyItemInserted(int position) {
        }
    }

    public abstract static class LayoutManager {
        public boolean canScrollVertically() {
            return false;
        }

        public void scrollToPosition(int position) {
        }
    }

    public abstract static class OnScrollListener {
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
