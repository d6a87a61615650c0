/*
 * Stand-in for the MSAL client library (com.microsoft.identity.client:msal), a sign-in service that
 * cannot run here. Only the members the app calls; see PublicClientApplication.
 */
package com.microsoft.identity.client;

public class AcquireTokenParameters extends TokenParameters {
    final AuthenticationCallback callback;

    AcquireTokenParameters(Builder builder) {
        super(builder);
        this.callback = builder.callback;
    }

    public static class Builder extends TokenParameters.Builder<Builder> {
        private AuthenticationCallback callback;

        public Builder withCallback(AuthenticationCallback callback) {
            this.callback = callback;
            return self();
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public AcquireTokenParameters build() {
            return new AcquireTokenParameters(this);
        }
    }
}
