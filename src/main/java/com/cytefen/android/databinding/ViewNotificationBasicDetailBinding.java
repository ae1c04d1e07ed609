/*
 * Binds the basic notification detail layout, which is inflated directly into a caller-supplied
 * container that becomes the root. inflate attaches the layout's children to parent and passes
 * parent to bind. bind resolves ten views by id in field order: a Barrier, a content
 * ConstraintLayout, a FaceView, five text views, an action Button and a ProgressBar. The first id
 * not found stops the lookups and is named in a NullPointerException, so a binding exists only
 * when all ten were found.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;
import com.cytefen.android.contacts.views.FaceView;

public final class ViewNotificationBasicDetailBinding {
    /**
     * The container given to inflate or bind, not a view defined by the layout.
     */
    @NonNull
    public final View rootView;

    /**
     * A Barrier is a layout helper found by id like any view; the binding only keeps the
     * reference.
     */
    @NonNull
    public final Barrier barrierBottomMessage;

    @NonNull
    public final ConstraintLayout contentContainer;

    @NonNull
    public final FaceView face;

    @NonNull
    public final TextView message;

    @NonNull
    public final Button notificationDetailViewActionButton;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView subject;

    @NonNull
    public final TextView targetLink;

    @NonNull
    public final TextView timestamp;

    @NonNull
    public final TextView username;

    /**
     * Stores references only; no view is checked or changed here.
     */
    public ViewNotificationBasicDetailBinding(@NonNull View rootView,
                                              @NonNull Barrier barrierBottomMessage, @NonNull ConstraintLayout contentContainer,
                                              @NonNull FaceView face, @NonNull TextView message,
                                              @NonNull Button notificationDetailViewActionButton, @NonNull ProgressBar progressBar,
                                              @NonNull TextView subject, @NonNull TextView targetLink, @NonNull TextView timestamp,
                                              @NonNull TextView username) {
        this.rootView = rootView;
        this.barrierBottomMessage = barrierBottomMessage;
        this.contentContainer = contentContainer;
        this.face = face;
        this.message = message;
        this.notificationDetailViewActionButton = notificationDetailViewActionButton;
        this.progressBar = progressBar;
        this.subject = subject;
        this.targetLink = targetLink;
        this.timestamp = timestamp;
        this.username = username;
    }

    @NonNull
    public static ViewNotificationBasicDetailBinding inflate(@NonNull LayoutInflater layoutInflater,
                                                             @NonNull ViewGroup parent) {
        // Throws an NPE naming "parent" before inflation, since the layout's views need an
        // existing container.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // With a non-null parent this overload attaches the inflated children to it.
        layoutInflater.inflate(R.layout.view_notification_basic_detail, parent);
        // bind searches parent, so any earlier children of parent with matching ids are candidates
        // too, and the first in child order wins.
        return ViewNotificationBasicDetailBinding.bind(parent);
    }

    @NonNull
    public static ViewNotificationBasicDetailBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the failure message can name the missing view.
        int id;
        missingId: {
            // Error reporting depends on this order: the id assigned last before the break is the
            // one named.
            id = R.id.barrier_bottom_message;
            Barrier barrierBottomMessage = ViewBindings.findChildViewById(rootView, id);
            if (barrierBottomMessage == null) {
                break missingId;
            }

            id = R.id.content_container;
            ConstraintLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
            if (contentContainer == null) {
                break missingId;
            }

            id = R.id.face;
            FaceView face = ViewBindings.findChildViewById(rootView, id);
            if (face == null) {
                break missingId;
            }

            id = R.id.message;
            TextView message = ViewBindings.findChildViewById(rootView, id);
            if (message == null) {
                break missingId;
            }

            id = R.id.notification_detail_view_action_button;
            // Assigning the generic lookup to Button means a non-Button view with this id throws
            // ClassCastException instead of the missing-view error.
            Button notificationDetailViewActionButton = ViewBindings.findChildViewById(rootView, id);
            if (notificationDetailViewActionButton == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.subject;
            TextView subject = ViewBindings.findChildViewById(rootView, id);
            if (subject == null) {
                break missingId;
            }

            id = R.id.target_link;
            TextView targetLink = ViewBindings.findChildViewById(rootView, id);
            if (targetLink == null) {
                break missingId;
            }

            id = R.id.timestamp;
            TextView timestamp = ViewBindings.findChildViewById(rootView, id);
            if (timestamp == null) {
                break missingId;
            }

            id = R.id.username;
            TextView username = ViewBindings.findChildViewById(rootView, id);
            if (username == null) {
                break missingId;
            }

            // rootView goes in uncast because the root field is declared as View.
            return new ViewNotificationBasicDetailBinding(rootView, barrierBottomMessage, contentContainer,
                    face, message, notificationDetailViewActionButton, progressBar, subject, targetLink, timestamp,
                    username);
        }
        // Example: if target_link is absent, the lookups stop right after trying it, and the
        // message names a resource of the form package:id/target_link.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
