/*
 * Inflates an upload list and shows one row per UploadingProgressInfo, with a title, a preview or
 * icon, a progress bar, a cancel or done button and error text. Callers push a CollectionUpdate
 * through setData. The adapter signals removals, stores the new list and then signals changed
 * rows. Each holder maps the row's status and error onto its views. Tapping the button of an
 * unfinished row passes the entry to Callback.removeItem, and the caller does the removal.
 */
package com.cytefen.android.activity.attachment

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.cytefen.android.R

class AttachmentUploadView(parent: ViewGroup, val callback: Callback) {

    private val _rootView: View
    val rootView: View
        get() {  return _rootView }

    private val recyclerView: RecyclerView

    /**
     * The stable ids are the positions themselves (see getItemId), so an id follows a slot rather
     * than an entry.
     */
    private val uploadAdapter = UploadAdapter().apply { setHasStableIds(true) }

    interface Callback {
        fun removeItem(entry: UploadingFileEntry)
    }

    init {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        _rootView = inflater.inflate(R.layout.attachment_upload_controller, parent, false)
        recyclerView = _rootView.findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = uploadAdapter
        // Null turns off item animations, so change notifications redraw rows in place.
        recyclerView.itemAnimator = null
    }

    fun setData(data: CollectionUpdate) {
        uploadAdapter.update(data)
    }

    private inner class UploadAdapter : RecyclerView.Adapter<UploadListViewHolder>() {
        var attachments: List<UploadingProgressInfo>? = null
            private set

        /**
         * Removals are signalled before the new list is stored, and changes after it. For example,
         * deletedIndexes [2] and updatedIndexes [1] send notifyItemRemoved(2) and then
         * notifyItemChanged(1).
         */
        fun update(update: CollectionUpdate) {
            if (update.deletedIndexes.isNotEmpty()) {
                for (i in update.deletedIndexes) {
                    notifyItemRemoved(i)
                }
            }
            attachments = update.items
            for (i in update.updatedIndexes) {
                notifyItemChanged(i)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UploadListViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.attachment_upload_item, parent, false)
            return UploadListViewHolder(view)
        }

        override fun getItemCount(): Int {
            // This is zero until the first update, so onBindViewHolder's non-null assertion is
            // never reached before then.
            return attachments?.size ?: 0
        }

        override fun onBindViewHolder(holder: UploadListViewHolder, position: Int) {
            holder.bindValue(attachments!![position])
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }
    }

    private inner class UploadListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val attachmentTypeIcon = itemView.findViewById<ImageView>(R.id.attachment_type_icon)
        private val attachmentTitle = itemView.findViewById<TextView>(R.id.attachment_title)
        private val progressIndicator: LinearProgressIndicator = itemView.findViewById(R.id.progress_bar)
        private val error = itemView.findViewById<TextView>(R.id.error)
        private val progressButton = itemView.findViewById<ImageView>(R.id.attachment_progress_button)
        private val progressButtonTouchArea = itemView.findViewById<View>(R.id.attachment_progress_button_touch_area)

        fun bindValue(info: UploadingProgressInfo) {
            val attachment = info.entry
            val uploadingProgress = info.progress.progressOutOf_100
            val status = info.progress.status
            attachmentTitle.text = attachment.title
            error.visibility = View.INVISIBLE

            // Only an UPLOADING row with a known percentage shows partial progress, so UPLOADING
            // with 42 animates to 42. COMPLETED shows 100. Every other case, including UPLOADING
            // with null progress, resets the bar to 0.
            when {
                status == UploadingStatus.UPLOADING && uploadingProgress != null -> progressIndicator.setProgressCompat(uploadingProgress, true)
                status == UploadingStatus.COMPLETED -> progressIndicator.setProgressCompat(100, true)
                else -> progressIndicator.progress = 0
            }

            progressButton.setImageResource(
                if (status == UploadingStatus.COMPLETED)
                    R.drawable.ic_upload_complete
                else
                    R.drawable.ic_upload_attachment_cancel
            )

            // Holders are recycled, so the listener is cleared on completed rows to stop them
            // keeping an earlier row's remove action.
            if (status != UploadingStatus.COMPLETED) {
                progressButtonTouchArea.setOnClickListener {
                    callback.removeItem(attachment)
                }
            } else {
                progressButtonTouchArea.setOnClickListener(null)
            }

            initPreviewImage(attachment)
            initError(attachment.error)
        }

        private fun initPreviewImage(attachment: UploadingFileEntry) {
            // Used as a value, this when must cover every subtype of UploadingFileEntry. A new
            // subtype therefore needs a branch here.
            val image = when (attachment) {
                is FileEntry -> attachment.image
                is LinkEntry -> null
            }
            if (image != null) {
                attachmentTypeIcon.setImageBitmap(image)
            } else {
                attachmentTypeIcon.setImageDrawable(attachment.icon)
            }
        }

        /**
         * An error row shows the error's title and hides the bar and the button. Without an error,
         * both are shown again, which undoes an earlier error binding on a recycled holder.
         */
        fun initError(error: Error?) {
            if (error == null) {
                this.error.visibility = View.GONE
                progressButton.visibility = View.VISIBLE
                progressIndicator.visibility = View.VISIBLE
            } else {
                this.error.visibility = View.VISIBLE
                this.error.text = error.title
                progressButton.visibility = View.GONE
                progressIndicator.visibility = View.GONE
            }
        }
    }
}
