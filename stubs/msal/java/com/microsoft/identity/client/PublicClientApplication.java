/*
 * Stand-in for the MSAL client library (com.microsoft.identity.client:msal), a sign-in service that
 * cannot run here. There is no browser: the interactive sign-in opens the configured authority URL,
 * adding the login hint when there is one, and takes the token from the redirect to the configured
 * redirect URI. The REST server stand-in plays the identity provider and later checks that token.
 * Only the members the app calls.
 */
package com.microsoft.identity.client;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.microsoft.identity.client.exception.MsalException;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

public class PublicClientApplication implements ISingleAccountPublicClientApplication {
    /** The signed-in account, kept for the process as MSAL keeps it in its cache. */
    private static IAccount sCurrentAccount;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final PublicClientApplicationConfiguration configuration;

    private PublicClientApplication(PublicClientApplicationConfiguration configuration) {
        this.configuration = configuration;
    }

    /** Reads client_id, redirect_uri and authorities[0].authority_url from the JSON config file. */
    public static void createSingleAccountPublicClientApplication(Context context, File configFile,
            ISingleAccountApplicationCreatedListener listener) {
        // Only redirect_uri and the first authority's authority_url are read; client_id, which
        // MSAL sends with its requests, is not used here.
        try (Reader reader = new FileReader(configFile)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            String authority = json.getAsJsonArray("authorities").get(0).getAsJsonObject()
                    .get("authority_url").getAsString();
            PublicClientApplication app = new PublicClientApplication(
                    new PublicClientApplicationConfiguration(json.get("redirect_uri").getAsString(), authority));
            MAIN.post(() -> listener.onCreated(app));
        } catch (IOException | RuntimeException e) {
            MAIN.post(() -> listener.onError(new MsalException("Invalid configuration: " + e.getMessage())));
        }
    }

    @Override
    public PublicClientApplicationConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public void getCurrentAccount(CurrentAccountCallback callback) {
        IAccount account = sCurrentAccount;
        MAIN.post(() -> callback.onAccountLoaded(account));
    }

    @Override
    public void signIn(Activity activity, String loginHint, String[] scopes, AuthenticationCallback callback) {
        // The activity and scopes are ignored: MSAL shows its sign-in page from the activity and
        // asks for those scopes, while here no page is shown.
        authenticate(configuration.getDefaultAuthority().getAuthorityURL().toString(), loginHint, callback);
    }

    @Override
    public void acquireToken(AcquireTokenParameters parameters) {
        IAccount account = parameters.account;
        // The scopes in the parameters are ignored as well.
        authenticate(parameters.authority, account instanceof Account ? ((Account) account).username : null,
                parameters.callback);
    }

    @Override
    public void signOut(SignOutCallback callback) {
        // Only the in-memory account is dropped; unlike MSAL's persisted cache, it is lost when
        // the process ends anyway.
        sCurrentAccount = null;
        MAIN.post(callback::onSignOut);
    }

    private void authenticate(String authority, String loginHint, AuthenticationCallback callback) {
        // onCancel is never called, since no page is shown that the user could cancel.
        new Thread(() -> {
            try {
                Uri.Builder uri = Uri.parse(authority).buildUpon();
                if (loginHint != null) uri.appendQueryParameter("login_hint", loginHint);
                HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
                // MSAL loads the authority in a browser or WebView; here redirects are not
                // followed, so the Location of the first 3xx answer can be checked.
                connection.setInstanceFollowRedirects(false);
                String location = connection.getHeaderField("Location");
                int code = connection.getResponseCode();
                connection.disconnect();
                if (code / 100 != 3 || location == null || !location.startsWith(configuration.redirectUri)) {
                    throw new MsalException("The identity provider answered " + code);
                }
                Uri redirect = Uri.parse(location);
                String token = redirect.getQueryParameter("jwt_token");
                Account account = new Account(authority, loginHint);
                sCurrentAccount = account;
                MAIN.post(() -> callback.onSuccess(new IAuthenticationResult() {
                    @Override
                    public String getAccessToken() {
                        return token;
                    }

                    @Override
                    public IAccount getAccount() {
                        return account;
                    }
                }));
            } catch (IOException | MsalException e) {
                MsalException error = e instanceof MsalException ? (MsalException) e : new MsalException(e.getMessage());
                MAIN.post(() -> callback.onError(error));
            }
        }).start();
    }

    private static final class Account implements IAccount {
        final String authority;
        final String username;

        Account(String authority, String username) {
            this.authority = authority;
            this.username = username;
        }

        @Override
        public String getAuthority() {
            return authority;
        }
    }
}
