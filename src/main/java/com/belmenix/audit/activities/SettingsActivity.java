/*
 * Binds two switches to the sync settings, plus a button that exports the log and one that opens
 * account deletion. Switch states are read once from SyncSettings at creation, and changes go
 * through shared listener instances. Exporting runs through LogManager, and the FileHolder that
 * arrives on the default EventBus is offered to other apps through a share chooser.
 */
package com.belmenix.audit.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.belmenix.audit.R;
import com.belmenix.audit.providers.MediaFileProvider;

import app.core.listeners.BaseToolbarActivity;
import app.core.listeners.OpenDeleteAccountListener;
import app.core.listeners.OtherSettingCheckListener;
import app.core.listeners.SettingsCheckListener;
import app.events.FileHolder;
import app.logging.LogManager;
import app.sync.SyncSettings;

import de.greenrobot.event.EventBus;

/**
 * The user's settings: automatic sync, sync on Wi-Fi only, the app's log to share, and the deletion of the account.
 */
public class SettingsActivity extends BaseToolbarActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.settigns));
        CompoundButton syncSwitch = findViewById(R.id.swith_compat_synchronize_with_server);
        // The state is set before the listener is attached, so setting the initial state does not
        // fire a change.
        syncSwitch.setChecked(SyncSettings.isSyncEnabled());
        syncSwitch.setOnCheckedChangeListener(SettingsCheckListener.INSTANCE);
        CompoundButton wifiSwitch = findViewById(R.id.swith_compat_synchronize_wifi_with_server);
        wifiSwitch.setChecked(SyncSettings.isUseWifiOnly());
        wifiSwitch.setOnCheckedChangeListener(OtherSettingCheckListener.INSTANCE);
        findViewById(R.id.fragment_export_log_contact_support_button).setOnClickListener(v -> new LogManager().exportLogs(this));
        findViewById(R.id.settings_delete_account_btn).setOnClickListener(new OpenDeleteAccountListener(this));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events arrive only while the screen is started, so a FileHolder posted after onStop is
        // not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /** The log was zipped (LogManager.exportLogs): shares it. */
    public void onEvent(FileHolder holder) {
        // The zip's path becomes a content Uri, so another app can read it without file access to
        // this app's storage.
        Uri uri = MediaFileProvider.createUri(this, holder.f.getPath(), null, "application/zip");
        Intent share = new Intent(Intent.ACTION_SEND)
                .setType("application/zip")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, getString(R.string.export_log)));
    }
}
