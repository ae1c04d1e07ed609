/*
 * Binds a ConstraintLayout root that holds a single ComposeView. inflate creates the tree
 * detached, optionally adds it to parent, and bind finds the ComposeView beneath the root,
 * throwing with its resource name when it is absent.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;

public final class ViewNotificationAccessRequestDetailBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ComposeView composeView;

    public ViewNotificationAccessRequestDetailBinding(@NonNull ConstraintLayout rootView,
                                                      @NonNull ComposeView composeView) {
        this.rootView = rootView;
        this.composeView = composeView;
    }

    @NonNull
    public static ViewNotificationAccessRequestDetailBinding inflate(
            @NonNull LayoutInflater layoutInflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Parent lends layout params only; attachment happens through addView, which requires
        // parent to be non-null when attachToParent is true.
        View root = layoutInflater.inflate(R.layout.view_notification_access_request_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewNotificationAccessRequestDetailBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the failure message can name the missing view.
        int id;
        missingId: {
            id = R.id.compose_view;
            // Only descendants of the root are searched, so a root that itself had this id would
            // not count.
            ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
            if (composeView == null) {
                break missingId;
            }

            // The cast fails if the root of the inflated layout is not a ConstraintLayout.
            return new ViewNotificationAccessRequestDetailBinding((ConstraintLayout) rootView,
                    composeView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
