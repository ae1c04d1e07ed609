/*
 * Holds the settings for an action bar: which parts (up, title, home, logo, custom view) are
 * shown, the title text and whether it spans several lines, an icon resource, a custom view with
 * its layout params, and overall visibility. Instances come only from the nested Builder, whose
 * chained setters write straight into one state object that create hands back. The outer class
 * exposes only getters, and ViewController.onActionBarUpdate returns one of these.
 */
package com.cytefen.android.framework.legacymvc;

import android.view.View;

import androidx.appcompat.app.ActionBar;

public final class ActionBarState {
    /**
     * Every flag the Builder never sets stays false, the Java default.
     */
    private boolean m_showUpEnabled;
    private boolean m_showTitleEnabled;
    private boolean m_showHomeEnabled;
    private boolean m_showLogoEnabled;
    private boolean m_showCustomViewEnabled;
    private View m_customView;
    private ActionBar.LayoutParams m_customViewLayoutParams;
    private String m_title;
    private boolean m_multilineTitle;
    /**
     * Starts true, so a state built without setVisibility keeps the action bar visible.
     */
    private boolean m_isVisible=true;

    /**
     * Stays 0 when setIcon is never called.
     */
    private int m_iconResourceId;

    /**
     * Private, so the nested Builder is the only way to get an instance.
     */
    private ActionBarState() {
    }

    public View getCustomView() {
        return m_customView;
    }

    public boolean isShowHomeEnabled() {
        return m_showHomeEnabled;
    }

    public boolean isShowLogoEnabled() {
        return m_showLogoEnabled;
    }

    public boolean isShowCustomViewEnabled() {
        return m_showCustomViewEnabled;
    }

    public boolean isShowTitleEnabled() {
        return m_showTitleEnabled;
    }

    public boolean isShowUpEnabled() {
        return m_showUpEnabled;
    }

    public String getTitle() {
        return m_title;
    }

    public boolean isMultilineTitle() {
        return m_multilineTitle;
    }

    public boolean isVisible() {
        return m_isVisible;
    }

    public int getIcon() {
        return m_iconResourceId;
    }

    public ActionBar.LayoutParams getCustomViewLayoutParams() {
        return m_customViewLayoutParams;
    }

    public static class Builder {
        /**
         * The one state object that every setter writes into and create returns.
         */
        private final ActionBarState newState;

        public Builder() {
            newState = new ActionBarState();
        }

        public Builder showUpEnabled(boolean enabled) {
            newState.m_showUpEnabled = enabled;
            return this;
        }

        public Builder showTitleEnabled(boolean enabled) {
            newState.m_showTitleEnabled = enabled;
            return this;
        }

        public Builder showHomeEnabled(boolean enabled) {
            newState.m_showHomeEnabled = enabled;
            return this;
        }

        public Builder showLogoEnabled(boolean enabled) {
            newState.m_showLogoEnabled = enabled;
            return this;
        }

        public Builder showCustomViewEnabled(boolean enabled) {
            newState.m_showCustomViewEnabled = enabled;
            return this;
        }

        /**
         * View and params are stored as a pair; whether the view is shown is the separate
         * showCustomViewEnabled flag.
         */
        public Builder setCustomView(View customView, ActionBar.LayoutParams layoutParams) {
            newState.m_customView = customView;
            newState.m_customViewLayoutParams = layoutParams;
            return this;
        }

        public Builder setTitle(String title) {
            newState.m_title = title;
            return this;
        }

        public Builder setShowMultilineTitle(boolean enabled) {
            newState.m_multilineTitle = enabled;
            return this;
        }

        public Builder setIcon(int iconResourceId) {
            newState.m_iconResourceId = iconResourceId;
            return this;
        }

        public Builder setVisibility(boolean isVisible) {
            newState.m_isVisible = isVisible;
            return this;
        }

        /**
         * Returns the same instance the setters wrote to, not a copy, so repeated create calls on
         * one Builder yield one shared object.
         */
        public ActionBarState create() {
            return newState;
        }
    }
}
