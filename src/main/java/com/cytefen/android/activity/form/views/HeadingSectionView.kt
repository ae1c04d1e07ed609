package com.cytefen.android.activity.form.views

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cytefen.android.R
import com.cytefen.android.activity.form.FormError
import com.cytefen.android.activity.form.FormValue
import com.cytefen.android.activity.form.Heading
import com.cytefen.android.util.StringUtil

/**
 * View for the Heading field of the form. Shows the heading name and description, hiding
 * each one when it is empty.
 *
 * @param fieldsContainer The container the view is inflated for.
 * @param inflater Inflater used to create the view.
 * @param field The heading to display.
 */
class HeadingSectionView(fieldsContainer: ViewGroup, inflater: LayoutInflater, field: Heading) :
    NativeFormView.DisplayCellValue {

    /**
     * Inflated with attachToRoot false so it takes the container's layout params; FormListBuilder
     * adds it to the container.
     */
    override val rootView = inflater.inflate(R.layout.native_form_heading_field, fieldsContainer, false)

     init {
         rootView.findViewById<TextView>(R.id.heading).apply {
             text = field.name
             visibility = if (StringUtil.isEmpty(field.name)) View.GONE else View.VISIBLE
         }

         rootView.findViewById<TextView>(R.id.description).apply {
             text = field.description
             // Makes links in the description clickable.
             movementMethod = LinkMovementMethod.getInstance()
             visibility = if (StringUtil.isEmpty(field.description)) View.GONE else View.VISIBLE
         }
     }

    /**
     * A heading has no value or error, so both methods do nothing.
     */
    override fun setCellValue(value: FormValue) {
    }

    override fun setError(error: FormError) {
    }
}
