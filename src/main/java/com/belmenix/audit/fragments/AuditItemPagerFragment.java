/*
 * Shows the items of one audit as swipeable pages with an underline indicator. newInstance puts
 * the audit in AuditSingleton and the selected item in the arguments, and onCreate reads both
 * back. onStart queries the content provider for the audit's live items, fills the list the
 * adapter shares, and jumps to the selected or restored page. On tablets only the selected item is
 * shown. The page listener tracks the current page, which is saved across recreation, and activity
 * results are passed on to the child page fragments.
 */
package com.belmenix.audit.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belmenix.audit.R;
import com.belmenix.audit.database.AuditItemTable;
import com.belmenix.audit.database.AuditTable;
import com.belmenix.audit.database.FacilityTable;
import com.belmenix.audit.models.remote.Auth;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.singleton.AuditSingleton;
import com.belmenix.audit.utils.AppUtil;
import com.belmenix.audit.utils.ArrayUtil;
import com.belmenix.audit.views.adapters.AuditItemPagerAdapter;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class AuditItemPagerFragment extends BaseFragment {

    /**
     * Bundle keys for the selected item argument and the saved page index.
     */
    private static final class ARGS {
        private static final String IN_SELECTED_AUDIT_ITEM = "inSelectedAuditItem";
        private static final String IN_PAGE_SELECTED = "inPageSelected";
    }

    /**
     * Fields
     */
    private RemoteAudit mAudit;
    private RemoteAuditItem mSelectedAuditItem;

    private ViewPager mViewPager;
    private UnderlinePageIndicator mLinePageIndicator;
    private RecyclerView mMediaRv;
    private AuditItemPagerAdapter mAuditItemPagerAdapter;
    /**
     * The same list instance is handed to the adapter in onCreateView, so onStart fills it in
     * place and then notifies the adapter instead of building a new one.
     */
    private List<RemoteAuditItem> mAuditItems;

    /**
     * index counts the rows read in onStart, and selectedPosition is the row whose id matches the
     * selected item; both are instance fields that start at 0.
     */
    int index = 0, selectedPosition = 0;
    /**
     * Static, so every instance shares this flag: newInstance sets it and onStart clears it after
     * the first full load, which lets a later onStart with a non-empty list keep the current page.
     */
    static boolean goToSelectedPage = false;
    /**
     * Null until the user changes page or a saved index is restored; when set, it wins over the
     * position found from the selected item.
     */
    private Integer mPageSelected = null;
    RemoteFacility facility;
    RemoteAudit audit;
    RemoteAuditItem item;

    /**
     * Constructors
     */

    public static final AuditItemPagerFragment newInstance(RemoteAudit audit, RemoteAuditItem auditItem) {

        AuditItemPagerFragment fragment = new AuditItemPagerFragment();

        // A freshly constructed fragment has no arguments, so this branch runs on every call.
        if (fragment.getArguments() == null) {
            Bundle args = new Bundle();

            // The audit travels through the singleton rather than the bundle; onCreate reads it
            // back, so the singleton must still hold it whenever the fragment is created or
            // recreated.
            AuditSingleton.getInstance().setmRemoteAudit(audit);


            args.putParcelable(ARGS.IN_SELECTED_AUDIT_ITEM, auditItem);


            fragment.setArguments(args);
        }

        goToSelectedPage = true;
        return fragment;
    }

    /**
     * Class life cycle
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAudit = AuditSingleton.getInstance().getmRemoteAudit();


        mSelectedAuditItem = getArguments().getParcelable(ARGS.IN_SELECTED_AUDIT_ITEM);

        mAuditItems = new ArrayList<>();

        // If the state was saved without a page index, getInt returns 0, so the restored fragment
        // opens the first page.
        if (savedInstanceState != null) {
            mPageSelected = savedInstanceState.getInt(ARGS.IN_PAGE_SELECTED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_audit_item_pager, null, false);

        /**
         * Inject views
         */
        mViewPager = view.findViewById(R.id.fragment_audit_item_pager_pager);
        mLinePageIndicator = view.findViewById(R.id.fragment_audit_item_pager_indicator);

        /**
         * Bind clients, models and fields
         */

        mAuditItemPagerAdapter = new AuditItemPagerAdapter(getChildFragmentManager(), mAudit, mAuditItems);
        mViewPager.setAdapter(mAuditItemPagerAdapter);

        mLinePageIndicator.setViewPager(mViewPager);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int position) {
                // Recording the page lets onSaveInstanceState keep it and lets onStart restore it
                // in place of the selected item's position.
                mPageSelected = position;

                AppUtil.hideKeyboard(getActivity(), view);
            }
        });

        mMediaRv = (RecyclerView) view.findViewById(R.id.fragment_audit_item_media_rv);

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The projection joins facility, audit and audit item columns so each row can build all
        // three models.
        String[] projection = ArrayUtil.concatenate(new String[][]{ArrayUtil.concatenate(new String[][]{FacilityTable.ALL_COLUMNS,
                AuditTable.ALL_COLUMNS}), AuditItemTable.ALL_COLUMNS});

        if (null != mAudit) {

            // Selects this audit's items that are not deleted and whose auth is not NONE, sorted
            // by grouping and then position; this order becomes the page order. try-with-resources
            // closes the cursor on every path.
            try (Cursor cursor = getActivity().getContentResolver().query(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI,
                    projection,
                    "auditItem_localAuditId=? AND auditItem_isDeleted=0 AND auditItem_auth <>? ",
                    new String[]{mAudit.getId()+"",String.valueOf(Auth.NONE.toInt())},
                    "auditItem_grouping,auditItem_position")) {
                if (null != cursor) {

                    // The tablet layout shows only the item passed in, as a single page, without
                    // reading any rows.
                    if (getResources().getBoolean(R.bool.isTablet)) {
                        mAuditItems.clear();
                        mAuditItems.add(mSelectedAuditItem);
                        mAuditItemPagerAdapter.notifyDataSetChanged();
                        cursor.close();
                    } else {

                        // Rows are reloaded only on the first start after newInstance or while the
                        // list is empty; otherwise the existing pages and current position are
                        // kept.
                        if (goToSelectedPage || mAuditItems.isEmpty()) {

                            mAuditItems.clear();

                            cursor.moveToFirst();

                            while (!cursor.isAfterLast()) {


                                // Each row yields a facility, an audit and an item, linked item to
                                // audit to facility.
                                facility = new RemoteFacility(cursor);
                                audit = new RemoteAudit(cursor);
                                item = new RemoteAuditItem(cursor);
                                audit.setFacility(facility);
                                item.setAudit(audit);
                                mAuditItems.add(item);

                                try {
                                    // Example: if the selected item's id matches the third row,
                                    // index is 2 at that point and the pager opens on page 2.
                                    if (item != null && item.getId() != null && mSelectedAuditItem != null && mSelectedAuditItem.getId() != null && item.getId().equals(mSelectedAuditItem.getId())) {
                                        selectedPosition = index;
                                    }
                                }catch (NullPointerException npe){
                                    npe.printStackTrace();
                                }
                                index++;

                                cursor.moveToNext();
                            }

                            // A page the user reached before recreation, say 4, overrides the
                            // computed position.
                            if (mPageSelected != null) {
                                selectedPosition = mPageSelected;
                            }
                            mAuditItemPagerAdapter.notifyDataSetChanged();


                            // Passing false switches pages without the scroll animation.
                            mViewPager.setCurrentItem(selectedPosition, false);


                            goToSelectedPage = false;

                        }

                    }

                }

            }
        }


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Nothing is written until a page change has been recorded.
        if (null != outState && null != mPageSelected) {
            outState.putInt(ARGS.IN_PAGE_SELECTED, mPageSelected);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results reaching this fragment are passed to each non-null page fragment held by the
        // child manager.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Returns the audit read from AuditSingleton in onCreate; it is null before onCreate runs.
     */
    public RemoteAudit getAudit() {
        return mAudit;
    }
}
