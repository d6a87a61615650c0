/*
 * Stand-in for the MSAL client library (com.microsoft.identity.client:msal), a sign-in service that
 * cannot run here. Only the members the app calls; see PublicClientApplication.
 */
package com.microsoft.identity.client;

import com.microsoft.identity.common.java.authorities.Authority;
import com.microsoft.identity.common.java.providers.oauth2.OAuth2Strategy;
import com.microsoft.identity.common.java.providers.oauth2.OAuth2StrategyParameters;

import java.net.MalformedURLException;
import java.net.URL;

public class PublicClientApplicationConfiguration {
    final String redirectUri;
    private final Authority defaultAuthority;

    PublicClientApplicationConfiguration(String redirectUri, String authorityUrl) {
        this.redirectUri = redirectUri;
        // The company's own identity provider, kept whole (common4j's parsing keeps only Azure's tenant path).
        this.defaultAuthority = new Authority() {
            @Override
            public URL getAuthorityURL() {
                try {
                    return new URL(authorityUrl);
                } catch (MalformedURLException e) {
                    throw new IllegalArgumentException(e);
                }
            }

            @Override
            public OAuth2Strategy createOAuth2Strategy(OAuth2StrategyParameters parameters) {
                throw new UnsupportedOperationException("no OAuth2 strategy in the stand-in");
            }
        };
    }

    public Authority getDefaultAuthority() {
        return defaultAuthority;
    }
}
