/*
 * bind looks up each required child by id in a fixed order and wraps them; both inflate overloads
 * inflate activity_help and end in bind. The first id not found breaks out of the labelled block,
 * and a NullPointerException names it by resource name.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.cytefen.android.R;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * View binding for the activity_help layout, the help screen with its toolbar and the help
 * articles, videos and community rows.
 */
public final class ActivityHelpBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView community;

  @NonNull
  public final TextView helpArticles;

  @NonNull
  public final TextView helpVideos;

  @NonNull
  public final MaterialToolbar materialToolbar;

  private ActivityHelpBinding(@NonNull LinearLayout rootView,
      @NonNull TextView community,
      @NonNull TextView helpArticles,
      @NonNull TextView helpVideos,
      @NonNull MaterialToolbar materialToolbar) {
    this.rootView = rootView;
    this.community = community;
    this.helpArticles = helpArticles;
    this.helpVideos = helpVideos;
    this.materialToolbar = materialToolbar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHelpBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHelpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Always inflated unattached and then added by hand; attachToParent with a null parent fails
    // at addView.
    View root = inflater.inflate(R.layout.activity_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHelpBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so after a break id still holds the view that was missing.
    missingId: {
      id = R.id.community;
      TextView community = ViewBindings.findChildViewById(rootView, id);
      if (community == null) {
        break missingId;
      }

      id = R.id.help_articles;
      TextView helpArticles = ViewBindings.findChildViewById(rootView, id);
      if (helpArticles == null) {
        break missingId;
      }

      id = R.id.help_videos;
      TextView helpVideos = ViewBindings.findChildViewById(rootView, id);
      if (helpVideos == null) {
        break missingId;
      }

      id = R.id.material_toolbar;
      MaterialToolbar materialToolbar = ViewBindings.findChildViewById(rootView, id);
      if (materialToolbar == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout, otherwise it throws ClassCastException.
      return new ActivityHelpBinding((LinearLayout) rootView,
          community, helpArticles, helpVideos, materialToolbar);
    }
    // For example, a layout without help_videos fails here with that id's full resource name in
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
