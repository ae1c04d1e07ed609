/*
 * Shows home-screen items in a RecyclerView: section headers and objects with icon, title, offline
 * badge, subtitle, options button and click handlers. getItemViewType maps each entry of the
 * inherited items list to a view type, onCreateViewHolder inflates the matching binding, and
 * onBindViewHolder fills it. Account flags and the locale are read once at construction and gate
 * the offline badge, the draft subtitle and date formatting. Setting highlightedItemId repaints
 * only the old and new rows, and every click or long click is forwarded to the supplied listener.
 */
package com.cytefen.android.home.common

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.home.R
import com.cytefen.android.home.databinding.HomeHeaderRecyclerviewItemBinding
import com.cytefen.android.home.databinding.HomeObjectRecyclerviewItemBinding
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.util.getFormattedDateInPast
import com.cytefen.android.util.loadThemeColor
import java.text.DateFormat
import java.util.Date
import java.util.Locale

class HomeAdapter(
    accountInfoRepository: AccountInfoRepository,
    private val metricsProvider: MetricsProvider,
    private val _itemClickListener: HomeAdapterBase.CytefenItemClickListener,
    private val areOptionsAvailable: (HomeViewModelItem.Object) -> Boolean,
    private val isLongClickEnabled: (HomeViewModelItem.Object) -> Boolean
) : HomeAdapterBase<HomeAdapter.HomeViewHolder>() {

    var highlightedItemId: CytefenItemId? = null
        set(value) {
            // The old row must be looked up before the field is assigned, because the lambda reads
            // the current highlightedItemId. indexOfFirst gives -1 when the id is absent.
            val oldHighlightedRow = items.indexOfFirst { item ->
                item is HomeViewModelItem.Object && item.cytefenItemId == highlightedItemId
            }
            val rowToHighlight = items.indexOfFirst { item ->
                item is HomeViewModelItem.Object && item.cytefenItemId == value
            }

            // The rows are notified only after the field changes, so the rebinds that follow see
            // the new highlight.
            field = value

            // change is only required in case of row exists in the list.
            if (oldHighlightedRow != -1) {
                notifyItemChanged(oldHighlightedRow)
            }
            if (rowToHighlight != -1) {
                notifyItemChanged(rowToHighlight)
            }
        }

    sealed class HomeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        class Header(val binding: HomeHeaderRecyclerviewItemBinding) : HomeViewHolder(binding.root)
        class Object(val binding: HomeObjectRecyclerviewItemBinding) : HomeViewHolder(binding.root) {
            /**
             * Assigned on each bind, so it records which item the holder currently shows.
             */
            var itemId: CytefenItemId? = null
        }
    }

    /**
     * These settings are read once and cached for the adapter's lifetime; a null locale falls back
     * to the device default.
     */
    private val offlineEnabled = accountInfoRepository.getOfflineFormsEnabled()
    private val formDraftEnabled = accountInfoRepository.getFormDraftEnabled()
    private val serverLocale = accountInfoRepository.getLocale() ?: Locale.getDefault()

    override fun onBindViewHolder(holder: HomeViewHolder, position: Int) {
        when (holder) {
            is HomeViewHolder.Header -> {
                val item = items[position] as HomeViewModelItem.Header

                holder.binding.headerTitle.apply {
                    text = holder.itemView.context.getString(item.textResId)
                    // Holders are reused, so the else branch clears a drawable left over from an
                    // earlier header.
                    if (item.drawableResId != null) {
                        setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, item.drawableResId, 0)
                        compoundDrawablePadding = resources.getDimensionPixelOffset(R.dimen.home_header_drawable_padding)
                    } else {
                        setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                    }
                }
            }
            is HomeViewHolder.Object -> {
                val item = items[position] as HomeViewModelItem.Object

                holder.itemId = item.cytefenItemId
                holder.binding.displayName.text = item.title
                holder.binding.availableOffline.isVisible = offlineEnabled && item.availableOffline

                // If getHomeDrawableId throws IllegalStateException, the failure is reported as
                // non-fatal and a generic icon is shown instead of crashing the bind.
                try {
                    holder.binding.icon.setBackgroundResource(getHomeDrawableId(item.cytefenItemId, item.favorite))
                } catch (e: IllegalStateException) {
                    metricsProvider.reportNonFatal(e, "failed to set home item background")
                    holder.binding.icon.setBackgroundResource(R.drawable.ic_sheet_ursa)
                }

                holder.itemView.apply {
                    // The highlighted row gets a tinted background. Every other row is reset to
                    // the surface colour, so a recycled holder drops an old highlight.
                    val colorResId = if (item.cytefenItemId == highlightedItemId) {
                        R.attr.colorOnSurfaceLight20
                    } else {
                        R.attr.colorSurface
                    }
                    setBackgroundColor(context.loadThemeColor(colorResId))
                }

                holder.binding.options.apply {
                    isVisible = areOptionsAvailable(item)
                    setOnClickListener {
                        _itemClickListener.onOpenContextMenu(item)
                    }
                    setOnLongClickListener {
                        _itemClickListener.onOpenContextMenu(item)
                        true
                    }
                }

                // Drafts take priority only when the draft feature is on. With it off, a drafted
                // item falls through to the accessed-time subtitle.
                if (formDraftEnabled && item.draftedTimestamp != null) {
                    val subtitleBuilder = SpannableStringBuilder()

                    val boldStyleSpan = StyleSpan(Typeface.BOLD)

                    val boldStart = subtitleBuilder.length
                    subtitleBuilder.append(holder.itemView.context.getString(R.string.home_recents_draft_form_subtitle))

                    val boldEnd = subtitleBuilder.length
                    // INCLUSIVE_EXCLUSIVE does not extend the span over text appended at its end,
                    // so only the draft label is bold and the following saved-time text stays
                    // normal.
                    subtitleBuilder.setSpan(boldStyleSpan, boldStart, boldEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

                    // This resolves to the member getFormattedDateInPast below rather than the
                    // imported one, so the date is lowercased or falls back to a locale date.
                    subtitleBuilder.append(" ${holder.itemView.context.getString(
                        R.string.home_recents_draft_form_saved_subtitle,
                        getFormattedDateInPast(item.draftedTimestamp)
                    )}")
                    holder.binding.subtitle.apply {
                        // SpannedString takes an immutable copy of the builder's text and spans
                        // for the view.
                        text = SpannedString(subtitleBuilder)
                        isVisible = true
                    }
                } else {
                    if (item.accessedTimestamp != null) {
                        holder.binding.subtitle.apply {
                            text = holder.itemView.context.getString(
                                R.string.home_recents_subtitle,
                                getFormattedDateInPast(item.accessedTimestamp)
                            )
                            isVisible = true
                        }
                    } else {
                        // With neither timestamp there is no subtitle, and hiding it clears text
                        // left from a previous binding.
                        holder.binding.subtitle.isGone = true
                    }
                }

                holder.itemView.apply {
                    setOnClickListener { _itemClickListener.onItemClick(item) }

                    if (isLongClickEnabled(item)) {
                        setOnLongClickListener {
                            _itemClickListener.onItemLongClick(item)
                            true
                        }
                    } else {
                        // The listener is cleared explicitly so a recycled row does not keep a
                        // long-click handler from an item that allowed it.
                        setOnLongClickListener(null)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeViewHolder {
        return when (viewType) {
            HEADER_VIEW_TYPE -> {
                val binding = HomeHeaderRecyclerviewItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                HomeViewHolder.Header(binding)
            }
            OBJECT_VIEW_TYPE -> {
                val binding = HomeObjectRecyclerviewItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )

                HomeViewHolder.Object(binding)
            }
            else -> {
                // Only the two types returned by getItemViewType are expected, and anything else
                // fails fast.
                throw IllegalStateException()
            }
        }
    }

    /**
     * The shared formatter's result is lowercased with the server locale. When it returns null, a
     * medium-length date in that locale is shown instead.
     */
    fun getFormattedDateInPast(timestamp: Long): String {
        return com.cytefen.android.util.getFormattedDateInPast(timestamp)?.run { lowercase(serverLocale) }
            ?: DateFormat.getDateInstance(DateFormat.MEDIUM, serverLocale).format(Date(timestamp))
    }

    override fun getItemViewType(position: Int) = when (items[position]) {
        is HomeViewModelItem.Header -> HEADER_VIEW_TYPE
        is HomeViewModelItem.Object -> OBJECT_VIEW_TYPE
        is HomeViewModelItem.CollectionPage -> throw IllegalStateException("CollectionPages only exist in CollectionFragment")
    }

    companion object {
        private const val HEADER_VIEW_TYPE = 0
        private const val OBJECT_VIEW_TYPE = 1
    }
}
