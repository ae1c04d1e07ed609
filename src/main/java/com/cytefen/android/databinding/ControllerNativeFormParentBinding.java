/*
 * Binds the parent screen of a native form: a content container, a progress bar, a toolbar wrapped
 * in its own nested binding, and the root CoordinatorLayout reused as scroll container. Two
 * inflate overloads create the layout, the one-argument form with no parent. Both end in bind,
 * which looks up the three children by id in order and throws naming the first missing one.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;

public final class ControllerNativeFormParentBinding {
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final NativeFormsToolbarBinding mainAppbar;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * The same object as rootView, since bind takes it from the root cast rather than a lookup. A
   * change made through either field shows on the other.
   */
  @NonNull
  public final CoordinatorLayout scrollContainer;

  public ControllerNativeFormParentBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FrameLayout container, @NonNull NativeFormsToolbarBinding mainAppbar,
      @NonNull ProgressBar progressBar, @NonNull CoordinatorLayout scrollContainer) {
    this.rootView = rootView;
    this.container = container;
    this.mainAppbar = mainAppbar;
    this.progressBar = progressBar;
    this.scrollContainer = scrollContainer;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ControllerNativeFormParentBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater has no parent from which to build the root's layout params,
    // and nothing is attached. The caller adds the view and sets its params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ControllerNativeFormParentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent as true needs a non-null parent. The view is added before bind, so lookups
    // see the attached tree.
    View root = inflater.inflate(R.layout.controller_native_form_parent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ControllerNativeFormParentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.main_appbar;
      View mainAppbar = ViewBindings.findChildViewById(rootView, id);
      if (mainAppbar == null) {
        break missingId;
      }
      // Built only after the null check on main_appbar, so it always receives a real view.
      // Exceptions from it leave bind unchanged.
      NativeFormsToolbarBinding binding_mainAppbar = NativeFormsToolbarBinding.bind(mainAppbar);

      // The resource name here is camel case (progressBar), unlike the other ids. It must match
      // the layout exactly.
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The root layout itself serves as the scroll container
      CoordinatorLayout scrollContainer = (CoordinatorLayout) rootView;

      // rootView and scrollContainer are the same object, cast twice. A root that is not a
      // CoordinatorLayout has already failed at the earlier cast, which runs only after all
      // lookups pass.
      return new ControllerNativeFormParentBinding((CoordinatorLayout) rootView, container,
          binding_mainAppbar, progressBar, scrollContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
