package com.cytefen.android.auth.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cytefen.android.R;
import com.cytefen.android.model.AuthenticationInfo;

/**
 * Screen 2 of the authentication flow.
 * <p>
 * This screen lets the user enter a password or pick one of the external logins allowed for the account.
 * <p>
 * When you initialize this fragment, make sure you {@link #setListener(Listener)}.
 */
public class PasswordFragment extends BaseFragment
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
         *
         * @return the user's account name
         */
        String getAccountName();

        /**
         * Called when the user pressed "Login".
         *
         * @param password password entered by the user
         */
        void onLoginClicked(String password);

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
         *
         * @param authType authentication type to be checked
         * @return true if the given authentication type is allowed
         */
        boolean isAuthAllowed(AuthenticationInfo.AuthType authType);
    }

    private TextView m_orDividerTextView;
    private TextView m_accountNameTextView;
    private TextView m_resetPasswordButton;
    private EditText m_passwordEditText;
    private Button m_loginButton;
    private ExternalLoginButtons m_externalLoginButtons;
    /**
     * Must be set before onCreateView, which asks it for the allowed login types, and before
     * onResume, which reads the account name. onDetach clears it.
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
     * Inflates the password screen and wires up its views.
     *
     * @return the inflated layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View layout = inflater.inflate(R.layout.fragment_auth_password, container, false);
        m_orDividerTextView = (TextView) layout.findViewById(R.id.auth_divider_or);

        m_accountNameTextView = (TextView) layout.findViewById(R.id.user_account);
        m_passwordEditText = (EditText) layout.findViewById(R.id.password);
        // The keyboard action is DONE, labelled "Login", and handled by the editor listener below.
        m_passwordEditText.setImeActionLabel(getString(R.string.login), EditorInfo.IME_ACTION_DONE);
        m_passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
            {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    doLoginClicked();
                    return true;
                }
                // A hardware Enter has a key event but no DONE action. Only key-down counts, so
                // one press submits once.
                if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                {
                    doLoginClicked();
                    return true;
                }
                return false;
            }
        });

        m_loginButton = (Button) layout.findViewById(R.id.login_button);
        m_loginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                doLoginClicked();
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

        m_resetPasswordButton = (TextView) layout.findViewById(R.id.reset_password);
        m_resetPasswordButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                m_listener.onResetPasswordClicked();
            }
        });

        // Must run after every view above is found, because it sets the visibility of all of them.
        setLoginButtonVisibility();

        // Focus starts on the password, since the account name was entered on the previous screen.
        m_passwordEditText.requestFocus();
        return layout;
    }

    /**
     * Called when the view previously created by {@link #onCreateView} has been detached from the fragment.
     * <p>
     * Next onDestroy() (or the next onCreateView call) is called after this.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // These point into the destroyed hierarchy. onResume uses m_accountNameTextView, so it
        // relies on a view existing by then.
        m_accountNameTextView = null;
        m_orDividerTextView = null;
        m_passwordEditText = null;
        m_loginButton = null;
        m_externalLoginButtons = null;
        m_resetPasswordButton = null;
    }

    /**
     * Called when the fragment is visible to the user and actively running.
     * This is generally tied to {@link android.app.Activity#onResume() Activity.onResume} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // Refreshed on every resume rather than at view creation, so an account name changed by
        // the container shows when the screen returns.
        m_accountNameTextView.setText(m_listener.getAccountName());
    }

    /**
     * @return the password if valid; otherwise null
     */
    private String validatePassword()
    {
        // The password is not trimmed, so spaces are kept and sent. Only an empty field is
        // rejected.
        String password = m_passwordEditText.getText().toString();
        if (password.isEmpty())
        {
            m_passwordEditText.setError(getString(R.string.error_required));
            m_passwordEditText.requestFocus();
            return null;
        }
        return password;
    }

    /**
     * Handles the password once the user pushed the login button.
     */
    private void doLoginClicked()
    {
        // null means the field is empty and its error is already shown, so no login is attempted.
        String password = validatePassword();
        if (password == null)
            return;

        m_listener.onLoginClicked(password);
    }

    /**
     * Modify the authentication buttons visibility according to the account settings.
     */
    private void setLoginButtonVisibility()
    {
        // Each type is queried once per view creation. The divider and password controls depend on
        // the combination, not on a single type.
        boolean hasSaml = m_listener.isAuthAllowed(AuthenticationInfo.AuthType.SAML);
        boolean hasPassword = m_listener.isAuthAllowed(AuthenticationInfo.AuthType.PASSWORD);
        boolean hasGoogle = m_listener.isAuthAllowed(AuthenticationInfo.AuthType.GOOGLE);
        boolean hasAzure = m_listener.isAuthAllowed(AuthenticationInfo.AuthType.AZURE);
        // The "or" divider separates password login from external logins, so it needs both.
        // PASSWORD+GOOGLE shows it. GOOGLE alone hides it along with the password field, login and
        // reset controls.
        int visibility = hasPassword && (hasGoogle || hasAzure || hasSaml) ? View.VISIBLE : View.GONE;
        m_orDividerTextView.setVisibility(visibility);
        m_externalLoginButtons.setVisibility(hasSaml, hasGoogle, hasAzure);
        m_passwordEditText.setVisibility(hasPassword ? View.VISIBLE : View.GONE);
        m_loginButton.setVisibility(hasPassword ? View.VISIBLE : View.GONE);
        m_resetPasswordButton.setVisibility(hasPassword ? View.VISIBLE : View.GONE);
    }
}
