/*
 * Wraps the attachment-name row layout used in comments, whose root is a MaterialCardView holding
 * one text view. inflate creates the tree detached, optionally adds it to parent, and bind looks
 * up the single text view, throwing with its resource name when it is absent.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.cytefen.android.R;

public final class ViewAttachmentRowLayoutInCommentBinding {
    @NonNull
    public final MaterialCardView rootView;

    @NonNull
    public final TextView attachmentsNameText;

    public ViewAttachmentRowLayoutInCommentBinding(@NonNull MaterialCardView rootView,
                                                   @NonNull TextView attachmentsNameText) {
        this.rootView = rootView;
        this.attachmentsNameText = attachmentsNameText;
    }

    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewAttachmentRowLayoutInCommentBinding inflate(
            @NonNull LayoutInflater layoutInflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attach false lets parent provide layout params without adding the view;
        // the explicit addView below does that only when asked, and it needs a non-null parent.
        View root = layoutInflater.inflate(R.layout.view_attachment_row_layout_in_comment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewAttachmentRowLayoutInCommentBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the failure message can name the missing view.
        int id;
        missingId: {
            // findChildViewById searches only the root's descendants, so the root card itself can
            // never match this id.
            id = R.id.attachments_name_text;
            TextView attachmentsNameText = ViewBindings.findChildViewById(rootView, id);
            if (attachmentsNameText == null) {
                break missingId;
            }

            // The cast fails with ClassCastException if the layout's root is not a
            // MaterialCardView.
            return new ViewAttachmentRowLayoutInCommentBinding((MaterialCardView) rootView,
                    attachmentsNameText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
