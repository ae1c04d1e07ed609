/*
 * Binds the fragment_notification_details layout, whose FrameLayout root is exposed both as
 * rootView and as controllerContainer, together with a required progress bar. inflate creates the
 * tree and passes its root to bind, which finds progressBar or throws a NullPointerException
 * naming that id.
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

public final class FragmentNotificationDetailsBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final FrameLayout controllerContainer;

    @NonNull
    public final ProgressBar progressBar;

    public FragmentNotificationDetailsBinding(@NonNull FrameLayout rootView,
                                              @NonNull FrameLayout controllerContainer,
                                              @NonNull ProgressBar progressBar) {
        this.rootView = rootView;
        this.controllerContainer = controllerContainer;
        this.progressBar = progressBar;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentNotificationDetailsBinding inflate(@NonNull LayoutInflater inflater,
                                                             @Nullable ViewGroup parent,
                                                             boolean attachToParent) {
        // Here parent supplies only the layout params, because the adding is done below; a
        // non-null parent is needed when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_notification_details, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentNotificationDetailsBinding bind(@NonNull View rootView) {
        // The root view itself serves as the controller container.
        FrameLayout controllerContainer = (FrameLayout) rootView;

        // Only progressBar is searched for; a root that is not a FrameLayout has already failed at
        // the cast above with ClassCastException.
        int id = R.id.progressBar;
        ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
        if (progressBar == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // rootView and controllerContainer end up as one and the same object.
        return new FragmentNotificationDetailsBinding((FrameLayout) rootView, controllerContainer,
                progressBar);
    }
}
