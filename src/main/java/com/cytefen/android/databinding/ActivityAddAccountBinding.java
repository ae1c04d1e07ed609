/*
 * Binds the add account layout to typed fields: a ScrollView root with a bottom message, a
 * LinearLayout container, an extra view and a fragment host. bind checks the four children in
 * order, and the first one missing is named in the thrown NullPointerException. The extra view is
 * wrapped in ActivityAddAccountExtraBinding, which holds only that view.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;

public final class ActivityAddAccountBinding {
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final TextView bottomMessage;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ActivityAddAccountExtraBinding extra;

  @NonNull
  public final FragmentContainerView navHostFragment;

  public ActivityAddAccountBinding(@NonNull ScrollView rootView, @NonNull TextView bottomMessage,
      @NonNull LinearLayout container, @NonNull ActivityAddAccountExtraBinding extra,
      @NonNull FragmentContainerView navHostFragment) {
    this.rootView = rootView;
    this.bottomMessage = bottomMessage;
    this.container = container;
    this.extra = extra;
    this.navHostFragment = navHostFragment;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the inflated root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here; the root is added by hand below only when attachToParent is
    // set, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_add_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddAccountBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.bottom_message;
      // A view found under the id but of another type fails this assignment with
      // ClassCastException rather than reaching the error path.
      TextView bottomMessage = ViewBindings.findChildViewById(rootView, id);
      if (bottomMessage == null) {
        break missingId;
      }

      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.extra;
      View extra = ViewBindings.findChildViewById(rootView, id);
      if (extra == null) {
        break missingId;
      }
      // Any exception from the nested bind propagates as is, outside the labeled block's message.
      ActivityAddAccountExtraBinding binding_extra = ActivityAddAccountExtraBinding.bind(extra);

      id = R.id.nav_host_fragment;
      FragmentContainerView navHostFragment = ViewBindings.findChildViewById(rootView, id);
      if (navHostFragment == null) {
        break missingId;
      }

      // The root must be a ScrollView or this cast throws.
      return new ActivityAddAccountBinding((ScrollView) rootView, bottomMessage, container,
          binding_extra, navHostFragment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
