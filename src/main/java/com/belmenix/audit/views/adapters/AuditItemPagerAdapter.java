package com.belmenix.audit.views.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.belmenix.audit.fragments.AuditItemFragment;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;

import java.util.List;

/**
 * A {@link FragmentStatePagerAdapter} that returns an instance of
 * {@link AuditItemFragment}
 */
public class AuditItemPagerAdapter extends FragmentStatePagerAdapter {
	private RemoteAudit mAudit;

	private List<RemoteAuditItem> mAuditItems;

	/**
	 * Constructor for {@link AuditItemPagerAdapter}
	 * 
	 * @param fragmentManager
	 *            - for accessing {@link Fragment}s that are attached to the
	 *            host
	 * @param audit
	 *            - current audit
	 * @param auditItems
	 *            - list of audit items
	 */
	public AuditItemPagerAdapter(FragmentManager fragmentManager, RemoteAudit audit, List<RemoteAuditItem> auditItems) {
		super(fragmentManager);
		mAudit = audit;
		mAuditItems = auditItems;
	}

	@Override
	public int getCount() {
		return mAuditItems.size();
	}

	@Override
	public Fragment getItem(int position) {
		// The page number is passed 1-based along with the total. For example, index 0 of 5 items
		// gives 1 and 5.
		return AuditItemFragment.newInstance(mAudit, mAuditItems.get(position), null, position + 1, mAuditItems.size());
	}

}
