package com.belmenix.audit.fragments;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmenix.audit.R;
import com.belmenix.audit.activities.MainActivity;
import com.belmenix.audit.activities.SignUpActivity;
import com.belmenix.audit.logging.LoggingUtils;

import app.audit.ui.BaseFragment;

import java.util.Calendar;

public class LoginFirstFragment extends BaseFragment {

    Button createAccountButton;
    Button signInButton;
    TextView textContinueWithoutTrialAccount;
    TextView textInfoMailContact;
    TextView textCopyrightYear;
    TextView subtitleHomeScreen;
    TextView topTitleHomeScreen;
    LinearLayout firstScreenContactUs;



    //Default Constructor
    public LoginFirstFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View viewOfLayout = inflater.inflate(R.layout.fragment_login_first, container, false);

        topTitleHomeScreen = viewOfLayout.findViewById(R.id.top_title_home_screen);
        subtitleHomeScreen = viewOfLayout.findViewById(R.id.subtitle_home_screen);

        createAccountButton = viewOfLayout.findViewById(R.id.create_account_button);
        signInButton = viewOfLayout.findViewById(R.id.sign_in_button);
        textContinueWithoutTrialAccount = viewOfLayout.findViewById(R.id.text_continue_without_trial_account);
        textInfoMailContact = viewOfLayout.findViewById(R.id.text_info_mail_contact);

        textCopyrightYear = viewOfLayout.findViewById(R.id.text_copyright_year);

        firstScreenContactUs = viewOfLayout.findViewById(R.id.first_screen_contact_us);

        // ORing keeps the flags already set on the paint and only adds the underline.
        textContinueWithoutTrialAccount.setPaintFlags(textContinueWithoutTrialAccount.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textContinueWithoutTrialAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same target and extra key as the sign-in button; only the extra value differs,
                // marking the path without a trial account.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtra("com.belmenix.audit.redirection", "com.belmenix.audit.redirection.withouttrialaccount");
                startActivity(intent);

            }
        });

        firstScreenContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The address comes from a string resource, and getActivity() is passed as the
                // context for the call.
                LoggingUtils.sendContactemail(getActivity(), getString(R.string.mail_info_belmenix));

            }
        });


        createAccountButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No extras are added here, unlike the two MainActivity routes.
                Intent intent = new Intent(getActivity(), SignUpActivity.class);
                startActivity(intent);
            }
        });

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), MainActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtra("com.belmenix.audit.redirection", "com.belmenix.audit.redirection.login");
                startActivity(intent);
            }
        });


        // This text is only underlined; clicks go to firstScreenContactUs, not to this view.
        textInfoMailContact.setPaintFlags(textInfoMailContact.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        textCopyrightYear.setText(getString(R.string.belmenix_coypright) + " " + year);

        return viewOfLayout;
    }
}
