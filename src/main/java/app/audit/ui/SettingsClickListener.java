/*
 * Opens SettingsActivity from the main fragment's activity when the attached view is tapped.
 */
package app.audit.ui;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.belmenix.audit.activities.SettingsActivity;

import java.util.Objects;

public final class SettingsClickListener implements View.OnClickListener {
    public final MainFragment fragment;

    public SettingsClickListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Fragment fragment = this.fragment;
        // Throws a NullPointerException at once if the listener was built without a fragment.
        Objects.requireNonNull(fragment);
        fragment.startActivity(new Intent(fragment.getActivity(), SettingsActivity.class));
    }
}
