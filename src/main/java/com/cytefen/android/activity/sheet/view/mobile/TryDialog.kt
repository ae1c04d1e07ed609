/*
 * Shows a horizontally centered bottom sheet offering a feature trial and reports the choice to
 * the controller: the try button calls onTryFeature, and any other dismissal calls onDecline.
 */
package com.cytefen.android.activity.sheet.view.mobile

import android.app.Activity
import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.cytefen.android.R
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.ResourceDrivenMobileBottomSheetDialog

/**
 * Class for the modal TryDialog
 */
class TryDialog internal constructor(activity: Activity,
                private val _controller: TryDialogController)
    : ResourceDrivenMobileBottomSheetDialog(activity, R.layout.mobile_view_try_dialog, R.id.try_dialog_root) {

    private var _userWillTry = false

    override fun setupContent() {
        // If the root's params are not FrameLayout params, the safe cast yields null and gravity
        // is left unchanged.
        val layoutParams = findViewById<ConstraintLayout>(R.id.try_dialog_root)?.layoutParams

        (layoutParams as? FrameLayout.LayoutParams)?.gravity = Gravity.CENTER_HORIZONTAL
        findViewById<Button>(R.id.mobile_view_try_dialog_tryout_button)?.setOnClickListener {
            _controller.onTryFeature()
            // Set before dismiss() so the dismiss listener sees it and skips onDecline.
            _userWillTry = true
            dismiss()
        }

        // Runs on every dismissal, including the one the try button triggers.
        setOnDismissListener {
            if (!_userWillTry) {
                _controller.onDecline()
            }
        }
    }
}
