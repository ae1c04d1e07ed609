/*
 * Shows a bottom sheet that lists fields and lets the user toggle which columns to display, with
 * at most nine selected. It works on its own copy of the incoming set and hands that copy to the
 * list adapter, which reads selection from it. After each accepted toggle it reports the same set
 * object to the delegate. The done button only dismisses the sheet.
 */
package com.cytefen.android.activity.sheet.view.mobile.bottomsheet.modal

import android.content.Context
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.Button
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cytefen.android.R
import com.cytefen.android.activity.sheet.view.mobile.Field
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.FieldsToDisplayListAdapter
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.MobileViewBottomSheet
import com.cytefen.android.model.ColumnId

class FieldsToDisplayModal(
    context: Context,
    private val fields: List<Field>,
    fieldsToDisplay: MutableSet<ColumnId>,
    private val delegate: Delegate
) : MobileViewBottomSheet(
    context,
    R.layout.bottom_sheet_menu_dialog_with_message_fixed_height
) {
    override val contentView: View = View.inflate(context, R.layout.mobile_view_fields_to_display_modal, null)
    /**
     * toMutableSet makes a new set, so toggles never alter the caller's set directly. The caller
     * sees changes only through onFieldChanged.
     */
    private val updatedFieldsToDisplay: MutableSet<ColumnId> = fieldsToDisplay.toMutableSet()

    init {
        contentView.findViewById<RecyclerView>(R.id.fields_to_display_list).apply {
            adapter = FieldsToDisplayListAdapter(fields, updatedFieldsToDisplay) { position: Int ->
                if (updatedFieldsToDisplay.contains(fields[position].columnId)) {
                    updatedFieldsToDisplay.remove(fields[position].columnId)
                    delegate.onFieldChanged(updatedFieldsToDisplay)
                } else if (updatedFieldsToDisplay.size >= 9) {
                    floatingMessage.showActiveMessageWithTimeout(R.string.field_display_limit_reached, Toast.LENGTH_SHORT)
                } else {
                    updatedFieldsToDisplay.add(fields[position].columnId)
                    delegate.onFieldChanged(updatedFieldsToDisplay)
                }
            }
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }

        contentView.findViewById<Button>(R.id.done).setOnClickListener { view ->
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            dismiss()
        }
    }


    /** Each change already reached the delegate, so closing has nothing left to do. */
    override fun onDismiss(dismissSilently: Boolean) {
    }

    interface Delegate {
        fun onFieldChanged(fieldsToDisplay: MutableSet<ColumnId>)
    }
}
