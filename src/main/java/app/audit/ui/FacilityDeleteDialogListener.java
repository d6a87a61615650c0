package app.audit.ui;

import android.content.DialogInterface;

/**
 * Clears the facility through the fragment's callbacks and closes the dialog.
 *
 */
public class FacilityDeleteDialogListener implements DialogInterface.OnClickListener {

    private final FacilityEditFragment fragment;

    public FacilityDeleteDialogListener(FacilityEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Goes through the fragment's current callbacks, which are the no-op listener once the
        // fragment is detached.
        FacilityEditFragment.getCallbacks(fragment).onFacilityCleared();
        dialog.dismiss();
    }

}
