/*
 * Builds its rows in code from the Parcelable model in the arguments; the callbacks are plain
 * fields that only newInstance sets. The checked set holds the selection: onCreate seeds it from
 * the model's flags, onChecked edits it, and report and onDismiss pass copies of it out.
 * checkBoxes lets onChecked reverse a box's state, and updatingCheckBoxes mutes the listener call
 * that this causes.
 */
package com.cytefen.android.ux

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.BundleCompat
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A bottom sheet of choices (ChoiceBottomSheetViewModel). In LIST mode a tap picks one item; in the MULTIPLE
 * modes each item has a check box: MULTIPLE reports the checked items when the sheet closes, MULTIPLE_IMMEDIATE
 * after every change. Items of one group (ChoiceBottomSheetItems.addAsGroup) exclude each other, and
 * maxSelections caps how many may be checked. onSelectionMade returns true when the sheet should close.
 */
class ChoiceBottomSheetDialogFragment : BottomSheetDialogFragment() {
    enum class Mode {
        LIST,
        MULTIPLE,
        MULTIPLE_IMMEDIATE
    }

    /**
     * onDismiss clears this field before its MULTIPLE-mode report, so that report happens at most
     * once per fragment.
     */
    private var onSelectionMade: ((List<ChoiceBottomSheetItem>) -> Boolean)? = null
    private var onDismiss: (() -> Unit)? = null
    private lateinit var model: ChoiceBottomSheetViewModel
    /**
     * Insertion-ordered, so seeded items come first in model order, then items in the order the
     * user checks them; that order is what gets reported.
     */
    private val checked = LinkedHashSet<ChoiceBottomSheetItem>()
    /**
     * Filled in onCreateView only in the MULTIPLE modes, so uncheck finds nothing in LIST mode.
     */
    private val checkBoxes = HashMap<ChoiceBottomSheetItem, CheckBox>()
    /**
     * True only while uncheck changes a box, so that onChecked ignores the listener call the
     * change triggers.
     */
    private var updatingCheckBoxes = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! fails at once if the fragment was created without newInstance's arguments.
        model = BundleCompat.getParcelable(requireArguments(), ARG_MODEL, ChoiceBottomSheetViewModel::class.java)!!
        // Runs on every onCreate, so the selection restarts from the model's flags rather than
        // from earlier user choices.
        model.items.filterTo(checked) { it.isChecked }
        // The callbacks don't survive recreation: a sheet restored without them has nothing to report to.
        if (onSelectionMade == null) dismissAllowingStateLoss()
    }

    override fun onStart() {
        super.onStart()
        // 0, both the default and the value when the argument is absent, leaves the behaviour's
        // height alone; 800 would cap the sheet at 800 px.
        val maxHeight = requireArguments().getInt(ARG_MAX_HEIGHT, 0)
        if (maxHeight > 0) (dialog as? BottomSheetDialog)?.behavior?.maxHeight = maxHeight
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        model.title?.let { list.addView(row(it).apply { textSize = 18f }) }
        for (item in model.items) {
            // A string resource id wins over the plain string; with neither, the row shows empty
            // text.
            val text = item.stringId?.let { getString(it) } ?: item.string
            // Headers are matched first, so in every mode they are plain rows without a listener.
            val view: TextView = when {
                item is ChoiceBottomSheetHeader -> row(text).apply { textSize = 14f }
                model.mode == Mode.LIST -> row(text).apply { setOnClickListener { report(listOf(item)) } }
                else -> CheckBox(context).apply {
                    this.text = text
                    // Set before the listener is attached, so building the view does not call
                    // onChecked.
                    isChecked = item in checked
                    setPadding(PADDING, PADDING, PADDING, PADDING)
                    checkBoxes[item] = this
                    setOnCheckedChangeListener { _, isChecked -> onChecked(item, isChecked) }
                }
            }
            item.textColor?.let { view.setTextColor(ContextCompat.getColor(context, it)) }
            item.drawableId?.let {
                // The relative setter puts the icon at the end, which is the right side in
                // left-to-right layouts and the left side in right-to-left.
                if (item.setDrawableOnRight) view.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, it, 0)
                else view.setCompoundDrawablesRelativeWithIntrinsicBounds(it, 0, 0, 0)
            }
            list.addView(view)
        }
        // Lets long lists scroll inside the sheet, within any maxHeight set in onStart.
        return ScrollView(context).apply { addView(list) }
    }

    private fun row(text: CharSequence?) = TextView(requireContext()).apply {
        this.text = text
        setPadding(PADDING, PADDING, PADDING, PADDING)
    }

    private fun onChecked(item: ChoiceBottomSheetItem, isChecked: Boolean) {
        if (updatingCheckBoxes) return
        if (!isChecked) {
            checked.remove(item)
        } else {
            // group is null when the item is in no group; the it != item checks keep the item
            // itself out of the counts.
            val group = model.items.getGroupForItem(item)
            val max = model.maxSelections
            // Checked members of the item's group will be unchecked, so they don't count against
            // the cap. For example, with max 2, checked {A, B} and B in C's group: 2 - 1 = 1 < 2,
            // so C is accepted and replaces B. If B were not in C's group, 2 >= 2 would refuse C.
            if (max != null && checked.size - (group?.count { it != item && it in checked } ?: 0) >= max) {
                // The box already shows as checked, so it is reverted and checked stays unchanged;
                // nothing is reported.
                uncheck(item)
                return
            }
            group?.forEach { other ->
                if (other != item && checked.remove(other)) uncheck(other)
            }
            checked.add(item)
        }
        // Reports after every accepted change, unchecks included.
        if (model.mode == Mode.MULTIPLE_IMMEDIATE) report(checked.toList())
    }

    private fun uncheck(item: ChoiceBottomSheetItem) {
        updatingCheckBoxes = true
        // Setting isChecked fires the change listener synchronously, and the flag makes onChecked
        // skip that call. An item with no box in the map is passed over.
        checkBoxes[item]?.isChecked = false
        updatingCheckBoxes = false
    }

    private fun report(selection: List<ChoiceBottomSheetItem>) {
        // With no callback, or a false result, the sheet stays open.
        if (onSelectionMade?.invoke(selection) == true) dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Only MULTIPLE reports here, because LIST and MULTIPLE_IMMEDIATE have already reported as
        // each choice was made.
        if (model.mode == Mode.MULTIPLE) {
            val report = onSelectionMade
            // Cleared before the call, so a second onDismiss reports nothing.
            onSelectionMade = null
            report?.invoke(checked.toList())
        }
        // Runs in every mode, after any final report.
        onDismiss?.invoke()
    }

    companion object {
        private const val ARG_MODEL = "model"
        private const val ARG_MAX_HEIGHT = "maxHeight"
        /**
         * In pixels, since setPadding takes pixels.
         */
        private const val PADDING = 32

        /**
         * model and maxHeight go into the arguments Bundle, while both callbacks are only assigned
         * to fields.
         */
        fun newInstance(
            model: ChoiceBottomSheetViewModel,
            maxHeight: Int = 0,
            onDismiss: (() -> Unit)? = null,
            onSelectionMade: (List<ChoiceBottomSheetItem>) -> Boolean
        ): ChoiceBottomSheetDialogFragment = ChoiceBottomSheetDialogFragment().apply {
            arguments = Bundle().apply {
                putParcelable(ARG_MODEL, model)
                putInt(ARG_MAX_HEIGHT, maxHeight)
            }
            this.onDismiss = onDismiss
            this.onSelectionMade = onSelectionMade
        }
    }
}
