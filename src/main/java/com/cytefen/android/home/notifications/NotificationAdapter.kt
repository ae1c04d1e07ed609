package com.cytefen.android.home.notifications

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.cytefen.android.framework.glide.GlideApp
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.home.R
import com.cytefen.android.home.common.createLoadImageJob
import com.cytefen.android.home.databinding.HomeNotificationRecyclerviewFooterBinding
import com.cytefen.android.home.databinding.HomeNotificationRecyclerviewItemBinding
import com.cytefen.android.repositories.imagemap.ImageMapRepository
import com.cytefen.android.util.getFormattedDateInPast

import java.text.DateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Binds notifications through DiffUtil; each item holder starts an image load on bind and cancels
 * it when recycled.
 */
class NotificationAdapter(
    val coroutineScope: CoroutineScope,
    val imageMapRepository: ImageMapRepository,
    val metricsProvider: MetricsProvider,
    val serverLocale: Locale,
    val itemClickListener: ItemClickListener
) : ListAdapter<NotificationViewModelItem, NotificationAdapter.NotificationViewHolder>(NotificationListDiff()) {
    fun interface ItemClickListener {
        fun onItemClick(item: NotificationViewModelItem)
    }

    /**
     * Pixel size is read from resources on the first item bind and reused for every later image
     * load.
     */
    var thumbnailHeight: Int? = null

    class NotificationListDiff : DiffUtil.ItemCallback<NotificationViewModelItem>() {
        /**
         * Data class equality compares every field, so any changed field makes the diff treat the
         * row as removed and inserted rather than updated.
         */
        override fun areItemsTheSame(oldItem: NotificationViewModelItem, newItem: NotificationViewModelItem): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: NotificationViewModelItem, newItem: NotificationViewModelItem): Boolean {
            return oldItem == newItem
        }
    }

    sealed class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        class Item(val binding: HomeNotificationRecyclerviewItemBinding) : NotificationViewHolder(binding.root) {
            var itemId: CytefenItemId? = null
            var imageLoadJob: Job? = null
        }

        class Footer(val binding: HomeNotificationRecyclerviewFooterBinding) : NotificationViewHolder(binding.root)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        // Any view type other than ITEM or FOOTER throws IllegalStateException.
        return when (viewType) {
            ITEM -> {
                val binding = HomeNotificationRecyclerviewItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)

                NotificationViewHolder.Item(binding)
            }

            FOOTER -> {
                val binding = HomeNotificationRecyclerviewFooterBinding.inflate(LayoutInflater.from(parent.context), parent, false)

                NotificationViewHolder.Footer(binding)
            }

            else -> throw IllegalStateException()
        }
    }

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        val context = holder.itemView.context

        when (holder) {
            // The footer's text comes with its layout; it has nothing to bind or release.
            is NotificationViewHolder.Footer -> {}
            is NotificationViewHolder.Item -> {
                if (thumbnailHeight == null) {
                    thumbnailHeight = holder.binding.face.context.resources.getDimensionPixelSize(R.dimen.home_notification_item_face_dimen)
                }

                val item = getItem(position)

                holder.itemId = item.cytefenItemId
                // The job is kept on the holder so onViewRecycled can cancel a load that has not
                // finished.
                holder.imageLoadJob = createLoadImageJob(
                    coroutineScope,
                    imageMapRepository,
                    metricsProvider,
                    holder.binding.face,
                    true,
                    item.profileImageId,
                    thumbnailHeight,
                    null,
                    R.drawable.home_notifications_profile_placeholder
                )

                holder.binding.apply {
                    subject.text = item.subject
                    val message = item.message
                    // Visibility is set in both branches because a reused holder may still be GONE
                    // from an earlier item.
                    if (message.isNullOrBlank()) {
                        this.message.visibility = View.GONE
                    } else {
                        this.message.visibility = View.VISIBLE
                        this.message.text = item.message
                    }
                    // Prefers the relative text, lowercased in serverLocale; when that is null,
                    // falls back to a medium date from createdAt as epoch milliseconds.
                    timestamp.text = context.getString(
                        R.string.home_notifications_summary_triggered_by,
                        getFormattedDateInPast(item.createdAt)?.lowercase(serverLocale) ?: DateFormat.getDateInstance(DateFormat.MEDIUM, serverLocale).format(Date(item.createdAt)),
                        item.displayName
                    )

                    // Both branches set all three styles so a reused holder does not keep read or
                    // unread styling from its previous item.
                    if (item.unread) {
                        subject.setTextAppearance(R.style.TextAppearance_Cytefen_Notification_Subject)
                        this.message.setTextAppearance(R.style.TextAppearance_Cytefen_Notification_Message)
                        timestamp.setTextAppearance(R.style.TextAppearance_Cytefen_Notification_Timestamp)
                    } else {
                        subject.setTextAppearance(R.style.TextAppearance_Cytefen_Notification_Subject_Read)
                        this.message.setTextAppearance(R.style.TextAppearance_Cytefen_Notification_Message_Read)
                        timestamp.setTextAppearance(R.style.TextAppearance_Cytefen_Notification_Timestamp_Read)
                    }

                    // Replaced on every bind so the click reports the item now shown.
                    root.setOnClickListener(View.OnClickListener {
                        itemClickListener.onItemClick(item)
                    })
                }
            }
        }
    }

    override fun onViewRecycled(holder: NotificationViewHolder) {
        super.onViewRecycled(holder)

        when (holder) {
            // The footer's text comes with its layout; it has nothing to bind or release.
            is NotificationViewHolder.Footer -> {}
            is NotificationViewHolder.Item -> {
                // Cleanup only runs while the view is still attached to a window.
                if (holder.itemView.isAttachedToWindow) {
                    holder.imageLoadJob?.cancel()
                    holder.imageLoadJob = null

                    val face = holder.binding.face
                    // Glide clearing is best effort; a failure must not stop recycling.
                    try {
                        face.context?.let {
                            GlideApp.with(it).clear(holder.binding.face)
                        }
                    } catch (exception: Exception) {
                        // Lots of possible null refs with Glide, Contexts, etc.
                    }
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == itemCount) FOOTER else ITEM
    }

    companion object {
        const val ITEM = 0x0000
        const val FOOTER = 0x0001
    }
}
