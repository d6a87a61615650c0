package app.audit.ui;

import com.google.android.material.tabs.TabLayout;
import com.belmenix.audit.fragments.InternalActionsActivityFragment;

public class InternalActionsTabListener implements TabLayout.d_2 {
    public final InternalActionsActivityFragment fragment;

    public InternalActionsTabListener(InternalActionsActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void c(TabLayout.g_2 tab) {
        switch (tab.d) {
            case 0:
                fragment.showToCompleteFragment();
                break;
            case 1:
                InternalActionsActivityFragment.showCompletedFragment(fragment);
                break;
            default:
                break;
        }
    }

    @Override
    public void a(TabLayout.g_2 tab) {
    }

    @Override
    public void b(TabLayout.g_2 tab) {
    }
}
