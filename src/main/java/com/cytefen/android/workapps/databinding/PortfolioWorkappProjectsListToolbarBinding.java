/*
 * Binds the included portfolio toolbar layout, whose root is an AppBarLayout containing a hideable
 * collapsing toolbar and a MaterialToolbar. bind checks for the collapsing toolbar first and then
 * the toolbar. If both are present, it returns them as fields; otherwise it throws an exception
 * naming the first missing ID.
 */
package com.cytefen.android.workapps.databinding;

import android.view.View;

import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.cytefen.android.ux.HideableCollapsingToolbarLayout;
import com.cytefen.android.workapps.R;

public final class PortfolioWorkappProjectsListToolbarBinding {
    public final AppBarLayout rootView;
    public final AppBarLayout appBarLayout;
    public final HideableCollapsingToolbarLayout rootCollapsingToolbar;
    public final MaterialToolbar rootToolbar;

    public PortfolioWorkappProjectsListToolbarBinding(AppBarLayout rootView, AppBarLayout appBarLayout,
            HideableCollapsingToolbarLayout rootCollapsingToolbar, MaterialToolbar rootToolbar) {
        this.rootView = rootView;
        this.appBarLayout = appBarLayout;
        this.rootCollapsingToolbar = rootCollapsingToolbar;
        this.rootToolbar = rootToolbar;
    }

    public static PortfolioWorkappProjectsListToolbarBinding bind(View rootView) {
        // The cast is done first, so a root that is not an AppBarLayout fails with a
        // ClassCastException before any child lookup.
        AppBarLayout appBarLayout = (AppBarLayout) rootView;
        int id = R.id.root_collapsing_toolbar;
        HideableCollapsingToolbarLayout rootCollapsingToolbar = ViewBindings.findChildViewById(rootView, id);
        if (rootCollapsingToolbar != null) {
            // id is reassigned before this lookup so the exception message names this toolbar if
            // it is the one missing.
            id = R.id.root_toolbar;
            MaterialToolbar rootToolbar = ViewBindings.findChildViewById(rootView, id);
            if (rootToolbar != null) {
                // The root and appBarLayout are the same object, passed twice, so both fields
                // point at the AppBarLayout.
                return new PortfolioWorkappProjectsListToolbarBinding(appBarLayout, appBarLayout, rootCollapsingToolbar,
                        rootToolbar);
            }
        }

        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
