package app.audit.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.audit.ui.AuditItemFragment;

import java.util.Arrays;

/**
 * A {@link FragmentStatePagerAdapter} that returns an {@link AuditItemFragment} for each audit
 * item id, in the order of the audit's items.
 */
public class AuditItemPagerAdapter extends FragmentStatePagerAdapter {

    private long[] mItemIds = new long[0];

    public AuditItemPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public long[] getItemIds() {
        return mItemIds;
    }

    /** Shows these audit items (local ids), replacing the pages shown so far. */
    public void setItemIds(long[] itemIds) {
        // Null means no pages. An equal array returns early, so live pages are not rebuilt without
        // need.
        long[] ids = itemIds != null ? itemIds : new long[0];
        if (Arrays.equals(ids, mItemIds)) {
            return;
        }
        mItemIds = ids;
        // Makes the pager call getItemPosition for every live page.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItemIds.length;
    }

    @Override
    public Fragment getItem(int position) {
        AuditItemFragment fragment = new AuditItemFragment();
        Bundle args = new Bundle();
        // Position is 1-based for the "n/total" text: the third of five items gets inPosition 3
        // and inTotalNumber 5.
        args.putLong("inAuditItemId", mItemIds[position]);
        args.putString("inGroup", null);
        args.putInt("inPosition", position + 1);
        args.putInt("inTotalNumber", mItemIds.length);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A page stays while its item keeps its place; it is rebuilt when the item moved (its
     * "n/total" text changes) or left the list.
     */
    @Override
    public int getItemPosition(Object object) {
        if (object instanceof Fragment && ((Fragment) object).getArguments() != null) {
            Bundle args = ((Fragment) object).getArguments();
            long itemId = args.getLong("inAuditItemId", -1);
            for (int i = 0; i < mItemIds.length; i++) {
                if (mItemIds[i] == itemId) {
                    // The arguments are fixed when the fragment is made, so a new index or a new
                    // total means the page must be rebuilt.
                    return (args.getInt("inPosition") == i + 1 && args.getInt("inTotalNumber") == mItemIds.length)
                            ? POSITION_UNCHANGED : POSITION_NONE;
                }
            }
        }
        // Pages without arguments and items no longer in the list are dropped.
        return POSITION_NONE;
    }
}
