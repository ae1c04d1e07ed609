// Stand-in for Microsoft Authentication Library (MSAL, com.microsoft.identity.client), written
// for this app's calls. No Microsoft sign-in is reached: an interactive request ends as
// cancelled and a silent one fails with "no account", so the app's own cancel and error paths run.
package com.microsoft.identity.client;

import android.app.Activity;

import java.util.List;

public final class AcquireTokenParameters {

    private final Builder m_builder;

    private AcquireTokenParameters(Builder builder) {
        m_builder = builder;
    }

    public AuthenticationCallback getCallback() {
        return m_builder.m_callback;
    }

    public static final class Builder {
        private Activity m_activity;
        private AuthenticationCallback m_callback;
        private Prompt m_prompt;
        private List<String> m_scopes;
        private IAccount m_account;

        public Builder startAuthorizationFromActivity(Activity activity) {
            m_activity = activity;
            return this;
        }

        public Builder withCallback(AuthenticationCallback callback) {
            m_callback = callback;
            return this;
        }

        public Builder withPrompt(Prompt prompt) {
            m_prompt = prompt;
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

        public AcquireTokenParameters build() {
            return new AcquireTokenParameters(this);
        }
    }
}
