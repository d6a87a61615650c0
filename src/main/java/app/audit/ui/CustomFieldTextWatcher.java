/*
 * Copies each edit of a company custom field's text box into that field object and marks the
 * create-audit fragment's custom fields as changed.
 */
package app.audit.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.belmenix.audit.models.remote.RemoteAuditCompanyCustomField;

public class CustomFieldTextWatcher implements TextWatcher {
	
	public final RemoteAuditCompanyCustomField customField;
	public final CreateAuditFragment createAuditFragment;
	
	public CustomFieldTextWatcher(final CreateAuditFragment createAuditFragment,
			final RemoteAuditCompanyCustomField customField) {
		this.createAuditFragment = createAuditFragment;
		this.customField = customField;
	}
	
	@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		customField.setValue(s.toString());
		CreateAuditFragment.setCompanyCustomFieldsHaveChanged(createAuditFragment, true);
	}
	
	@Override public void afterTextChanged(Editable s) {}
	
}
