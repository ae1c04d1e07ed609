/*
 * Binds the portfolio project-list layout: a CoordinatorLayout root holding a ComposeView and an
 * included toolbar. The inflate methods inflate the layout and hand its root to bind. bind looks
 * up each required child, wraps the toolbar in its own binding, and returns an object that exposes
 * the views as fields. If a required child is absent, it throws an exception naming the missing
 * ID.
 */
package com.cytefen.android.workapps.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ComposeView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.workapps.R;

public final class PortfolioWorkAppProjectsListLayoutBinding {
    public final CoordinatorLayout rootView;
    public final ComposeView composeView;
    public final PortfolioWorkappProjectsListToolbarBinding portfolioListToolbar;

    public PortfolioWorkAppProjectsListLayoutBinding(CoordinatorLayout rootView, ComposeView composeView,
            PortfolioWorkappProjectsListToolbarBinding portfolioListToolbar) {
        this.rootView = rootView;
        this.composeView = composeView;
        this.portfolioListToolbar = portfolioListToolbar;
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static PortfolioWorkAppProjectsListLayoutBinding inflate(LayoutInflater inflater) {
        // With no parent, the inflated root gets no parent layout params and is attached to
        // nothing.
        return inflate(inflater, null, false);
    }

    public static PortfolioWorkAppProjectsListLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The layout is always inflated with attach false and added by hand, because inflating
        // with attach true returns the parent and not the layout root. Passing the parent still
        // lets the inflater build layout params for the root.
        View root = inflater.inflate(R.layout.portfolio_work_app_projects_list_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PortfolioWorkAppProjectsListLayoutBinding bind(View rootView) {
        // id is updated before each lookup, so when a lookup returns null, the exception below
        // names the first view that was not found.
        int id = R.id.compose_view;
        ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
        if (composeView != null) {
            id = R.id.portfolio_list_toolbar;
            View portfolioListToolbar = ViewBindings.findChildViewById(rootView, id);
            if (portfolioListToolbar != null) {
                PortfolioWorkappProjectsListToolbarBinding toolbarBinding = PortfolioWorkappProjectsListToolbarBinding.bind(portfolioListToolbar);
                // The cast assumes the layout's root is a CoordinatorLayout. Any other root view
                // fails here with a ClassCastException.
                return new PortfolioWorkAppProjectsListLayoutBinding((CoordinatorLayout) rootView, composeView, toolbarBinding);
            }
        }

        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
