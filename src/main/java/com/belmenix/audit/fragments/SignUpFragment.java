/*
 * Collects an email, a password, an optional phone and a country for a new account, checks them
 * locally, then passes a RemoteUser and the current callbacks to NMKApiUtil.signUp. In onCreate,
 * input comes from the newInstance arguments or from saved instance state and is held in the
 * m-fields. onResume pushes it into the views once, and onSaveInstanceState reads it back from the
 * views. The hosting activity must implement SignUpCallbacks, which onAttach checks; it then
 * replaces a static default callback that finishes the activity and starts MainActivity. The
 * country spinner keeps mCountryIsoCode in step with the selected list entry.
 */
package com.belmenix.audit.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.PasswordTransformationMethod;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.belmenix.audit.R;
import com.belmenix.audit.activities.BaseActivity;
import com.belmenix.audit.activities.MainActivity;
import com.belmenix.audit.callbacks.SignUpCallbacks;
import com.belmenix.audit.events.FinishEvent;
import com.belmenix.audit.models.remote.RemoteUser;
import com.belmenix.audit.utils.Country;
import com.belmenix.audit.utils.CountryList;
import com.belmenix.audit.utils.UiUtil;
import com.belmenix.audit.utils.ehsq.NMKApiUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SignUpFragment extends BaseFragment {

    public static final String TAG = "SignUpFragment";

    /**
     * Static, so every instance shares it; onCreateView sets it, and it is the only activity the
     * static default callback can reach.
     */
    private static Activity mContext;

    private EditText mEmailEt;
    private EditText mPasswordEt;
    private EditText mPhoneEt;
    private Spinner mSpinner;

    //  States
    private String mEmail;
    private String mPassword;
    private String mPhone;
    /**
     * Defaults to "CA", so a fresh form without saved state preselects that code in onResume if
     * the list contains it.
     */
    private String mCountryIsoCode = "CA";

    private List<Country> mCountryList;

    /**
     * One shared instance, applied again each time the show-password box is unchecked.
     */
    private MyPasswordTransformationMethod mMyPasswordTransformationMethod =
            new MyPasswordTransformationMethod();

    private AlertDialog mAlertDialog;

    /**
     * Starts as the static default and is replaced by the activity in onAttach; this is the object
     * NMKApiUtil.signUp receives.
     */
    private SignUpCallbacks mCallbacks = sDummyCallbacks;

    private static SignUpCallbacks sDummyCallbacks =
            new SignUpCallbacks() {

                // Posts a FinishEvent on the default EventBus, starts MainActivity from mContext
                // and finishes that activity; mContext must already have been set by onCreateView.
                @Override
                public void onSignUp(RemoteUser user) {
                    EventBus.getDefault().post(new FinishEvent());

                    // start main activity
                    mContext.startActivity(new Intent(mContext, MainActivity.class));

                    mContext.finish();
                }
            };

    /**
     * A newly built fragment has no arguments, so the bundle with the email is always attached; if
     * inEmail is null, onResume skips it and the email field starts empty.
     */
    public static final SignUpFragment newInstance(String inEmail) {
        SignUpFragment fragment = new SignUpFragment();

        if (fragment.getArguments() == null) {
            Bundle bundle = new Bundle();
            bundle.putString(ARGS.IN_EMAIL, inEmail);
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    /**
     * Fragments need a public constructor without arguments.
     */
    public SignUpFragment() {
        //  Do nothing
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded before any saved state is read; the adapter, the selection listener and the
        // lookup in onResume all use this same list.
        mCountryList = CountryList.getCountryList();

        // Saved state takes priority over arguments, so after recreation the text the user typed
        // comes back instead of the initial email. Without saved state, getArguments() is
        // dereferenced directly, so the fragment must have been created through newInstance.
        if (savedInstanceState != null) {
            mEmail = savedInstanceState.getString(ARGS.IN_EMAIL);
            mPassword = savedInstanceState.getString(ARGS.PASSWORD);
            mPhone = savedInstanceState.getString(ARGS.PHONE);
            mCountryIsoCode = savedInstanceState.getString(ARGS.COUNTRY);

        } else {
            mEmail = getArguments().getString(ARGS.IN_EMAIL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View v = inflater
                .inflate(R.layout.fragment_sign_up, container, false);

        // Refreshed on every view creation so the static field points at the current host
        // activity.
        mContext = getActivity();

        mEmailEt = (EditText) v.findViewById(R.id.fragment_sign_up_email_et);
        mPasswordEt = (EditText) v.findViewById(R.id.fragment_sign_up_password_et);
        mPhoneEt = (EditText) v.findViewById(R.id.fragment_sign_up_phone_et);
        mSpinner = (Spinner) v.findViewById(R.id.fragment_sign_up_country_spinner);
        final CheckBox cb = (CheckBox) v.findViewById(R.id.fragment_sign_up_password_cb);
        final Button signUpBtn = (Button) v.findViewById(R.id.fragment_sign_up_sign_up_btn);
        final TextView disclaimer = (TextView) v.findViewById(R.id.fragment_sign_up_disclaimer_tv);

        // The adapter and the listener index the same mCountryList, so a spinner position maps
        // straight to its Country.
        final ArrayAdapter<Country> adapter =
                new ArrayAdapter<>(requireContext(),
                                   R.layout.list_item_country,
                                   mCountryList);
        mSpinner.setAdapter(adapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 maps to mCountryList.get(0), and so on; onNothingSelected leaves the
                // last code in place.
                mCountryIsoCode = mCountryList.get(position).getCode();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        signUpBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Checks run in order and stop at the first failure: empty email, then empty
                // password, then a password shorter than 8 characters, and only that last check
                // also shows a toast. For example, "abc1234" (7 characters) is rejected and
                // "abc12345" (8) is accepted.
                if (mEmailEt.getText().toString().isEmpty()) {
                    UiUtil.shakeEditText(getActivity(), mEmailEt);
                    return;
                }

                if (mPasswordEt.getText().toString().isEmpty()) {
                    UiUtil.shakeEditText(getActivity(), mPasswordEt);
                    return;
                }

                if (mPasswordEt.getText().toString().length() < 8) {
                    UiUtil.shakeEditText(getActivity(), mPasswordEt);
                    Toast.makeText(getActivity(), R.string.password_error, Toast.LENGTH_SHORT).show();
                    return;
                }

                // collapse soft keyboard
                View focusView = getActivity().getCurrentFocus();
                // getCurrentFocus returns null when no view has focus, and then there is no window
                // token to hide the keyboard from.
                if (focusView != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focusView.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // setup remote user
                RemoteUser user = new RemoteUser(mEmailEt.getText().toString(),
                        mPasswordEt.getText().toString());

                // The phone is set only when something was typed. The country is always sent,
                // taken from the spinner state rather than read from a view.
                final String phone = mPhoneEt.getText().toString();

                if (!phone.isEmpty()) {
                    user.setPhone(phone);
                }

                user.setCountry(mCountryIsoCode);


                // The cast requires the host to be a BaseActivity; the outcome goes to mCallbacks,
                // which is the activity once onAttach has run.
                NMKApiUtil.signUp((BaseActivity) getActivity(), user, mCallbacks);
            }
        });

        // add disclaimer to underline
        final String disclaimerString = getString(R.string.create_account_disclaimer);
        final String tos = getString(R.string.terms_and_conditions);
        final String full = disclaimerString + " " + tos;

        final SpannableString ss = new SpannableString(full);
        final UnderlineSpan spannableUS = new UnderlineSpan();
        // The underline starts one past the disclaimer length, skipping the joining space, and
        // runs to the end, so it covers only the terms text. With disclaimer "abc" and terms
        // "TOS", full is "abc TOS" (length 7) and the span covers indexes 4 to 7.
        ss.setSpan(spannableUS, disclaimerString.length() + 1, full.length(), 0);

        disclaimer.setText(ss);

        // The whole text view is clickable, not only the underlined part; the dialog is kept in
        // mAlertDialog so onStop can dismiss it.
        disclaimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popup alert dialog
                mAlertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.terms_and_conditions_title))
                        .setView(LayoutInflater.from(getActivity()).inflate(R.layout.dialog_terms,
                                null))
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).show();
            }
        });

        mPasswordEt.setTypeface(Typeface.DEFAULT);

        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked clears the transformation so the password shows as typed; unchecked
                // masks it again with MyPasswordTransformationMethod.
                if (isChecked) {
                    mPasswordEt.setTransformationMethod(null);
                } else {
                    mPasswordEt.setTransformationMethod(mMyPasswordTransformationMethod);
                }
            }

        });

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails at once when the host does not implement SignUpCallbacks, so after attach the
        // default callback is no longer used.
        if (!(activity instanceof SignUpCallbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (SignUpCallbacks) activity;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Dismissing on stop keeps the dialog from staying up after the fragment stops; nulling it
        // lets the next tap build a fresh one.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each restored value is written to its view once and then cleared, so a later resume does
        // not overwrite what the user has typed since.
        if (mEmail != null) {
            mEmailEt.setText(mEmail);
            mEmail = null;
        }

        if (mPassword != null) {
            mPasswordEt.setText(mPassword);
            mPassword = null;
        }

        if (mPhone != null) {
            mPhoneEt.setText(mPhone);
            mPhone = null;
        }

        // The country code is not cleared, so every resume selects the matching entry again. A
        // linear search takes the first entry with an equal code: a code at index 5 selects 5, and
        // an unknown code falls back to index 0.
        if (mCountryIsoCode != null) {
            // first entry when the code is not in the list
            int selection = 0;

            for (int i = 0; i < mCountryList.size(); i++) {
                if (mCountryList.get(i).getCode().equals(mCountryIsoCode)) {
                    selection = i;
                    break;
                }
            }

            mSpinner.setSelection(selection);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Values are read from the views, not from the m-fields, because onResume clears those
        // fields after using them.
        outState.putString(ARGS.IN_EMAIL, mEmailEt.getText().toString());
        outState.putString(ARGS.PASSWORD, mPasswordEt.getText().toString());
        outState.putString(ARGS.PHONE, mPhoneEt.getText().toString());
        outState.putString(ARGS.COUNTRY, mCountryIsoCode);
    }

    public void setActivateOnItemClick(boolean activateOnItemClick) {

    }

    private void setActivatedPosition(int position) {

    }

    /**
     * Shows one '*' for each typed character while keeping the real length; subSequence still
     * returns the source's real characters.
     */
    private static class MyPasswordTransformationMethod
            extends PasswordTransformationMethod {

        public CharSequence getTransformation(CharSequence source, View view) {
            return new PasswordCharSequence(source);
        }

        private class PasswordCharSequence
                implements CharSequence {

            /**
             * Keeping the source lets length and subSequence follow the live text.
             */
            private CharSequence mSource;

            public PasswordCharSequence(CharSequence source) {
                mSource = source; // Store char sequence
            }

            /**
             * The index is ignored, so every position reads as '*'.
             */
            public char charAt(int index) {
                return '*';
            }

            public int length() {
                return mSource.length(); // Return default
            }

            public CharSequence subSequence(int start, int end) {
                return mSource.subSequence(start, end); // Return default
            }
        }
    }

    /**
     * Keys shared by the newInstance arguments and the saved instance state; IN_EMAIL serves both.
     */
    private static final class ARGS {

        private static final String COUNTRY = "country";

        private static final String IN_EMAIL = "inEmail";

        private static final String PASSWORD = "password";

        private static final String PHONE = "phone";

    }

}
