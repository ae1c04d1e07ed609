/*
 * Shows a vertical list of attachments, separated by dividers, with one row per Attachment: an
 * icon, the name, and a description built from the creation date, the creator, an optional row
 * number and an optional size. setItems replaces the whole adapter. Each bind reads the outer
 * view's provider, listeners and highlighted position, so provider, clickListener and
 * longClickListener must be assigned before rows bind or are tapped. Changing
 * highlightedItemPosition rebinds every row, and only the row at that position shows as selected.
 */
package com.cytefen.android.activity.attachment

import android.content.Context
import android.text.format.Formatter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytefen.android.R
import com.cytefen.android.model.Attachment
import com.cytefen.android.util.StringUtil
import com.cytefen.android.ux.util.FileTypeIconLookup
import com.cytefen.smsheet.DateFormatter
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class AttachmentRecyclerView : RecyclerView {
    /**
     * Used only for attachments whose rowId is not 0; reading it before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var provider : Provider

    var highlightedItemPosition : Int? = null
        set(value) {
            field = value
            // Rebinds every row, not just the old and new positions, so each holder recomputes its
            // selected state; when no adapter is set yet, nothing happens.
            adapter?.notifyItemRangeChanged(0, adapter?.itemCount ?: 0)
        }

    interface Provider {
        /**
         * Turns an attachment's rowId into the row number shown in its description.
         */
        fun lookupRowNumber(rowId: Long) : Int
    }

    @JvmOverloads
    constructor(context : Context, attrs : AttributeSet? = null, defStyleAttr : Int = 0) : super(context, attrs, defStyleAttr) {
        layoutManager = LinearLayoutManager(context)
        itemAnimator = DefaultItemAnimator()
        addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
    }

    lateinit var clickListener : (Attachment, Int) -> Unit
    lateinit var longClickListener : (Attachment, Int) -> Unit

    fun setItems(attachments : List<Attachment>) {
        // Each call builds a new adapter, so the previous list and its positions are dropped
        // entirely.
        adapter = AttachmentAdapter(attachments)
    }

    internal inner class AttachmentListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal val attachmentTypeIcon: ImageView = view.findViewById(R.id.attachment_type_icon)
        internal val attachmentTitle: TextView = view.findViewById(R.id.attachment_title)
        internal val attachmentDescription: TextView = view.findViewById(R.id.attachment_description)

        internal fun bindValue(attachment: Attachment, position: Int) {
            val info = attachment.info
            val creationDate = DateTime(attachment.creationDate, DateTimeZone.UTC)
            val creationDateDisplay = DateFormatter.format(creationDate.toLocalDate())
            // The creator falls back from name to email when the name is null or empty, and the
            // email goes through makeNonNull before use.
            var createdBy: CharSequence = info.createdByName ?: ""
            if (createdBy.isEmpty()) {
                createdBy = StringUtil.makeNonNull(info.createdByEmail)
            }
            val context = context
            attachmentTypeIcon.setImageDrawable(FileTypeIconLookup.getFileIcon(context, info.mimeType, info.type))

            attachmentTitle.text = info.name
            attachmentTitle.contentDescription = info.name
            // sizeInKb is turned into bytes for formatFileSize, so 3 becomes 3072 bytes and is
            // shown in the locale's size units.
            val formattedSize = Formatter.formatFileSize(context, info.sizeInKb * 1024)
            // a row id of 0 means the attachment belongs to the sheet rather than a row
            if (attachment.rowId != 0L) {
                // Attachments linked to a row get a template that includes the looked-up row
                // number; when sizeInKb is 0, the variant without size is chosen.
                attachmentDescription.text = context.getString(
                        if (info.sizeInKb != 0L) R.string.attachment_item_description_with_row_and_size else R.string.attachment_item_description_with_row,
                        creationDateDisplay,
                        createdBy,
                        provider.lookupRowNumber(attachment.rowId),
                        formattedSize)
            } else {
                attachmentDescription.text = context.getString(
                        if (info.sizeInKb != 0L) R.string.attachment_item_description_with_size else R.string.attachment_item_description,
                        creationDateDisplay,
                        createdBy,
                        formattedSize)
            }
            attachmentDescription.contentDescription = attachmentDescription.text

            val highlighted = this@AttachmentRecyclerView.highlightedItemPosition
            // position is the adapter position at bind time, so a highlightedItemPosition of 2
            // selects only the third row, and null clears every row.
            this.itemView.isSelected = highlighted != null && position == highlighted

            // The listeners capture this bind's attachment and position and are replaced on every
            // rebind, including the full rebind after a highlight change.
            this.itemView.setOnClickListener { clickListener.invoke(attachment, position) }
            // Returning true marks the long press as consumed.
            this.itemView.setOnLongClickListener{ longClickListener.invoke(attachment, position); true }
        }
    }

    internal inner class AttachmentAdapter(private val _attachments: List<Attachment>) : RecyclerView.Adapter<AttachmentListViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttachmentListViewHolder {

            // Inflating with attachToRoot set to false leaves RecyclerView to attach the row
            // itself.
            val view = LayoutInflater.from(context).inflate(R.layout.attachment_item, parent, false)
            return AttachmentListViewHolder(view)
        }

        override fun getItemCount(): Int {
            return _attachments.size
        }

        override fun onBindViewHolder(holder: AttachmentListViewHolder, position: Int) {
            holder.bindValue(_attachments[position], position)
        }
    }
}
