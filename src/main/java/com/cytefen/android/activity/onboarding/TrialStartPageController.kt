/*
 * Shows the onboarding trial start page with the action bar hidden, and asks the host for a
 * non-dark status bar when the controller is created. createView inflates a constraint layout,
 * applies portrait or landscape constraints captured from two layouts, and wires the button that
 * asks the host to open category selection. onConfigurationChanged reapplies the matching
 * constraint set, so it relies on createView having run first.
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
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.framework.legacymvc.ActionBarState
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.framework.legacymvc.ViewControllerWithExtras
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenu
import com.cytefen.android.util.ScreenUtil


internal class TrialStartPageController(
    _viewModel: OnBoardingViewModel,
    private val _hostCallback: HostCallback
) : ViewControllerLifecycleOwner(), ViewControllerWithExtras, ViewControllerWithMenu {

    // Constraint sets swapped in when the device orientation changes
    private var _portraitConstraints = ConstraintSet()
    private var _landscapeConstraints = ConstraintSet()

    private lateinit var _containerView: ConstraintLayout
    val containerView: View
        get() = _containerView

    override fun reportMetricsScreen() {
        MetricsScreen.VIEW_TRIAL_START.report()
    }

    override fun onCreate(owner: CytefenActivity, host: ViewControllerHost) {
        super.onCreate(owner, host)
        // Runs after super.onCreate on every creation of this controller, before any view of the
        // page has been built.
        _hostCallback.setStatusBarDark(false)

    }

    override fun createView(parent: ViewGroup): View {

        _containerView = LayoutInflater.from(parent.context)
            .inflate(R.layout.onboarding_trial_start_page_view, parent, false) as ConstraintLayout

        // Cloned from the inflated view before updateOrientation, so it holds the default layout's
        // constraints rather than whichever set was applied first.
        _portraitConstraints.clone(_containerView)
        _landscapeConstraints.clone(parent.context, R.layout.onboarding_trial_start_page_view_landscape)

        updateOrientation()

        // The only wired control; tapping it hands control to the host to move on to category
        // selection.
        _containerView.findViewById<View>(R.id.gotItButton).setOnClickListener { _hostCallback.onCategorySelectionPageClick() }

        return _containerView
    }

    /**
     * Hides the action bar entirely, so no title or up arrow is set for this page.
     */
    override fun onActionBarUpdate(): ActionBarState {
        return ActionBarState.Builder()
            .setVisibility(false)
            .create()
    }

    /**
     * Reports every menu item as handled, including home, without taking any action.
     */
    override fun onOptionsItemSelected(item: MenuItem) = true

    override fun onConfigurationChanged(newConfig: Configuration) {
        updateOrientation()
    }

    private fun updateOrientation() {
        if (ScreenUtil.isLandscape(_containerView.context)) {
            _landscapeConstraints.applyTo(_containerView)
        } else {
            _portraitConstraints.applyTo(_containerView)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    override fun onBackPressed() = false

    override fun onCreateOptionsMenu(menu: Menu) = true

    override fun onPrepareOptionsMenu(menu: Menu) = true
}
