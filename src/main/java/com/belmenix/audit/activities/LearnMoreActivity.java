/*
 * Shows the learn-more layout under its title and wires its button to LearnMoreClickListener.
 */
package com.belmenix.audit.activities;

import android.os.Bundle;

import com.belmenix.audit.R;

import app.core.listeners.BaseToolbarActivity;
import app.core.listeners.LearnMoreClickListener;

/**
 * What the templates offer, with a link to the product's web site.
 */
public class LearnMoreActivity extends BaseToolbarActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_learn_more;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.learn_more);
        // findViewById returns null if the layout lacks learn_more_button, so activity_learn_more
        // must keep that id.
        findViewById(R.id.learn_more_button).setOnClickListener(new LearnMoreClickListener(this));
    }
}
