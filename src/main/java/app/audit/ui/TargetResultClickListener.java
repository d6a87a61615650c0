/*
 * Handles a dialog button: it reports RESULT_OK with no data to the save-asset dialog's target
 * fragment, under the dialog's target request code. Nothing is sent when no target fragment was
 * set.
 */
package app.audit.ui;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.belmenix.audit.fragments.AddAssetsActivityFragment;

public final class TargetResultClickListener implements DialogInterface.OnClickListener {
	
	public final AddAssetsActivityFragment.SaveAssetDialog fragment;
	
	public TargetResultClickListener(final AddAssetsActivityFragment.SaveAssetDialog f) {
		fragment = f;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		final Fragment f = fragment;
		
		if (f.getTargetFragment() != null) {
			f.getTargetFragment().onActivityResult(f.getTargetRequestCode(), Activity.RESULT_OK, null);
		}
	}
}
