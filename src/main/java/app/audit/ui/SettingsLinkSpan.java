/*
 * Clickable text span that launches SettingsActivity from the main fragment, so part of a text
 * view acts as a settings link.
 */
package app.audit.ui;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.belmenix.audit.activities.SettingsActivity;

import java.util.Objects;

public class SettingsLinkSpan extends ClickableSpan {
    public final MainFragment fragment;

    public SettingsLinkSpan(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View widget) {
        MainFragment mainFragment = this.fragment;
        String tag = MainFragment.TAG;
        // A null fragment throws a NullPointerException here rather than at startActivity.
        Objects.requireNonNull(mainFragment);
        mainFragment.startActivity(new Intent(mainFragment.getActivity(), SettingsActivity.class));
    }
}
