/*
 * Click handler on the category picker that finishes PickCategoryActivity and starts MainActivity,
 * so pressing back on the main screen does not return to the picker.
 */
package app.core.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belmenix.audit.activities.MainActivity;
import com.belmenix.audit.activities.PickCategoryActivity;

public final class MainNavigationListener implements View.OnClickListener {
    public final PickCategoryActivity activity;

    public MainNavigationListener(PickCategoryActivity pickCategoryActivity) {
        this.activity = pickCategoryActivity;
    }

    @Override
    public final void onClick(View view) {
        Activity activity = this.activity;
        activity.finish();
        activity.startActivity(new Intent(activity, MainActivity.class));
    }
}
