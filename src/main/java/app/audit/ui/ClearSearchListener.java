/*
 * Handles a dialog button by clearing the facility asset id and selected equipment on a
 * CreateAuditFragment, blanking its equipment text, then dismissing the dialog.
 */
package app.audit.ui;

import android.content.DialogInterface;

public class ClearSearchListener implements DialogInterface.OnClickListener {

    public final CreateAuditFragment createAuditFragment;

    public ClearSearchListener(CreateAuditFragment pCreateAuditFragment) {
        this.createAuditFragment = pCreateAuditFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The state is reset through CreateAuditFragment's static helpers, with null as the
        // cleared value.
        CreateAuditFragment.clearFacilityAssetId(createAuditFragment, null);
        CreateAuditFragment.clearSelectedEquipment(createAuditFragment, null);
        CreateAuditFragment.getEquipmentTextView(createAuditFragment).setText("");



        dialog.dismiss();
    }
}
