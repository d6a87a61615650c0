/*
 * Hosts the two internal-action lists, To Complete and Completed, behind a tab bar and swaps them
 * in one frame container. onCreateView adds the two tabs with only the first selected, shows the
 * To Complete list, attaches a tab listener and makes the floating button start the detail
 * activity for a new action. The two show methods keep one child fragment of each kind under fixed
 * tags and switch between them with show and hide instead of replacing. activeFragment records
 * which list is visible, so a request for the list already shown does nothing.
 */
package com.belmenix.audit.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.belmenix.audit.R;
import com.belmenix.audit.activities.InternalActionsDetailActivity;

import app.audit.ui.BaseFragment;
import app.audit.ui.CompletedInternalActionsFragment;
import app.audit.ui.InternalActionsTabListener;
import app.audit.ui.InternalActionsToCompleteFragment;

/**
 * Fragment containing the internal actions tabs (To Complete and Completed).
 */
public class InternalActionsActivityFragment extends BaseFragment {


    public static final int DEFAULT_TAB_INDEX = 0;
    public TabLayout internal_actions_tabs;
    public ViewPager internal_actions_viewPager;
    public FloatingActionButton fab_internal_action_btn;
    public FrameLayout flFragmentContainer;

    // Fragment currently being displayed
    private Fragment activeFragment = null;


    @Override
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_internal_actions, container, false);

        /*
         * Init Views
         */
        this.internal_actions_tabs = view.findViewById(R.id.internal_actions_tabs);
        this.internal_actions_viewPager = view.findViewById(R.id.internal_actions_viewPager);
        this.fab_internal_action_btn = view.findViewById(R.id.fab_internal_action_btn);
        this.flFragmentContainer = view.findViewById(R.id.flFragmentContainer);

        /*
         * Actions Tabs
         */
        final String[] tableTitles = new String[]{"To Complete", "Completed"};

        // The second argument selects the new tab only when no tabs exist yet, so the first tab
        // starts selected and the second does not.
        this.internal_actions_tabs.addTab(this.internal_actions_tabs.newTab().setText(tableTitles[0]),
                this.internal_actions_tabs.getTabCount() == 0);
        this.internal_actions_tabs.addTab(this.internal_actions_tabs.newTab().setText(tableTitles[1]),
                this.internal_actions_tabs.getTabCount() == 0);

        // Show the To Complete list first
        this.showToCompleteFragment();

        // Manage the tabs
        this.internal_actions_tabs.addOnTabSelectedListener(new InternalActionsTabListener(this));

        // When the floating button is clicked, a user is able to create an internal action item
        this.fab_internal_action_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the detail activity with no extras, so it opens to create a new action.
                Intent intent = new Intent(getContext(), InternalActionsDetailActivity.class);
                getContext().startActivity(intent);
            }
        });


        return view;
    }

    /* Shows the list of actions to complete.
     *
     */
    public final void showToCompleteFragment() {

        // Only display if not already on screen
        if (!(this.activeFragment instanceof InternalActionsToCompleteFragment)) {

            // The child manager scopes the lists to this fragment; each list is added once under
            // its tag and afterwards only shown or hidden, so its state survives tab switches.
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            Fragment fragment = getChildFragmentManager().findFragmentByTag("ToCompleteFragment");
            if (fragment == null) {
                fragment = new InternalActionsToCompleteFragment();
                fragmentTransaction.add(R.id.flFragmentContainer, fragment, "ToCompleteFragment");
            } else {
                fragmentTransaction.show(fragment);
            }

            // Hide the current visible fragment
            Fragment visibleFragment = this.activeFragment != null ? this.activeFragment
                    : fragmentManager.findFragmentByTag("CompletedFragment");
            // While activeFragment is still null, for instance when the child manager has restored
            // its fragments, the Completed list is looked up by tag so it is hidden too.
            if (visibleFragment != null) fragmentTransaction.hide(visibleFragment);

            // Commit the transaction
            fragmentTransaction.commit();


            // Set as soon as the commit is queued, so a second call before the transaction runs
            // already sees this fragment and returns.
            this.activeFragment = fragment;
        }
    }

    /* Shows the list of completed actions.
     *
     */
    public static void showCompletedFragment(InternalActionsActivityFragment fragment) {

        // Only display if not already on screen
        if (!(fragment.activeFragment instanceof CompletedInternalActionsFragment)) {

            // Mirrors showToCompleteFragment under the CompletedFragment tag, but hides only
            // activeFragment, with no lookup by tag.
            FragmentManager fragmentManager = fragment.getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            Fragment completedFragment = fragment.getChildFragmentManager().findFragmentByTag("CompletedFragment");
            if (completedFragment == null) {
                completedFragment = new CompletedInternalActionsFragment();
                fragmentTransaction.add(R.id.flFragmentContainer, completedFragment, "CompletedFragment");
            } else {
                fragmentTransaction.show(completedFragment);
            }

            // Hide the current visible fragment
            if (fragment.activeFragment != null) fragmentTransaction.hide(fragment.activeFragment);

            // Commit the transaction
            fragmentTransaction.commit();


            fragment.activeFragment = completedFragment;
        }
    }


}
