/*
 * Holds typed references to the four views of the account-discovery success layout, so callers
 * avoid repeated lookups. inflate builds the view tree from the layout resource without attaching
 * it, optionally adds it to the parent, then hands the root to bind. bind resolves each child by
 * id in a fixed order and fails on the first one that is absent. The fields are final and set once
 * in the constructor, so a binding always reflects the tree it was built from.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;

public final class ViewAccountDiscoverySuccessBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final Button getStartedButton;

    @NonNull
    public final ImageView successCheckmark;

    @NonNull
    public final TextView successDescription;

    @NonNull
    public final TextView successText;

    /**
     * Only stores the arguments and does no lookup, so a caller using it directly must pass views
     * that come from the same tree.
     */
    public ViewAccountDiscoverySuccessBinding(@NonNull ConstraintLayout rootView,
                                              @NonNull Button getStartedButton, @NonNull ImageView successCheckmark, @NonNull TextView successDescription,
                                              @NonNull TextView successText) {
        this.rootView = rootView;
        this.getStartedButton = getStartedButton;
        this.successCheckmark = successCheckmark;
        this.successDescription = successDescription;
        this.successText = successText;
    }

    @NonNull
    public static ViewAccountDiscoverySuccessBinding inflate(@NonNull LayoutInflater layoutInflater,
                                                             @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflater from attaching, yet parent still supplies layout params
        // for the root; attaching happens only below, so when attachToParent is true parent must
        // not be null.
        View root = layoutInflater.inflate(R.layout.view_account_discovery_success, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewAccountDiscoverySuccessBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the failure message can name the missing view.
        int id;
        // Labeled block: each missing view breaks out to the code after the block, where id still
        // holds the id of the view that was not found.
        missingId: {
            id = R.id.getStartedButton;
            Button getStartedButton = ViewBindings.findChildViewById(rootView, id);
            if (getStartedButton == null) {
                break missingId;
            }

            id = R.id.successCheckmark;
            ImageView successCheckmark = ViewBindings.findChildViewById(rootView, id);
            if (successCheckmark == null) {
                break missingId;
            }

            id = R.id.successDescription;
            TextView successDescription = ViewBindings.findChildViewById(rootView, id);
            if (successDescription == null) {
                break missingId;
            }

            id = R.id.successText;
            TextView successText = ViewBindings.findChildViewById(rootView, id);
            if (successText == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout; a root of another type throws
            // ClassCastException here.
            return new ViewAccountDiscoverySuccessBinding((ConstraintLayout) rootView, getStartedButton,
                    successCheckmark, successDescription, successText);
        }
        // Example: if successCheckmark is absent, the message is "Missing required view with ID: "
        // followed by a name of the form package:id/successCheckmark.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
