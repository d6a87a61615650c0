/*
 * Empties a create-audit form's title field when clicked, focuses it and forces the soft keyboard
 * open, so the user can type a new title straight away.
 */
package app.audit.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class ClearTextClickListener implements View.OnClickListener {
	
	public final EditText titleEt;
	public final CreateAuditFragment createAuditFragment;
	
	public ClearTextClickListener(final CreateAuditFragment createAuditFragment,
			final EditText titleEt) {
		this.createAuditFragment = createAuditFragment;
		this.titleEt = titleEt;
	}
	
	/**
	 * The fragment must still be attached when the click arrives, because its activity supplies
	 * the input method service.
	 */
	@Override public void onClick(View v) {
		EditText e = titleEt;
		e.setText("");
		e.requestFocus();
		((InputMethodManager) createAuditFragment.getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE))
				.toggleSoftInput(InputMethodManager.SHOW_FORCED,
						InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
}
