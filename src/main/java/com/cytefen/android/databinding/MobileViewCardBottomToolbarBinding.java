/*
 * Holds the child views of a card's bottom toolbar as final fields filled once by bind: two count
 * texts, a proof indicator, two material buttons and a barrier view. The only way shown to create
 * it is bind, on a view already inflated elsewhere. The root is kept as a plain View, so no cast
 * is made and any view type can serve as root. bind checks each of the six children in turn and
 * throws on the first one absent, so every field of a returned instance is non-null.
 */
package com.cytefen.android.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.cytefen.android.R;

public final class MobileViewCardBottomToolbarBinding {
    @NonNull
    public final View rootView;

    @NonNull
    public final TextView attachmentCount;

    @NonNull
    public final View buttonsTopBarrier;

    @NonNull
    public final TextView commentCount;

    @NonNull
    public final MaterialButton lavCardLeftButton;

    @NonNull
    public final MaterialButton lavCardRightButton;

    @NonNull
    public final TextView proofIndicator;

    /**
     * Stores the given references unchanged with no null checks; bind is the path that guarantees
     * each argument was actually found.
     */
    public MobileViewCardBottomToolbarBinding(@NonNull View rootView,
            @NonNull TextView attachmentCount, @NonNull View buttonsTopBarrier,
            @NonNull TextView commentCount, @NonNull MaterialButton lavCardLeftButton,
            @NonNull MaterialButton lavCardRightButton, @NonNull TextView proofIndicator) {
        this.rootView = rootView;
        this.attachmentCount = attachmentCount;
        this.buttonsTopBarrier = buttonsTopBarrier;
        this.commentCount = commentCount;
        this.lavCardLeftButton = lavCardLeftButton;
        this.lavCardRightButton = lavCardRightButton;
        this.proofIndicator = proofIndicator;
    }

    @NonNull
    public static MobileViewCardBottomToolbarBinding bind(@NonNull View rootView) {
        // Each lookup records its id first so a missing view can be reported by name.
        int id;
        // id is reassigned before each lookup, so when any check breaks out of this block it names
        // the view that was not found rather than the last one that was.
        missingId: {
            id = R.id.attachment_count;
            TextView attachmentCount = ViewBindings.findChildViewById(rootView, id);
            if (attachmentCount == null) {
                break missingId;
            }

            id = R.id.buttons_top_barrier;
            View buttonsTopBarrier = ViewBindings.findChildViewById(rootView, id);
            if (buttonsTopBarrier == null) {
                break missingId;
            }

            id = R.id.comment_count;
            TextView commentCount = ViewBindings.findChildViewById(rootView, id);
            if (commentCount == null) {
                break missingId;
            }

            id = R.id.lav_card_left_button;
            MaterialButton lavCardLeftButton = ViewBindings.findChildViewById(rootView, id);
            if (lavCardLeftButton == null) {
                break missingId;
            }

            id = R.id.lav_card_right_button;
            MaterialButton lavCardRightButton = ViewBindings.findChildViewById(rootView, id);
            if (lavCardRightButton == null) {
                break missingId;
            }

            id = R.id.proof_indicator;
            TextView proofIndicator = ViewBindings.findChildViewById(rootView, id);
            if (proofIndicator == null) {
                break missingId;
            }

            // Reached only when all six lookups succeeded; the root is passed through as the plain
            // View it was given.
            return new MobileViewCardBottomToolbarBinding(rootView, attachmentCount, buttonsTopBarrier,
                    commentCount, lavCardLeftButton, lavCardRightButton, proofIndicator);
        }
        // Example: with lav_card_right_button absent, the four views found before it are dropped,
        // proof_indicator is never looked up, and getResourceName turns the stored id into the
        // name placed in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
