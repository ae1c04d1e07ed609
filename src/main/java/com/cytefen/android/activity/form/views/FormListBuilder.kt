/*
 * Builds the on-screen form by creating a cell view for each field, heading or divider, labelling
 * it with the item's name for accessibility and appending it to the container, so the order of
 * calls is the order on screen. Each add method returns the new view so the caller can keep it and
 * update it later. The one piece of shared state, _lastHeading, records whether the last item
 * added was a heading. addHeading sets it, every addField clears it, and addDivider reads it to
 * pick its top margin before clearing it.
 */
package com.cytefen.android.activity.form.views

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cytefen.android.R
import com.cytefen.android.activity.form.AttachmentsField
import com.cytefen.android.activity.form.BooleanField
import com.cytefen.android.activity.form.CalendarField
import com.cytefen.android.activity.form.ContactField
import com.cytefen.android.activity.form.FormDataField
import com.cytefen.android.activity.form.Heading
import com.cytefen.android.activity.form.RadioGroupField
import com.cytefen.android.activity.form.StringDropdownField
import com.cytefen.android.activity.form.SymbolDropdownField
import com.cytefen.android.activity.form.TextNumberField
import com.cytefen.android.model.cellimage.BitmapCache
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import java.text.Collator

/**
 * Form list builder creates the view for each form field, heading and divider and appends it
 * to the fields container in the order the add methods are called.
 */

class FormListBuilder(private val _fieldsContainer: ViewGroup,
                      private val _bitmapCache: BitmapCache,
                      private val _collator: Collator) {

    /**
     * Created once from the container's context and shared by every cell view this builder
     * creates.
     */
    private val _inflater: LayoutInflater = LayoutInflater.from(_fieldsContainer.context)

    /**
     * Like every addField overload, clears _lastHeading, so a divider added later gets the
     * ordinary top margin rather than the one used after a heading.
     */
    fun addField(sheetCellField: TextNumberField, listener: TextEditCellView.Listener): TextEditCellView {
        _lastHeading = false
        val view = TextEditCellView(_fieldsContainer, _inflater, sheetCellField, listener)
        view.rootView.contentDescription = sheetCellField.name
        _fieldsContainer.addView(view.rootView)
        return view
    }


    /**
     * Takes the same field type as the multi-choice overload below, so Kotlin picks the overload
     * by the listener type: a DropdownPickerCellView.Listener gives a single-choice picker.
     */
    fun addField(field: StringDropdownField, listener: DropdownPickerCellView.Listener): DropdownPickerCellView {
        _lastHeading = false
        return addPickerField(field, listener)
    }

    fun addField(field: SymbolDropdownField, listener: DropdownPickerCellView.Listener): DropdownPickerCellView {
        _lastHeading = false
        return addPickerField(field, listener)
    }

    /**
     * Passing a MultiDropdownCellView.Listener for the same StringDropdownField selects this
     * overload and yields a multi-choice picker.
     */
    fun addField(field: StringDropdownField, listener: MultiDropdownCellView.Listener): MultiDropdownCellView {
        _lastHeading = false
        return addMultiPickerField(field, listener)
    }

    fun addField(field: ContactField, listener: ContactCellView.Listener): ContactCellView {
        _lastHeading = false
        return addContactField(field, listener)
    }

    fun addField(field: BooleanField, listener: BooleanCellView.Listener): BooleanCellView {
        _lastHeading = false
        val view = BooleanCellView(_fieldsContainer, _inflater, field, listener)
        view.rootView.contentDescription = field.name
        _fieldsContainer.addView(view.rootView)
        return view
    }

    /**
     * Unlike the other field views, the calendar view is also given the ViewControllerHost.
     */
    fun addField(field: CalendarField, listener: CalendarCellView.Listener, viewControllerHost: ViewControllerHost):
            CalendarCellView {
        _lastHeading = false
        val view = CalendarCellView(_fieldsContainer, _inflater, field, listener, viewControllerHost)
        view.rootView.contentDescription = field.name
        _fieldsContainer.addView(view.rootView)
        return view
    }

    fun addField(field: RadioGroupField, listener: RadioGroupCellView.Listener): RadioGroupCellView {
        _lastHeading = false
        val view = RadioGroupCellView(_fieldsContainer, _inflater, field, listener)
        view.rootView.contentDescription = field.name
        _fieldsContainer.addView(view.rootView)
        return view
    }

    fun addField(field: AttachmentsField, listener: AttachmentsView.Listener): AttachmentsView {
        _lastHeading = false
        val view = AttachmentsView(_fieldsContainer, _inflater, field, listener)
        view.rootView.contentDescription = field.name
        _fieldsContainer.addView(view.rootView)
        return view
    }

    /**
     * Adds the view before setting its margins, so the layout params changed are the ones the
     * container holds. Clearing the flag afterwards means that for heading, divider, divider the
     * first divider uses divider_top_margin_after_heading and the second uses divider_top_margin.
     */
    fun addDivider(): DividerView.DividerSectionView {
        val view = DividerView.DividerSectionView(_fieldsContainer, _inflater)
        _fieldsContainer.addView(view.rootView)
        setDividerMargin(view.rootView, _lastHeading)
        _lastHeading = false
        return view
    }

    /**
     * Sets the flag so that a divider added straight after this heading gets its own top margin; a
     * field added in between clears the flag again.
     */
    fun addHeading(field: Heading): HeadingSectionView {
        _lastHeading = true
        val view = HeadingSectionView(_fieldsContainer, _inflater, field)
        view.rootView.contentDescription = field.name
        _fieldsContainer.addView(view.rootView)
        return view
    }

    /**
     * Shared by the string and symbol dropdown overloads; it accepts any FormDataField, so both
     * field types can use it.
     */
    private fun addPickerField(field: FormDataField, listener: DropdownPickerCellView.Listener):
            DropdownPickerCellView {
        val view = DropdownPickerCellView(_fieldsContainer, _inflater, field, listener)
        view.rootView.contentDescription = field.name
        _fieldsContainer.addView(view.rootView)
        return view
    }

    private fun addMultiPickerField(field: StringDropdownField, listener: MultiDropdownCellView.Listener):
            MultiDropdownCellView {
        // The builder's collator is handed to the multi-choice view.
        val view = MultiDropdownCellView(_fieldsContainer, _inflater, field, listener, _collator)
        view.rootView.contentDescription = field.name
        _fieldsContainer.addView(view.rootView)
        return view
    }

    private fun addContactField(field: ContactField, listener: ContactCellView.Listener):
            ContactCellView {
        // The shared bitmap cache is handed to the contact view.
        val view = ContactCellView(_fieldsContainer, _inflater, field, _bitmapCache, listener)
        view.rootView.contentDescription = field.name
        _fieldsContainer.addView(view.rootView)
        return view
    }

    private fun setDividerMargin(fieldView: View, lastHeading: Boolean) {
        // Throws ClassCastException if the container gave the divider layout params that are not
        // MarginLayoutParams.
        val layoutParams = fieldView.layoutParams as ViewGroup.MarginLayoutParams
        // Only the top margin depends on the previous item. The other three margins are fixed
        // dimensions, and left and right use the same padding.
        layoutParams.topMargin =
                if (lastHeading) _fieldsContainer.context.resources.getDimensionPixelSize(
                        R.dimen.divider_top_margin_after_heading)
                else _fieldsContainer.context.resources.getDimensionPixelSize(R.dimen.divider_top_margin)
        layoutParams.bottomMargin =
                _fieldsContainer.context.resources.getDimensionPixelSize(R.dimen.field_vertical_margin)
        layoutParams.leftMargin =
                _fieldsContainer.context.resources.getDimensionPixelSize(R.dimen.native_forms_padding)
        layoutParams.rightMargin =
                _fieldsContainer.context.resources.getDimensionPixelSize(R.dimen.native_forms_padding)
    }

    /**
     * Is true only right after addHeading and before any other add call.
     */
    private var _lastHeading = false
}
