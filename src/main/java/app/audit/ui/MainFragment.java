/*
 * Shows the home screen: the account with its trial and SSO details, the sync status with the last
 * sync time, and buttons into the app's areas. The views are found once in onCreateView and kept
 * in fields. onResume fills them from the user session and sync settings, then subscribes to sync
 * changes and to events; onPause removes both subscriptions. Signing out ends in onOk, which
 * restarts at the welcome screen in a fresh task.
 */
package app.audit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belmenix.audit.BuildConfig;
import com.belmenix.audit.R;
import com.belmenix.audit.activities.AlertDialogActivity;
import com.belmenix.audit.activities.InternalActionsActivity;
import com.belmenix.audit.activities.ListAssetsHomeActivity;
import com.belmenix.audit.activities.LoginActivity;
import com.belmenix.audit.activities.PickCategoryActivity;
import com.belmenix.audit.activities.SignUpActivity;
import com.belmenix.audit.activities.TasksActivity;
import com.belmenix.audit.activities.WelcomeActivity;
import com.belmenix.audit.fragments.AuditListFragment;
import com.belmenix.audit.models.remote.RemoteCompany;
import com.belmenix.audit.models.remote.RemoteUser;

import java.text.DateFormat;
import java.util.Date;

import app.core.listeners.OtherSettingCheckListener;
import app.events.CompanyUpdatedEvent;
import app.session.UserSession;
import app.sync.FullSyncManager;
import app.sync.SyncSettings;
import app.sync.remote.GetAccountTask;

import de.greenrobot.event.EventBus;

/**
 * The main screen: the account, its trial, the sync state, and the ways into the app's areas.
 */
public class MainFragment extends BaseFragment implements FullSyncManager.SyncListener, AlertDialogActivity.OkListener {

    public static final String TAG = MainFragment.class.getSimpleName();

    private TextView emailTv;
    private TextView ssoSubdomainTv;
    private TextView trialAccountTv;
    private TextView trialDaysLeftTv;
    private View signInBtn;
    private View createAccountBtn;
    private TextView statusTv;
    private TextView lastSyncTv;
    private View syncBtn;
    private CompoundButton wifiSync;
    private View settingsBtn;
    private View signOutBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        emailTv = view.findViewById(R.id.fragment_main_email_tv);
        ssoSubdomainTv = view.findViewById(R.id.fragment_main_sso_subdomain_tv);
        trialAccountTv = view.findViewById(R.id.fragment_main_trial_account_tv);
        trialDaysLeftTv = view.findViewById(R.id.fragment_main_trial_days_left_tv);
        signInBtn = view.findViewById(R.id.fragment_main_sign_in_btn);
        createAccountBtn = view.findViewById(R.id.fragment_main_create_account_btn);
        TextView versionTv = view.findViewById(R.id.fragment_main_version_tv);
        // The version line takes the build's version name as the format argument of the version
        // string.
        versionTv.setText(getString(R.string.version, BuildConfig.VERSION_NAME));
        signInBtn.setOnClickListener(v -> startActivity(new Intent(getActivity(), LoginActivity.class)));
        createAccountBtn.setOnClickListener(v -> startActivity(new Intent(getActivity(), SignUpActivity.class)));
        // The audits list replaces this fragment in the same container under its own tag and goes
        // on the back stack, so Back returns here. The registers button below does the same
        // without a tag.
        view.findViewById(R.id.fragment_main_audits_btn).setOnClickListener(v -> getParentFragmentManager().beginTransaction()
                .replace(R.id.container, new AuditListFragment(), AuditListFragment.TAG).addToBackStack(null).commit());
        view.findViewById(R.id.fragment_main_templates_btn).setOnClickListener(v -> startActivity(new Intent(getActivity(), PickCategoryActivity.class)));
        view.findViewById(R.id.fragment_main_assets_btn).setOnClickListener(v -> startActivity(new Intent(getActivity(), ListAssetsHomeActivity.class)));
        view.findViewById(R.id.fragment_main_internal_action_btn).setOnClickListener(v -> startActivity(new Intent(getActivity(), InternalActionsActivity.class)));
        view.findViewById(R.id.fragment_main_task_btn).setOnClickListener(v -> startActivity(new Intent(getActivity(), TasksActivity.class)));
        view.findViewById(R.id.fragment_main_registers_btn).setOnClickListener(v -> getParentFragmentManager().beginTransaction()
                .replace(R.id.container, new AuditFragment2()).addToBackStack(null).commit());
        statusTv = view.findViewById(R.id.fragment_main_status_tv);
        lastSyncTv = view.findViewById(R.id.fragment_main_last_sync_tv);
        syncBtn = view.findViewById(R.id.fragment_main_sync_btn);
        wifiSync = view.findViewById(R.id.fragment_main_wifi_sync);
        // The click handler does not update the status line itself; that is left to onSyncChanged.
        syncBtn.setOnClickListener(v -> FullSyncManager.startSync());
        statusTv.setMovementMethod(LinkMovementMethod.getInstance());
        settingsBtn = view.findViewById(R.id.fragment_main_settings_button);
        settingsBtn.setOnClickListener(new SettingsClickListener(this));
        signOutBtn = view.findViewById(R.id.fragment_main_sign_out_btn);
        signOutBtn.setOnClickListener(new SignOutClickListener(this));
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The account refresh runs only when someone is signed in; without a user there is no
        // account to fetch.
        if (UserSession.INSTANCE.getUser() != null) {
            new GetAccountTask().execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showAccount();
        // after the view's saved state is restored: the switch shows the setting and then listens to the user
        wifiSync.setChecked(SyncSettings.isUseWifiOnly());
        wifiSync.setOnCheckedChangeListener(OtherSettingCheckListener.INSTANCE);
        // Listeners added here are removed in onPause, so the views are only updated while the
        // fragment is in the foreground.
        FullSyncManager.addListener(this);
        EventBus.getDefault().register(this);
        // The sync state may have changed while the fragment was paused, so the status is drawn
        // once now instead of waiting for the next change.
        onSyncChanged();
    }

    @Override
    public void onPause() {
        FullSyncManager.removeListener(this);
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /** The account was refreshed from the server (GetAccountTask). */
    public void onEvent(CompanyUpdatedEvent event) {
        showAccount();
    }

    @Override
    public void onSyncChanged() {
        FullSyncManager.SyncState state = FullSyncManager.getState();
        // A running sync is always shown as running. With automatic sync off, every other state is
        // shown as stopped. For example, sync off with the last state COMPLETED gives the
        // settings-link text, not the completed text.
        if (!SyncSettings.isSyncEnabled() && state != FullSyncManager.SyncState.RUNNING) {
            state = FullSyncManager.SyncState.STOPPED; // the line says that automatic sync is off
        }
        switch (state) {
            case RUNNING:
                statusTv.setText(R.string.synchronizing);
                break;
            case COMPLETED:
                statusTv.setText(R.string.sync_completed);
                break;
            case FAILED:
                statusTv.setText(R.string.sync_failed);
                break;
            default:
                // In the stopped branch, enabled sync gives a plain stopped message, and disabled
                // sync gives the auto-sync-off message followed by a space and a settings link.
                if (SyncSettings.isSyncEnabled()) {
                    statusTv.setText(R.string.sync_stopped);
                } else {
                    SpannableStringBuilder text = new SpannableStringBuilder(getString(R.string.error_auto_sync_off)).append(' ');
                    int start = text.length();
                    text.append(getString(R.string.settigns));
                    // The span starts after the message and its space and ends at the end of the
                    // text, so only the appended settings word is clickable.
                    text.setSpan(new SettingsLinkSpan(this), start, text.length(), 0);
                    statusTv.setText(text);
                }
        }
        Date lastSync = FullSyncManager.getLastSyncTime();
        // With no recorded sync the line is cleared; otherwise the time is formatted for the
        // device locale with a medium date and a short time.
        lastSyncTv.setText(lastSync != null ? getString(R.string.last_sync,
                DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(lastSync)) : null);
    }

    private void showAccount() {
        RemoteUser user = UserSession.INSTANCE.getUser();
        // Every visibility below is derived from whether the session holds a user, so signing in
        // or out flips all of them on the next call.
        boolean signedIn = user != null;
        emailTv.setText(signedIn ? user.getEmail() : getString(R.string.not_signed_in));
        String subdomain = UserSession.INSTANCE.getSsoSubdomain();
        // The SSO line appears only for a signed-in user whose session holds a non-empty
        // subdomain.
        boolean sso = signedIn && subdomain != null && !subdomain.isEmpty();
        ssoSubdomainTv.setVisibility(sso ? View.VISIBLE : View.GONE);
        ssoSubdomainTv.setText(sso ? getString(R.string.sso_subdomain_value, subdomain) : null);
        RemoteCompany company = signedIn ? user.getCompany() : null;
        // The trial views show only when the company reports days left. A null count hides both
        // views, while 0 still shows them.
        Integer daysLeft = company != null ? company.getTrialDaysLeft() : null;
        trialAccountTv.setVisibility(daysLeft != null ? View.VISIBLE : View.GONE);
        trialDaysLeftTv.setVisibility(daysLeft != null ? View.VISIBLE : View.GONE);
        // daysLeft both picks the plural form and fills the number in, so 1 and 5 each get their
        // own quantity string.
        trialDaysLeftTv.setText(daysLeft != null
                ? getResources().getQuantityString(R.plurals.trial_days_left, daysLeft, daysLeft) : null);
        signInBtn.setVisibility(signedIn ? View.GONE : View.VISIBLE);
        createAccountBtn.setVisibility(signedIn ? View.GONE : View.VISIBLE);
        // The sync controls, settings and sign-out are shown only to a signed-in user, the
        // opposite of the sign-in and create-account buttons.
        for (View syncView : new View[] {statusTv, lastSyncTv, syncBtn, wifiSync, settingsBtn, signOutBtn}) {
            syncView.setVisibility(signedIn ? View.VISIBLE : View.GONE);
        }
    }

    /** Signed out (SignOutConfirmListener): the local data and the session are cleared. */
    @Override
    public void onOk() {
        Intent intent = new Intent(requireContext(), WelcomeActivity.class);
        // Clearing the task starts the welcome screen in a fresh task, so Back cannot return to
        // screens of the signed-out session.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
