/*
 * Observer that shows the text view only when the observed audit's auth permits updates, and hides
 * it otherwise.
 */
package app.core.listeners;

import android.view.View;
import android.widget.TextView;

import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteObjectWithAuth;

public final class AuthVisibilityObserver implements androidx.lifecycle.Observer<Object> {
	public final TextView view;

	public AuthVisibilityObserver(final TextView view) {
		this.view = view;
	}

	@Override
	public void onChanged(final Object value) {
		final RemoteObjectWithAuth audit = (RemoteAudit) value;
		// GONE rather than INVISIBLE, so the hidden view takes no layout space.
		final int visibility = audit.getAuth().canUpdate() ? View.VISIBLE : View.GONE;
		view.setVisibility(visibility);
	}
}
