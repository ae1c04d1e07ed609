/*
 * A RecyclerView that lists the attachments being uploaded with a comment, one row per entry, each
 * with a name, extension, thumbnail and delete button. setItems stores the list in the view. The
 * first call installs the adapter; each later call refreshes every row and, if the list grew,
 * scrolls to the last row. The inner adapter and view holder read that shared list by position and
 * pass row and delete taps on to callback.
 */
package com.cytefen.android.activity.discussion

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.MimeTypeMap

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.cytefen.android.activity.attachment.FileEntry
import com.cytefen.android.activity.attachment.UploadingFileEntry
import com.cytefen.android.databinding.CommentThreadAttachmentBinding
import com.cytefen.android.util.splitFileNameAndExtension
import com.cytefen.android.ux.util.FileTypeIconLookup

class CommentAttachmentListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): RecyclerView(context, attrs, defStyleAttr) {
    interface Callback {
        fun onItemClickListener(attachmentEntry: UploadingFileEntry)
        fun onItemDeleteClicked(attachmentEntry: UploadingFileEntry)
    }

    /**
     * Must be assigned before any row is tapped, since the click listeners call it and an unset
     * lateinit property throws on access.
     */
    lateinit var callback: Callback
    private val layoutManager = LinearLayoutManager(context)
    private var attachments: List<UploadingFileEntry> = listOf()

    init {
        setLayoutManager(layoutManager)
    }

    fun setItems(attachments: List<UploadingFileEntry>) {
        // True whenever the list grows by any amount, not only from empty: going from 2 entries to
        // 3 gives 1 > 0, while 3 to 3 gives false.
        val updatedFromNoAttachmentsToAttachments = attachments.size - this.attachments.size > 0
        this.attachments = attachments
        // On the first call the new adapter binds from the list just stored, so no refresh or
        // scroll is needed.
        if (adapter == null) {
            adapter = CommentAttachmentListViewAdapter().apply {
                // Ids are the positions (see getItemId), so an id follows the row index rather
                // than the entry.
                setHasStableIds(true)
            }
        } else {
            adapter?.notifyDataSetChanged()
            if (updatedFromNoAttachmentsToAttachments) {
                // Waits 1000 ms before scrolling and uses the new list's size, so 3 entries scroll
                // to position 2.
                postDelayed({
                    smoothScrollToPosition(attachments.size - 1)
                }, 1000)
            }
        }
    }

    private inner class CommentAttachmentListViewHolder(val binding: CommentThreadAttachmentBinding) : RecyclerView.ViewHolder(binding.root){
        fun bindValue(attachmentInfo: UploadingFileEntry, position: Int) {
            binding.fileNameText.text = attachmentInfo.title.splitFileNameAndExtension().name
            binding.fileNameText.isSelected = true
            // For an unknown MIME type this returns null, which leaves the extension text empty.
            binding.fileExtensionText.text = MimeTypeMap.getSingleton().getExtensionFromMimeType(attachmentInfo.mimeType)
            // Clears the bitmap a recycled row may still show before the new image loads.
            binding.imgPhoto.setImageBitmap(null)
            // The cast requires every entry to be a FileEntry. If loading fails, the file-type
            // icon is shown instead. An entry carrying an error may never have been read, so it
            // has no local path and loads from the uri the user picked.
            val entry = attachmentInfo as FileEntry
            Glide.with(context)
                .load(if (entry.error == null) entry.file.filePath else entry.originalUri)
                .error(FileTypeIconLookup.getFileIcon(context, attachmentInfo.mimeType, "FILE", true))
                .centerCrop()
                .into(binding.imgPhoto)

            // The position is fixed at bind time, but the list is read at click time, so the tap
            // reports whatever entry now sits at that index.
            itemView.setOnClickListener {
                callback.onItemClickListener(attachments[position])
            }

            binding.imgDelete.setOnClickListener {
                callback.onItemDeleteClicked(attachments[position])
            }
        }
    }

    private inner class CommentAttachmentListViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder =
            CommentAttachmentListViewHolder(
                CommentThreadAttachmentBinding.inflate(LayoutInflater.from(context), parent, false)
            )

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as CommentAttachmentListViewHolder).bindValue(attachments[position], position)
        }

        override fun getItemCount(): Int =
            attachments.size

        /**
         * The id is simply the index, matching the stable-ids setting made in setItems.
         */
        override fun getItemId(position: Int): Long =
            position.toLong()
    }
}
