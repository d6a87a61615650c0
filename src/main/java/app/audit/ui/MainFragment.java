package app.audit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmenix.audit.BuildConfig;
import com.belmenix.audit.R;
import com.belmenix.audit.activities.LoginActivity;
import com.belmenix.audit.activities.SignUpActivity;
import com.belmenix.audit.models.remote.RemoteCompany;
import com.belmenix.audit.models.remote.RemoteUser;

import app.session.UserSession;

/**
 * The main screen: the account, its trial, and the ways into the app's areas.
 */
public class MainFragment extends BaseFragment {

    public static final String TAG = MainFragment.class.getSimpleName();

    private TextView emailTv;
    private TextView ssoSubdomainTv;
    private TextView trialAccountTv;
    private TextView trialDaysLeftTv;
    private View signInBtn;
    private View createAccountBtn;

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
        versionTv.setText(getString(R.string.version, BuildConfig.VERSION_NAME));
        signInBtn.setOnClickListener(v -> startActivity(new Intent(getActivity(), LoginActivity.class)));
        createAccountBtn.setOnClickListener(v -> startActivity(new Intent(getActivity(), SignUpActivity.class)));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showAccount();
    }

    private void showAccount() {
        RemoteUser user = UserSession.INSTANCE.getUser();
        boolean signedIn = user != null;
        emailTv.setText(signedIn ? user.getEmail() : getString(R.string.not_signed_in));
        String subdomain = UserSession.INSTANCE.getSsoSubdomain();
        boolean sso = signedIn && subdomain != null && !subdomain.isEmpty();
        ssoSubdomainTv.setVisibility(sso ? View.VISIBLE : View.GONE);
        ssoSubdomainTv.setText(sso ? getString(R.string.sso_subdomain_value, subdomain) : null);
        RemoteCompany company = signedIn ? user.getCompany() : null;
        Integer daysLeft = company != null ? company.getTrialDaysLeft() : null;
        trialAccountTv.setVisibility(daysLeft != null ? View.VISIBLE : View.GONE);
        trialDaysLeftTv.setVisibility(daysLeft != null ? View.VISIBLE : View.GONE);
        trialDaysLeftTv.setText(daysLeft != null
                ? getResources().getQuantityString(R.plurals.trial_days_left, daysLeft, daysLeft) : null);
        signInBtn.setVisibility(signedIn ? View.GONE : View.VISIBLE);
        createAccountBtn.setVisibility(signedIn ? View.GONE : View.VISIBLE);
    }
}
