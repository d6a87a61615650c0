/*
 * Handles a dialog button: it first asks the create-audit fragment's callbacks to refresh, then
 * dismisses the dialog.
 */
package app.audit.ui;

import android.content.DialogInterface;

public class ConfirmDismissClickListener implements DialogInterface.OnClickListener {
	
	public final CreateAuditFragment f;
	
	public ConfirmDismissClickListener(final CreateAuditFragment createAuditFragment) {
		f = createAuditFragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		CreateAuditFragment.getCallbacks(f).onRefresh();
		dialog.dismiss();
	}
}
