package com.cytefen.android.auth.ui;

import android.os.Bundle;
import androidx.annotation.StringRes;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.cytefen.android.AppController;
import com.cytefen.android.R;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.model.AuthenticationInfo;
import com.cytefen.android.util.KeyboardUtil;
import com.cytefen.android.widgets.email.EMailAddress;
import com.cytefen.android.widgets.email.UserAccountEmailAutoComplete;

/**
 * Screen 1 of the authentication flow.
 * <p>
 * This screen collects the user account name.
 * When you initialize this fragment, make sure you {@link #setListener(Listener)}.
 */
public class AccountFragment extends BaseFragment
{
    /**
     * Callback interface to deliver events to the fragment container.
     * <p>
     * An implementation of this interface must be set before the view is created.
     */
    public interface Listener
    {
        /**
         * Called when the user pressed "Try Cytefen for free".
         *
         * @param accountName account name entered by the user
         */
        void onTryCytefenForFree(String accountName);

        /**
         * Called when the user pressed "Continue".
         *
         * @param accountName account name entered by the user
         */
        void onContinueClicked(String accountName);

        /**
         * Called when the user pressed the "Google" button.
         *
         * @param accountName account name entered by the user; null when missing or invalid
         */
        void onGoogleLoginClicked(String accountName);

        /**
         * Called when the user pressed the "Microsoft" button.
         *
         * @param accountName account name entered by the user; null when missing or invalid
         */
        void onAzureLoginClicked(String accountName);

        /**
         * Return true if the given authentication type is allowed.
         *
         * @param authType authentication type to be checked
         * @return true if the given authentication type is allowed
         */
        boolean isAuthAllowed(AuthenticationInfo.AuthType authType);
    }

    private UserAccountEmailAutoComplete m_accountNameEditText;
    private Button m_tryButton;
    private Button m_continueButton;
    private ExternalLoginButtons m_externalLoginButtons;
    /**
     * Must be set before onCreateView, which queries it for the allowed login types. It is cleared
     * in onDetach, so a reattached fragment needs setListener again.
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
     * Inflates the account screen and wires up its views.
     *
     * @return the inflated layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View layout = inflater.inflate(R.layout.fragment_auth_account, container, false);
        m_accountNameEditText = (UserAccountEmailAutoComplete) layout.findViewById(R.id.user_accounts_auto_complete);
        // The keyboard action is DONE, so the editor listener below sees IME_ACTION_DONE for the
        // soft key.
        m_accountNameEditText.setImeActionLabel(getString(R.string.login_continue), EditorInfo.IME_ACTION_DONE);
        m_accountNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
            {
                // DONE comes from the soft keyboard's action key, labelled "Continue" above.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    doContinue();
                    return true;
                }
                // A hardware Enter arrives with a key event and no DONE action. Only ACTION_DOWN
                // is accepted, so one press calls doContinue once and not again on key-up.
                if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                {
                    doContinue();
                    return true;
                }
                // Other actions are left to the widget's default handling.
                return false;
            }
        });

        m_accountNameEditText.setUserAccountSelectedListener(new UserAccountEmailAutoComplete.UserAccountListener()
        {
            @Override
            public void onUserAccountSelected()
            {
                // Picking a saved account fills the field, so the keyboard is hidden and any
                // earlier validation error is cleared before the pick is reported.
                KeyboardUtil.hideKeyboardFromView(m_accountNameEditText);
                hideErrorMessages();
                AppController.getInstance().getMetricsReporter().reportEvent(MetricsEvents.makeUIAction(Action.DEVICE_USER_ACCOUNT_PICKED));
            }
        });
        m_accountNameEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                // An empty field refreshes the dropdown without a filter.
                if (s == null || s.length() == 0)
                    m_accountNameEditText.refreshUserAccounts(null);
                else
                {
                    // Typing clears a validation error. Clearing the field does not, so a "missing
                    // address" error stays while the field is empty.
                    hideErrorMessages();
                    m_accountNameEditText.refreshUserAccounts(s);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });

        m_tryButton = (Button) layout.findViewById(R.id.try_button);
        m_tryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // validateAccountName shows its own error and returns null. The listener is only
                // called with a non-empty, well-formed address.
                final String accountName = validateAccountName();
                if (accountName != null)
                {
                    KeyboardUtil.hideKeyboardFromView(m_accountNameEditText);
                    hideErrorMessages();
                    m_listener.onTryCytefenForFree(accountName);
                }
            }
        });

        m_continueButton = (Button) layout.findViewById(R.id.continue_button);
        m_continueButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                doContinue();
            }
        });

        m_externalLoginButtons = (ExternalLoginButtons) layout.findViewById(R.id.external_login_buttons);
        m_externalLoginButtons.setListener(new ExternalLoginButtons.Listener()
        {
            @Override
            public void onSamlLogin()
            {
                // SAML login is not handled on this screen.
            }

            @Override
            public void onGoogleLogin()
            {
                // Unlike Continue, no error is shown here. The listener gets null for an empty or
                // malformed address, as its contract allows.
                final String accountName = getAccountNameIfValid();
                m_listener.onGoogleLoginClicked(accountName);
            }

            @Override
            public void onAzureLogin()
            {
                final String accountName = getAccountNameIfValid();
                m_listener.onAzureLoginClicked(accountName);
            }
        });
        // Visibility is decided once, when the view is created. A change in the allowed types
        // shows only after the view is recreated.
        m_externalLoginButtons.setVisibility(
                m_listener.isAuthAllowed(AuthenticationInfo.AuthType.SAML),
                m_listener.isAuthAllowed(AuthenticationInfo.AuthType.GOOGLE),
                m_listener.isAuthAllowed(AuthenticationInfo.AuthType.AZURE));

        initEnvironmentLabel(layout);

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

        // These views belong to the destroyed hierarchy. Until the next onCreateView they are
        // null, so helpers that touch them must not run in between.
        m_accountNameEditText = null;
        m_tryButton = null;
        m_continueButton = null;
        m_externalLoginButtons = null;
    }

    /**
     * @return trimmed text of the account name
     */
    private String getAccountName()
    {
        return m_accountNameEditText.getText().toString().trim();
    }

    /**
     * Shows an error on the account name field when it is missing or invalid.
     *
     * @return the account name if valid or null when invalid or missing
     */
    private String validateAccountName()
    {
        // The empty check comes first so a blank field gets the "missing" message rather than the
        // "invalid" one.
        String accountName = getAccountName();
        if (accountName.isEmpty())
        {
            setAccountNameError(R.string.login_missing_email_address);
            return null;
        }
        if (!EMailAddress.isValidAddress(accountName))
        {
            setAccountNameError(R.string.invalid_email_address);
            return null;
        }
        return accountName;
    }

    /**
     * @return the account name if valid or null when invalid or missing
     *
     * @see #getAccountName
     */
    private String getAccountNameIfValid()
    {
        // Same checks as validateAccountName, but the field and its error are left untouched.
        String accountName = getAccountName();
        if (accountName.isEmpty())
            return null;
        if (!EMailAddress.isValidAddress(accountName))
            return null;
        return accountName;
    }

    /**
     * Sets an error message in the account name edit text view.
     *
     * @param errorMessageId resource id for the error message
     */
    private void setAccountNameError(@StringRes int errorMessageId)
    {
        m_accountNameEditText.setError(getString(errorMessageId));
        // The dropdown is dismissed and the field focused so the error is not hidden behind the
        // suggestion list.
        m_accountNameEditText.dismissDropDown();
        m_accountNameEditText.requestFocus();
    }

    /**
     * Handles the account name when the user presses the continue button.
     */
    private void doContinue()
    {
        String accountName = validateAccountName();
        if (accountName != null)
        {
            KeyboardUtil.hideKeyboardFromView(m_accountNameEditText);
            hideErrorMessages();
            m_listener.onContinueClicked(accountName);
        }
    }

    /**
     * Clears the error shown on the account name field.
     */
    private void hideErrorMessages()
    {
        m_accountNameEditText.setError(null);
    }

    /**
     * Set up the environment label view.
     *
     * @param layout the layout containing the environment label
     */
    private void initEnvironmentLabel(View layout)
    {
        // The environment label is shown only on debug-signed builds. Otherwise it keeps its
        // layout state.
        if (AppController.getInstance().getAppInfo().isDebugSigned)
        {
            final TextView envLabelTextView = (TextView) layout.findViewById(R.id.environment_label_textview);
            envLabelTextView.setVisibility(View.VISIBLE);

            final String envName = AppController.getInstance().getCurrentEnvironmentName();
            envLabelTextView.setText(envName);
        }
    }
}
