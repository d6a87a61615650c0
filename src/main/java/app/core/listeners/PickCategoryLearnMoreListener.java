/*
 * Click handler that opens LearnMoreActivity on top of PickCategoryActivity; unlike
 * MainNavigationListener, it does not finish the picker, so pressing back returns to it.
 */
package app.core.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belmenix.audit.activities.LearnMoreActivity;
import com.belmenix.audit.activities.PickCategoryActivity;

public final class PickCategoryLearnMoreListener implements View.OnClickListener {
    public final PickCategoryActivity activity;

    public PickCategoryLearnMoreListener(PickCategoryActivity pickCategoryActivity) {
        this.activity = pickCategoryActivity;
    }

    @Override
    public final void onClick(View view) {
        Activity activity = this.activity;
        activity.startActivity(new Intent(activity, LearnMoreActivity.class));
    }
}
