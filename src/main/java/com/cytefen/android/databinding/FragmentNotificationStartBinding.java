/*
 * Binds the fragment_notification_start layout, a FrameLayout root holding a required progress
 * bar. inflate builds the tree and passes it to bind, which throws a NullPointerException carrying
 * the id's resource name if progressBar is absent, and otherwise wraps both views.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;

public final class FragmentNotificationStartBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final ProgressBar progressBar;

    public FragmentNotificationStartBinding(@NonNull FrameLayout rootView,
                                            @NonNull ProgressBar progressBar) {
        this.rootView = rootView;
        this.progressBar = progressBar;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentNotificationStartBinding inflate(@NonNull LayoutInflater inflater,
                                                           @Nullable ViewGroup parent,
                                                           boolean attachToParent) {
        // Parent is used here only for the layout params, since the attaching is done below, so a
        // null parent is allowed only when attachToParent is false.
        View root = inflater.inflate(R.layout.fragment_notification_start, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentNotificationStartBinding bind(@NonNull View rootView) {
        int id = R.id.progressBar;
        ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
        if (progressBar == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The cast runs after the lookup, so a root that is not a FrameLayout but does contain
        // progressBar fails with ClassCastException rather than with the missing-view message.
        return new FragmentNotificationStartBinding((FrameLayout) rootView, progressBar);
    }
}
