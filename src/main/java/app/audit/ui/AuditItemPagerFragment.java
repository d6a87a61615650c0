/*
 * Shows the items of one audit as swipeable pages and tracks which item id is on screen. On phones
 * it observes an AuditViewModel for the audit's item ids and re-selects the remembered item
 * whenever that list changes. On tablets the pager holds just the selected item. The selected id
 * comes from the arguments or saved state in onCreate, is updated by the page listener on each
 * swipe, and is written out in onSaveInstanceState.
 */
package app.audit.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.belmenix.audit.R;
import com.viewpagerindicator.UnderlinePageIndicator;

import androidx.lifecycle.ViewModelProvider;

import app.audit.adapter.AuditItemPagerAdapter;
import app.audit.query.AuditViewModel;

public class AuditItemPagerFragment extends BaseFragment {
    /**
     * Bundle key under which the on-screen item id survives recreation.
     */
    private static final String SAVED_SELECTED_AUDIT_ITEM_ID = "selectedAuditItemId";
    private long mAuditId;
    private AuditItemPagerAdapter mAuditItemPagerAdapter;
    private AuditViewModel mModel;
    private UnderlinePageIndicator mLinePageIndicator;
    private long mSelectedAuditItemId;
    private ViewPager mViewPager;

    /**
     * Replaces the adapter's ids and then looks up the remembered item; for ids {5, 9, 12} and a
     * selected id of 9 the pager jumps to page 1 without animation, and if the id is absent the
     * page is not changed.
     */
    public void updateAuditItems(long[] itemIds) {
        this.mAuditItemPagerAdapter.setItemIds(itemIds);
        long selectedAuditItemId = this.mSelectedAuditItemId;
        int position = -1;
        int i = 0;
        while (i < itemIds.length) {
            if (itemIds[i] == selectedAuditItemId) {
                position = i;
                break;
            }
            i++;
        }
        if (position >= 0) {
            this.mViewPager.setCurrentItem(position, false);
        }
    }

    /**
     * Static accessor used by the page-change listener created in onCreateView.
     */
    public static AuditItemPagerAdapter getPagerAdapter(AuditItemPagerFragment fragment) {
        return fragment.mAuditItemPagerAdapter;
    }

    /**
     * Called on each page selection, which keeps the stored id in step with the visible page.
     */
    public static long setSelectedAuditItemId(AuditItemPagerFragment fragment, long selectedAuditItemId) {
        fragment.mSelectedAuditItemId = selectedAuditItemId;
        return selectedAuditItemId;
    }

    /**
     * Both ids travel in the arguments bundle, and onCreate reads them back with -1 as the default
     * when a key is missing.
     */
    public static AuditItemPagerFragment newInstance(long auditId, long selectedAuditItem) {
        AuditItemPagerFragment fragment = new AuditItemPagerFragment();
        Bundle args = new Bundle();
        args.putLong("inAuditId", auditId);
        args.putLong("inSelectedAuditItem", selectedAuditItem);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Forwards each result to every child fragment, so a child that started an activity also
     * receives its result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mAuditId = getArguments().getLong("inAuditId", -1);
        // Saved state wins over the arguments, so after recreation the pager returns to the item
        // last viewed rather than the one first requested.
        this.mSelectedAuditItemId = savedInstanceState == null ? getArguments().getLong("inSelectedAuditItem", -1) : savedInstanceState.getLong(SAVED_SELECTED_AUDIT_ITEM_ID);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audit_item_pager, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.fragment_audit_item_pager_pager);
        mLinePageIndicator = (UnderlinePageIndicator) view.findViewById(R.id.fragment_audit_item_pager_indicator);
        this.mAuditItemPagerAdapter = new AuditItemPagerAdapter(getChildFragmentManager());
        this.mViewPager.setAdapter(this.mAuditItemPagerAdapter);
        this.mLinePageIndicator.setViewPager(this.mViewPager);
        this.mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int position) {
                long[] itemIds = AuditItemPagerFragment.getPagerAdapter(AuditItemPagerFragment.this).getItemIds();
                AuditItemPagerFragment.setSelectedAuditItemId(AuditItemPagerFragment.this, itemIds[position]);
                Context context = AuditItemPagerFragment.this.getActivity();
                // Hides the soft keyboard on a swipe so it does not stay open over the next page.
                if (view != null) {
                    ((InputMethodManager) context.getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });
        setHasOptionsMenu(true);
        return view;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putLong(SAVED_SELECTED_AUDIT_ITEM_ID, this.mSelectedAuditItemId);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tablets show only the selected item and do not use the view model.
        if (getResources().getBoolean(R.bool.isTablet)) {
            this.mAuditItemPagerAdapter.setItemIds(new long[]{this.mSelectedAuditItemId});
            return;
        }
        // The activity-scoped view model is keyed by the audit id, so each audit gets its own
        // instance, shared with other fragments in the activity that use the same key.
        this.mModel = new ViewModelProvider(requireActivity()).get(Long.toString(this.mAuditId), AuditViewModel.class);
        this.mModel.setAuditId(this.mAuditId);
        this.mModel.getAuditItemIds().observe(getViewLifecycleOwner(), this::updateAuditItems);
    }
}
