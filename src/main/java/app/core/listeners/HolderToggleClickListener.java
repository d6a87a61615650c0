/*
 * Click listener that flips the checkbox of its SelectTagViewHolder, so clicking the view it is
 * set on toggles the checkbox.
 */
package app.core.listeners;

import android.view.View;

public final class HolderToggleClickListener implements View.OnClickListener {
	public final SelectTagViewHolder holder;

	public HolderToggleClickListener(final SelectTagViewHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(final View view) {
		holder.getCheckbox().toggle();
	}
}
