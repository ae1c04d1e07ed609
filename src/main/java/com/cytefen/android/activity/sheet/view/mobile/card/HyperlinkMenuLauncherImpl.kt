/*
 * Wires one field's view so that taps, clicks and hyperlink events reach the menu logic of
 * HyperlinkMenuLauncher, and reports menu actions to the listener for that field's row and column.
 * The base class is told the field is editable only when fieldData is present and marks it so.
 * setupHandlingFor picks which view to wire. onHyperlinkClicked chooses between passing a link to
 * the base class and starting an edit. Every menu outcome clears the stored hyperlink so the next
 * click starts fresh.
 */
package com.cytefen.android.activity.sheet.view.mobile.card

import android.view.MotionEvent
import android.view.View

import com.cytefen.android.R
import com.cytefen.android.activity.sheet.view.mobile.BaseMobileViewModel
import com.cytefen.android.activity.sheet.view.mobile.MobileFieldView
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.HyperlinkMenuLauncher
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.HyperlinkMenuListener
import com.cytefen.android.cellview.CellView
import com.cytefen.android.model.CellHyperlink
import com.cytefen.android.model.ViewModelColumnIndex
import com.cytefen.android.model.ViewModelRowIndex

/**
 * Bridges HyperlinkMenuLauncher to the hyperlink clicks and taps of a field view.
 */
internal class HyperlinkMenuLauncherImpl(
    listener: HyperlinkMenuListener,
    private val rowViewModelIndex: ViewModelRowIndex,
    private val columnViewModelIndex: ViewModelColumnIndex,
    private val fieldData: BaseMobileViewModel.FieldData?)
    : HyperlinkMenuLauncher(listener, fieldData?.isEditable == true),
        HyperlinkHandler {

    /**
     * A MobileFieldView is wired through its inner CellView, a bare CellView is wired directly,
     * and any other view gets only the click listener.
     */
    fun setupHandlingFor(view: View, fieldData: BaseMobileViewModel.FieldData): HyperlinkHandler {
        when (view) {
            is MobileFieldView -> {
                // The !! throws if the layout lacks the mobile_text_field CellView.
                val mobileTextView = view.findViewById<CellView>(R.id.mobile_text_field)!!
                setupCellView(mobileTextView)
                mobileTextView.setOnClickListener(this)
            }
            is CellView -> {
                setupCellView(view)
            }
            else -> {
                view.setOnClickListener(this)
            }
        }
        return this
    }

    /**
     * Edits are reported with the field's current value, which is null when no fieldData was
     * given.
     */
    override fun onEditField() {
        listener.fieldEdit(rowViewModelIndex, columnViewModelIndex, fieldData?.value)
        hyperlink = null
    }

    override fun onClearSelected() {
        listener.fieldClear(rowViewModelIndex, columnViewModelIndex)
        hyperlink = null
    }

    override fun onOpenLink() {
        super.onOpenLink()
        hyperlink = null
    }

    override fun onDismissMenu() {
        hyperlink = null
    }

    /**
     * Clicks use the field's own hyperlink, which may be null.
     */
    override fun onClick(v: View) {
        this.onHyperlinkClicked(fieldData?.hyperlink)
    }

    /**
     * A hyperlink already stored on the launcher wins over the one passed in; with neither, a
     * click starts an edit of the field.
     */
    override fun onHyperlinkClicked(hyperlink: CellHyperlink?) {
        if (this.hyperlink != null) {
            super.onHyperlinkClicked(this.hyperlink)// in case the link was clicked and then touch release happened
        } else if (hyperlink != null) {
            super.onHyperlinkClicked(hyperlink)
        } else {
            onEditField()
        }
    }

    fun setupCellView(view: CellView): CellView {
        view.setCellHyperlinkListener(this)
        view.setOnClickListener(this)
        // Only ACTION_UP is forwarded as a single tap, returning what onSingleTap reports. Other
        // events return false, so the view's normal click handling still receives them.
        view.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_UP -> view.onSingleTap(event.x, event.y)
                else -> false
            }
        }
        return view
    }
}
