/*
 * Gives typed access to the contacts editing modal: a searchable contacts list with an empty-state
 * panel, a selected-count text, an unselect-all text, a done button and a title. inflate builds
 * the layout and passes its root to bind. bind looks up all eleven children and only then
 * constructs the binding, so code that sets adapters, text or listeners can rely on every field
 * being set. getRoot returns the inflated ConstraintLayout for placing in a container.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;

public final class MobileViewContactsEditingModalBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final View contactsDividerLine;

    /**
     * The empty-state panel is found by id like any other child and is separate from contactsList;
     * nothing here switches between them, so choosing which one shows is left to the code using
     * this binding.
     */
    @NonNull
    public final ConstraintLayout contactsEmptyState;

    @NonNull
    public final RecyclerView contactsList;

    @NonNull
    public final TextView contactsSelectedText;

    @NonNull
    public final Button done;

    @NonNull
    public final TextView freelistUnselectAll;

    @NonNull
    public final TextView searchContactsDescription;

    @NonNull
    public final TextView searchContactsTitle;

    @NonNull
    public final ImageView searchIcon;

    @NonNull
    public final EditText searchText;

    @NonNull
    public final TextView title;

    /**
     * Assigns the twelve references without validation; bind is the path that checks each child
     * exists before calling it.
     */
    public MobileViewContactsEditingModalBinding(@NonNull ConstraintLayout rootView,
            @NonNull View contactsDividerLine, @NonNull ConstraintLayout contactsEmptyState,
            @NonNull RecyclerView contactsList, @NonNull TextView contactsSelectedText,
            @NonNull Button done, @NonNull TextView freelistUnselectAll,
            @NonNull TextView searchContactsDescription, @NonNull TextView searchContactsTitle,
            @NonNull ImageView searchIcon, @NonNull EditText searchText, @NonNull TextView title) {
        this.rootView = rootView;
        this.contactsDividerLine = contactsDividerLine;
        this.contactsEmptyState = contactsEmptyState;
        this.contactsList = contactsList;
        this.contactsSelectedText = contactsSelectedText;
        this.done = done;
        this.freelistUnselectAll = freelistUnselectAll;
        this.searchContactsDescription = searchContactsDescription;
        this.searchContactsTitle = searchContactsTitle;
        this.searchIcon = searchIcon;
        this.searchText = searchText;
        this.title = title;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MobileViewContactsEditingModalBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false returns the modal's own root, which bind needs, while
        // the parent still provides layout params. When attachToParent is true, parent must be
        // non-null because addView is then called on it.
        View root = inflater.inflate(R.layout.mobile_view_contacts_editing_modal, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MobileViewContactsEditingModalBinding bind(@NonNull View rootView) {
        // Each lookup records its id first so a missing view can be reported by name.
        int id;
        // Lookups run in id order from contacts_divider_line to title. Each one sets id first, so
        // a break out of this labeled block leaves id naming the first view that was not found.
        missingId: {
            id = R.id.contacts_divider_line;
            View contactsDividerLine = ViewBindings.findChildViewById(rootView, id);
            if (contactsDividerLine == null) {
                break missingId;
            }

            id = R.id.contacts_empty_state;
            ConstraintLayout contactsEmptyState = ViewBindings.findChildViewById(rootView, id);
            if (contactsEmptyState == null) {
                break missingId;
            }

            id = R.id.contacts_list;
            RecyclerView contactsList = ViewBindings.findChildViewById(rootView, id);
            if (contactsList == null) {
                break missingId;
            }

            id = R.id.contacts_selected_text;
            TextView contactsSelectedText = ViewBindings.findChildViewById(rootView, id);
            if (contactsSelectedText == null) {
                break missingId;
            }

            id = R.id.done;
            Button done = ViewBindings.findChildViewById(rootView, id);
            if (done == null) {
                break missingId;
            }

            id = R.id.freelist_unselect_all;
            TextView freelistUnselectAll = ViewBindings.findChildViewById(rootView, id);
            if (freelistUnselectAll == null) {
                break missingId;
            }

            id = R.id.search_contacts_description;
            TextView searchContactsDescription = ViewBindings.findChildViewById(rootView, id);
            if (searchContactsDescription == null) {
                break missingId;
            }

            id = R.id.search_contacts_title;
            TextView searchContactsTitle = ViewBindings.findChildViewById(rootView, id);
            if (searchContactsTitle == null) {
                break missingId;
            }

            id = R.id.search_icon;
            ImageView searchIcon = ViewBindings.findChildViewById(rootView, id);
            if (searchIcon == null) {
                break missingId;
            }

            id = R.id.search_text;
            EditText searchText = ViewBindings.findChildViewById(rootView, id);
            if (searchText == null) {
                break missingId;
            }

            // R.id.title is also looked up by other bindings, but the search is confined to
            // children of this rootView, so it matches only this modal's title view.
            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout here, which throws ClassCastException if bind
            // is handed a view of another type. The cast happens only after all eleven children
            // are found.
            return new MobileViewContactsEditingModalBinding((ConstraintLayout) rootView, contactsDividerLine,
                    contactsEmptyState, contactsList, contactsSelectedText, done, freelistUnselectAll,
                    searchContactsDescription, searchContactsTitle, searchIcon, searchText, title);
        }
        // Example: if search_text is missing, the nine views found before it are discarded and
        // title is never searched. The NullPointerException message then ends with the search_text
        // resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
