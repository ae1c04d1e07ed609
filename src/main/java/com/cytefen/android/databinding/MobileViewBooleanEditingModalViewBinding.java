/*
 * Wraps the views of one boolean editing modal layout in final fields, so callers reach the title,
 * the divider and two checkbox sub-bindings without repeated lookups. inflate creates the layout
 * and hands its root to bind. bind finds every required child by id, wraps the checked and
 * unchecked views in their own checkbox bindings, and only then builds the instance; getRoot
 * returns that same root. A binding never exists with a missing child, because bind throws instead
 * of returning.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;

public final class MobileViewBooleanEditingModalViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final MobileViewBooleanCheckboxBinding checked;

    @NonNull
    public final View dividerLine;

    @NonNull
    public final TextView title;

    @NonNull
    public final MobileViewBooleanCheckboxBinding unchecked;

    public MobileViewBooleanEditingModalViewBinding(@NonNull ConstraintLayout rootView,
            @NonNull MobileViewBooleanCheckboxBinding checked, @NonNull View dividerLine,
            @NonNull TextView title, @NonNull MobileViewBooleanCheckboxBinding unchecked) {
        this.rootView = rootView;
        this.checked = checked;
        this.dividerLine = dividerLine;
        this.title = title;
        this.unchecked = unchecked;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MobileViewBooleanEditingModalViewBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps inflate returning the new layout rather than the parent, while the
        // parent still supplies layout params. Attaching is done by hand below, so a true
        // attachToParent needs a non-null parent.
        View root = inflater.inflate(R.layout.mobile_view_boolean_editing_modal_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MobileViewBooleanEditingModalViewBinding bind(@NonNull View rootView) {
        // Each lookup records its id first so a missing view can be reported by name.
        int id;
        // A failed lookup breaks out of this block with id still holding the id that failed.
        // Lookups run in the order checked, divider_line, title, unchecked, so only the first
        // absent view is reported.
        missingId: {
            id = R.id.checked;
            View checked = ViewBindings.findChildViewById(rootView, id);
            if (checked == null) {
                break missingId;
            }
            MobileViewBooleanCheckboxBinding binding_checked = MobileViewBooleanCheckboxBinding.bind(checked);

            id = R.id.divider_line;
            View dividerLine = ViewBindings.findChildViewById(rootView, id);
            if (dividerLine == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.unchecked;
            View unchecked = ViewBindings.findChildViewById(rootView, id);
            if (unchecked == null) {
                break missingId;
            }
            MobileViewBooleanCheckboxBinding binding_unchecked = MobileViewBooleanCheckboxBinding.bind(unchecked);

            // The cast throws ClassCastException if the root is not a ConstraintLayout, and it is
            // reached only after all four children are found.
            return new MobileViewBooleanEditingModalViewBinding((ConstraintLayout) rootView, binding_checked,
                    dividerLine, title, binding_unchecked);
        }
        // Example: if title is absent, id is R.id.title here, unchecked is never looked up, and
        // the message ends with the title's full resource name in package:type/entry form.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
