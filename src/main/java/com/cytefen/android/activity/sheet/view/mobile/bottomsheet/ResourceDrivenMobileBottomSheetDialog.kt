/*
 * Serves as a base bottom sheet dialog that inflates a layout resource, keeps the sheet expanded
 * and fixed, and lets a subclass wire up its views through setupContent. On a configuration change
 * it rebuilds the content from a context that carries the application's current configuration and
 * the activity theme. It then calls setupContent again, so subclasses must handle that hook
 * running more than once.
 */
package com.cytefen.android.activity.sheet.view.mobile.bottomsheet

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.cytefen.android.R
import com.cytefen.android.framework.util.ConfigurationChangeListener

/**
 * Base class for all the bottom sheet dialog that supports multiple resolution.
 */
abstract class ResourceDrivenMobileBottomSheetDialog(
    private val activity: Activity,
    @param:LayoutRes private val contentViewResource: Int,
    @param:IdRes private val rootViewId: Int,
    @param:StyleRes theme: Int = R.style.Theme_MobileView_BottomSheet
) : BottomSheetDialog(activity, theme), ConfigurationChangeListener {

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateWindowDimension()
    }

    /**
     * Load the content view and setup the content view using [setupContent] hook
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(contentViewResource)
        // With the sheet expanded and not draggable, the user cannot collapse it or drag it down.
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.isDraggable = false
        // Runs after setContentView so the subclass can look up views in the inflated layout.
        setupContent()
    }

    /**
     * Re-inflate the content using the application's current configuration
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        updateWindowDimension()
        val contentView = LayoutInflater.from(createContext())
            .inflate(contentViewResource, getParent(), false)
        setContentView(contentView)
        setupContent()
    }

    private fun updateWindowDimension() {
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }

    /**
     * Uses the parent of the view with rootViewId. If that view is missing or its parent is not a
     * ViewGroup, it falls back to a new FrameLayout that sits in no hierarchy.
     */
    private fun getParent(): ViewGroup = findViewById<View>(rootViewId)?.parent as? ViewGroup
        ?: FrameLayout(context)

    private fun createContext() = ContextThemeWrapper(activity.createConfigurationContext(actualContfiguration), theme)

    private val actualContfiguration get() = activity.application.resources.configuration

    private val theme get() = activity.theme

    abstract fun setupContent()
}
