/*
 * Displays an alert screen whose only text is the title passed at construction, as a controller
 * run by the legacy view-controller framework. onCreate must run before createView, because
 * createView inflates with the context captured there. createView must run before getToolbar,
 * because the toolbar is looked up inside the inflated root. Calling them out of order throws
 * UninitializedPropertyAccessException from the lateinit fields. The action bar enables up
 * navigation, and onBackPressed and onOptionsItemSelected both return false.
 */
package com.cytefen.android.activity.workapp.pages

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.cytefen.android.R
import com.cytefen.android.activity.workapp.WorkAppsTopLevelController
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.legacymvc.ActionBarState
import com.cytefen.android.framework.legacymvc.ViewController
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenu
import com.cytefen.android.framework.legacymvc.WithActionBarController

/**
 * Shows an empty state screen with a custom message
 */
class EmptyStateController internal constructor(
    private val title: String
) : ViewController, WorkAppsTopLevelController, WithActionBarController,
    ViewControllerWithMenu {
    /**
     * Taken from the owner activity in onCreate.
     */
    private lateinit var context: Context

    private lateinit var rootView: ViewGroup

    override fun onActionBarUpdate(): ActionBarState {
        return ActionBarState.Builder()
            .showUpEnabled(true)
            .create()
    }

    override fun onCreate(owner: CytefenActivity, host: ViewControllerHost) {
        context = owner.activity
    }

    override fun createView(parent: ViewGroup): View {
        val inflater = LayoutInflater.from(context)
        // With attachToRoot false, the parent only supplies layout parameters, and the caller
        // attaches the returned view.
        rootView = inflater.inflate(R.layout.controller_work_app_empty, parent, false) as ViewGroup

        // The primary line is hidden, so the title in the secondary line is the only text shown,
        // beside the alert icon.
        rootView.findViewById<TextView>(R.id.primary_text).visibility = View.GONE
        rootView.findViewById<TextView>(R.id.secondary_text).text = title
        rootView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_alert_triangle)

        return rootView
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    override fun onBackPressed() = false

    override fun onDestroy(isResumable: Boolean) {}

    /**
     * Searches the root view again on each call.
     */
    override fun getToolbar(): Toolbar = rootView.findViewById<Toolbar>(R.id.root_toolbar)

    override fun onCreateOptionsMenu(menu: Menu) = true

    override fun onPrepareOptionsMenu(menu: Menu) = true

    override fun onOptionsItemSelected(item: MenuItem) = false
}
