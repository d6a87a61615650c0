/*
 * Click handler on the category picker that passes the fixed string "quality" to
 * openTemplateSearch; it matches the environment and safety listeners except for that string.
 */
package app.core.listeners;

import android.view.View;

import com.belmenix.audit.activities.PickCategoryActivity;

public final class PickCategoryQualityListener implements View.OnClickListener {
    public final PickCategoryActivity activity;

    public PickCategoryQualityListener(PickCategoryActivity pickCategoryActivity) {
        this.activity = pickCategoryActivity;
    }

    @Override
    public final void onClick(View view) {
        PickCategoryActivity pickCategoryActivity = this.activity;
        pickCategoryActivity.openTemplateSearch("quality");
    }
}
