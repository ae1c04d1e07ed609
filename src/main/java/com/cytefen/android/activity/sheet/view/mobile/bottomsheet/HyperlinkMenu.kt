/*
 * Full-window bottom-sheet dialog for opening, editing or clearing a cell's hyperlink; the edit
 * and clear options appear only for editable cells. The layout is inflated in onCreate and again
 * on each configuration change. setupContent must run after every inflation to reapply visibility
 * and click handlers to the new binding. Each option reports to the callback and then dismisses
 * the dialog, which in turn fires the callback's onDismissMenu.
 */
package com.cytefen.android.activity.sheet.view.mobile.bottomsheet

import android.app.Activity
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.cytefen.android.R
import com.cytefen.android.databinding.MobileViewHyperlinkOptionsBinding
import com.cytefen.android.framework.util.ConfigurationChangeListener
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents

class HyperlinkMenu(
    private val activity: Activity,
    private val _hyperlinkMenuAction: Callback,
    private val cellEditable: Boolean
) : BottomSheetDialog(activity, R.style.Theme_MobileView_BottomSheet), ConfigurationChangeListener {

    interface Callback {
        fun onOpenLink()
        fun onEditField()
        fun onClearSelected()
        fun onDismissMenu()
    }

    /**
     * Replaced on each configuration change. Reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: MobileViewHyperlinkOptionsBinding

    private val contentViewResource: Int = R.layout.mobile_view_hyperlink_options
    private val rootViewId: Int = R.id.hyperlink_root
    /**
     * Read from the application's resources rather than the activity's. Used to build the
     * inflation context after a configuration change.
     */
    val actualConfiguration: Configuration
        get() = activity.application.resources.configuration
    private val theme: Resources.Theme
        get() = activity.theme

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateWindowDimension()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity.layoutInflater.run {
            binding = MobileViewHyperlinkOptionsBinding.inflate(this, null, false)
            setContentView(binding.root)
        }
        // Opens fully expanded and cannot be dragged, so it cannot be swiped into a collapsed or
        // hidden state.
        behavior.apply {
            state = BottomSheetBehavior.STATE_EXPANDED
            isDraggable = false
        }
        setupContent()
    }

    /**
     * Does not call super. It resizes the window, inflates the layout again with a context built
     * from the current configuration and the activity theme, and rewires the new views, because
     * the old binding's listeners do not carry over.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        updateWindowDimension()
        LayoutInflater.from(createContext()).run {
            binding = MobileViewHyperlinkOptionsBinding.inflate(this, null, false)
            setContentView(binding.root)
        }
        setupContent()
    }

    fun updateWindowDimension() {
        // Stretches the dialog window to fill both dimensions; this runs on attach and after
        // configuration changes. Does nothing while the window is null.
        window?.setLayout(MATCH_PARENT, MATCH_PARENT)
    }

    fun createContext() = ContextThemeWrapper(activity.createConfigurationContext(actualConfiguration), theme)

    fun setupContent() {
        // For read-only cells, only the open option stays visible.
        val optionVisibility = if (cellEditable) VISIBLE else GONE

        with(binding) {
            hyperlinkClearOption.visibility = optionVisibility
            hyperlinkEditFieldOption.visibility = optionVisibility
            hyperlinkOpenLinkOption.setOnClickListener {
                MetricsEvents.makeUIAction(Action.MOBILE_TAP_HYPERLINK, "visit_hyperlink").report()
                _hyperlinkMenuAction.onOpenLink()
                // dismiss triggers the dismiss listener set below, so onDismissMenu runs after
                // each option's own callback.
                dismiss()
            }
            hyperlinkEditFieldOption.setOnClickListener {
                MetricsEvents.makeUIAction(Action.MOBILE_TAP_HYPERLINK, "edit_hyperlink").report()
                _hyperlinkMenuAction.onEditField()
                dismiss()
            }
            hyperlinkClearOption.setOnClickListener {
                // Clearing reports no metric, unlike the other two options.
                _hyperlinkMenuAction.onClearSelected()
                dismiss()
            }
            // Also fires when the dialog closes without an option being chosen.
            setOnDismissListener { _hyperlinkMenuAction.onDismissMenu() }
        }
    }
}
