/*
 * Observer that labels the preview's create button according to whether the observed template can
 * be used.
 */
package app.core.listeners;

import com.belmenix.audit.R;
import com.belmenix.audit.activities.TemplatePreviewActivity;
import com.belmenix.audit.models.remote.RemoteTemplate;

public final class TemplateObserver implements androidx.lifecycle.Observer {
	public final TemplatePreviewActivity activity;

	public TemplateObserver(final TemplatePreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onChanged(final Object value) {
		final TemplatePreviewActivity that = activity;
		final RemoteTemplate template = (RemoteTemplate) value;
		// A template that is neither free nor unlocked gets the contact label; free true or
		// unlocked true gives the create-audit label.
		final int stringId = (!template.isFree() && !template.getUnlocked()) ? R.string.contact : R.string.create_audit;
		final String string = that.getString(stringId);
		that.mCreateNewAuditButton.setText(string);
	}
}
