/*
 * Click listener that opens the product web site with a VIEW intent, leaving the system to choose
 * the app that shows it.
 */
package app.core.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.belmenix.audit.activities.LearnMoreActivity;

public final class LearnMoreClickListener implements View.OnClickListener {
	public final LearnMoreActivity activity;

	public LearnMoreClickListener(final LearnMoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View view) {
		LearnMoreActivity that = this.activity;
		final String uriString = "https://www.product-site.example";
		final String action = "android.intent.action.VIEW";
		final Uri uri = Uri.parse(uriString);
		final Intent intent = new Intent(action, uri);
		// Started from the activity, so no new-task flag is needed.
		that.startActivity(intent);
	}
}
