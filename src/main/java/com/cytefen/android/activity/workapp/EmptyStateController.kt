/*
 * Shows a fixed layout whose primary text is the title passed to the constructor, with a toolbar
 * and an up arrow. The menu, back, result and metrics hooks do no work of their own. Calls must
 * come in order: onCreate stores the activity context, createView inflates with that context and
 * keeps the root, and getToolbar reads from that root.
 */
package com.cytefen.android.activity.workapp

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.cytefen.android.R
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.activity.sheet.GridActivity
import com.cytefen.android.framework.legacymvc.ActionBarState
import com.cytefen.android.framework.legacymvc.ViewController
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenu

class EmptyStateController(
        private val title: String
) : ViewController, GridActivity.WithActionBarController, ViewControllerWithMenu {

    /**
     * Assigned only in createView; calling getToolbar before createView throws, because this
     * lateinit is still unset.
     */
    private lateinit var _rootView: ViewGroup
    private lateinit var _context: Context

    /**
     * Must run before createView, which inflates with this context.
     */
    override fun onCreate(owner: CytefenActivity, host: ViewControllerHost) {
        _context = owner.activity
    }

    override fun onDestroy(isResumable: Boolean) {

    }

    override fun getToolbar(): Toolbar {
        return _rootView.findViewById(R.id.root_toolbar)
    }

    override fun onActionBarUpdate(): ActionBarState {
        // Sets only the up flag on the builder and nothing else.
        return ActionBarState.Builder()
                .showUpEnabled(true)
                .create()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?) = false

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        return true
    }

    override fun reportMetricsScreen() {

    }

    /**
     * Inflates with attachToRoot false, so parent only supplies layout params and the caller
     * attaches the returned view.
     */
    override fun createView(parent: ViewGroup): View {
        _rootView = LayoutInflater.from(_context)
                .inflate(R.layout.controller_work_app_empty, parent, false) as ViewGroup

        _rootView.findViewById<TextView>(R.id.primary_text).text = title

        return _rootView
    }
}
