/*
 * Binds the attachment upload error layout from an existing view; there is no inflate here, so the
 * caller must supply the root after inflating it. bind looks up two text views beneath the root
 * and throws, naming the first one absent.
 */
package com.cytefen.android.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;

public final class ViewAttachmentUploadErrorBinding {
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * The same object as rootView, kept as a separate field that holds the root under another
     * name.
     */
    @NonNull
    public final ConstraintLayout attachmentDidNotPostParent;

    @NonNull
    public final TextView didNotPostErrorMessage;

    @NonNull
    public final TextView tapForOptions;

    public ViewAttachmentUploadErrorBinding(@NonNull ConstraintLayout rootView,
                                            @NonNull ConstraintLayout attachmentDidNotPostParent,
                                            @NonNull TextView didNotPostErrorMessage, @NonNull TextView tapForOptions) {
        this.rootView = rootView;
        this.attachmentDidNotPostParent = attachmentDidNotPostParent;
        this.didNotPostErrorMessage = didNotPostErrorMessage;
        this.tapForOptions = tapForOptions;
    }

    @NonNull
    public static ViewAttachmentUploadErrorBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the failure message can name the missing view.
        int id;
        missingId: {
            // The root is taken as this view rather than searched for, because findChildViewById
            // looks only below the root and would not find it; the cast throws if the root is not
            // a ConstraintLayout.
            ConstraintLayout attachmentDidNotPostParent = (ConstraintLayout) rootView;

            id = R.id.did_not_post_error_message;
            TextView didNotPostErrorMessage = ViewBindings.findChildViewById(rootView, id);
            if (didNotPostErrorMessage == null) {
                break missingId;
            }

            id = R.id.tap_for_options;
            TextView tapForOptions = ViewBindings.findChildViewById(rootView, id);
            if (tapForOptions == null) {
                break missingId;
            }

            // The first and second constructor arguments are the same root view.
            return new ViewAttachmentUploadErrorBinding((ConstraintLayout) rootView,
                    attachmentDidNotPostParent, didNotPostErrorMessage, tapForOptions);
        }
        // id is the last one tried, so a missing tap_for_options gives a message naming
        // tap_for_options, not did_not_post_error_message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
