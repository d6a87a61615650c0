/*
 * Click handler for the template preview's main button. A usable template, meaning free or
 * unlocked, with a non-null item list opens CreateOrUpdateAuditActivity with the template and
 * facility ids and closes the preview. A locked template instead opens an app chooser for an
 * e-mail to the sales address, with the template title as subject.
 */
package app.core.listeners;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.belmenix.audit.R;
import com.belmenix.audit.activities.CreateOrUpdateAuditActivity;
import com.belmenix.audit.activities.TemplatePreviewActivity;
import com.belmenix.audit.models.remote.RemoteTemplate;

import java.util.ArrayList;

public final class TemplatePreviewClickListener implements View.OnClickListener {
	public final TemplatePreviewActivity activity;

	public TemplatePreviewClickListener(final TemplatePreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View view) {
		TemplatePreviewActivity that = this.activity;
		final RemoteTemplate object = (RemoteTemplate) that.mModel.getTemplate().getValue();
		// A null template falls into this branch and then does nothing, since the inner check
		// needs a non-null template.
		if (object == null || object.isFree() || object.getUnlocked()) {
			if (object != null && object.getItems() != null) {
				final Intent intent = new Intent(that, CreateOrUpdateAuditActivity.class);
				intent.putExtra("inTemplateId", object.getId());
				intent.putExtra("inFacilityId", that.facilityId);
				that.startActivity(intent);
				// Finishing removes the preview, so going back from the new audit skips it.
				that.finish();
			}
		} else {
			// Locked template: open an e-mail chooser addressed to sales
			final ComponentName componentName = that.getComponentName();
			final Intent intent2 = new Intent().setAction("android.intent.action.SEND");

			final String packageValue = that.getPackageName();
			// Calling package and activity are stored under both the androidx and the older
			// support-library key names, so receivers reading either set find them.
			intent2.putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", packageValue);
			intent2.putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", packageValue);
			intent2.putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", componentName);
			intent2.putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", componentName);

			intent2.addFlags(524288);
			final String type = "message/rfc822";
			// The message/rfc822 type limits the chooser to apps that handle e-mail.
			intent2.setType(type);

			final String salesEmail = that.getString(R.string.sales_email);
			final ArrayList<String> recipients = new ArrayList<>();
			recipients.add(salesEmail);

			intent2.putExtra("android.intent.extra.SUBJECT", object.getTitle());
			final CharSequence charSequence = that.getText(R.string.contact);

			// Recipients go before any addresses the intent already holds
			final String[] existing = intent2.getStringArrayExtra("android.intent.extra.EMAIL");
			// Example: this intent is new, so existing is null, existingCount is 0 and emails
			// holds just the one sales address.
			final int existingCount = existing != null ? existing.length : 0;
			final String[] emails = new String[recipients.size() + existingCount];
			recipients.toArray(emails);
			if (existing != null) {
				System.arraycopy(existing, 0, emails, recipients.size(), existingCount);
			}
			intent2.putExtra("android.intent.extra.EMAIL", emails);

			if ("android.intent.action.SEND_MULTIPLE".equals(intent2.getAction())) {
				intent2.setAction("android.intent.action.SEND");
				intent2.removeExtra("android.intent.extra.STREAM");
			}

			Intent intent = Intent.createChooser(intent2, charSequence);
			that.startActivity(intent);
		}
	}
}
