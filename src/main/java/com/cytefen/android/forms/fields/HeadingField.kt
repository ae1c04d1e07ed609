/*
 * Shows a read-only heading and description block in a native form. The layout is inflated without
 * attaching it to the container, and each text view is hidden when its text is empty. It never
 * shows an error and ignores any value set on it.
 */
package com.cytefen.android.forms.fields

import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.cytefen.android.forms.NativeForm
import com.cytefen.android.forms.databinding.NativeFormHeadingFieldBinding
import com.cytefen.android.forms.definition.HeadingDefinition
import com.cytefen.android.forms.values.FormError
import com.cytefen.android.forms.values.FormValue
import com.cytefen.android.util.StringUtil

class HeadingField(
    fieldsContainer: ViewGroup,
    inflater: LayoutInflater,
    field: HeadingDefinition
) : NativeForm.FormField {
    val binding = NativeFormHeadingFieldBinding.inflate(inflater, fieldsContainer, false)
    
    override val isShowingError = false

    init {
        val heading = binding.heading
        heading.text = field.name
        heading.visibility = if (StringUtil.isEmpty(field.name)) View.GONE else View.VISIBLE
        val description = binding.description
        description.text = field.description
        // Clickable spans in the description only respond to taps with a link movement method set.
        description.movementMethod = LinkMovementMethod.getInstance()
        description.visibility = if (StringUtil.isEmpty(field.description)) View.GONE else View.VISIBLE
        // Only a plain String description is scanned for web links; it is assigned again after the
        // mask because the mask is applied when text is set.
        if (field.description is String) {
            description.autoLinkMask = Linkify.WEB_URLS
            description.text = field.description
        }
    }

    override val rootView: View get() = binding.root

    override fun setError(error: FormError?) {
        // Headings never show an error
    }

    /**
     * A heading holds no value, so values set on it are ignored.
     */
    override fun setCellValue(value: FormValue) {}
}
