/*
 * Stateless shared listener that stores a switch's checked state as the use-Wi-Fi-only sync
 * setting.
 */
package app.core.listeners;

import android.widget.CompoundButton;

import app.sync.SyncSettings;

public final class OtherSettingCheckListener implements CompoundButton.OnCheckedChangeListener {
	/**
	 * One instance can serve every switch, since the listener keeps no state.
	 */
	public static final OtherSettingCheckListener INSTANCE = new OtherSettingCheckListener();

	@Override
	public void onCheckedChanged(final CompoundButton compoundButton, final boolean enabled) {
		SyncSettings.setUseWifiOnly(enabled);
	}
}
