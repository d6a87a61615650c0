/*
 * Stateless shared listener that turns sync on or off in SyncSettings to match a switch's checked
 * state.
 */
package app.core.listeners;

import android.widget.CompoundButton;

import app.sync.SyncSettings;

public final class SettingsCheckListener implements CompoundButton.OnCheckedChangeListener {
	public static final SettingsCheckListener INSTANCE = new SettingsCheckListener();

	@Override
	public void onCheckedChanged(final CompoundButton compoundButton, final boolean enabled) {
		SyncSettings.setSyncEnabled(enabled);
	}
}
