/*
 * Shows one onboarding template as a page. createView inflates the layout, fills the image, title
 * and description from TemplateInfo, and wires the create button to the HostCallback. The quick
 * access checkbox is read when the button is tapped and passed both to the metrics event and to
 * either onCreateSheetSet or onCreateSheet, depending on TemplateInfo.set. Two ConstraintSets, one
 * from the inflated portrait layout and one from the landscape layout resource, are swapped onto
 * the same container on configuration changes. createView must run before onActionBarUpdate or
 * onConfigurationChanged, since both read late-initialized fields that it sets.
 */
package com.cytefen.android.activity.onboarding

import android.content.res.Configuration
import android.content.Intent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.cytefen.android.R
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.activity.base.ViewControllerLifecycleOwner
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.framework.legacymvc.ActionBarState
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.framework.legacymvc.ViewControllerWithExtras
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenu
import com.cytefen.android.util.ScreenUtil


// Individual sheet template information page controller for onboarding workflow
class TemplatePageController(
    _viewModel: OnBoardingViewModel,
    private val _hostCallback: HostCallback,
    private val _templateInfo: TemplateInfo,
    private val _onBackPressed: () -> Unit
) : ViewControllerLifecycleOwner(), ViewControllerWithExtras, ViewControllerWithMenu {

    /**
     * Snapshot of the inflated portrait layout's constraints, filled in createView.
     */
    private var _portraitConstraints = ConstraintSet()

    /**
     * Loaded from the landscape layout resource; only its constraints are applied, to the views
     * inflated from the portrait layout.
     */
    private var _landscapeConstraints = ConstraintSet()

    private lateinit var _containerView: ConstraintLayout

    /**
     * Resolved in createView, then used as the action bar title and as the name passed to the host
     * when creating.
     */
    private lateinit var _toolbarTitle: String

    val containerView: View
        get() = _containerView

    override fun reportMetricsScreen() {
        MetricsEvents.makeUIAction(Action.TAP_ONBOARDING_TEMPLATE, _templateInfo.label).report()
    }

    override fun onCreate(owner: CytefenActivity, host: ViewControllerHost) {
        super.onCreate(owner, host)
        // Asks the host for a dark status bar as soon as the controller is created, before any
        // view exists.
        _hostCallback.setStatusBarDark(true)
    }

    override fun createView(parent: ViewGroup): View {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.onboarding_template_page_view, parent, false)
        _containerView = view as ConstraintLayout
        // Cloned before updateOrientation applies anything, so this set records the layout as
        // inflated; cloning afterwards while in landscape would capture the landscape constraints
        // instead.
        _portraitConstraints.clone(_containerView)
        _landscapeConstraints.clone(parent.context, R.layout.onboarding_template_page_view_landscape)
        updateOrientation()

        val resources = parent.context.resources

        _toolbarTitle = resources.getString(_templateInfo.toolbarTitleResId)

        containerView.findViewById<ImageView>(R.id.image).setImageResource(_templateInfo.imageResId)
        containerView.findViewById<TextView>(R.id.title).text = resources.getString(_templateInfo.titleResId)
        containerView.findViewById<TextView>(R.id.description).text = resources.getString(_templateInfo.descriptionResId)
        if (_templateInfo.set) {
            // Sheet sets use their own button and quick access texts
            containerView.findViewById<Button>(R.id.createTemplate).text = resources.getString(2131821866)
            containerView.findViewById<CheckBox>(R.id.quickAccess).text = resources.getString(2131821795)
        }
        containerView.findViewById<Button>(R.id.createTemplate)!!.setOnClickListener {
            // The checkbox is read at tap time, so the event and the callback below both see the
            // user's current choice.
            MetricsEvents.makeActionWithFlag(Action.USE_ONBOARDING_TEMPLATE, _templateInfo.label, containerView.findViewById<CheckBox>(R.id.quickAccess)!!.isChecked).report()
            // Sets and single sheets go to different host callbacks, each given the same title,
            // template id and quick-access flag.
            if (_templateInfo.set) {
                _hostCallback.onCreateSheetSet(_toolbarTitle, _templateInfo.templateId, containerView.findViewById<CheckBox>(R.id.quickAccess)!!.isChecked)
            } else {
                _hostCallback.onCreateSheet(_toolbarTitle, _templateInfo.templateId, containerView.findViewById<CheckBox>(R.id.quickAccess)!!.isChecked)
            }
        }

        return _containerView
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // no-op
    }

    override fun onBackPressed(): Boolean {
        // Returning false leaves back handling to the host; the up arrow is handled in
        // onOptionsItemSelected instead.
        return false
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow runs the back callback given at construction and consumes the event;
            // any other item returns false.
            android.R.id.home -> {
                _onBackPressed()
                return true
            }
        }
        return false
    }

    override fun onActionBarUpdate(): ActionBarState {
        val builder = ActionBarState.Builder()
        builder.showUpEnabled(true)
        builder.showTitleEnabled(true)
        // Reads the lateinit _toolbarTitle, so calling this before createView throws.
        builder.setTitle(_toolbarTitle)
        return builder.create()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        updateOrientation()
    }

    private fun updateOrientation() {
        // Applying a set rewrites the constraints of the container's existing children in place;
        // no views are inflated again.
        if (ScreenUtil.isLandscape(_containerView.context)) {
            _landscapeConstraints.applyTo(_containerView)
        } else {
            _portraitConstraints.applyTo(_containerView)
        }
    }
}
