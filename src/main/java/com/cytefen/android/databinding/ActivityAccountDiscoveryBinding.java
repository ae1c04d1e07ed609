/*
 * Binds the account discovery layout to typed fields: a FrameLayout root holding a nested account
 * discovery view and a disable overlay. inflate builds the view tree without attaching it and, if
 * asked, adds it to the parent itself. bind looks up each required child and wraps the nested view
 * in its own binding. When a lookup fails, bind throws with the missing id's resource name.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;

public final class ActivityAccountDiscoveryBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ViewAccountDiscoveryBinding accountDiscoveryViewRoot;

  /**
   * Same object as rootView; bind casts the root once for each field.
   */
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final View disableOverlay;

  public ActivityAccountDiscoveryBinding(@NonNull FrameLayout rootView,
      @NonNull ViewAccountDiscoveryBinding accountDiscoveryViewRoot,
      @NonNull FrameLayout container, @NonNull View disableOverlay) {
    this.rootView = rootView;
    this.accountDiscoveryViewRoot = accountDiscoveryViewRoot;
    this.container = container;
    this.disableOverlay = disableOverlay;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAccountDiscoveryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountDiscoveryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attach false still lets the parent supply layout params; when
    // attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.activity_account_discovery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccountDiscoveryBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.account_discovery_view_root;
      View accountDiscoveryViewRoot = ViewBindings.findChildViewById(rootView, id);
      if (accountDiscoveryViewRoot == null) {
        break missingId;
      }
      ViewAccountDiscoveryBinding binding_accountDiscoveryViewRoot = ViewAccountDiscoveryBinding.bind(accountDiscoveryViewRoot);

      // Not a lookup; the root itself must be a FrameLayout or this cast throws
      // ClassCastException.
      FrameLayout container = (FrameLayout) rootView;

      id = R.id.disableOverlay;
      View disableOverlay = ViewBindings.findChildViewById(rootView, id);
      if (disableOverlay == null) {
        break missingId;
      }

      return new ActivityAccountDiscoveryBinding((FrameLayout) rootView, binding_accountDiscoveryViewRoot,
          container, disableOverlay);
    }
    // getResourceName turns the id held at the break into its package:type/name form for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
