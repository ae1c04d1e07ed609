/*
 * Wraps the sign-up layout in one object whose final fields point at its named child views, so
 * screen code can use them without its own lookups. inflate builds the tree from
 * R.layout.fragment_signup and passes the root to bind, and bind can also be called on a tree
 * inflated elsewhere. bind finds each child by resource id in a fixed order and builds a nested
 * FragmentLoginOrDividerBinding for the or_divider subtree. It calls the constructor only when
 * every lookup succeeds, and the first missing id stops it with an exception. A built instance
 * holds no other state, and its references never change.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.cytefen.android.R;
import com.cytefen.android.widgets.email.UserAccountEmailAutoComplete;

public final class FragmentSignupBinding {

  /**
   * The layout's top view. bind casts whatever root it is given to ScrollView, so the layout's top
   * element must be a ScrollView or binding fails with ClassCastException.
   */
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final Barrier aaplBarrier;

  @NonNull
  public final ImageView backArrow;

  @NonNull
  public final TextView createAccount;

  @NonNull
  public final UserAccountEmailAutoComplete email;

  @NonNull
  public final TextView emailErrorIconContainer;

  @NonNull
  public final ConstraintLayout emailErrorLayout;

  @NonNull
  public final TextView emailHeader;

  @NonNull
  public final TextInputLayout emailLayout;

  @NonNull
  public final TextView govDisclaimer;

  @NonNull
  public final TextView header;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final Barrier msftBarrier;

  /**
   * A nested binding for the or_divider child rather than a raw view, so callers reach that
   * subtree's children through its own fields.
   */
  @NonNull
  public final FragmentLoginOrDividerBinding orDivider;

  @NonNull
  public final ConstraintLayout parentContainer;

  @NonNull
  public final Button signUp;

  @NonNull
  public final Button signUpApple;

  @NonNull
  public final LinearLayout signUpContainer;

  @NonNull
  public final Button signUpGoogle;

  @NonNull
  public final Button signUpMicrosoft;

  @NonNull
  public final TextView switchRegionText;

  @NonNull
  public final ImageView switchRegionTooltip;

  @NonNull
  public final TextView textinputError;

  /**
   * Stores each argument as given, with no lookup or check of its own. Only a call through bind
   * guarantees that every reference came from a successful lookup.
   */
  public FragmentSignupBinding(@NonNull ScrollView rootView, @NonNull Barrier aaplBarrier,
      @NonNull ImageView backArrow, @NonNull TextView createAccount,
      @NonNull UserAccountEmailAutoComplete email, @NonNull TextView emailErrorIconContainer,
      @NonNull ConstraintLayout emailErrorLayout, @NonNull TextView emailHeader,
      @NonNull TextInputLayout emailLayout, @NonNull TextView govDisclaimer,
      @NonNull TextView header, @NonNull ImageView logo, @NonNull Barrier msftBarrier,
      @NonNull FragmentLoginOrDividerBinding orDivider,
      @NonNull ConstraintLayout parentContainer, @NonNull Button signUp,
      @NonNull Button signUpApple, @NonNull LinearLayout signUpContainer,
      @NonNull Button signUpGoogle, @NonNull Button signUpMicrosoft,
      @NonNull TextView switchRegionText, @NonNull ImageView switchRegionTooltip,
      @NonNull TextView textinputError) {
    this.rootView = rootView;
    this.aaplBarrier = aaplBarrier;
    this.backArrow = backArrow;
    this.createAccount = createAccount;
    this.email = email;
    this.emailErrorIconContainer = emailErrorIconContainer;
    this.emailErrorLayout = emailErrorLayout;
    this.emailHeader = emailHeader;
    this.emailLayout = emailLayout;
    this.govDisclaimer = govDisclaimer;
    this.header = header;
    this.logo = logo;
    this.msftBarrier = msftBarrier;
    this.orDivider = orDivider;
    this.parentContainer = parentContainer;
    this.signUp = signUp;
    this.signUpApple = signUpApple;
    this.signUpContainer = signUpContainer;
    this.signUpGoogle = signUpGoogle;
    this.signUpMicrosoft = signUpMicrosoft;
    this.switchRegionText = switchRegionText;
    this.switchRegionTooltip = switchRegionTooltip;
    this.textinputError = textinputError;
  }

  /**
   * Returns the root passed to bind, typed as ScrollView. After inflate with attachToParent true,
   * this is the child that was added to parent, not parent itself.
   */
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSignupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so the inflater returns the layout's
    // own top view rather than parent. Passing parent still lets the inflater build layout params
    // from it. With attachToParent true, parent must be non-null, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_signup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSignupBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so after a break out of the labeled block it holds the id of
    // the first view that was not found. Ids after that one are never searched.
    int id;
    missingId: {
      id = R.id.aapl_barrier;
      // The typed local casts whatever findChildViewById returns, so a view that has the right id
      // but the wrong class throws ClassCastException instead of taking the missing-view path.
      Barrier aaplBarrier = ViewBindings.findChildViewById(rootView, id);
      if (aaplBarrier == null) {
        break missingId;
      }

      id = R.id.back_arrow;
      ImageView backArrow = ViewBindings.findChildViewById(rootView, id);
      if (backArrow == null) {
        break missingId;
      }

      id = R.id.create_account;
      TextView createAccount = ViewBindings.findChildViewById(rootView, id);
      if (createAccount == null) {
        break missingId;
      }

      id = R.id.email;
      UserAccountEmailAutoComplete email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.email_error_icon_container;
      TextView emailErrorIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (emailErrorIconContainer == null) {
        break missingId;
      }

      id = R.id.email_error_layout;
      ConstraintLayout emailErrorLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailErrorLayout == null) {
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

      id = R.id.or_divider;
      // Looked up as a plain View because only the subtree is needed. The nested binding below
      // resolves the divider's own children.
      View orDivider = ViewBindings.findChildViewById(rootView, id);
      if (orDivider == null) {
        break missingId;
      }
      // An exception thrown by FragmentLoginOrDividerBinding.bind escapes from here before the ids
      // below are checked, so it takes precedence over any later missing view in this layout.
      FragmentLoginOrDividerBinding binding_orDivider = FragmentLoginOrDividerBinding.bind(orDivider);

      id = R.id.parent_container;
      ConstraintLayout parentContainer = ViewBindings.findChildViewById(rootView, id);
      if (parentContainer == null) {
        break missingId;
      }

      id = R.id.sign_up;
      Button signUp = ViewBindings.findChildViewById(rootView, id);
      if (signUp == null) {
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

      id = R.id.switch_region_text;
      TextView switchRegionText = ViewBindings.findChildViewById(rootView, id);
      if (switchRegionText == null) {
        break missingId;
      }

      id = R.id.switch_region_tooltip;
      ImageView switchRegionTooltip = ViewBindings.findChildViewById(rootView, id);
      if (switchRegionTooltip == null) {
        break missingId;
      }

      id = R.id.textinput_error;
      TextView textinputError = ViewBindings.findChildViewById(rootView, id);
      if (textinputError == null) {
        break missingId;
      }

      // The root cast is the last step, so a root of the wrong type shows up as ClassCastException
      // only after every child lookup has succeeded.
      return new FragmentSignupBinding((ScrollView) rootView, aaplBarrier, backArrow, createAccount,
          email, emailErrorIconContainer, emailErrorLayout, emailHeader, emailLayout, govDisclaimer,
          header, logo, msftBarrier, binding_orDivider, parentContainer, signUp, signUpApple,
          signUpContainer, signUpGoogle, signUpMicrosoft, switchRegionText, switchRegionTooltip,
          textinputError);
    }
    // Turns the int id into its full resource-name string for the message. Control reaches this
    // line only through a break, so id is the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as NullPointerException carrying the full resource name, e.g.
    // "Missing required view with ID: com.cytefen.android:id/back_arrow".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
