/*
 * Shows the onboarding page with four category blocks and passes each tap to HostCallback after
 * reporting a metrics event; the host decides which page comes next. onCreate keeps the owning
 * activity for menu inflation and asks for a dark status bar. createView inflates the layout,
 * takes a portrait constraint set from it and a landscape set from a second layout, and applies
 * the set that matches the current orientation. onConfigurationChanged repeats that choice. The
 * Skip menu item sends the user to the template gallery instead of a category.
 */
package com.cytefen.android.activity.onboarding

import android.content.Intent
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.cytefen.android.R
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.activity.base.ViewControllerLifecycleOwner
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.Label
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.framework.legacymvc.ActionBarState
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.framework.legacymvc.ViewControllerWithExtras
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenu
import com.cytefen.android.util.ScreenUtil

class CategorySelectionPageController(
    _viewModel: OnBoardingViewModel,
    private val _hostCallback: HostCallback
): ViewControllerLifecycleOwner(), ViewControllerWithExtras, ViewControllerWithMenu {
    /**
     * Set in onCreate. onCreateOptionsMenu reads it, so the menu must not be created before
     * onCreate has run.
     */
    private lateinit var _owner: CytefenActivity
    /**
     * Both sets are filled in createView and swapped by updateOrientation, so rotation changes
     * only constraints and never reinflates the view.
     */
    private val _portraitConstraints = ConstraintSet()
    private val _landscapeConstraints = ConstraintSet()
    val containerView: View
        get() = _containerView

    override fun reportMetricsScreen() {
        MetricsScreen.VIEW_CATEGORY_SELECTION.report()
    }

    /**
     * This page never consumes back. The activity removes the top controller when the switcher
     * reports back as unhandled.
     */
    override fun onBackPressed(): Boolean {
        return false
    }

    override fun onCreate(owner: CytefenActivity, host: ViewControllerHost) {
        super.onCreate(owner, host)
        _owner = owner
        _hostCallback.setStatusBarDark(true)
    }

    /**
     * Assigned only in createView. containerView, updateOrientation and onConfigurationChanged all
     * depend on it, so none of them may run before the view is created.
     */
    private lateinit var _containerView: ConstraintLayout

    override fun createView(parent: ViewGroup): View {
        _containerView =
            LayoutInflater.from(parent.context).inflate(R.layout.onboarding_category_selection_page_view, parent, false) as ConstraintLayout
        // The portrait set is cloned from the freshly inflated view, so it holds the default
        // layout's constraints. The landscape set is read from its own layout resource without
        // inflating that layout.
        _portraitConstraints.clone(_containerView)
        _landscapeConstraints.clone(parent.context, R.layout.onboarding_category_selection_page_view_landscape)

        // Applied at once so that a page created while the device is already in landscape starts
        // with the landscape constraints.
        updateOrientation()

        containerView.findViewById<ConstraintLayout>(R.id.info_block_1).setOnClickListener {
            MetricsEvents.makeUIAction(Action.TAP_ONBOARDING_CATEGORY, Label.ONBOARDING_MANAGE_PROJECTS).report()
            _hostCallback.onManageProjectsSelected() }
        containerView.findViewById<ConstraintLayout>(R.id.info_block_2).setOnClickListener {
            MetricsEvents.makeUIAction(Action.TAP_ONBOARDING_CATEGORY, Label.ONBOARDING_TRACK_REQUESTS).report()
            _hostCallback.onTrackRequestsSelected() }
        containerView.findViewById<ConstraintLayout>(R.id.info_block_3).setOnClickListener {
            MetricsEvents.makeUIAction(Action.TAP_ONBOARDING_CATEGORY, Label.ONBOARDING_CAPTURE_INFORMATION).report()
            _hostCallback.onCaptureInformationSelected() }
        containerView.findViewById<ConstraintLayout>(R.id.info_block_4).setOnClickListener {
            MetricsEvents.makeUIAction(Action.TAP_ONBOARDING_CATEGORY, Label.ONBOARDING_VISUALIZE_DATA).report()
            _hostCallback.onVisualizeDataSelected() }

        return _containerView
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        updateOrientation()
    }

    private fun updateOrientation() {
        // Only the constraints change. The same ConstraintLayout and its children are kept, so the
        // click listeners set in createView survive rotation.
        if (ScreenUtil.isLandscape(_containerView.context)) {
            _landscapeConstraints.applyTo(_containerView)
        } else {
            _portraitConstraints.applyTo(_containerView)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        _owner.activity.menuInflater.inflate(R.menu.activity_onboarding, menu)
        return false
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the Skip item is handled here. Any other id returns false so it can be handled
        // elsewhere.
        var handled = true
        when (item.itemId) {
            R.id.menuSkip -> {
                MetricsEvents.makeUIAction(Action.BUTTON_CLICK, Label.ONBOARDING_SKIP).report()
                _hostCallback.onTemplateGallerySelected()
            }
            else -> handled = false
        }

        return handled
    }

    override fun onActionBarUpdate(): ActionBarState {
        // Nothing is configured on the builder, so the bar state is whatever
        // ActionBarState.Builder produces by default.
        val builder = ActionBarState.Builder()

        return builder.create()
    }
}
