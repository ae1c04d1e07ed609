/*
 * Shows a list of attachment rows under a label, with an add button and an error bar. setValue
 * discards every row and inflates a fresh one per attachment. Each row shows the name, a type icon
 * and an optional size, and turns red when the attachment has an error. Row taps, menu taps and
 * add-button taps are all passed to the Listener. Rows are reported by their index in the list
 * last given to setValue. The owner must keep that list to map an index back to an attachment.
 */
package com.cytefen.android.forms.fields

import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cytefen.android.forms.R
import com.cytefen.android.forms.databinding.NativeFormAttachmentItemBinding
import com.cytefen.android.forms.databinding.NativeFormAttachmentsFieldBinding
import com.cytefen.android.forms.databinding.NativeFormsLabelBinding
import com.cytefen.android.forms.definition.AttachmentsFieldDefinition
import com.cytefen.android.forms.values.FormAttachment
import com.cytefen.android.forms.values.FormError
import com.cytefen.android.framework.util.bindContentDescription
import com.cytefen.android.ux.util.FileTypeIconLookup

class AttachmentsField(
        fieldsContainer: ViewGroup,
        val _inflater: LayoutInflater,
        val _fieldDefinition: AttachmentsFieldDefinition,
        val _listener: Listener
) {
    val rootView: View
        get() = binding.root
    /**
     * Inflated with attachToRoot false, so the caller must add rootView to its container itself.
     */
    val binding = NativeFormAttachmentsFieldBinding.inflate(_inflater, fieldsContainer, false)

    init {
        initLabels()
        binding.addAttachmentsButton.setOnClickListener {
            // Focus mode is switched on only long enough for requestFocus to move focus onto the
            // button. It is then switched off again, so later taps still click straight away
            // instead of first being spent on focusing.
            it.isFocusableInTouchMode = true
            it.requestFocus()
            it.isFocusableInTouchMode = false
            _listener.onAddAttachmentButtonClicked()
        }
    }

    /**
     * An empty list leaves the container with no rows, and the listener can no longer be called
     * with any index.
     */
    fun setValue(
            attachments: List<FormAttachment>
    ) {
        val context = rootView.context
        val resources = rootView.resources

        // Rows are only ever appended below, so without this each call would stack a second copy
        // of the list.
        binding.attachmentsContainer.removeAllViews()

        for (index in attachments.indices) {
            val attachment = attachments[index]
            val hasError = attachment.error != null

            val attachmentsItemBinding = NativeFormAttachmentItemBinding.inflate(_inflater, binding.attachmentsContainer, false)
            // Each lambda captures this row's index. That index only matches the list the caller
            // passed to this call.
            attachmentsItemBinding.root.setOnClickListener {
                _listener.onOpenPreviewClicked(index)
            }

            // Set the name and colour it depending on whether there's an error
            attachmentsItemBinding.attachmentName.also { textView ->
                textView.text = attachment.name
                textView.setTextColor(resources.getColor(
                        if (hasError) R.color.sm_red else R.color.black_fore,
                        null))
            }

            // Set the attachment icon based on type
            attachmentsItemBinding.attachmentIcon.also { imageView ->
                val fileIcons = FileTypeIconLookup.getFileIcons(attachment.mimeType, "")
                val drawable = FileTypeIconLookup.getFileIcon(context.theme, context.resources, fileIcons)
                imageView.setImageDrawable(drawable)
            }

            attachmentsItemBinding.attachmentSize.also { textView ->
                // Colour it depending on whether there's an error
                textView.setTextColor(resources.getColor(
                        if (hasError) R.color.sm_red else R.color.sm_gray,
                        null))

                // Set the file size
                attachment.fileSize?.let {
                    textView.text = Formatter.formatFileSize(context, it)
                    textView.visibility = View.VISIBLE
                } ?: run {
                    textView.visibility = View.GONE
                }
            }

            attachmentsItemBinding.attachmentMenu.setOnClickListener {
                _listener.onMenuClicked(index)
            }

            // Add the view to the container
            binding.attachmentsContainer.also { viewGroup ->
                attachmentsItemBinding.root.contentDescription = viewGroup.childCount.toString()
                viewGroup.addView(attachmentsItemBinding.root)
                viewGroup.bindContentDescription()
            }
        }
    }

    fun setError(error: FormError?) {
        errorStateUI(error)
    }

    fun initLabels() {
        // The label views sit inside this field's own layout, so binding to the root finds them.
        val labelBinding = NativeFormsLabelBinding.bind(binding.root)
        initLabelView(
            labelBinding.label,
            labelBinding.description,
            _fieldDefinition.getLabel(binding.root.context),
            _fieldDefinition.description)
    }

    /**
     * On null the bar is hidden but its old message text is kept, so it must be set again before
     * the bar is shown.
     */
    fun errorStateUI(error: FormError?) {
        binding.apply {
            if (error != null) {
                addAttachmentsButton.isActivated = true
                // Also turn on error bar
                errorBar.errorMessageText.text = error.getString(binding.root.context)
                errorBar.root.visibility = View.VISIBLE
            } else {
                addAttachmentsButton.isActivated = false
                // Also turn off error bar
                errorBar.root.visibility = View.GONE
            }
        }
    }

    /**
     * Every index is a position in the list most recently passed to setValue.
     */
    interface Listener {
        fun onAddAttachmentButtonClicked()
        fun onOpenPreviewClicked(index: Int)
        fun onMenuClicked(index: Int)
    }
}
