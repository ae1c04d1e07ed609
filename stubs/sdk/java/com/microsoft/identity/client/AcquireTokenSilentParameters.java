// Stand-in for Microsoft Authentication Library (MSAL, com.microsoft.identity.client), written
// for this app's calls. No Microsoft sign-in is reached: an interactive request ends as
// cancelled and a silent one fails with "no account", so the app's own cancel and error paths run.
package com.microsoft.identity.client;

import java.util.List;

public final class AcquireTokenSilentParameters {

    private final Builder m_builder;

    private AcquireTokenSilentParameters(Builder builder) {
        m_builder = builder;
    }

    public AuthenticationCallback getCallback() {
        return m_builder.m_callback;
    }

    public static final class Builder {
        private AuthenticationCallback m_callback;
        private List<String> m_scopes;
        private IAccount m_account;
        private String m_authority;

        public Builder withCallback(AuthenticationCallback callback) {
            m_callback = callback;
            return this;
        }

        public Builder withScopes(List<String> scopes) {
            m_scopes = scopes;
            return this;
        }

        public Builder forAccount(IAccount account) {
            m_account = account;
            return this;
        }

        public Builder fromAuthority(String authority) {
            m_authority = authority;
            return this;
        }

        public AcquireTokenSilentParameters build() {
            return new AcquireTokenSilentParameters(this);
        }
    }
}
