/*
 * Builds a form field that only shows an inflated divider layout. It holds no value, never shows
 * an error, and ignores setCellValue and setError.
 */
package com.cytefen.android.forms.fields

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cytefen.android.forms.NativeForm
import com.cytefen.android.forms.R
import com.cytefen.android.forms.values.FormError
import com.cytefen.android.forms.values.FormValue

class DividerField(fieldsContainer: ViewGroup, inflater: LayoutInflater) : NativeForm.FormField {

    override val rootView: View = inflater.inflate(R.layout.native_form_divider_field, fieldsContainer, false)
    override val isShowingError = false

    override fun setCellValue(value: FormValue) {}

    override fun setError(error: FormError?) {}
}
