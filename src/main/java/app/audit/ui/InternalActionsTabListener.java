/*
 * Switches the internal actions screen between its two lists by tab position: 0 shows actions to
 * complete and 1 shows completed ones. Other positions, unselect and reselect do nothing.
 */
package app.audit.ui;

import com.google.android.material.tabs.TabLayout;
import com.belmenix.audit.fragments.InternalActionsActivityFragment;

public class InternalActionsTabListener implements TabLayout.OnTabSelectedListener {
    public final InternalActionsActivityFragment fragment;

    public InternalActionsTabListener(InternalActionsActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        switch (tab.getPosition()) {
            case 0:
                fragment.showToCompleteFragment();
                break;
            case 1:
                // The completed list is shown through a static helper that takes the fragment,
                // unlike the instance call used for position 0.
                InternalActionsActivityFragment.showCompletedFragment(fragment);
                break;
            default:
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
