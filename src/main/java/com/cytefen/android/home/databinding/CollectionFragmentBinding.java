/*
 * Binds the collection_fragment layout to typed fields: a ConstraintLayout root holding an
 * AppBarLayout, a ComposeView and a MaterialToolbar. Callers either go through inflate, which
 * creates the view tree and passes its root to bind, or hand an existing root to bind directly.
 * bind resolves each child by id in a fixed order and builds the holder only when all three exist;
 * otherwise it throws naming the first id it could not find.
 */
package com.cytefen.android.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.cytefen.android.home.R;

@SuppressWarnings({"unchecked", "MismatchedReadAndWriteOfArray"})
public final class CollectionFragmentBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final ComposeView composeView;

  @NonNull
  public final MaterialToolbar toolbar;

  public CollectionFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull ComposeView composeView,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.composeView = composeView;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CollectionFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater give the root layout params from
    // parent without adding it; the attach is done by hand below, and a null parent with
    // attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.collection_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CollectionFragmentBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.compose_view;
      ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded; the cast throws ClassCastException if the
      // layout root is not a ConstraintLayout.
      return new CollectionFragmentBinding((ConstraintLayout) rootView, appBarLayout, composeView,
          toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
