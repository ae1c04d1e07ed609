/*
 * Builds one multi-checkbox form field. Construction inflates the layout, fills the label and
 * description, and inflates one CheckBox per option, so checkBoxes[i] always pairs with
 * field.options[i]. A user click rebuilds the checked options and sends them to the Listener.
 * setCellValue pushes an outside value back into the boxes, and setError toggles the error bar and
 * each box's activated state.
 */
package com.cytefen.android.forms.fields

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.core.view.isVisible
import com.cytefen.android.forms.NativeForm
import com.cytefen.android.forms.R
import com.cytefen.android.forms.databinding.NativeFormCheckboxgroupFieldBinding
import com.cytefen.android.forms.databinding.NativeFormsLabelBinding
import com.cytefen.android.forms.definition.MultiCheckboxFieldDefinition
import com.cytefen.android.forms.values.FormError
import com.cytefen.android.forms.values.FormValue
import com.cytefen.android.metrics.MetricsReporter

class CheckboxGroupField(
    fieldsContainer: ViewGroup,
    val inflater: LayoutInflater,
    val field: MultiCheckboxFieldDefinition,
    val listener: Listener
) : NativeForm.FormField {

    /**
     * Inflated without attaching; the container adds it through rootView.
     */
    val binding = NativeFormCheckboxgroupFieldBinding.inflate(inflater, fieldsContainer, false)
    /**
     * Filled only in initCheckboxGroup, in the same order as field.options, which setCellValue and
     * onCheckboxSelected rely on when indexing.
     */
    val checkBoxes: MutableList<CheckBox> = mutableListOf()
    val context: Context = fieldsContainer.context

    override val rootView: View
        get() = binding.root

    override val isShowingError: Boolean
        get() = binding.errorBar.root.isVisible

    init {
        initLabels()
        initCheckboxGroup()
    }

    override fun setCellValue(value: FormValue) {
        when (value) {
            is FormValue.FormStringList -> {
                // A box is checked only if its option text appears in the list, and strings that
                // match no option are ignored; for example, options [A, B, C] with value [C, A]
                // checks A and C and unchecks B.
                field.options.forEachIndexed { index, option ->
                    checkBoxes[index].isChecked = value.stringList.contains(option)
                }
            }
            is FormValue.FormBlank -> {
                checkBoxes.forEach {
                    it.isChecked = false
                }
            }
            else -> {
                // Any other value type leaves the boxes as they were and is only reported.
                MetricsReporter.getInstance()
                    .reportException(IllegalArgumentException(), "unexpected type ${value.javaClass.name}")
            }

        }
    }

    override fun setError(error: FormError?) {
        errorStateUI(error)
    }

    fun initCheckboxGroup() {
        val totalOptions = field.options.size
        val spacing: Int = context.resources.getDimensionPixelSize(R.dimen.radio_group_vertical_margin)
        (0 until totalOptions).forEach { index ->
            val checkbox = inflater.inflate(R.layout.native_form_checkbox_option, binding.checkboxGroup, false) as CheckBox
            checkbox.text = field.options[index]
            binding.checkboxGroup.addView(checkbox, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            // every option except the last one gets spacing below it
            if (index != totalOptions - 1) {
                (checkbox.layoutParams as LinearLayout.LayoutParams).bottomMargin = spacing
            }
            checkBoxes.add(checkbox)
        }

        // This is a click listener, so boxes changed through setCellValue never notify the
        // listener.
        checkBoxes.forEach { checkbox ->
            checkbox.setOnClickListener {
                onCheckboxSelected()
            }
        }
    }
    private fun initLabels() {
        val label = field.getLabel(binding.root.context)
        val description = field.description
        NativeFormsLabelBinding.bind(binding.root).apply {
            initLabelView(this.label, this.description, label, description)
        }
    }

    fun onCheckboxSelected() {
        val checkedOptions: MutableList<String> = mutableListOf()
        // Results follow option order, not click order, and the list is empty when nothing is
        // checked.
        field.options.forEachIndexed { index, option -> if (checkBoxes[index].isChecked) checkedOptions.add(option) }
        listener.onOptionsSelected(checkedOptions)
    }

    private fun errorStateUI(error: FormError?) {

        if (error != null) {
            binding.errorBar.errorMessageText.text = error.getString(binding.root.context)
            binding.errorBar.root.visibility = View.VISIBLE
        } else {
            // GONE rather than hidden, so isShowingError then reads false.
            binding.errorBar.root.visibility = View.GONE
        }

        checkBoxes.forEach {
            // Every box is marked activated while an error is shown and cleared when it is
            // removed.
            it.isActivated = (error != null)
        }
    }

    interface Listener {
        fun onOptionsSelected(options: List<String>)
    }
}
