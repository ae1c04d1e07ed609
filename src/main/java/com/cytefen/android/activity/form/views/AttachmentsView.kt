/*
 * Builds and maintains the on-screen attachments field: it inflates the field layout once, then
 * renders a row for each FormAttachment passed to setValue into an inner container. Each row's
 * name and size turn red when the attachment carries an error, and its icon comes from the
 * attachment's MIME type. Each setValue call clears and rebuilds all rows, so the displayed list
 * always matches the last list passed in. Clicks are not handled here: the add button, a row and a
 * row's menu all go out through Listener, with the row's position in that last list.
 */
package com.cytefen.android.activity.form.views

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cytefen.android.R
import com.cytefen.android.activity.form.AttachmentsField
import com.cytefen.android.activity.form.FormAttachment
import com.cytefen.android.activity.form.FormError
import com.cytefen.android.util.FileTypeLookup
import com.cytefen.android.util.bindContentDescription

class AttachmentsView(fieldsContainer: ViewGroup, private val _inflater: LayoutInflater, private val _field: AttachmentsField,
                      private val _listener: Listener) {

    val rootView: View

    init {
        rootView = _inflater.inflate(R.layout.native_form_attachments_field, fieldsContainer, false)
        initLabels()
        val addAttachmentsButton = rootView.findViewById<TextView>(R.id.add_attachments_button)
        addAttachmentsButton.setOnClickListener {
            // Focus is briefly allowed in touch mode so the button can take focus from whatever
            // view held it, for example an open text field, and then cannot take focus on later
            // touches.
            addAttachmentsButton.isFocusableInTouchMode = true
            addAttachmentsButton.requestFocus()
            addAttachmentsButton.isFocusableInTouchMode = false
            _listener.onAddAttachmentButtonClicked()
        }
    }

    fun setValue(attachments: List<FormAttachment>) {
        val context: Context = rootView.context
        val resources: Resources = rootView.resources
        val attachmentContainer: LinearLayout = rootView.findViewById<LinearLayout>(R.id.attachments_container)

        // Clear attachment display
        attachmentContainer.removeAllViews()

        val attachmentCount: Int = attachments.size
        // An empty list gives an empty range, so the container is left with no rows.
        for (i in 0..attachmentCount - 1) {
            val formAttachment: FormAttachment = attachments[i]
            val erroredAttachment: Boolean = formAttachment.error != null
            val attachmentView: View = _inflater.inflate(R.layout.native_form_attachment_item,
                    attachmentContainer, false)
            // The handler captures this iteration's i, so each row reports its own position, which
            // matches the list from the latest setValue call only.
            attachmentView.setOnClickListener {
                _listener.onOpenPreviewClicked(i)
            }

            // set the name text and color
            val nameTextView = attachmentView.findViewById<TextView>(R.id.attachment_name)
            nameTextView.text = formAttachment.name
            // An errored attachment's name is red; otherwise it is black.
            nameTextView.setTextColor(resources.getColor((if (erroredAttachment) R.color.sm_red
            else R.color.black_fore), null))

            // set the file type icon
            val typeIcon = attachmentView.findViewById<ImageView>(R.id.attachment_icon)
            val fileIcons: IntArray = FileTypeLookup.getFileIcons(formAttachment.mimeType, "")
            val iconDrawable: Drawable = FileTypeLookup.getFileIcon(context.theme, context.resources, fileIcons)
            typeIcon.setImageDrawable(iconDrawable)

            // set the file size text and color if the size is known
            val sizeText = attachmentView.findViewById<TextView>(R.id.attachment_size)
            // The size text uses the same error rule as the name, with gray as the normal color.
            sizeText.setTextColor(resources.getColor((if (erroredAttachment) R.color.sm_red else R.color.sm_gray), null))
            val localData = formAttachment.fileSize
            // A null size hides the line with GONE, so it takes no space in the row.
            if (localData != null) {
                sizeText.text = Formatter.formatFileSize(context, localData.toLong())
                sizeText.visibility = View.VISIBLE
            } else {
                sizeText.visibility = View.GONE
            }

            val menuButton = attachmentView.findViewById<ImageView>(R.id.attachment_menu)
            menuButton.setOnClickListener { _listener.onMenuClicked(i) }

            // The container was cleared, and childCount is read before addView, so this equals i:
            // the third attachment gets "2".
            attachmentView.contentDescription = Integer.toString(attachmentContainer.childCount)
            attachmentContainer.addView(attachmentView)
            // This runs once after each row is added, so with n attachments it runs n times on a
            // growing container.
            bindContentDescription(attachmentContainer)
        }
    }

    fun setError(error: FormError?) {
        errorStateUI(error)
    }

    private fun initLabels() {
        initLabelView(rootView, _field.getLabel(rootView.context), _field.description)
    }

    private fun errorStateUI(error: FormError?) {
        if (error != null) {
            val addAttachmentsButton = rootView.findViewById<TextView>(R.id.add_attachments_button)
            // The activated state marks the add button as being in error; the else branch clears
            // it, so each call overwrites the previous error state.
            addAttachmentsButton.isActivated = true

            val errorText = rootView.findViewById<TextView>(R.id.error_message_text)
            errorText.text = error.getString(rootView.context)
            rootView.findViewById<View>(R.id.error_bar).visibility = View.VISIBLE
        } else {
            val addAttachmentsButton = rootView.findViewById<TextView>(R.id.add_attachments_button)
            addAttachmentsButton.isActivated = false
            rootView.findViewById<View>(R.id.error_bar).visibility = View.GONE
        }
    }

    interface Listener {
        fun onAddAttachmentButtonClicked()
        fun onOpenPreviewClicked(index: Int)
        fun onMenuClicked(index: Int)
    }
}
