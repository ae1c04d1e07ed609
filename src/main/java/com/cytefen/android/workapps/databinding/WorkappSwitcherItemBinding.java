/*
 * Binds the work-app switcher item layout, a CardView that holds an image, a logo and text views
 * for the title, the owner and the portfolio tag. inflate inflates the layout, optionally adds it
 * to a parent, and passes the root to bind. bind looks up the five children in a fixed order and
 * returns a binding that holds them all. The first one missing ends the search with an exception
 * that names it.
 */
package com.cytefen.android.workapps.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.workapps.R;

public final class WorkappSwitcherItemBinding {
    public final CardView rootView;
    public final ImageView appImage;
    public final ImageView appLogo;
    public final TextView appOwnedBy;
    public final TextView appPortfolioTag;
    public final TextView appTitle;

    public WorkappSwitcherItemBinding(CardView rootView, ImageView appImage, ImageView appLogo, TextView appOwnedBy,
            TextView appPortfolioTag, TextView appTitle) {
        this.rootView = rootView;
        this.appImage = appImage;
        this.appLogo = appLogo;
        this.appOwnedBy = appOwnedBy;
        this.appPortfolioTag = appPortfolioTag;
        this.appTitle = appTitle;
    }

    public CardView getRoot() {
        return rootView;
    }

    public static WorkappSwitcherItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The layout is inflated with attach false so the returned view is the card root, not the
        // parent. When attachToParent is true, the card is then added to the parent by hand.
        View root = inflater.inflate(R.layout.workapp_switcher_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WorkappSwitcherItemBinding bind(View rootView) {
        // The lookups are nested in a fixed order: image, logo, owned-by, portfolio tag, title.
        // Each null stops the chain with id still holding that view's ID.
        int id = R.id.app_image;
        ImageView appImage = ViewBindings.findChildViewById(rootView, id);
        if (appImage != null) {
            id = R.id.app_logo;
            ImageView appLogo = ViewBindings.findChildViewById(rootView, id);
            if (appLogo != null) {
                id = R.id.app_owned_by;
                TextView appOwnedBy = ViewBindings.findChildViewById(rootView, id);
                if (appOwnedBy != null) {
                    id = R.id.app_portfolio_tag;
                    TextView appPortfolioTag = ViewBindings.findChildViewById(rootView, id);
                    if (appPortfolioTag != null) {
                        id = R.id.app_title;
                        TextView appTitle = ViewBindings.findChildViewById(rootView, id);
                        if (appTitle != null) {
                            // The cast requires the layout's root to be a CardView; any other root
                            // type throws ClassCastException here.
                            return new WorkappSwitcherItemBinding((CardView) rootView, appImage, appLogo, appOwnedBy, appPortfolioTag,
                                    appTitle);
                        }
                    }
                }
            }
        }

        // The message is built from getResourceName of whichever ID failed last. For example, if
        // the logo is absent, id still holds R.id.app_logo and the message names that entry.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
