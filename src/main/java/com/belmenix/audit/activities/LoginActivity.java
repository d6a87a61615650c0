/*
 * Shows a login screen that signs a user in either with email and password or through an SSO
 * company subdomain, after a server region has been picked. onCreate wires the fields, the region
 * spinner, the button handlers and a keyboard-height check; the spinner writes the chosen region
 * into the shared server field. attemptEmailLogin and attemptSsoLogin each validate their own
 * inputs, save that region through applyServerSelection, and start a background task only when a
 * network connection is present. When an SSO flow returns with a token, onActivityResult finishes
 * the sign-in for the subdomain. A user listener and an EventBus subscription are held only
 * between onStart and onStop.
 */
package com.belmenix.audit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteUser;

import app.listeners2.UserListener;
import app.logging.LogManager;
import server.config.ServerPreferences;
import server.config.ServerRegion;
import app.session.UserSession;
import app.core.listeners.BaseToolbarActivity;
import app.core.listeners.LoginActivityListener;
import app.core.listeners.LoginAltClickListener;
import app.core.listeners.LoginButtonClickListener;
import app.core.listeners.LoginClickListener;
import app.core.listeners.LoginEditorActionListener;
import app.core.listeners.LoginImeActionListener;
import app.core.listeners.LoginSignUpClickListener;
import app.core.listeners.LoginSsoCallback;
import com.belmenix.audit.utils.NetworkUtil;
import app.audit.tasks.OfflineSyncKt;
import app.audit.tasks.SignInTask;
import app.audit.tasks.SsoCompanyTask;
import app.audit.tasks.SubdomainSignInTask;
import app.audit.dialogs.TrialAccountDialog;
import app.events.AccountExpiredEvent;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity which displays a login screen to the user.
 */
public final class LoginActivity extends BaseToolbarActivity {

    public static final int INITIAL_VALUE = 0;

    /**
     * Not read or assigned anywhere in this class.
     */
    private ISingleAccountPublicClientApplication mSingleAccountApp;

    private IAccount mAccount;

    /**
     * Current region from the spinner, or null when the selected label matches no known region.
     * Both login attempts refuse to continue while it is null.
     */
    private ServerRegion server;

    private TextInputEditText emailField;

    private TextInputLayout emailLayout;

    private TextInputEditText passwordField;

    private TextInputLayout passwordLayout;

    private CheckBox showPasswordCheckbox;

    private Spinner serverSpinner;

    private TextInputLayout customServerLayout;

    private TextInputEditText customServerField;

    private View content;

    private ScrollView scrollView;

    private Button loginButton;

    private Button loginButtonOutlined;

    private Button ssoLoginButton;

    private Button ssoLoginButtonOutlined;

    private TextInputLayout ssoSubdomainLayout;

    private TextInputEditText ssoSubdomainField;

    /**
     * Built when the activity is constructed. It is added to UserSession in onStart and removed in
     * onStop, so the same instance must be kept for removal to work.
     */
    private final UserListener userListener = new LoginSsoCallback(this);

    @Override
    public int getLayoutId() {
        // onCreate looks up every view by id right after super.onCreate, so each id it uses must
        // exist in this layout.
        return R.layout.activity_login;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String message = "LoginActivity>>onActivityResult>>Data>> " + data;

        // Only request code 1 with RESULT_OK and non-null data is handled. A cancelled or failed
        // result leaves the screen unchanged without any message.
        if (requestCode == 1) {

            if (resultCode == RESULT_OK) {

                if (data != null) {
                    final String authToken = data.getStringExtra("com.belmenix.audit.sso_auth_token");
                    // The subdomain is read again from the field rather than saved earlier, so an
                    // edit made before the result arrives changes the one that is sent.
                    final String subdomain = String.valueOf(this.ssoSubdomainField.getText());

                    // The token is passed to the task's execute call while the subdomain goes to
                    // its constructor. When there is no connection the token is dropped and only a
                    // toast is shown.
                    if (NetworkUtil.isCurrentlyConnectedWithoutWifiOnly(this)) {
                        LogManager.logAction("SsoSignIn", "SsoSignIn", OfflineSyncKt.class.getCanonicalName());
                        new SubdomainSignInTask(this, subdomain, null).execute(authToken);
                    } else {
                        Toast.makeText(this, getString(R.string.error_no_internet_connection), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.content = findViewById(R.id.content);

        this.scrollView = findViewById(R.id.scroll_view);

        // Set up the login email field.
        this.emailLayout = findViewById(R.id.email_layout);
        this.emailField = findViewById(R.id.email_field);

        // Set up the password field.
        this.passwordLayout = findViewById(R.id.password_layout);
        this.passwordField = findViewById(R.id.password_field);

        // Set up the show password checkbox
        this.showPasswordCheckbox = findViewById(R.id.show_password_checkbox);

        this.serverSpinner = findViewById(R.id.server_spinner);

        this.customServerLayout = findViewById(R.id.custom_server_layout);
        this.customServerField = findViewById(R.id.custom_server_field);

        this.loginButton = findViewById(R.id.login_button);
        this.loginButtonOutlined = findViewById(R.id.login_button_outlined);

        this.ssoSubdomainLayout = findViewById(R.id.sso_subdomain_layout);
        this.ssoSubdomainField = findViewById(R.id.sso_subdomain_field);

        this.ssoLoginButton = findViewById(R.id.sso_login_button);
        this.ssoLoginButtonOutlined = findViewById(R.id.sso_login_button_outlined);

        // The error is cleared only once text is present. Clearing the field leaves any error
        // shown by a later failed attempt in place.
        this.emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence cs, int i, int i1, int i2) {
                if (cs == null || cs.length() == 0) return;
                LoginActivity.this.emailLayout.setErrorEnabled(false);
            }
            @Override
            public void afterTextChanged(Editable et) {}
        });

        this.passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence cs, int i, int i1, int i2) {
                if (cs == null || cs.length() == 0) return;
                LoginActivity.this.passwordLayout.setErrorEnabled(false);
            }
            @Override
            public void afterTextChanged(Editable et) {}
        });

        // The spinner shows two fixed region labels followed by the custom-server entry, which is
        // always last.
        List<String> serverList = new ArrayList<>();
        ServerRegion chinaRegion = ServerRegion.CHINA;
        if ("INTERNATIONAL".equals(chinaRegion.name())) {
            serverList.add(getResources().getString(chinaRegion.getResourceId()));
            serverList.add(getResources().getString(ServerRegion.INTERNATIONAL.getResourceId()));
        } else {
            serverList.add(getResources().getString(ServerRegion.INTERNATIONAL.getResourceId()));
            serverList.add(getResources().getString(chinaRegion.getResourceId()));
        }
        serverList.add(getResources().getString(ServerRegion.CUSTOM.getResourceId()));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.list_item_country, serverList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.serverSpinner.setAdapter(adapter);
        this.serverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ServerRegion server = null;
                // The region is found by comparing the shown label with each region's string
                // resource. If two resources resolved to the same text, the first match would win.
                String selectedServer = adapter.getItem(position);
                if (getResources().getString(ServerRegion.INTERNATIONAL.getResourceId()).equals(selectedServer)) {
                    server = ServerRegion.INTERNATIONAL;
                    // Only the custom region shows the server field. Switching away hides it but
                    // keeps its text, which applyServerSelection ignores unless CUSTOM is
                    // selected.
                    customServerLayout.setVisibility(View.GONE);
                } else if (getResources().getString(ServerRegion.CHINA.getResourceId()).equals(selectedServer)) {
                    server = ServerRegion.CHINA;
                    customServerLayout.setVisibility(View.GONE);
                } else if (getResources().getString(ServerRegion.CUSTOM.getResourceId()).equals(selectedServer)) {
                    server = ServerRegion.CUSTOM;
                    customServerLayout.setVisibility(View.VISIBLE);
                }
                LoginActivity.this.server = server;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        this.ssoSubdomainField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence cs, int i, int i1, int i2) {
                // An empty subdomain calls showSsoButtons and any text calls showLoginButtons.
                // Each helper shows one filled and one outlined button, so the pair on screen
                // follows whether a subdomain is present.
                if (cs == null || cs.length() == 0) {
                    showSsoButtons();
                } else {
                    showLoginButtons();
                }
                // Any edit turns off select-all-on-focus, so after typing, tapping the field no
                // longer selects the whole value.
                LoginActivity.this.ssoSubdomainField.setSelectAllOnFocus(false);
                if (cs == null || cs.length() == 0) return;
                LoginActivity.this.ssoSubdomainLayout.setErrorEnabled(false);
            }
            @Override
            public void afterTextChanged(Editable et) {}
        });

        String ssoSubdomain = UserSession.INSTANCE.getSsoSubdomain();
        // The watcher above is already registered, so this text sets the first button layout from
        // the saved subdomain. It also resets select-all to false, which is why select-all is
        // turned on again only after setText.
        this.ssoSubdomainField.setText(ssoSubdomain);
        this.ssoSubdomainField.setSelectAllOnFocus(true);

        // A checked box sets a null transformation, which shows plain text. Unchecked restores the
        // masked form.
        this.showPasswordCheckbox.setOnCheckedChangeListener((compoundButton, b) -> {
            // The selection is captured before the switch because replacing the transformation
            // method can move the cursor. The saved positions are restored afterwards.
            int selectionStart = this.passwordField.getSelectionStart();
            int selectionEnd = this.passwordField.getSelectionEnd();

            // Toggling the checkbox changes the password field to plain text or masked (dots)
            this.passwordField.setTransformationMethod(
                    b
                            ? null
                            : new PasswordTransformationMethod()
            );

            // Persist cursor position after replacing the text transformation method
            this.passwordField.setSelection(selectionStart, selectionEnd);
        });

        // The password field and the subdomain field get separate keyboard-action handlers, each
        // given this activity.
        this.passwordField.setOnEditorActionListener(new LoginEditorActionListener(this));

        this.ssoSubdomainField.setOnEditorActionListener(new LoginImeActionListener(this));

        // handle clicks for login
        this.loginButton.setOnClickListener(new LoginClickListener(this));

        this.loginButtonOutlined.setOnClickListener(new LoginSignUpClickListener(this));

        this.ssoLoginButton.setOnClickListener(new LoginAltClickListener(this));

        // handle clicks for sso login
        this.ssoLoginButtonOutlined.setOnClickListener(new LoginButtonClickListener(this));

        // handle keyboard show/hide
        this.content.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            View rootView = this.content.getRootView();
            int rootHeight = rootView.getHeight();
            int contentHeight = this.content.getHeight();

            // The keyboard counts as open when the root view is taller than the content by more
            // than 200dp converted to pixels. For example, at a display density of 3.0 the
            // threshold is 600px, so a 700px gap counts as open and a 500px gap does not.
            boolean isSoftKeyboardOpen =
                    (rootHeight - contentHeight) > TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            200,
                            getResources().getDisplayMetrics()
                    );

            // The global layout listener fires on every layout pass, so this scroll repeats while
            // the keyboard stays open and the subdomain field has focus.
            if (isSoftKeyboardOpen && this.ssoSubdomainField.isFocused()) {
                // The scroll is posted so that it runs after the current layout pass. Focus is
                // requested again because fullScroll can move focus to another view near the
                // bottom.
                this.scrollView.post(() -> {
                    this.scrollView.fullScroll(View.FOCUS_DOWN);
                    this.ssoSubdomainField.requestFocus();
                });
            }
        });
    }

    private void showSsoButtons() {
        this.loginButton.setVisibility(View.VISIBLE);
        this.loginButtonOutlined.setVisibility(View.GONE);

        this.ssoLoginButton.setVisibility(View.GONE);
        this.ssoLoginButtonOutlined.setVisibility(View.VISIBLE);
    }

    private void showLoginButtons() {
        this.loginButton.setVisibility(View.GONE);
        this.loginButtonOutlined.setVisibility(View.VISIBLE);

        this.ssoLoginButton.setVisibility(View.VISIBLE);
        this.ssoLoginButtonOutlined.setVisibility(View.GONE);
    }

    /**
     * Clears only the SSO subdomain error. Email and password errors are cleared by their own
     * watchers once text is typed.
     */
    public final void attemptEmailLogin() {
        // Reset errors
        this.ssoSubdomainLayout.setErrorEnabled(false);

        // error check fields
        boolean cancel = false;

        // The checks form one chain, so only the first problem is reported per tap. For example,
        // an empty email with an empty password shows just the missing-email error.
        if (this.emailField.getText() == null || this.emailField.getText().length() == 0) {
            this.emailLayout.setError(getString(R.string.login_missing_email));
            cancel = true;
        } else if (this.passwordField.getText() == null || this.passwordField.getText().length() == 0) {
            this.passwordLayout.setError(getString(R.string.login_missing_password));
            cancel = true;
        } else if (this.server != null) { // check server selection
            if (this.server == ServerRegion.CUSTOM) {
                Editable text = this.customServerField.getText();
                // Custom-server text made only of spaces counts as missing here, but
                // applyServerSelection later stores the untrimmed text.
                if (text == null || text.toString().trim().isEmpty()) {
                    Toast.makeText(this, getResources().getString(R.string.server_selection_error), Toast.LENGTH_LONG).show();
                    cancel = true;
                }
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.server_selection_error), Toast.LENGTH_LONG).show();
            cancel = true;
        }

        if (cancel) {
            return;
        }

        // Store values
        String email = String.valueOf(this.emailField.getText());
        String password = String.valueOf(this.passwordField.getText());

        // The region is saved before the connection check, so it stays saved even when sign-in is
        // then refused for being offline.
        applyServerSelection();

        // The email and password are sent exactly as typed, with no trimming.
        RemoteUser user = new RemoteUser(email, password);

        if (NetworkUtil.isCurrentlyConnectedWithoutWifiOnly(this)) {
            LogManager.logAction("SigiIn", "SigiIn", OfflineSyncKt.class.getCanonicalName());
            new SignInTask(this, null).execute(user);
        } else {
            Toast.makeText(this, getString(R.string.error_no_internet_connection), Toast.LENGTH_LONG).show();
        }

    }

    public final void attemptSsoLogin() {
        // Reset errors
        this.emailLayout.setErrorEnabled(false);
        this.passwordLayout.setErrorEnabled(false);

        // error check fields
        boolean valid = true;

        // Unlike the custom-server check, a subdomain made only of spaces passes this test.
        if (this.ssoSubdomainField.getText() == null || this.ssoSubdomainField.getText().length() == 0) {
            this.ssoSubdomainLayout.setError(getString(R.string.login_missing_sso_subdomain));
            valid = false;
        } else if (this.server != null) { // check server selection
            if (this.server == ServerRegion.CUSTOM) {
                Editable text = this.customServerField.getText();
                if (text == null || text.toString().trim().isEmpty()) {
                    Toast.makeText(this, getResources().getString(R.string.server_selection_error), Toast.LENGTH_LONG).show();
                    valid = false;
                }
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.server_selection_error), Toast.LENGTH_LONG).show();
            valid = false;
        }

        if (!valid) {
            return;
        }

        // Stored before the connectivity check, as in the email path.
        applyServerSelection();

        String subdomain = String.valueOf(this.ssoSubdomainField.getText());
        // A new callback is created for each attempt and handed to the company lookup task
        // together with the subdomain.
        LoginActivityListener callback = new LoginActivityListener(this);

        if (NetworkUtil.isCurrentlyConnectedWithoutWifiOnly(this)) {
            new SsoCompanyTask(this, callback).execute(subdomain);
        } else {
            Toast.makeText(this, getString(R.string.error_no_internet_connection), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Does nothing when no region is selected. For the custom region, the text in the server field
     * is written onto the enum constant itself before it is saved, so that value is shared by
     * every holder of ServerRegion.CUSTOM.
     */
    public final void applyServerSelection() {
        if (this.server != null) {
            if (this.server == ServerRegion.CUSTOM) {
                Editable text = this.customServerField.getText();
                if (text != null) {
                    String inputSubdomain = text.toString();
                    if (inputSubdomain != null) {
                        this.server.setServerSubdomain(inputSubdomain);
                    }
                }
            }
            // Each region, including the two fixed ones, is passed to ServerPreferences on every
            // successful validation.
            ServerPreferences.INSTANCE.saveServer(this.server);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here is paired with removal in onStop. Adding without a matching removal
        // would keep the activity referenced and could deliver callbacks twice.
        UserSession.INSTANCE.addUserListener(this.userListener);
        EventBus.getDefault().register(this);
    }

    /**
     * Found by EventBus through the onEvent method name and the event type. Each
     * AccountExpiredEvent posted while the activity is registered shows a new trial dialog under
     * the tag "trial".
     */
    public void onEvent(AccountExpiredEvent event) {
        new TrialAccountDialog().show(getSupportFragmentManager(), "trial");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Mirrors onStart in the same order, so the listener and the EventBus subscription are
        // removed together.
        UserSession.INSTANCE.removeUserListener(this.userListener);
        EventBus.getDefault().unregister(this);
    }
}
