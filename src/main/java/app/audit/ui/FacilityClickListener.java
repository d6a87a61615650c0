/*
 * Handles a dialog button: it launches FacilityActivity from the add-assets fragment, asking for a
 * result with request code 2222, and then dismisses the dialog. The fragment's onActivityResult
 * receives the reply under that code.
 */
package app.audit.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.belmenix.audit.activities.FacilityActivity;
import com.belmenix.audit.fragments.AddAssetsActivityFragment;

public class FacilityClickListener implements DialogInterface.OnClickListener {
	
	public final AddAssetsActivityFragment addAssetsActivityFragment;
	
	public FacilityClickListener(final AddAssetsActivityFragment addAssetsActivityFragment) {
		this.addAssetsActivityFragment = addAssetsActivityFragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		addAssetsActivityFragment
				.startActivityForResult(
						new Intent(addAssetsActivityFragment.getActivity(), FacilityActivity.class),
						2222
				);
		dialog.dismiss();
	}
}
