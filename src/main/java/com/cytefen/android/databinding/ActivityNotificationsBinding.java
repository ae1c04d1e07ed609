/*
 * Wraps the activity_notifications view tree and keeps typed references to its toolbar, its two
 * navigation buttons and its fragment container. Both inflate overloads inflate the layout without
 * attaching it, and then hand the root to bind. bind looks up each child by id in a fixed order
 * and casts the root to LinearLayout. The first child it cannot find ends the lookup with a
 * NullPointerException that names that child's resource.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;
import com.cytefen.android.R;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * View binding for the activity_notifications layout, the notification details screen with its
 * toolbar, the newer and older buttons and the navigation host of the details.
 */
public final class ActivityNotificationsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FragmentContainerView navHostFragment;

  @NonNull
  public final Button navigateNewer;

  @NonNull
  public final Button navigateOlder;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityNotificationsBinding(@NonNull LinearLayout rootView,
      @NonNull FragmentContainerView navHostFragment,
      @NonNull Button navigateNewer,
      @NonNull Button navigateOlder,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.navHostFragment = navHostFragment;
    this.navigateNewer = navigateNewer;
    this.navigateOlder = navigateOlder;
    this.toolbar = toolbar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNotificationsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build layout params from, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNotificationsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflation never attaches, so bind always runs on a detached root. Attaching is left to
    // addView afterwards. Passing parent still lets the inflater derive layout params from it.
    // When attachToParent is true, parent must not be null, or addView throws.
    View root = inflater.inflate(R.layout.activity_notifications, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNotificationsBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block while id still holds the id that was not
    // found, so the code after the block reports that id. The lookups run in order, so if both
    // nav_host_fragment and toolbar are missing, the message names nav_host_fragment.
    missingId: {
      id = R.id.nav_host_fragment;
      FragmentContainerView navHostFragment = ViewBindings.findChildViewById(rootView, id);
      if (navHostFragment == null) {
        break missingId;
      }

      id = R.id.navigate_newer;
      Button navigateNewer = ViewBindings.findChildViewById(rootView, id);
      if (navigateNewer == null) {
        break missingId;
      }

      id = R.id.navigate_older;
      Button navigateOlder = ViewBindings.findChildViewById(rootView, id);
      if (navigateOlder == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new ActivityNotificationsBinding((LinearLayout) rootView,
          navHostFragment, navigateNewer, navigateOlder, toolbar);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
