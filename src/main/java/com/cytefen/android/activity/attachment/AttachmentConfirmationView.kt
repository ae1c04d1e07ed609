/*
 * Builds the confirmation screen's view from a layout and a list of upload entries, and leaves
 * every decision to the Callback. Taps on a row's title, edit and delete buttons, and on the
 * upload button, only forward the entry or the tap. The owner pushes state in through the setters:
 * setData for the list, plus the empty-screen, progress and upload-button toggles, each of which
 * works independently of the others.
 */
package com.cytefen.android.activity.attachment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytefen.android.R

/**
 * The files and links chosen for upload, before it starts: each row can be renamed, edited (an
 * editable image) or removed, and the upload button starts the upload of the list.
 */
class AttachmentConfirmationView(parent: ViewGroup, val callback: Callback) {

    /**
     * Implemented by the screen's owner; each method receives the very entry object that the
     * tapped row was bound to.
     */
    interface Callback {
        fun onUploadTap()
        fun deleteEntry(entry: UploadingFileEntry)
        fun edit(entry: UploadingFileEntry)
        fun rename(entry: UploadingFileEntry)
    }

    /**
     * Inflated without attaching to parent, so the owner must add rootView to the hierarchy
     * itself.
     */
    val rootView: View = LayoutInflater.from(parent.context).inflate(R.layout.attachment_confirmation_controller, parent, false)

    private val recyclerView: RecyclerView = rootView.findViewById(R.id.recycler_view)
    private val emptyView: View = rootView.findViewById(R.id.empty_attachments_state)
    private val progress: View = rootView.findViewById(R.id.progress_bar)
    private val uploadButton: Button = rootView.findViewById(R.id.upload_button)
    private val adapter = EntryAdapter()

    init {
        recyclerView.layoutManager = LinearLayoutManager(parent.context)
        recyclerView.adapter = adapter
        uploadButton.setOnClickListener { callback.onUploadTap() }
    }

    /**
     * Null clears the list; the whole list rebinds because the adapter keeps no diff.
     */
    fun setData(items: List<UploadingFileEntry>?) {
        adapter.entries = items ?: emptyList()
        adapter.notifyDataSetChanged()
    }

    /**
     * Swaps the empty state and the list; the progress bar and the upload button are left as they
     * are.
     */
    fun showEmptyScreen() {
        emptyView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    fun hideEmptyScreen() {
        emptyView.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
    }

    fun showProgress() {
        progress.visibility = View.VISIBLE
    }

    fun hideProgress() {
        progress.visibility = View.GONE
    }

    fun enableUpload() {
        uploadButton.isEnabled = true
    }

    fun disableUpload() {
        uploadButton.isEnabled = false
    }

    private inner class EntryAdapter : RecyclerView.Adapter<EntryViewHolder>() {
        var entries: List<UploadingFileEntry> = emptyList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = EntryViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.attachment_confirmation_item, parent, false)
        )

        override fun getItemCount() = entries.size

        override fun onBindViewHolder(holder: EntryViewHolder, position: Int) = holder.bind(entries[position])
    }

    private inner class EntryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val icon: ImageView = itemView.findViewById(R.id.attachment_type_icon)
        private val title: TextView = itemView.findViewById(R.id.attachment_title)
        private val error: TextView = itemView.findViewById(R.id.error)
        private val editButton: View = itemView.findViewById(R.id.edit_button)
        private val deleteButton: View = itemView.findViewById(R.id.delete_button)

        /**
         * All listeners are set again on every bind, so a recycled row reports its current entry
         * and not the one it showed before.
         */
        fun bind(entry: UploadingFileEntry) {
            // Only a FileEntry can carry a bitmap preview; other entries, and file entries without
            // one, show the entry's icon.
            val image = (entry as? FileEntry)?.image
            if (image != null) icon.setImageBitmap(image) else icon.setImageDrawable(entry.icon)
            title.text = entry.title
            title.setOnClickListener { callback.rename(entry) }
            error.visibility = if (entry.error == null) View.GONE else View.VISIBLE
            error.text = entry.error?.title
            // The edit button shows only for an editable FileEntry; its listener is still set when
            // it is hidden, but a hidden view takes no taps.
            editButton.visibility = if (entry.editable && entry is FileEntry) View.VISIBLE else View.GONE
            editButton.setOnClickListener { callback.edit(entry) }
            deleteButton.setOnClickListener { callback.deleteEntry(entry) }
        }
    }
}
