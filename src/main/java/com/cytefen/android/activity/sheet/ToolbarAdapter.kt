/*
 * Keeps an editable list of toolbar entries and turns each one into a RecyclerView row. In
 * vertical orientation the rows are labelled, with headers and a description; in any other
 * orientation they are icon-only buttons. getItemViewType picks a layout resource from the entry
 * class and orientation, onCreateViewHolder inflates that layout, and onBindViewHolder fills the
 * row from the entry plus live state read from provider, through bindEntry or bindDescription. The
 * remove methods either shrink entries or record a hidden add button in removedAddItems, and
 * restoreRemovedItems rebuilds both from the constructor array. provider must be assigned before
 * any row is bound.
 */
package com.cytefen.android.activity.sheet

import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytefen.android.R
import com.cytefen.android.logger.Logger
import com.cytefen.android.util.StringUtil
import com.cytefen.smsheet.Linkifier

/**
 * Adapter for the Toolbar UI.
 */
open class ToolbarAdapter(
    private val _originalEntries: Array<Entry>,
    private val _orientation: Int
) : RecyclerView.Adapter<ToolbarAdapter.ViewHolder>() {

    // list of all current entries.
    private val entries: MutableList<Entry> = _originalEntries.toMutableList()

    // list of add actions whose buttons are hidden, stored to support showing them again
    private val removedAddItems: MutableList<ActionItem> = ArrayList()

    /**
     * Invoked with the clicked widget just before a linked URL in the description opens; the
     * default does nothing, so links simply open until a listener is assigned.
     */
    var descriptionUrlClickListener: View.OnClickListener = View.OnClickListener { }

    // put removed entries back at their original positions
    fun restoreRemovedItems() {
        // Walks the original order and inserts whatever is missing at its old index, comparing
        // with equals; e.g. original [A,B,C] with entries [A,C]: at i=1, C differs from B, so B is
        // inserted at 1, giving [A,B,C], and i=2 then matches.
        val length = _originalEntries.size
        for (i in 0 until length) {
            if (entries.size <= i || entries[i] != _originalEntries[i]) {
                entries.add(i, _originalEntries[i])
                notifyItemInserted(i)
            }
        }
        // Un-hides every "add" button hidden by removeItem, and rebinds the rows so they show again.
        removedAddItems.clear()
        notifyItemRangeChanged(0, entries.size)
    }

    /**
     * Remove an item from the list, or hide the "add" button if the item is an "add" action.
     */
    fun removeItem(item: ActionItem) {
        // Matching is by identity (===), and only the first matching entry is touched; the break
        // after each change also keeps the loop from reading indices shifted by removeAt.
        val size = entries.size
        for (i in 0 until size) {
            val entry = entries[i]
            // The item may be the entry itself or the main item wrapped inside a count or proof
            // entry; either way the whole row goes.
            if (entry is ActionItemWithAttachmentCount && item === entry.item
                || entry is ActionItemWithCommentCount && item === entry.item
                || entry is ActionItemWithProofVersion && item === entry.item
                || entry is ActionItem && item === entry) {
                entries.removeAt(i)
                notifyItemRemoved(i)
                break
            } else if (entry is ActionItemWithAttachmentCount && item === entry.addAction
                || entry is ActionItemWithCommentCount && item === entry.addAction) {
                // hide the "add" button of this entry
                removedAddItems.add(item)
                // Only the row is rebound; bindEntry sees the add item in removedAddItems and sets
                // the add button to GONE.
                notifyItemChanged(i)
                break
            }
        }
    }

    /**
     * Looks the entry up with equals; an entry that is not in the list is ignored.
     */
    fun removeEntry(entry: Entry) {
        val position = entries.indexOf(entry)
        if (position != -1) {
            removeAt(position)
        }
    }

    /**
     * index must be a current position in entries, otherwise removeAt throws.
     */
    fun removeAt(index: Int) {
        entries.removeAt(index)
        notifyItemRemoved(index)
    }

    /**
     * Removes only the first HorizontalProofSeparator found.
     */
    fun removeProofSeparator() {
        val size = entries.size
        for (i in 0 until size) {
            if (entries[i] is HorizontalProofSeparator) {
                entries.removeAt(i)
                notifyItemRemoved(i)
                break
            }
        }
    }

    fun removeDescription() {
        // Iterates from the end so each removal shifts only indices already visited; every
        // DescriptionHeader and Description entry is removed.
        for (i in entries.size - 1 downTo 0) {
            val entry = entries[i]
            if (entry is DescriptionHeader) {
                entries.removeAt(i)
                notifyItemRemoved(i)
            } else if (entry is Description) {
                entries.removeAt(i)
                notifyItemRemoved(i)
            }
        }
    }

    override fun getItemCount(): Int {
        return entries.size
    }

    /**
     * The returned value is also used as the layout resource to inflate (see onCreateViewHolder),
     * so each type constant must name a layout.
     */
    override fun getItemViewType(position: Int): Int {
        return if (_orientation == LinearLayout.VERTICAL) {
            when (val entry = entries[position]) {
                is Header -> TOOLBAR_HEADER
                is Description -> TOOLBAR_DESCRIPTION
                is HorizontalSeparator -> TOOLBAR_HORIZONTAL_SEPARATOR
                is HorizontalSeparatorPartial -> TOOLBAR_HORIZONTAL_SEPARATOR_PARTIAL
                is HorizontalProofSeparator -> TOOLBAR_HORIZONTAL_SEPARATOR_PARTIAL
                is ActionItem -> TOOLBAR_ENTRY_TYPE_ACTION_ENTRY
                is ActionItemWithAttachmentCount -> TOOLBAR_ENTRY_TYPE_ACTION_ENTRY_WITH_COUNT
                is ActionItemWithCommentCount -> TOOLBAR_ENTRY_TYPE_ACTION_ENTRY_WITH_COUNT
                is ActionItemWithProofVersion -> TOOLBAR_ENTRY_TYPE_ACTION_ENTRY_PROOF
                else -> {
                    throw IllegalStateException("unexpected toolbar entry type")
                }
            }
        } else {
            // Any non-vertical orientation takes this branch, where headers, descriptions and
            // horizontal separators are not allowed and throw.
            when (val entry = entries[position]) {
                is VerticalSeparatorPartial -> TOOLBAR_VERTICAL_SEPARATOR_PARTIAL
                is ActionItem -> TOOLBAR_ENTRY_TYPE_ACTION_ICON
                is ActionItemWithAttachmentCount -> TOOLBAR_ENTRY_TYPE_ACTION_ICON_WITH_COUNT
                is ActionItemWithCommentCount -> TOOLBAR_ENTRY_TYPE_ACTION_ICON_WITH_COUNT
                is ActionItemWithProofVersion -> TOOLBAR_ENTRY_TYPE_ACTION_ICON
                else -> {
                    throw IllegalStateException("unexpected toolbar entry type")
                }
            }
        }
    }

    /**
     * layoutId is the view type from getItemViewType, inflated without attaching so RecyclerView
     * can add it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, layoutId: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val itemViewType = getItemViewType(position)
        // If the entry at this position no longer maps to the holder's view type, binding is
        // skipped rather than casting to the wrong entry class.
        if (itemViewType != viewHolder.itemViewType) {
            Logger.w("onBindViewHolder called with wrong viewHolder type, skipping...")
            return
        }
        if (itemViewType == TOOLBAR_HEADER) {
            // Header and description layouts must contain R.id.text, or this throws.
            val text = viewHolder.text!!
            val stringId = (entries[position] as Header).stringId
            text.setText(stringId)
            text.isEnabled = provider.areHeadersEnabled()

            // Set the contentDescription to be the same as the text of the toolbar header
            text.contentDescription = text.context.getString(stringId)
        } else if (itemViewType == TOOLBAR_DESCRIPTION) {
            // A null description is bound as empty text.
            val description = provider.getDescription().orEmpty()
            val text = viewHolder.text!!
            bindDescription(description, text)
        } else if (itemViewType == TOOLBAR_ENTRY_TYPE_ACTION_ENTRY) {
            val itemView = viewHolder.itemView
            val image = viewHolder.image
            val text = viewHolder.text
            val action = entries[position] as ActionItem
            bindEntry(itemView, image, text, action)
        } else if (itemViewType == TOOLBAR_ENTRY_TYPE_ACTION_ENTRY_WITH_COUNT) {
            val entry = entries[position]
            if (entry is ActionItemWithAttachmentCount) {
                // attachments never show the "new" badge.
                viewHolder.newBadge?.visibility = View.GONE
                val itemView = viewHolder.itemView
                val image = viewHolder.image
                val text = viewHolder.text
                val action = entry.item
                val addButton = viewHolder.addButton
                val addAction = entry.addAction
                val itemCount = viewHolder.itemCount
                // The count comes from provider, not from the entry, so it reflects state at bind
                // time.
                val attachmentCount = provider.getAttachmentCount()

                bindEntry(
                    entryView = itemView,
                    imageView = image,
                    textView = text,
                    actionItem = action,
                    addView = addButton,
                    addActionItem = addAction,
                    countView = itemCount,
                    count = attachmentCount
                )
            } else if (entry is ActionItemWithCommentCount) {
                // The badge is set in both branches because rows are recycled and would otherwise
                // keep a previous badge state.
                if (provider.hasUnreadComments()) {
                    // only display the "new" badge if there are unread comments.
                    viewHolder.newBadge?.visibility = View.VISIBLE
                } else {
                    viewHolder.newBadge?.visibility = View.GONE
                }
                val itemView = viewHolder.itemView
                val image = viewHolder.image
                val text = viewHolder.text
                val action = entry.item
                val addButton = viewHolder.addButton
                val addAction = entry.addAction
                val itemCount = viewHolder.itemCount
                val commentCount = provider.getCommentThreadCount()

                bindEntry(
                    entryView = itemView,
                    imageView = image,
                    textView = text,
                    actionItem = action,
                    addView = addButton,
                    addActionItem = addAction,
                    countView = itemCount,
                    count = commentCount,
                    useAlternativeIcon = provider.hasUnreadComments()
                )
            } else {
                throw IllegalStateException("unexpected entry type")
            }
        } else if (itemViewType == TOOLBAR_ENTRY_TYPE_ACTION_ICON) {
            val entry = entries[position]
            // A proof entry is unwrapped to its inner item and bound exactly like a plain icon.
            if (entry is ActionItemWithProofVersion) {
                val itemView = viewHolder.itemView
                val action = entry.item
                bindEntry(
                    entryView = itemView,
                    imageView = viewHolder.image,
                    textView = null,
                    actionItem = action,
                    bindLongClick = true
                )
            } else {
                val itemView = viewHolder.itemView
                val image = viewHolder.image
                // Any other entry with this view type is an ActionItem, per getItemViewType.
                val action = entries[position] as ActionItem
                bindEntry(
                    entryView = itemView,
                    imageView = image,
                    textView = null,
                    actionItem = action,
                    bindLongClick = true
                )
            }
        } else if (itemViewType == TOOLBAR_ENTRY_TYPE_ACTION_ICON_WITH_COUNT) {
            val entry = entries[position]
            if (entry is ActionItemWithAttachmentCount) {
                val itemView = viewHolder.itemView
                val action = entry.item
                val itemCount = viewHolder.itemCount
                val attachmentCount = provider.getAttachmentCount()

                bindEntry(
                    entryView = itemView,
                    imageView = viewHolder.image,
                    textView = null,
                    actionItem = action,
                    countView = itemCount,
                    count = attachmentCount,
                    bindLongClick = true
                )
            } else if (entry is ActionItemWithCommentCount) {
                val itemView = viewHolder.itemView
                val action = entry.item
                val itemCount = viewHolder.itemCount
                val commentCount = provider.getCommentThreadCount()

                bindEntry(
                    entryView = itemView,
                    imageView = viewHolder.image,
                    textView = null,
                    actionItem = action,
                    countView = itemCount,
                    count = commentCount,
                    bindLongClick = true,
                    useAlternativeIcon = provider.hasUnreadComments()
                )
            } else {
                throw IllegalStateException("unexpected entry type")
            }
        } else if (itemViewType == TOOLBAR_ENTRY_TYPE_ACTION_ENTRY_PROOF) {
            // Labelled proof row: bindEntry fills proofVersionView with the formatted version from
            // provider.
            val entry = entries[position] as ActionItemWithProofVersion
            val itemView = viewHolder.itemView
            val action = entry.item
            val proofVersionView = viewHolder.proofVersion
            val proofVersionString = provider.getProofVersion()

            bindEntry(
                entryView = itemView,
                imageView = viewHolder.image,
                textView = viewHolder.text,
                actionItem = action,
                proofVersionView = proofVersionView,
                proofVersion = proofVersionString
            )
        }
    }

    /**
     * Shared row binder. Optional views are filled only when both the view and its matching data
     * are passed, and all enabled, locked and view-only state is read from provider at call time.
     */
    private fun bindEntry(
        entryView: View,
        imageView: ImageView?,
        textView: TextView?,
        actionItem: ActionItem?,
        addView: View? = null,
        addActionItem: ActionItem? = null,
        countView: TextView? = null,
        count: Int? = null,
        proofVersionView: TextView? = null,
        proofVersion: Int? = null,
        bindLongClick: Boolean = false,
        useAlternativeIcon: Boolean = false
    ) {
        // A null action hides the row with INVISIBLE, which keeps its space in the layout.
        if (actionItem != null) {
            entryView.visibility = View.VISIBLE
            // Text and image copy this enabled state below, so the whole row looks disabled
            // together.
            entryView.isEnabled = provider.isItemEnabled(actionItem)
            entryView.setOnClickListener { provider.onItemClick(entryView, actionItem) }
            if (bindLongClick) {
                entryView.setOnLongClickListener {
                    provider.onItemLongClick(entryView, actionItem)
                    true
                }
            }

            // Set the ImageView contentDescription if it exists
            if (actionItem.contentDescriptionId != null && imageView != null) {
                // This image description may be replaced later by the alternative-icon branch.
                imageView.contentDescription = entryView.context.getString(actionItem.contentDescriptionId)
            }

            // The text and image enabled states should match 'entryView'
            textView?.isEnabled = entryView.isEnabled
            imageView?.isEnabled = entryView.isEnabled

            // This set of if/else statements covers all cases, going in this order:
            if (actionItem.contentDescriptionIdViewOnly != null && !provider.isSelectionEditable()) {
                // 1) View Only
                textView?.contentDescription = entryView.context.getString(actionItem.contentDescriptionIdViewOnly)
            } else if (actionItem.contentDescriptionIdLocked != null && provider.isSelectionLocked()) {
                // 2) Locked
                textView?.contentDescription = entryView.context.getString(actionItem.contentDescriptionIdLocked)
            } else if (actionItem.contentDescriptionId != null && textView != null) {
                // 3) Default
                textView.contentDescription = entryView.context.getString(actionItem.contentDescriptionId)
            }

            // Set the text and image drawables based on the type of action and the selection state.
            if (actionItem.drawableIdLocked != null && actionItem.stringIdLocked != null) {
                // A complete locked pair (drawable and string) takes precedence over the view-only
                // pair, which takes precedence over the alternative icon.
                if (provider.isSelectionLocked()) {
                    imageView?.setImageResource(actionItem.drawableIdLocked)
                    textView?.setText(actionItem.stringIdLocked)
                } else {
                    // If the selection is not locked, we disregard the locked-specific images and text
                    imageView?.setImageResource(actionItem.drawableId)
                    textView?.setText(actionItem.stringId)
                }
            } else if (actionItem.drawableIdViewOnly != null && actionItem.stringIdViewOnly != null) {
                if (!provider.isSelectionEditable()) {
                    imageView?.setImageResource(actionItem.drawableIdViewOnly)
                    textView?.setText(actionItem.stringIdViewOnly)
                } else {
                    imageView?.setImageResource(actionItem.drawableId)
                    textView?.setText(actionItem.stringId)
                }
            } else if (useAlternativeIcon && actionItem.alternativeDrawableId != null && actionItem.alternativeContentDescriptionId != null) {
                // The alternative icon also replaces the image description set earlier; the label
                // stays the normal string.
                imageView?.setImageResource(actionItem.alternativeDrawableId)
                imageView?.contentDescription =
                    entryView.context.getString(actionItem.alternativeContentDescriptionId)
                textView?.setText(actionItem.stringId)
            } else {
                imageView?.setImageResource(actionItem.drawableId)
                textView?.setText(actionItem.stringId)
            }

            // A stringStyleId of 0 means no text appearance is applied.
            if (actionItem.stringStyleId != 0 && textView != null) {
                textView.setTextAppearance(actionItem.stringStyleId)
            }

            if (addView != null && addActionItem != null) {
                addActionItem.contentDescriptionId?.also { addView.contentDescription = entryView.context.getString(it) }
                // Hidden either for all rows by provider or for this one add action after
                // removeItem; restoreRemovedItems clears the list.
                addView.visibility = if (provider.shouldHideAddViews() || removedAddItems.contains(addActionItem)) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                addView.isEnabled = provider.isItemEnabled(addActionItem)
                addView.setOnClickListener { provider.onItemClick(addView, addActionItem) }
                addView.setOnLongClickListener {
                    provider.onItemLongClick(addView, addActionItem)
                    return@setOnLongClickListener true
                }
            } else {
                // Rows without an add action collapse any add button their layout has.
                addView?.visibility = View.GONE
            }

            if (countView != null && count != null) {
                // Counts up to 99 are shown as digits, e.g. 42 gives "42", while 100 or more show
                // the grid_toolbar_count_100_or_more string.
                val countString = if (count <= 99) {
                    count.toString()
                } else {
                    entryView.context.getString(R.string.grid_toolbar_count_100_or_more)
                }
                countView.text = countString
                actionItem.countContentDescriptionId?.also {
                    // The description string is formatted with the count text just set, so it
                    // matches what is displayed.
                    countView.contentDescription = countView.context.getString(it, countView.text)
                }
            }

            if (proofVersionView != null && proofVersion != null) {
                // The version number is passed as the format argument of
                // grid_toolbar_proof_version.
                proofVersionView.text = entryView.context.getString(R.string.grid_toolbar_proof_version, proofVersion)
            }
        } else {
            // INVISIBLE rather than GONE, so neighbouring rows do not shift.
            entryView.visibility = View.INVISIBLE
        }
    }

    private fun bindDescription(description: CharSequence, textView: TextView) {
        val spannableString = SpannableString(description)
        // Marks links in the description as URLSpan ranges, which the loop below wraps.
        Linkifier.addLinks(spannableString, 7)
        val spans = spannableString.getSpans(0, spannableString.length, URLSpan::class.java)
        for (urlSpan in spans) {
            // Each URLSpan is swapped for one with the same URL that first calls
            // descriptionUrlClickListener and then opens the link as usual.
            StringUtil.replaceSpan(spannableString, urlSpan, object : URLSpan(urlSpan.url) {
                override fun onClick(widget: View) {
                    descriptionUrlClickListener.onClick(widget)
                    super.onClick(widget)
                }
            })
        }
        textView.text = spannableString
        // Without a LinkMovementMethod, touches on the URL spans would not trigger their onClick.
        textView.movementMethod = LinkMovementMethod()
    }

    /**
     * Must be assigned before the adapter binds any row; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var provider: ToolbarProvider

    /**
     * Caches the child views one lookup per holder; which ones exist depends on the inflated
     * layout, so each may be null.
     */
    class ViewHolder internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val text: TextView?
        val image: ImageView?
        val itemCount: TextView?
        val newBadge: TextView?
        val proofVersion: TextView?
        val addButton: ImageView?

        init {
            // findViewById returns null for ids the layout lacks, which is why every field is
            // nullable.
            text = itemView.findViewById<TextView>(R.id.text)
            image = itemView.findViewById<ImageView>(R.id.image)
            itemCount = itemView.findViewById<TextView>(R.id.itemCount)
            newBadge = itemView.findViewById<TextView>(R.id.new_badge)
            proofVersion = itemView.findViewById<TextView>(R.id.proofVersion)
            addButton = itemView.findViewById<ImageView>(R.id.add)
        }
    }

}
