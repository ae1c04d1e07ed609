/*
 * Gives typed, final references to the views of the home_notifications_list_fragment layout so
 * callers reach them as fields instead of looking up ids. inflate builds the view tree from that
 * layout, optionally attaches it to a parent, and hands the root to bind. bind finds each of the
 * fifteen required children by id and stops at the first one missing with an exception that names
 * it. Otherwise it passes the root and all fifteen children to the constructor. The references
 * never change after construction, and getRoot returns the same root that bind received.
 */
package com.cytefen.android.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.tabs.TabLayout;
import com.cytefen.android.home.R;

public final class HomeNotificationsListFragmentBinding {
  /**
   * Top-level view of the layout; bind casts whatever view it is given to ConstraintLayout only
   * after every child lookup succeeds.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button clearAll;

  @NonNull
  public final ImageView newNotificationClose;

  @NonNull
  public final TextView newNotificationCount;

  @NonNull
  public final LinearLayout newNotificationsBanner;

  @NonNull
  public final TextView notificationsEmptyBody;

  @NonNull
  public final ImageView notificationsEmptyIcon;

  @NonNull
  public final TextView notificationsEmptyTitle;

  @NonNull
  public final RecyclerView recyclerViewAll;

  @NonNull
  public final RecyclerView recyclerViewRequests;

  @NonNull
  public final LinearProgressIndicator refreshingProgressBar;

  @NonNull
  public final ImageButton settingsButton;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView title;

  /**
   * Same type as the root but a separate child, found by its own id inside rootView rather than
   * being the root itself.
   */
  @NonNull
  public final ConstraintLayout toolbar;

  public HomeNotificationsListFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button clearAll, @NonNull ImageView newNotificationClose,
      @NonNull TextView newNotificationCount, @NonNull LinearLayout newNotificationsBanner,
      @NonNull TextView notificationsEmptyBody, @NonNull ImageView notificationsEmptyIcon,
      @NonNull TextView notificationsEmptyTitle, @NonNull RecyclerView recyclerViewAll,
      @NonNull RecyclerView recyclerViewRequests,
      @NonNull LinearProgressIndicator refreshingProgressBar,
      @NonNull ImageButton settingsButton, @NonNull SwipeRefreshLayout swipeContainer,
      @NonNull TabLayout tabLayout, @NonNull TextView title,
      @NonNull ConstraintLayout toolbar) {
    this.rootView = rootView;
    this.clearAll = clearAll;
    this.newNotificationClose = newNotificationClose;
    this.newNotificationCount = newNotificationCount;
    this.newNotificationsBanner = newNotificationsBanner;
    this.notificationsEmptyBody = notificationsEmptyBody;
    this.notificationsEmptyIcon = notificationsEmptyIcon;
    this.notificationsEmptyTitle = notificationsEmptyTitle;
    this.recyclerViewAll = recyclerViewAll;
    this.recyclerViewRequests = recyclerViewRequests;
    this.refreshingProgressBar = refreshingProgressBar;
    this.settingsButton = settingsButton;
    this.swipeContainer = swipeContainer;
    this.tabLayout = tabLayout;
    this.title = title;
    this.toolbar = toolbar;
  }

  /**
   * Returns the exact rootView object bind received, an ancestor of every other field's view.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with parent supplied but attachToRoot false, so parent only shapes the layout
   * parameters, then adds the root itself when asked; this way bind always gets the layout's own
   * root, not the parent that LayoutInflater returns when it attaches. When attachToParent is
   * true, parent must be non-null because addView is called on it, and the view is already
   * attached before bind can throw.
   */
  @NonNull
  public static HomeNotificationsListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.home_notifications_list_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in alphabetical order of id names and fail fast: if both settings_button and title
   * are absent, the settings_button lookup breaks out first, and the message names only that id.
   */
  @NonNull
  public static HomeNotificationsListFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // A failed lookup jumps past the constructor call to the error path below; the block cannot
    // end normally because its last statement returns.
    missingId: {
      id = R.id.clear_all;
      Button clearAll = ViewBindings.findChildViewById(rootView, id);
      if (clearAll == null) {
        break missingId;
      }

      id = R.id.new_notification_close;
      ImageView newNotificationClose = ViewBindings.findChildViewById(rootView, id);
      if (newNotificationClose == null) {
        break missingId;
      }

      id = R.id.new_notification_count;
      TextView newNotificationCount = ViewBindings.findChildViewById(rootView, id);
      if (newNotificationCount == null) {
        break missingId;
      }

      id = R.id.new_notifications_banner;
      LinearLayout newNotificationsBanner = ViewBindings.findChildViewById(rootView, id);
      if (newNotificationsBanner == null) {
        break missingId;
      }

      id = R.id.notifications_empty_body;
      TextView notificationsEmptyBody = ViewBindings.findChildViewById(rootView, id);
      if (notificationsEmptyBody == null) {
        break missingId;
      }

      id = R.id.notifications_empty_icon;
      ImageView notificationsEmptyIcon = ViewBindings.findChildViewById(rootView, id);
      if (notificationsEmptyIcon == null) {
        break missingId;
      }

      id = R.id.notifications_empty_title;
      TextView notificationsEmptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (notificationsEmptyTitle == null) {
        break missingId;
      }

      id = R.id.recycler_view_all;
      RecyclerView recyclerViewAll = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewAll == null) {
        break missingId;
      }

      id = R.id.recycler_view_requests;
      RecyclerView recyclerViewRequests = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewRequests == null) {
        break missingId;
      }

      id = R.id.refreshing_progress_bar;
      LinearProgressIndicator refreshingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (refreshingProgressBar == null) {
        break missingId;
      }

      id = R.id.settings_button;
      ImageButton settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      id = R.id.swipe_container;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      ConstraintLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Runs only when every lookup found a view; a root of another type passes all fifteen
      // lookups and then fails here with a ClassCastException.
      return new HomeNotificationsListFragmentBinding((ConstraintLayout) rootView, clearAll,
          newNotificationClose, newNotificationCount, newNotificationsBanner,
          notificationsEmptyBody, notificationsEmptyIcon, notificationsEmptyTitle, recyclerViewAll,
          recyclerViewRequests, refreshingProgressBar, settingsButton, swipeContainer, tabLayout,
          title, toolbar);
    }
    // id still holds the value from the lookup that failed, and getResourceName turns it into its
    // full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
