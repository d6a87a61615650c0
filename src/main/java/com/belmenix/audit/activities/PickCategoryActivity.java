/*
 * Shows category buttons and, once a category is chosen, a TemplateListFragment over them in a
 * back-stack transaction. The buttons' visibility follows the back stack: they are hidden while
 * any list entry is on it and shown again when the user pops back to none. The optional
 * "inFacility" extra is read at each search and passed to the list unchanged, null included.
 */
package com.belmenix.audit.activities;

import android.os.Bundle;
import android.view.View;

import com.belmenix.audit.R;
import com.belmenix.audit.fragments.TemplateListFragment;
import com.belmenix.audit.models.remote.RemoteFacility;

import app.core.listeners.BaseToolbarActivity;
import app.core.listeners.MainNavigationListener;
import app.core.listeners.PickCategoryEnvironmentListener;
import app.core.listeners.PickCategoryLearnMoreListener;
import app.core.listeners.PickCategoryQualityListener;
import app.core.listeners.PickCategorySafetyListener;

/**
 * Template categories (safety, quality, environment): each opens the template list searched by
 * its name. Extra "inFacility" (optional): the facility an audit created from a template goes to.
 */
public class PickCategoryActivity extends BaseToolbarActivity {

    public static final int INITIAL_VALUE = 0;

    private View mCategories;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pick_category;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.templates);
        toolbar.setNavigationOnClickListener(new MainNavigationListener(this));
        mCategories = findViewById(R.id.pick_category_buttons);
        findViewById(R.id.safety_button).setOnClickListener(new PickCategorySafetyListener(this));
        findViewById(R.id.quality_button).setOnClickListener(new PickCategoryQualityListener(this));
        findViewById(R.id.environment_button).setOnClickListener(new PickCategoryEnvironmentListener(this));
        findViewById(R.id.learn_more_button).setOnClickListener(new PickCategoryLearnMoreListener(this));
        // This runs on every push and pop, so going back from the list brings the buttons back
        // without other code.
        getSupportFragmentManager().addOnBackStackChangedListener(this::showCategories);
        showCategories();
    }

    /**
     * The facility is read from the intent on each call, so it is null when the screen was opened
     * without one.
     */
    public void openTemplateSearch(String category) {
        RemoteFacility facility = getIntent().getParcelableExtra("inFacility");
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_template_list_container, TemplateListFragment.newInstance(facility, category))
                .addToBackStack(null)
                .commit();
        // Runs the commit now rather than on a later main-loop pass, so the fragment and its
        // back-stack entry exist when this method returns.
        getSupportFragmentManager().executePendingTransactions();
    }

    private void showCategories() {
        // Example: after one search the count is 1 and the buttons are GONE, and back pops to 0 so
        // they are VISIBLE. onCreate also calls this, so a recreated screen with a restored list
        // starts with the buttons hidden.
        boolean listShown = getSupportFragmentManager().getBackStackEntryCount() > 0;
        mCategories.setVisibility(listShown ? View.GONE : View.VISIBLE);
    }
}
