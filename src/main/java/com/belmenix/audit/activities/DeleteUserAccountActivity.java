/*
 * Shows a random six-digit code that the user must match before the account is removed, and wires
 * the confirm button to a DeleteAccountClickListener holding that code. While started, it also
 * listens for sync setting changes and logs whether auto sync is now on or off. Views are looked
 * up through a small cache.
 */
package com.belmenix.audit.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.belmenix.audit.R;

import app.audit.ui.MainFragment;
import app.core.ViewIds;
import app.core.listeners.BaseToolbarActivity;
import app.core.listeners.DeleteAccountClickListener;
import app.logging.LogManager;
import app.sync.SyncSettings;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;


public final class DeleteUserAccountActivity extends BaseToolbarActivity implements SyncSettings.SyncListener{

    public  final static int DEFAULT_ID = 0;

    public Map<Integer, View> findViewCache = new LinkedHashMap();



    @Override
    public int getLayoutId() {
        return R.layout.delete_user_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getString(R.string.settigns);
        setToolbarTitle(title);
        // The code is kept in a Kotlin Ref holder that is handed to the listener, so the listener
        // reads this same instance.
        Ref.ObjectRef<String> verificationCode = new Ref.ObjectRef<>();
        // Random six-digit confirmation code shown to the user
        int randomCode = new Random().nextInt(999999);
        // Zero padding keeps the text six characters long, so 42 becomes "000042".
        verificationCode.element = String.format("%06d", randomCode);
        String codeTitle = String.format(getString(R.string.delete_user_account_verification), verificationCode.element);
        TextView verificationCodeText = (TextView)findCachedView(ViewIds.verification_code_title);
        verificationCodeText.setText(codeTitle);

        MaterialButton confirmButton = (MaterialButton)findCachedView(ViewIds.remove_user_button);
        final DeleteAccountClickListener listener = new DeleteAccountClickListener(this, verificationCode);
        confirmButton.setOnClickListener(listener);
    }

    @Override
    public void onSettingsChanged() {
        if (SyncSettings.isSyncEnabled())
            LogManager.logAction("AUTO SYNC ON", "AUTO SYNC", MainFragment.class.getCanonicalName());
        else
            LogManager.logAction("AUTO SYNC OFF", "AUTO SYNC", MainFragment.class.getCanonicalName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Throws NullPointerException if the framework passes a null item.
        Intrinsics.checkNotNullParameter(item, "item");
        // The toolbar home arrow finishes the activity, and the event still goes on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so callbacks arrive only while the activity
        // is started.
        SyncSettings.addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        SyncSettings.removeListener(this);
    }

    public View findCachedView(int v){
        // Only non-null lookups are cached, so an id that is absent now is looked up again on the
        // next call.
        View view = findViewCache.get(v);
        if (view == null){
            View inflatedView = findViewById(v);
            if (inflatedView != null) {
                findViewCache.put (v, inflatedView);
                return inflatedView;
            }
            return null;
        }else
            return view;
    }

}
