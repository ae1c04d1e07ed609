/*
 * Wraps a BottomDialog so that subclasses only supply a content view and react to show and dismiss
 * events. show() sets the keyboard mode, installs the content, looks up the floating message and
 * positions the layout guideline, then displays the dialog. dismissSilently sets a flag that the
 * dismiss listener forwards to onDismiss.
 */
package com.cytefen.android.activity.sheet.view.mobile.bottomsheet

import android.content.Context
import android.view.View
import android.view.WindowManager

import androidx.constraintlayout.widget.Guideline

import com.cytefen.android.R
import com.cytefen.android.util.ScreenUtil
import com.cytefen.android.ux.dialog.FloatingMessage
import com.cytefen.android.widgets.BottomDialog

abstract class MobileViewBottomSheet(val context: Context, containerLayout: Int): MobileViewModal {
    /**
     * Passed to onDismiss when the dialog closes; only dismissSilently sets it.
     */
    private var dismissSilently: Boolean = false

    private val bottomSheet: BottomDialog = BottomDialog(context, containerLayout)
    lateinit var floatingMessage: FloatingMessage
    abstract val contentView: View

    open val canUpdateHeight: Boolean = false
    open val isKeyboardRequired: Boolean = false

    open fun onShow() {}
    abstract fun onDismiss(dismissSilently: Boolean)

    init {
        // Listeners are registered once at construction, so every show and dismiss of the dialog
        // reaches the subclass hooks.
        bottomSheet.setOnShowListener { onShow() }
        bottomSheet.setOnDismissListener { onDismiss(dismissSilently) }
    }

    override fun show() {
        if (isKeyboardRequired) {
            bottomSheet.window?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
            )
        }
        bottomSheet.setContentView(contentView)
        // Valid only after setContentView. The layout must contain floating_message, and reading
        // floatingMessage before show() throws.
        floatingMessage = bottomSheet.findViewById<FloatingMessage>(R.id.floating_message)!!
        setLayoutGuideLine()
        bottomSheet.show()
    }

    internal fun dismiss() {
        bottomSheet.dismiss()
    }

    override fun dismissSilently() {
        dismissSilently = true
        dismiss()
    }

    override fun onConfigChanged() {
        setLayoutGuideLine()
    }

    /**
     * Expand the bottomsheet on landscape view
     */
    fun setLayoutGuideLine() {
        // When canUpdateHeight is true, the layout must contain the guideline. Portrait places it
        // at 0.5 of the layout and landscape at 0.25, and onConfigChanged re-applies this after
        // rotation.
        if (canUpdateHeight) {
            val guideline: Guideline? = bottomSheet.findViewById(R.id.guideline)
            if (ScreenUtil.isPortrait(context)) {
                guideline!!.setGuidelinePercent(.5f)
            } else {
                guideline!!.setGuidelinePercent(.25f)
            }
        }
    }

}
