package com.cytefen.android.ux

import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.cytefen.android.util.ScreenUtil
import com.cytefen.android.util.viewBinding
import com.cytefen.android.ux.databinding.PromoDialogBottomSheetBinding

/**
 * Base class containing all of the display logic for a promotion fragment.
 */
abstract class PromoDialogFragment : BottomSheetDialogFragment() {

    // Promo Dialog Resource Ids
    @get:StringRes
    protected abstract val titleResId: Int

    @get:StringRes
    protected abstract val bodyResId: Int

    @get:DrawableRes
    protected abstract val imageResId: Int

    /**
     * Chooses the dismiss button label: "remind me later" when true, plain dismiss otherwise.
     */
    protected abstract val remindMeLater: Boolean

    protected abstract fun onPromoShown()

    /**
     * False when the dismiss button is pressed, true when the sheet is cancelled.
     */
    protected abstract fun onPromoDismissed(forceDontShowAgain: Boolean)

    protected abstract fun onLearnMore()

    private var binding: PromoDialogBottomSheetBinding by viewBinding()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PromoDialogBottomSheetBinding.inflate(inflater, container, false)

        binding.promoTitle.setText(titleResId)
        binding.promoImage.setImageResource(imageResId)
        binding.promoDetails.setText(bodyResId)

        binding.promoLearnMore.setOnClickListener {
            onLearnMore()
        }

        binding.promoDismiss.setText(if (remindMeLater) R.string.promo_remind_me_later else R.string.promo_dismiss)
        binding.promoDismiss.setOnClickListener {
            onPromoDismissed(false)
            dismiss()
        }

        // Force the BottomSheet to be Expanded
        val bottomSheetDialog = dialog as BottomSheetDialog
        // The cast holds because BottomSheetDialogFragment creates a BottomSheetDialog in
        // onCreateDialog, before onCreateView.
        val bottomSheet = bottomSheetDialog.behavior
        bottomSheet.state = BottomSheetBehavior.STATE_EXPANDED

        // Called each time the dialog is shown.
        dialog?.setOnShowListener { onPromoShown() }
        updateWidth()
        return binding.root
    }

    /**
     * Cancelling with back or an outside touch counts as a permanent dismissal, unlike the dismiss
     * button.
     */
    override fun onCancel(dialog: DialogInterface) {
        onPromoDismissed(forceDontShowAgain = true)
        super.onCancel(dialog)
    }

    /**
     * Recomputes the width when orientation changes while the fragment stays alive.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateWidth()
    }

    // Since we'll be using BottomSheet, we need to adjust how we lay out our promo item.
    // When the user is in Portrait Mode, the BottomSheet needs to fill the full width of the screen.
    // When the user is in Landscape Mode, the BottomSheet should stay in Middle-ish of the screen.
    private fun updateWidth() {
        val width = if (ScreenUtil.isLandscape(requireContext())) {
            resources.getDimensionPixelOffset(R.dimen.promo_bottom_sheet_landscape_width)
        } else {
            ViewGroup.LayoutParams.MATCH_PARENT
        }
        // Height always fills the window. Only the width depends on orientation.
        requireDialog().window!!.setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
