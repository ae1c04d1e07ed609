/*
 * Copies a saved ActionBarState onto an AppCompat ActionBar in one pass: the custom view, the home
 * icon, the logo, title and up flags, and then the title text, which is set directly or through a
 * multi-line title view. A null state gives a fixed default instead.
 */
package com.cytefen.android.activity.base

import android.content.Context
import androidx.appcompat.app.ActionBar
import com.cytefen.android.framework.legacymvc.ActionBarState
import com.cytefen.android.widgets.MultiLineActionBarTitle

/**
 * Initializes an action bar from a previously generated ActionBarState object. If a null state
 * object is provided then the default up, title and logo visibility will be set.
 */
fun ActionBar.initFromState(context: Context, actionBarState: ActionBarState?) {
    // A null state sets only these three flags, so the custom view, icon and title are left as
    // they were.
    if (actionBarState == null) {
        setDisplayHomeAsUpEnabled(true)
        setDisplayShowTitleEnabled(false)
        setDisplayUseLogoEnabled(false)
        return
    }

    // This identity check skips setCustomView when the same View instance is already installed, so
    // layout params are applied only when the view changes.
    if (actionBarState.getCustomView() !== customView) {
        if (actionBarState.getCustomView() != null && actionBarState.getCustomViewLayoutParams() != null) {
            setCustomView(actionBarState.getCustomView(), actionBarState.getCustomViewLayoutParams())
        } else {
            setCustomView(actionBarState.getCustomView())
        }
    }

    setDisplayShowCustomEnabled(actionBarState.isShowCustomViewEnabled())
    if (actionBarState.isShowHomeEnabled()) {
        setDisplayShowHomeEnabled(true)
        setIcon(actionBarState.getIcon())
    } else {
        setDisplayShowHomeEnabled(false)
    }
    setDisplayUseLogoEnabled(actionBarState.isShowLogoEnabled())
    setDisplayShowTitleEnabled(actionBarState.isShowTitleEnabled())
    setDisplayHomeAsUpEnabled(actionBarState.isShowUpEnabled())

    if (actionBarState.isMultilineTitle()) {
        val actionBarTitleView = MultiLineActionBarTitle.createActionBarTitleView(context, this, null)
        actionBarTitleView.setTitle(actionBarState.getTitle())
    } else {
        setTitle(actionBarState.getTitle())
    }
}
