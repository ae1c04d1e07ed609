/*
 * Shows the mobile-view onboarding bottom sheet, asking the view model whether it should appear,
 * then maps each way of closing it to a view-model call: accept, postpone-or-decline, or plain
 * postpone. isDialogVisible is set true in show() and false by all three close handlers, and
 * onConfigurationChanged resizes only while it is true. View-model calls run in coroutines
 * launched on gridActivity, so their effects may land after the calling method returns.
 */
package com.cytefen.android.activity.sheet.view.mobile

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.cytefen.android.R
import com.cytefen.android.activity.sheet.GridActivity
import com.cytefen.android.databinding.MobileViewTryDialogBinding
import com.cytefen.android.framework.glide.GlideApp
import com.cytefen.android.framework.util.DialogTracker
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.util.ScreenUtil
import kotlinx.coroutines.launch

/**
 * Controls Mobile View "Try" dialog, including display logic and configuration changes handling.
 */
internal class TryDialogController(
    private val dialogTracker: DialogTracker,
    private val gridActivity: GridActivity
) {
    /**
     * Built by createTryDialogViewModel with a persisted TryDialogShowFlag and a lambda that calls
     * initViewMode(GridViewMode.Mobile, null).
     */
    private val tryDialogViewModel: TryDialogViewModel = gridActivity.createTryDialogViewModel()
    private var isDialogVisible: Boolean = false
    /**
     * Pixel width given to the dialog window in landscape.
     */
    private val landscapeWidth: Int = gridActivity.resources.getDimensionPixelSize(
        R.dimen.try_dialog_toolbar_max_width_landscape
    )

    fun showIfNeeded() {
        gridActivity.launch {
            // The check runs inside a launched coroutine, so show() may run after showIfNeeded has
            // returned.
            if (tryDialogViewModel.shouldShown()) {
                show()
            }
        }
    }

    fun onConfigurationChanged() {
        if (!isDialogVisible) {
            return
        }
        // Works on whatever dialog the tracker holds as active; with none, nothing changes.
        dialogTracker.m_activeDialog?.window?.apply {
            val tryoutButton = findViewById<Button>(R.id.mobile_view_try_dialog_tryout_button)
            val layoutParams =
                tryoutButton?.layoutParams as? ConstraintLayout.LayoutParams
            // Portrait fills the screen and leaves the button width unbounded; landscape narrows
            // the window to landscapeWidth and caps the button with a separate dimension.
            if (ScreenUtil.isPortrait(gridActivity)) {
                setLayout(MATCH_PARENT, MATCH_PARENT)
                layoutParams?.matchConstraintMaxWidth = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
            } else {
                setLayout(landscapeWidth, MATCH_PARENT)
                layoutParams?.matchConstraintMaxWidth = gridActivity.resources.getDimensionPixelSize(
                    R.dimen.try_dialog_tryout_button_max_width_landscape
                )
            }
            // Assigning layoutParams back makes the view request a new layout with the changed max
            // width.
            tryoutButton.layoutParams = layoutParams
        }
    }

    fun markFeatureTried() {
        gridActivity.launch {
            tryDialogViewModel.markFeatureTried()
        }
    }

    /**
     * No visibility guard here, so each call reports the metric and builds a new dialog.
     */
    fun show() {
        MetricsEvents.makeUIAction(Action.MOBILE_VIEW_ONBOARDING_DISPLAYED).report()
        val binding = MobileViewTryDialogBinding.inflate(LayoutInflater.from(gridActivity))
        val dialog = BottomSheetDialog(gridActivity)

        dialog.setContentView(binding.root)
        dialogTracker.showBottomSheetDialog(dialog)
        isDialogVisible = true

        // dismissSilently clears the dismiss listener first, so accepting does not also postpone.
        binding.mobileViewTryDialogTryoutButton.setOnClickListener {
            tryDialogViewModel.accept()
            dialog.dismissSilently()
            isDialogVisible = false
        }

        binding.mobileViewRemindMeLater.setOnClickListener {
            gridActivity.launch {
                tryDialogViewModel.postponeOrDecline()
                dialog.dismissSilently()
                isDialogVisible = false
            }
        }

        // Fires for closes not made through dismissSilently, such as back or tapping outside, and
        // treats them as a postpone.
        dialog.setOnDismissListener {
            gridActivity.launch {
                tryDialogViewModel.postpone()
                dialogTracker.dismissDialog(dialog)
                isDialogVisible = false
            }
        }

        gridActivity.launch {
            binding.mobileViewRemindMeLater.setText(
                if (tryDialogViewModel.getRemainingCount() == 3) {
                    R.string.mobile_view_remind_me_later
                } else {
                    R.string.mobile_view_dont_show_me_this_again
                }
            )
        }

        // The root's parent is the sheet container, which exists only after setContentView, so
        // this must follow it.
        val bottomSheet = binding.root.parent as View
        bottomSheet.setBackgroundColor(Color.TRANSPARENT)

        // Opens fully expanded with no peek height, and skipCollapsed makes hiding go straight
        // from expanded to hidden.
        BottomSheetBehavior.from(bottomSheet).apply {
            state = BottomSheetBehavior.STATE_EXPANDED
            peekHeight = 0
            skipCollapsed = true
        }

        GlideApp.with(gridActivity).asGif()
            .load(R.drawable.project_sheet)
            // force reload
            .skipMemoryCache(true)
            .into(binding.mobileViewTryDialogImage)

        // Applies the current orientation's sizing at once; isDialogVisible is already true, so
        // the guard lets it run.
        onConfigurationChanged()
    }

    /**
     * Removing the listener before dismissing keeps postpone from running when a button has
     * already decided the outcome.
     */
    fun BottomSheetDialog.dismissSilently() {
        setOnDismissListener(null)
        dialogTracker.dismissDialog(this)
    }
}
