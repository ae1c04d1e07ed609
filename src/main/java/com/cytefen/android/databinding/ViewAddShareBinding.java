/*
 * Binds the add-share layout, whose views are inflated straight into a caller-supplied parent
 * rather than under a root of their own, so the parent itself becomes the binding's root. inflate
 * adds the layout's children to parent, then bind searches parent for six views in order and
 * throws, naming the first missing id. The message text view is wrapped in its own
 * ViewMessageTextBinding, so the nested binding and this one share that view.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;

public final class ViewAddShareBinding {
    @NonNull
    public final View rootView;

    @NonNull
    public final LinearLayout addShareLayout;

    @NonNull
    public final CheckBox ccMe;

    @NonNull
    public final TextView permission;

    @NonNull
    public final LinearLayout permissionArea;

    @NonNull
    public final TextView permissionLabel;

    @NonNull
    public final ViewMessageTextBinding viewMessageText;

    /**
     * Stores the views as given; rootView here is the container the layout was inflated into, not
     * a view from the layout.
     */
    public ViewAddShareBinding(@NonNull View rootView, @NonNull LinearLayout addShareLayout,
                                @NonNull CheckBox ccMe, @NonNull TextView permission, @NonNull LinearLayout permissionArea,
                                @NonNull TextView permissionLabel, @NonNull ViewMessageTextBinding viewMessageText) {
        this.rootView = rootView;
        this.addShareLayout = addShareLayout;
        this.ccMe = ccMe;
        this.permission = permission;
        this.permissionArea = permissionArea;
        this.permissionLabel = permissionLabel;
        this.viewMessageText = viewMessageText;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewAddShareBinding inflate(@NonNull LayoutInflater layoutInflater,
                                              @NonNull ViewGroup parent) {
        // The explicit check turns a null parent into an NPE naming "parent" before the inflater
        // is called, since the children have nowhere else to go.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate attaches to parent when parent is non-null, so the views are
        // already inside parent when bind runs.
        layoutInflater.inflate(R.layout.view_add_share, parent);
        // bind is given parent, not the inflater's return value, so the lookups cover everything
        // inside parent, including views that were added earlier.
        return ViewAddShareBinding.bind(parent);
    }

    @NonNull
    public static ViewAddShareBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the failure message can name the missing view.
        int id;
        missingId: {
            id = R.id.add_share_layout;
            LinearLayout addShareLayout = ViewBindings.findChildViewById(rootView, id);
            if (addShareLayout == null) {
                break missingId;
            }

            id = R.id.ccMe;
            CheckBox ccMe = ViewBindings.findChildViewById(rootView, id);
            if (ccMe == null) {
                break missingId;
            }

            id = R.id.permission;
            TextView permission = ViewBindings.findChildViewById(rootView, id);
            if (permission == null) {
                break missingId;
            }

            id = R.id.permissionArea;
            LinearLayout permissionArea = ViewBindings.findChildViewById(rootView, id);
            if (permissionArea == null) {
                break missingId;
            }

            id = R.id.permissionLabel;
            TextView permissionLabel = ViewBindings.findChildViewById(rootView, id);
            if (permissionLabel == null) {
                break missingId;
            }

            id = R.id.view_message_text;
            // Looked up as a plain View because its typing is handled by the nested binding below.
            View viewMessageText = ViewBindings.findChildViewById(rootView, id);
            if (viewMessageText == null) {
                break missingId;
            }
            // ViewMessageTextBinding.bind casts the found view itself to EMailTextView, so a view
            // of another type with this id fails there.
            ViewMessageTextBinding binding_viewMessageText = ViewMessageTextBinding.bind(viewMessageText);

            return new ViewAddShareBinding(rootView, addShareLayout, ccMe, permission, permissionArea,
                    permissionLabel, binding_viewMessageText);
        }
        // getResourceName turns the id recorded by the last lookup into a readable name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
