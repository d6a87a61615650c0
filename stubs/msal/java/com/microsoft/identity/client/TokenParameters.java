/*
 * Stand-in for the MSAL client library (com.microsoft.identity.client:msal), a sign-in service that
 * cannot run here. Only the members the app calls; see PublicClientApplication.
 */
package com.microsoft.identity.client;

import java.util.List;

public abstract class TokenParameters {
    final List<String> scopes;
    final IAccount account;
    final String authority;

    TokenParameters(Builder<?> builder) {
        this.scopes = builder.scopes;
        this.account = builder.account;
        this.authority = builder.authority;
    }

    public abstract static class Builder<B extends Builder<B>> {
        private List<String> scopes;
        private IAccount account;
        private String authority;

        public B withScopes(List<String> scopes) {
            this.scopes = scopes;
            return self();
        }

        public B forAccount(IAccount account) {
            this.account = account;
            return self();
        }

        public B fromAuthority(String authority) {
            this.authority = authority;
            return self();
        }

        public abstract B self();

        public abstract TokenParameters build();
    }
}
