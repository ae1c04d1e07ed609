package com.cytefen.android.auth.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cytefen.android.R;
import com.cytefen.android.model.AuthenticationInfo;

/**
 * Screen 2 of the authentication flow.
 * <p>
 * This screen shows the account name and allows the user to sign up or pick one of the allowed external logins.
 * <p>
 * When you initialize this fragment, make sure you {@link #setListener(Listener)}.
 */
public class SignUpFragment extends BaseFragment
{
    /**
     * Callback interface to deliver events to the fragment container.
     * <p>
     * An implementation of this interface must be set before the view is created.
     */
    public interface Listener
    {
        /**
         * Returns the user's account name.
         * @return the user's account name
         */
        String getAccountName();

        /**
         * Called when the user pressed "Sign me up".
         */
        void onSignMeUpClicked();

        /**
         * Called when the user pressed the "Reset password" button.
         */
        void onResetPasswordClicked();

        /**
         * Called when the user pressed the "Microsoft" button.
         */
        void onAzureLoginClicked();

        /**
         * Called when the user pressed the "Google" button.
         */
        void onGoogleLoginClicked();

        /**
         * Called when the user pressed the "SAML" button.
         */
        void onSamlLoginClicked();

        /**
         * Return true if the given authentication type is allowed.
         * @param authType authentication type to be checked
         * @return true if the given authentication type is allowed
         */
        boolean isAuthAllowed(AuthenticationInfo.AuthType authType);
    }

    private Button m_signMeUpButton;
    private TextView m_orDividerTextView;
    private ExternalLoginButtons m_externalLoginButtons;
    /**
     * Must be set before onCreateView, which reads the account name and the allowed login types
     * from it. onDetach clears it.
     */
    private Listener m_listener;

    /**
     * Dispatches this fragment to the matching visit method of the visitor.
     *
     * @param visitor a visitor implementing the target operations
     * @return the same instance of the visitor
     */
    @Override
    public Visitor accept(Visitor visitor)
    {
        visitor.visit(this);
        return visitor;
    }

    /**
     * Registers a listener to this object.
     *
     * @param listener listener to be registered
     */
    public void setListener(Listener listener)
    {
        m_listener = listener;
    }

    /**
     * Called when the fragment is detached; drops the listener.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        m_listener = null;
    }

    /**
     * Inflates the sign up screen and wires up its views.
     *
     * @return the inflated layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View layout = inflater.inflate(R.layout.fragment_auth_signup, container, false);

        m_orDividerTextView = (TextView) layout.findViewById(R.id.auth_divider_or);
        final TextView userAccountTextView = (TextView) layout.findViewById(R.id.user_account);
        // Read once at view creation. Unlike PasswordFragment, nothing refreshes it on resume.
        userAccountTextView.setText(m_listener.getAccountName());

        m_signMeUpButton = (Button) layout.findViewById(R.id.sign_me_up);
        // A null transformation shows the label exactly as written, without the all-caps
        // transformation a button style may apply.
        m_signMeUpButton.setTransformationMethod(null);
        m_signMeUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_listener.onSignMeUpClicked();
            }
        });

        m_externalLoginButtons = (ExternalLoginButtons) layout.findViewById(R.id.external_login_buttons);
        m_externalLoginButtons.setListener(new ExternalLoginButtons.Listener()
        {
            @Override
            public void onSamlLogin()
            {
                m_listener.onSamlLoginClicked();
            }

            @Override
            public void onGoogleLogin()
            {
                m_listener.onGoogleLoginClicked();
            }

            @Override
            public void onAzureLogin()
            {
                m_listener.onAzureLoginClicked();
            }
        });
        // Called after the divider, external buttons and sign-up button are found. Any that the
        // layout lacks are skipped by the null checks.
        setButtonVisibility();

        // The reset control is always shown here, whatever login types are allowed.
        TextView resetPasswordButton = (TextView) layout.findViewById(R.id.reset_password);
        resetPasswordButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                m_listener.onResetPasswordClicked();
            }
        });

        return layout;
    }

    /**
     * Shows or hides the divider, the external login buttons and the sign-up button according to
     * the allowed authentication types.
     */
    private void setButtonVisibility()
    {
        boolean hasSaml = m_listener.isAuthAllowed(AuthenticationInfo.AuthType.SAML);
        boolean hasGoogle = m_listener.isAuthAllowed(AuthenticationInfo.AuthType.GOOGLE);
        boolean hasAzure = m_listener.isAuthAllowed(AuthenticationInfo.AuthType.AZURE);
        boolean hasPassword = m_listener.isAuthAllowed(AuthenticationInfo.AuthType.PASSWORD);

        if(m_orDividerTextView != null)
        {
            // The divider needs password sign-up plus at least one external login. For example,
            // PASSWORD with AZURE shows it, and AZURE alone hides it.
            int visibility = hasPassword && (hasGoogle || hasAzure || hasSaml) ? View.VISIBLE : View.GONE;
            m_orDividerTextView.setVisibility(visibility);
        }

        if(m_externalLoginButtons != null)
            m_externalLoginButtons.setVisibility(hasSaml, hasGoogle, hasAzure);

        // Signing up is offered only when PASSWORD is allowed.
        if(m_signMeUpButton != null)
            m_signMeUpButton.setVisibility(hasPassword ? View.VISIBLE : View.GONE);
    }
}
