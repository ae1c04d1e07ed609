/*
 * Holds the views of the fragment_password layout: email and password inputs with their headers
 * and layouts, the back, continue and forgot-password controls, five sign-up buttons, a
 * LinearLayout sign-up container, three barriers and a nested binding for or_divider. inflate
 * builds the tree from the layout and passes its root to bind, which looks up twenty-two children
 * in a fixed order. bind either returns an instance holding all of them or throws, naming the
 * first id it could not find. The or_divider child is wrapped by
 * FragmentLoginOrDividerBinding.bind before the instance is built.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.cytefen.android.R;
import com.cytefen.android.auth.ui2.EndIconCheckedListenableTextInputLayout;

public final class FragmentPasswordBinding {
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * Barriers are ConstraintLayout helpers that draw nothing themselves, yet bind requires each
     * of the three just like the visible views.
     */
    @NonNull
    public final Barrier aaplBarrier;

    @NonNull
    public final ImageView backArrow;

    @NonNull
    public final Button continueButton;

    @NonNull
    public final TextInputEditText email;

    @NonNull
    public final TextView emailHeader;

    @NonNull
    public final TextInputLayout emailLayout;

    @NonNull
    public final TextView forgotPassword;

    @NonNull
    public final Barrier googleBarrier;

    @NonNull
    public final TextView govDisclaimer;

    @NonNull
    public final TextView header;

    @NonNull
    public final ImageView logo;

    @NonNull
    public final Barrier msftBarrier;

    /**
     * Holds a FragmentLoginOrDividerBinding built from the view found under or_divider, not that
     * view itself.
     */
    @NonNull
    public final FragmentLoginOrDividerBinding orDivider;

    @NonNull
    public final TextInputEditText password;

    @NonNull
    public final TextView passwordHeader;

    /**
     * Declared with the EndIconCheckedListenableTextInputLayout type, so a view with this id that
     * is a plain TextInputLayout fails with ClassCastException when bind assigns the lookup
     * result.
     */
    @NonNull
    public final EndIconCheckedListenableTextInputLayout passwordLayout;

    @NonNull
    public final Button signUpApple;

    @NonNull
    public final LinearLayout signUpContainer;

    @NonNull
    public final Button signUpGoogle;

    @NonNull
    public final Button signUpMicrosoft;

    @NonNull
    public final Button signUpSaml;

    @NonNull
    public final Button signUpTotp;

    public FragmentPasswordBinding(@NonNull ConstraintLayout rootView,
                                   @NonNull Barrier aaplBarrier, @NonNull ImageView backArrow,
                                   @NonNull Button continueButton,
                                   @NonNull TextInputEditText email,
                                   @NonNull TextView emailHeader,
                                   @NonNull TextInputLayout emailLayout,
                                   @NonNull TextView forgotPassword,
                                   @NonNull Barrier googleBarrier,
                                   @NonNull TextView govDisclaimer, @NonNull TextView header,
                                   @NonNull ImageView logo, @NonNull Barrier msftBarrier,
                                   @NonNull FragmentLoginOrDividerBinding orDivider,
                                   @NonNull TextInputEditText password,
                                   @NonNull TextView passwordHeader,
                                   @NonNull EndIconCheckedListenableTextInputLayout passwordLayout,
                                   @NonNull Button signUpApple,
                                   @NonNull LinearLayout signUpContainer,
                                   @NonNull Button signUpGoogle,
                                   @NonNull Button signUpMicrosoft, @NonNull Button signUpSaml,
                                   @NonNull Button signUpTotp) {
        this.rootView = rootView;
        this.aaplBarrier = aaplBarrier;
        this.backArrow = backArrow;
        this.continueButton = continueButton;
        this.email = email;
        this.emailHeader = emailHeader;
        this.emailLayout = emailLayout;
        this.forgotPassword = forgotPassword;
        this.googleBarrier = googleBarrier;
        this.govDisclaimer = govDisclaimer;
        this.header = header;
        this.logo = logo;
        this.msftBarrier = msftBarrier;
        this.orDivider = orDivider;
        this.password = password;
        this.passwordHeader = passwordHeader;
        this.passwordLayout = passwordLayout;
        this.signUpApple = signUpApple;
        this.signUpContainer = signUpContainer;
        this.signUpGoogle = signUpGoogle;
        this.signUpMicrosoft = signUpMicrosoft;
        this.signUpSaml = signUpSaml;
        this.signUpTotp = signUpTotp;
    }

    /**
     * Returns the ConstraintLayout that bind received.
     */
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * attachToParent true needs a non-null parent, because addView is called on it directly.
     */
    @NonNull
    public static FragmentPasswordBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent,
                                                  boolean attachToParent) {
        // Parent is passed with attachToRoot false so that the root gets layout params made by it,
        // while the explicit addView below does the attaching.
        View root = inflater.inflate(R.layout.fragment_password, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Bind runs after any attach, so a missing view throws while the root is already inside
        // parent.
        return bind(root);
    }

    /**
     * Each step writes id before its search, so a break leaves id on the absent view; the order
     * fixes which one is reported, so if both back_arrow and sign_up_totp are missing, only
     * back_arrow appears in the message.
     */
    @NonNull
    public static FragmentPasswordBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.aapl_barrier;
            Barrier aaplBarrier = ViewBindings.findChildViewById(rootView, id);
            if (aaplBarrier == null) {
                break missingId;
            }

            id = R.id.back_arrow;
            ImageView backArrow = ViewBindings.findChildViewById(rootView, id);
            if (backArrow == null) {
                break missingId;
            }

            id = R.id.continue_button;
            Button continueButton = ViewBindings.findChildViewById(rootView, id);
            if (continueButton == null) {
                break missingId;
            }

            id = R.id.email;
            TextInputEditText email = ViewBindings.findChildViewById(rootView, id);
            if (email == null) {
                break missingId;
            }

            id = R.id.email_header;
            TextView emailHeader = ViewBindings.findChildViewById(rootView, id);
            if (emailHeader == null) {
                break missingId;
            }

            id = R.id.email_layout;
            TextInputLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
            if (emailLayout == null) {
                break missingId;
            }

            id = R.id.forgot_password;
            TextView forgotPassword = ViewBindings.findChildViewById(rootView, id);
            if (forgotPassword == null) {
                break missingId;
            }

            id = R.id.google_barrier;
            Barrier googleBarrier = ViewBindings.findChildViewById(rootView, id);
            if (googleBarrier == null) {
                break missingId;
            }

            id = R.id.gov_disclaimer;
            TextView govDisclaimer = ViewBindings.findChildViewById(rootView, id);
            if (govDisclaimer == null) {
                break missingId;
            }

            id = R.id.header;
            TextView header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }

            id = R.id.logo;
            ImageView logo = ViewBindings.findChildViewById(rootView, id);
            if (logo == null) {
                break missingId;
            }

            id = R.id.msft_barrier;
            Barrier msftBarrier = ViewBindings.findChildViewById(rootView, id);
            if (msftBarrier == null) {
                break missingId;
            }

            // Found as a plain View, because here only its presence is checked before it is handed
            // to the nested binding.
            id = R.id.or_divider;
            View orDivider = ViewBindings.findChildViewById(rootView, id);
            if (orDivider == null) {
                break missingId;
            }
            // The nested bind runs before password and every later id are searched; if it throws,
            // that exception leaves this method directly and never reaches the missing-id message
            // below.
            FragmentLoginOrDividerBinding binding_orDivider = FragmentLoginOrDividerBinding.bind(orDivider);

            id = R.id.password;
            TextInputEditText password = ViewBindings.findChildViewById(rootView, id);
            if (password == null) {
                break missingId;
            }

            id = R.id.password_header;
            TextView passwordHeader = ViewBindings.findChildViewById(rootView, id);
            if (passwordHeader == null) {
                break missingId;
            }

            id = R.id.password_layout;
            EndIconCheckedListenableTextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
            if (passwordLayout == null) {
                break missingId;
            }

            id = R.id.sign_up_apple;
            Button signUpApple = ViewBindings.findChildViewById(rootView, id);
            if (signUpApple == null) {
                break missingId;
            }

            id = R.id.sign_up_container;
            LinearLayout signUpContainer = ViewBindings.findChildViewById(rootView, id);
            if (signUpContainer == null) {
                break missingId;
            }

            id = R.id.sign_up_google;
            Button signUpGoogle = ViewBindings.findChildViewById(rootView, id);
            if (signUpGoogle == null) {
                break missingId;
            }

            id = R.id.sign_up_microsoft;
            Button signUpMicrosoft = ViewBindings.findChildViewById(rootView, id);
            if (signUpMicrosoft == null) {
                break missingId;
            }

            id = R.id.sign_up_saml;
            Button signUpSaml = ViewBindings.findChildViewById(rootView, id);
            if (signUpSaml == null) {
                break missingId;
            }

            id = R.id.sign_up_totp;
            Button signUpTotp = ViewBindings.findChildViewById(rootView, id);
            if (signUpTotp == null) {
                break missingId;
            }

            // Reached only after all twenty-two lookups succeed; the root must itself be a
            // ConstraintLayout for the cast, and the nested binding, not the or_divider view,
            // fills the orDivider slot.
            return new FragmentPasswordBinding((ConstraintLayout) rootView, aaplBarrier, backArrow,
                    continueButton, email, emailHeader, emailLayout, forgotPassword, googleBarrier,
                    govDisclaimer, header, logo, msftBarrier, binding_orDivider, password,
                    passwordHeader, passwordLayout, signUpApple, signUpContainer, signUpGoogle,
                    signUpMicrosoft, signUpSaml, signUpTotp);
        }
        // For example, if only the password field is absent, id here is R.id.password, and
        // getResourceName yields a name of the form package:id/password for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
