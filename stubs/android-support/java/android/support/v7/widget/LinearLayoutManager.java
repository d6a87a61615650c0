/*
 * Stand-in for the old Android support library (com.android.support, not served here), which
 * material-dialogs core 0.9.6.0 (served, used by the app) was built against. Only the members that
 * material-dialogs calls exist; they hand over to the AndroidX classes the app uses.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }
}
