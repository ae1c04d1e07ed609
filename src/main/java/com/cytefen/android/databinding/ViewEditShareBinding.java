/*
 * Binds the edit-share layout, whose fourteen views are inflated straight into a caller-supplied
 * container that then serves as the root. inflate attaches the layout's children to parent and
 * passes parent to bind. bind resolves each view by id in the order the fields are declared and
 * throws on the first id it cannot find. The result gives typed access to five radio buttons, a
 * RadioGroup, a FaceView, five text views, an update container and a spacer, all from one tree.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;
import com.cytefen.android.contacts.views.FaceView;

public final class ViewEditShareBinding {
    /**
     * The container passed to inflate or bind, not a view from the layout itself.
     */
    @NonNull
    public final View rootView;

    @NonNull
    public final RadioButton adminButton;

    @NonNull
    public final RadioButton commenterButton;

    @NonNull
    public final RadioButton editorCanShareButton;

    @NonNull
    public final RadioButton editorCannotShareButton;

    /**
     * FaceView is a project view type; the binding only stores the reference.
     */
    @NonNull
    public final FaceView face;

    @NonNull
    public final RadioGroup radioGroup;

    @NonNull
    public final TextView shareEmail;

    @NonNull
    public final TextView shareLevel;

    @NonNull
    public final TextView shareName;

    @NonNull
    public final ConstraintLayout shareUpdateLayout;

    @NonNull
    public final TextView sharedTo;

    @NonNull
    public final TextView sheetName;

    /**
     * Typed as a plain View, so a view of any type with this id is accepted.
     */
    @NonNull
    public final View spaceBetweenShareInfoAndUpdateButtons;

    @NonNull
    public final RadioButton viewerButton;

    /**
     * Performs no checks; passing views from different trees would give a binding whose fields do
     * not share one root.
     */
    public ViewEditShareBinding(@NonNull View rootView, @NonNull RadioButton adminButton,
                                @NonNull RadioButton commenterButton, @NonNull RadioButton editorCanShareButton,
                                @NonNull RadioButton editorCannotShareButton, @NonNull FaceView face,
                                @NonNull RadioGroup radioGroup, @NonNull TextView shareEmail,
                                @NonNull TextView shareLevel, @NonNull TextView shareName,
                                @NonNull ConstraintLayout shareUpdateLayout, @NonNull TextView sharedTo,
                                @NonNull TextView sheetName, @NonNull View spaceBetweenShareInfoAndUpdateButtons,
                                @NonNull RadioButton viewerButton) {
        this.rootView = rootView;
        this.adminButton = adminButton;
        this.commenterButton = commenterButton;
        this.editorCanShareButton = editorCanShareButton;
        this.editorCannotShareButton = editorCannotShareButton;
        this.face = face;
        this.radioGroup = radioGroup;
        this.shareEmail = shareEmail;
        this.shareLevel = shareLevel;
        this.shareName = shareName;
        this.shareUpdateLayout = shareUpdateLayout;
        this.sharedTo = sharedTo;
        this.sheetName = sheetName;
        this.spaceBetweenShareInfoAndUpdateButtons = spaceBetweenShareInfoAndUpdateButtons;
        this.viewerButton = viewerButton;
    }

    @NonNull
    public static ViewEditShareBinding inflate(@NonNull LayoutInflater layoutInflater,
                                               @NonNull ViewGroup parent) {
        // Rejects a null parent up front with an NPE naming "parent", since the views have no
        // container of their own to go into.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // With a non-null parent this inflate overload attaches, so on return the layout's
        // children are already inside parent.
        layoutInflater.inflate(R.layout.view_edit_share, parent);
        // Binding parent means the lookups search all of parent's descendants; if parent already
        // holds a view with one of these ids, the first match in child order is used.
        return ViewEditShareBinding.bind(parent);
    }

    @NonNull
    public static ViewEditShareBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the failure message can name the missing view.
        int id;
        missingId: {
            // The order of lookups matters only for which id the error names: the first missing
            // one in this sequence wins.
            id = R.id.admin_button;
            RadioButton adminButton = ViewBindings.findChildViewById(rootView, id);
            if (adminButton == null) {
                break missingId;
            }

            id = R.id.commenter_button;
            RadioButton commenterButton = ViewBindings.findChildViewById(rootView, id);
            if (commenterButton == null) {
                break missingId;
            }

            id = R.id.editor_can_share_button;
            RadioButton editorCanShareButton = ViewBindings.findChildViewById(rootView, id);
            if (editorCanShareButton == null) {
                break missingId;
            }

            id = R.id.editor_cannot_share_button;
            RadioButton editorCannotShareButton = ViewBindings.findChildViewById(rootView, id);
            if (editorCannotShareButton == null) {
                break missingId;
            }

            id = R.id.face;
            // The generic lookup takes its type, FaceView, from the assignment; a view of another
            // type with this id throws ClassCastException here rather than the missing-view error.
            FaceView face = ViewBindings.findChildViewById(rootView, id);
            if (face == null) {
                break missingId;
            }

            id = R.id.radio_group;
            RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
            if (radioGroup == null) {
                break missingId;
            }

            id = R.id.share_email;
            TextView shareEmail = ViewBindings.findChildViewById(rootView, id);
            if (shareEmail == null) {
                break missingId;
            }

            id = R.id.share_level;
            TextView shareLevel = ViewBindings.findChildViewById(rootView, id);
            if (shareLevel == null) {
                break missingId;
            }

            id = R.id.share_name;
            TextView shareName = ViewBindings.findChildViewById(rootView, id);
            if (shareName == null) {
                break missingId;
            }

            id = R.id.share_update_layout;
            ConstraintLayout shareUpdateLayout = ViewBindings.findChildViewById(rootView, id);
            if (shareUpdateLayout == null) {
                break missingId;
            }

            id = R.id.shared_to;
            TextView sharedTo = ViewBindings.findChildViewById(rootView, id);
            if (sharedTo == null) {
                break missingId;
            }

            id = R.id.sheet_name;
            TextView sheetName = ViewBindings.findChildViewById(rootView, id);
            if (sheetName == null) {
                break missingId;
            }

            id = R.id.space_between_share_info_and_update_buttons;
            // Searched as a View, so it only needs to exist, not to have a particular type.
            View spaceBetweenShareInfoAndUpdateButtons = ViewBindings.findChildViewById(rootView, id);
            if (spaceBetweenShareInfoAndUpdateButtons == null) {
                break missingId;
            }

            id = R.id.viewer_button;
            RadioButton viewerButton = ViewBindings.findChildViewById(rootView, id);
            if (viewerButton == null) {
                break missingId;
            }

            // rootView is passed uncast because the root field is a plain View.
            return new ViewEditShareBinding(rootView, adminButton, commenterButton, editorCanShareButton,
                    editorCannotShareButton, face, radioGroup, shareEmail, shareLevel, shareName, shareUpdateLayout,
                    sharedTo, sheetName, spaceBetweenShareInfoAndUpdateButtons, viewerButton);
        }
        // Example: with every view present except viewer_button, id is R.id.viewer_button and the
        // message ends in a name of the form package:id/viewer_button.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
