/*
 * Shows a bottom sheet built from a HomeBottomSheetViewModel kept in the fragment's argument
 * Bundle: a title with an icon, one metadata row per entry and one clickable row per action.
 * Create it through newInstance, which makes the Bundle before the viewModel setter writes into it
 * and also stores the click callback. The callback lives only in a field, not in the Bundle, so a
 * fragment the system recreates has none and onResume closes it. A tapped action runs the suspend
 * callback in lifecycleScope, and the sheet closes only when the callback returns true. The peek
 * height is set when the dialog is created and again on each configuration change.
 */
package com.cytefen.android.home.common

import android.app.Dialog
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.lifecycleScope

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.cytefen.android.home.R
import com.cytefen.android.home.databinding.HomeItemBottomSheetBinding
import com.cytefen.android.home.databinding.HomeItemBottomSheetMetadataBinding
import com.cytefen.android.util.viewBinding

import kotlinx.coroutines.launch

/**
 * A [BottomSheetDialogFragment] used to display a metadata and actions for an object.
 */
class HomeItemBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * Assigned in onCreateView; the delegate holds the binding for the current view.
     */
    private var binding: HomeItemBottomSheetBinding by viewBinding()

    /**
     * Not written to the arguments, so it is null after the system recreates the fragment with its
     * no-argument constructor.
     */
    private var onActionClicked: (suspend (HomeBottomSheetAction) -> Boolean)? = null

    /**
     * Both getter and setter call requireArguments, which throws when no Bundle is attached; the
     * getter also throws IllegalStateException when the key is absent.
     */
    var viewModel: HomeBottomSheetViewModel
        get() = requireArguments().getParcelable(ARG_VIEWMODEL) ?: throw IllegalStateException("Missing view model")
        set(viewModel) = requireArguments().putParcelable(ARG_VIEWMODEL, viewModel)

    override fun onResume() {
        super.onResume()
        // A missing callback means the sheet could not act on a tap, so it closes instead of
        // showing dead buttons.
        if (onActionClicked == null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = HomeItemBottomSheetBinding.inflate(inflater, container, false)
        // Action rows are added to this view, while metadata rows go into metadataContainer.
        val system = binding.homeItemBottomSheet
        // Reads the argument once into a local for the rest of the method.
        val viewModel = viewModel

        with(binding.objectTitle) {
            text = viewModel.objectTitle
            setCompoundDrawablesRelativeWithIntrinsicBounds(viewModel.objectDrawableId, 0, 0, 0)
        }

        val viewContainer = binding.metadataContainer
        // With no metadata entries, the section's start view is hidden and no rows are added.
        if (viewModel.metadata.isEmpty()) binding.metadataStart.visibility = View.GONE

        viewModel.metadata.forEach {
            // Inflated with attachToRoot false and added explicitly with addView below.
            HomeItemBottomSheetMetadataBinding.inflate(inflater, viewContainer, false).apply {
                title.text = it.title
                value.text = it.value
                value.maxLines = it.maxLines
                viewContainer.addView(root)
            }
        }

        if (viewModel.actions.isEmpty()) {
            binding.actionsStart.visibility = View.GONE
        }
        viewModel.actions.forEach { action ->

            val layoutId = if (action is HomeBottomSheetAction.OfflineItemHomeBottomSheetAction) {
                R.layout.home_item_bottom_sheet_action_toggle
            } else {
                R.layout.home_item_bottom_sheet_action
            }

            // The root of both layouts must be a TextView or the cast below throws, and the toggle
            // layout's root must also be a SwitchCompat.
            val actionLayout = inflater.inflate(layoutId, system, false)

            (actionLayout as TextView).let { view ->
                action.colorOverride?.let {
                    // colorOverride is used as a color resource id, resolved against the fragment
                    // context's theme.
                    view.setTextColor(
                        view.resources.getColor(
                            it, requireContext().theme
                        )
                    )
                }
                view.setText(action.stringId)
                view.setCompoundDrawablesRelativeWithIntrinsicBounds(action.drawableId, 0, 0, 0)
                view.setOnClickListener {
                    // The coroutine is tied to the fragment's lifecycle. If the callback is null,
                    // invoke yields null, which is not true, so the sheet stays open.
                    lifecycleScope.launch {
                        if (onActionClicked?.invoke(action) == true) {
                            dismiss()
                        }
                    }
                }

                if (action is HomeBottomSheetAction.OfflineItemHomeBottomSheetAction) {
                    // Toggle rows take the action's id as their view id and start checked when the
                    // item is already offline.
                    view.id = action.id
                    (actionLayout as SwitchCompat).isChecked = action.isOffline
                }

                system.addView(actionLayout)
            }
        }

        return binding.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val bottomSheetDialog = dialog as BottomSheetDialog
        val config = requireContext().applicationContext.resources.configuration
        // Reads the configuration from the application context, which is also what
        // onConfigurationChanged uses.
        updatePeekHeight(bottomSheetDialog, config)
        return dialog
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Nothing is done when no dialog exists yet or the fragment is detached from its context.
        val dialog = dialog ?: return
        val config = context?.applicationContext?.resources?.configuration ?: return
        updatePeekHeight(dialog as BottomSheetDialog, config)
    }

    private fun updatePeekHeight(dialog: BottomSheetDialog, config: Configuration) {
        // Landscape gets a fixed peek height; other orientations use the automatic one.
        dialog.behavior.peekHeight = if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
            resources.getDimensionPixelOffset(R.dimen.home_item_bottom_sheet_peek_height_landscape)
        else
            BottomSheetBehavior.PEEK_HEIGHT_AUTO
    }

    companion object {
        private const val ARG_VIEWMODEL = "viewmodel"

        /**
         * Inside apply, arguments must be assigned before viewModel, because the setter calls
         * requireArguments.
         */
        fun newInstance(
            viewModel: HomeBottomSheetViewModel,
            onActionClicked: suspend (HomeBottomSheetAction) -> Boolean
        ): HomeItemBottomSheetFragment {
            return HomeItemBottomSheetFragment().apply {
                arguments = Bundle()
                this.viewModel = viewModel
                this.onActionClicked = onActionClicked
            }
        }
    }
}
