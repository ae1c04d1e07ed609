/*
 * Binds the login pager item layout, a LinearLayout holding a body text, an image and a title
 * text. The one-argument inflate delegates to the three-argument form with no parent. That form
 * inflates detached, optionally attaches, and passes the new root to bind, which looks up the
 * three children and throws, naming the first absent id.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;

public final class ViewLoginPagerItemBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView bodyText;

    @NonNull
    public final ImageView image;

    @NonNull
    public final TextView titleText;

    public ViewLoginPagerItemBinding(@NonNull LinearLayout rootView, @NonNull TextView bodyText,
                                      @NonNull ImageView image, @NonNull TextView titleText) {
        this.rootView = rootView;
        this.bodyText = bodyText;
        this.image = image;
        this.titleText = titleText;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewLoginPagerItemBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and attach false, the inflater ignores the root's own layout params,
        // so the caller must set them when adding the view somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewLoginPagerItemBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is false here so that addView below is the only place the root joins parent;
        // parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.view_login_pager_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewLoginPagerItemBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the failure message can name the missing view.
        int id;
        missingId: {
            id = R.id.body_text;
            // The lookups run body_text, image, title_text in that order; the first one missing
            // decides the id in the error.
            TextView bodyText = ViewBindings.findChildViewById(rootView, id);
            if (bodyText == null) {
                break missingId;
            }

            id = R.id.image;
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            id = R.id.title_text;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the inflated root is not a LinearLayout.
            return new ViewLoginPagerItemBinding((LinearLayout) rootView, bodyText, image, titleText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
