/*
 * Binds three external sign-in buttons from the inflated layout and sends each tap to one method
 * of a single Listener. It also lets the owner show or hide each button, together with the gap
 * placed before the third. The owner must call setListener before any tap, and must call
 * setVisibility only after inflation has finished.
 */
package com.cytefen.android.auth.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.cytefen.android.R;
import com.cytefen.android.widgets.ImageTextButton;

/**
 * UI component for external login options.
 */
public final class ExternalLoginButtons extends LinearLayout
{
    /**
     * Package-private, so only code in this package can implement and register it.
     */
    interface Listener
    {
        void onSamlLogin();
        void onGoogleLogin();
        void onAzureLogin();
    }

    public ExternalLoginButtons(Context context)
    {
        super(context);
    }

    public ExternalLoginButtons(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ExternalLoginButtons(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    // region View Binding
    private ImageTextButton m_samlButton;
    private ImageTextButton m_googleButton;
    private ImageTextButton m_azureButton;
    private View m_secondRowGap;

    /**
     * Views are looked up here and not in the constructors because child views exist only after
     * inflation; the layout must contain all four ids, or the listener calls below dereference
     * null.
     */
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        m_samlButton = findViewById(R.id.samlSignIn);
        m_googleButton = findViewById(R.id.googleSignIn);
        m_secondRowGap = findViewById(R.id.secondRowGap);
        m_azureButton = findViewById(R.id.azureSignIn);

        // The lambdas read m_listener when a tap happens, so a later setListener call takes effect
        // without rebinding the buttons.
        m_samlButton.setOnClickListener(view -> m_listener.onSamlLogin());
        m_googleButton.setOnClickListener(view -> m_listener.onGoogleLogin());
        m_azureButton.setOnClickListener(view -> m_listener.onAzureLogin());
    }
    // endregion

    void setListener(Listener listener)
    {
        m_listener = listener;
    }

    /**
     * Shows the buttons of the allowed logins; the gap before the Microsoft button shows only
     * when a button stands above it.
     */
    void setVisibility(boolean hasSaml, boolean hasGoogle, boolean hasAzure)
    {
        m_samlButton.setVisibility(hasSaml ? VISIBLE : GONE);
        m_googleButton.setVisibility(hasGoogle ? VISIBLE : GONE);
        m_azureButton.setVisibility(hasAzure ? VISIBLE : GONE);
        // For example, hasSaml false with hasGoogle and hasAzure true shows the gap; with only
        // hasAzure true, nothing sits above the third button and the gap is gone.
        m_secondRowGap.setVisibility(hasAzure && (hasSaml || hasGoogle) ? VISIBLE : GONE);
    }

    private Listener m_listener;
}
