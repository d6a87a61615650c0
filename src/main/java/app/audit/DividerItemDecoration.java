package app.audit;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Draws the theme's list divider between the rows of a RecyclerView (vertical lists by default).
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    /**
     * Vertical by default, so each row of a top-to-bottom list gets a divider below it.
     */
    public DividerItemDecoration(Context context) {
        this(context, LinearLayoutManager.VERTICAL);
    }

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
