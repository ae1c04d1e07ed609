package com.cytefen.android.activity.sheet

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cytefen.android.R
import com.cytefen.android.util.ScreenUtil
import kotlin.math.max
import kotlin.math.min

/**
 * A view for managing a pair of {@link ToolbarRecyclerView}s, providing functionality for morphing the toolbar between an
 * expanded and collapsed state.
 */
class ExpandableToolbar : ConstraintLayout, ExpandableToolbarContentsManipulator {
    /**
     * Read only through gridToolbarProvider. Reading one before its setter has run throws
     * UninitializedPropertyAccessException, so every setter must be called before the adapters
     * bind items.
     */
    private lateinit var attachmentCount: () -> Int
    private lateinit var commentThreadCount: () -> Int
    private lateinit var proofVersion: () -> Int
    private lateinit var rowEditable: () -> Boolean
    private lateinit var selectionLocked: () -> Boolean
    private lateinit var unreadComments: () -> Boolean
    private var shouldHideAddViews = false

    /**
     * These are lateinit too. setCurrentScrollingChild must be set before the first touch on the
     * header, and onItemClickListener before the first item click.
     */
    lateinit var description: () -> String
    lateinit var onItemClickListener: ItemClickListener
    lateinit var setCurrentScrollingChild: (View) -> Unit

    val disabledToolbarItems: MutableSet<ActionItem> = HashSet()
    val headerHeight: Int = resources.getDimensionPixelSize(R.dimen.grid_toolbar_header_height)

    var disabledAllItems = false
        set(value) {
            field = value
            notifyItemsChanged()
        }

    // Sets whether the header view with the divider and expand/collapse icon should be shown
    var hasExpanderButton: Boolean = true
        set(value) {
            field = value
            // INVISIBLE rather than GONE keeps the header's space in the layout.
            gridToolbarHeader.visibility = if (field) View.VISIBLE else View.INVISIBLE
        }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.grid_toolbar, this, true)

        gridToolbarHeader = findViewById(R.id.grid_toolbar_header)
        gridToolbarHeaderImage = gridToolbarHeader.findViewById(R.id.grid_toolbar_header_image)

        gridToolbarQuick = findViewById(R.id.quick_toolbar)
        // Property initializers such as gridToolbarProvider run before this constructor body, so
        // the provider is already built here.
        gridToolbarQuick.provider = gridToolbarProvider

        gridToolbarExpanded = findViewById(R.id.expanded_toolbar)
        gridToolbarExpanded.provider = gridToolbarProvider
        gridToolbarExpanded.setStickyHeaderTouchListener(object : ToolbarRecyclerView.StickyHeaderTouchListener {
            override fun onDown() {
                // Hands scrolling to the quick list only when the expanded list cannot scroll any
                // further up.
                if (gridToolbarExpanded.isScrolledCompletelyToTop) {
                    setCurrentScrollingChild(gridToolbarQuick)
                }
            }

            override fun onUp() {
                setCurrentScrollingChild(gridToolbarExpanded)
            }
        })

        gridToolbarHeader.setOnClickListener { onHeaderClickListener?.run() }
        gridToolbarHeader.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> setCurrentScrollingChild(gridToolbarQuick)
                // CANCEL is handled too, so an interrupted gesture still hands scrolling back to
                // the expanded list.
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> setCurrentScrollingChild(gridToolbarExpanded)
            }
            // Returning false leaves the event unconsumed, so the click listener above still
            // fires.
            false
        }

        isClickable = true
        // maxExpandedHeightPx is a property initializer, so it is already set when this runs.
        updateExpandedHeight()
    }

    override fun setAttachmentCount(attachmentCount: () -> Int) {
        this.attachmentCount = attachmentCount
    }

    override fun setCommentThreadCount(commentThreadCount: () -> Int) {
        this.commentThreadCount = commentThreadCount
    }

    override fun setProofVersion(proofVersion: () -> Int) {
        this.proofVersion = proofVersion
    }

    override fun setRowEditable(rowEditable: () -> Boolean) {
        this.rowEditable = rowEditable
    }

    override fun setSelectionLocked(selectionLocked: () -> Boolean) {
        this.selectionLocked = selectionLocked
    }

    override fun setUnreadComments(unreadComments: () -> Boolean) {
        this.unreadComments = unreadComments
    }

    override fun setShouldHideAddViews(shouldHideAddViews: Boolean) {
        this.shouldHideAddViews = shouldHideAddViews
    }

    /**
     * Scrolls whichever list matches the current expanded state.
     */
    fun scrollToTop() {
        (if (expanded) {
            gridToolbarExpanded
        } else {
            gridToolbarQuick
        }).scrollToPosition(0)
    }

    // Toolbar contents
    internal val gridToolbarProvider = object : ToolbarProvider {
        override fun isInteractive() = interactive

        // disabledAllItems overrides the per-item set and also disables the headers.
        override fun areHeadersEnabled() = !disabledAllItems

        override fun isItemEnabled(item: ActionItem): Boolean {
            return !disabledAllItems && !disabledToolbarItems.contains(item)
        }

        override fun onItemClick(view: View, item: ActionItem) {
            onItemClickListener.onItemClick(view, item)
        }

        // Long clicks are ignored.
        override fun onItemLongClick(view: View, item: ActionItem) { }

        override fun isSelectionEditable() = rowEditable()

        override fun isSelectionLocked() = selectionLocked()

        override fun getAttachmentCount() = attachmentCount()

        override fun getCommentThreadCount() = commentThreadCount()

        override fun hasUnreadComments() = unreadComments()

        override fun getProofVersion() = proofVersion()

        override fun getDescription() = description()

        override fun shouldHideAddViews() = shouldHideAddViews
    }

    internal val gridToolbarHeader: FrameLayout
    internal val gridToolbarHeaderImage: ImageView
    internal val gridToolbarQuick: ToolbarRecyclerView
    internal val gridToolbarExpanded: ToolbarRecyclerView

    /**
     * Does nothing once the list is scrolled away from the top, so the user's position is kept.
     */
    fun scheduleExpandedToolbarScrollToTopIfCurrentlyAtTop() {
        if (gridToolbarExpanded.isScrolledCompletelyToTop) {
            gridToolbarExpanded.scrollToPosition(0)
        }
    }

    /**
     * Disabled items are cleared and removed items restored on every call, even when both adapters
     * are unchanged.
     */
    override fun setToolbarContents(quickToolbarAdapter: ToolbarAdapter,
                                    expandedToolbarAdapter: ToolbarAdapter,
                                    quickToolbarContentDescription: Int?,
                                    expandedToolbarContentDescription: Int?) {
        // Reset any disabled items
        disabledToolbarItems.clear()

        // A null id leaves the previous content description in place.
        quickToolbarContentDescription?.let { gridToolbarQuick.contentDescription = resources.getString(it) }
        expandedToolbarContentDescription?.let { gridToolbarExpanded.contentDescription = resources.getString(it) }

        // Sets the adapter for the RecyclerViews
        if (gridToolbarQuick.adapter != quickToolbarAdapter) {
            // Skipped when the adapter is unchanged, so the list is not rebound from scratch.
            gridToolbarQuick.adapter = quickToolbarAdapter
        }

        if (gridToolbarExpanded.adapter != expandedToolbarAdapter) {
            gridToolbarExpanded.adapter = expandedToolbarAdapter
        }

        // Restore any previously removed items
        (gridToolbarQuick.adapter as ToolbarAdapter?)?.restoreRemovedItems()
        (gridToolbarExpanded.adapter as ToolbarAdapter?)?.restoreRemovedItems()
    }

    /**
     * Set semantics: disabling twice, or enabling an item that was never disabled, is harmless.
     * Every item in both lists is rebound either way.
     */
    override fun enableToolbarItem(item: ActionItem, enabled: Boolean) {
        if (enabled) {
            disabledToolbarItems.remove(item)
        } else {
            disabledToolbarItems.add(item)
        }
        notifyItemsChanged()
    }

    /**
     * A null adapter is skipped through the safe call. The removal holds until the next
     * setToolbarContents restores it.
     */
    override fun removeToolbarItem(item: ActionItem) {
        (gridToolbarQuick.adapter as ToolbarAdapter?)?.removeItem(item)
        (gridToolbarExpanded.adapter as ToolbarAdapter?)?.removeItem(item)
    }

    override fun removeProofSeparator() {
        (gridToolbarExpanded.adapter as ToolbarAdapter?)?.removeProofSeparator()
    }

    override fun removeDescription() {
        (gridToolbarExpanded.adapter as ToolbarAdapter?)?.removeDescription()
    }

    /**
     * Each adapter must be a ToggleableToolbarAdapter or null, otherwise the cast throws
     * ClassCastException.
     */
    override fun hideToggleables() {
        (gridToolbarQuick.adapter as ToggleableToolbarAdapter?)?.hideToggleables()
        (gridToolbarExpanded.adapter as ToggleableToolbarAdapter?)?.hideToggleables()
    }

    override fun setDescriptionUrlOnClickListener(listener: View.OnClickListener) {
        (gridToolbarExpanded.adapter as ToolbarAdapter?)?.descriptionUrlClickListener = listener
    }

    fun notifyItemsChanged() {
        gridToolbarQuick.adapter?.let { it.notifyItemRangeChanged(0, it.itemCount) }
        gridToolbarExpanded.adapter?.let { it.notifyItemRangeChanged(0, it.itemCount) }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Display height changes with rotation, so the half-screen cap is recomputed.
        updateExpandedHeight()
    }

    var crossfade = 0f
        set(value) {
            // Assigned first because the branches below read crossfade rather than value.
            field = value

            // Below 0 only the quick toolbar shows. From 0 to 0.16 it fades out linearly; for
            // example, 0.08 gives alpha 0.5.
            if (value < 0) {
                gridToolbarQuick.alpha = 1.0f
                gridToolbarExpanded.alpha = 0.0f
            } else if (value < TOOLBAR_CROSSFADE_END_FRACTION_FADING_OUT) { // Show half transparent, mid collapse/expand
                gridToolbarQuick.alpha = (TOOLBAR_CROSSFADE_END_FRACTION_FADING_OUT - value) / TOOLBAR_CROSSFADE_END_FRACTION_FADING_OUT
                gridToolbarExpanded.alpha = 0.0f
            } else if (value < TOOLBAR_CROSSFADE_END_FRACTION_FADING_IN) {
                gridToolbarQuick.alpha = 0.0f
                gridToolbarExpanded.alpha = 0.0f
            } else if (value < 0.210f) { // Expanding
                gridToolbarQuick.alpha = 0.0f
                gridToolbarExpanded.alpha = (crossfade - TOOLBAR_CROSSFADE_END_FRACTION_FADING_IN) / (0.210f - TOOLBAR_CROSSFADE_END_FRACTION_FADING_IN)
            } else {
                gridToolbarQuick.alpha = 0.0f
                gridToolbarExpanded.alpha = 1.0f
            }

            // create a parallax affect by giving the collapsing quick toolbar a separate translation speed
            gridToolbarQuick.translationY = (crossfade / TOOLBAR_CROSSFADE_END_FRACTION_FADING_OUT) * 1.5f * gridToolbarQuick.height

            // create a deadzone when the expanding toolbar is fully collapsed
            gridToolbarExpanded.translationY = max(0f, gridToolbarQuick.height.toFloat() * ((TOOLBAR_CROSSFADE_START_FRACTION_FADING_OUT- crossfade) / (TOOLBAR_CROSSFADE_START_FRACTION_FADING_OUT - TOOLBAR_CROSSFADE_END_FRACTION_FADING_IN)))
        }

    fun updateExpandedHeight() {
        // For example, a 2000 px tall display with a 48 px header gives 952, then the value is
        // capped at maxExpandedHeightPx.
        val maxExpandedHeight = min((ScreenUtil.getDisplayMetrics(context).heightPixels * .5).toInt() - headerHeight, maxExpandedHeightPx) // Use half the screen for the expanded picker.

        var params = (gridToolbarExpanded.layoutParams as ConstraintLayout.LayoutParams)
        params.matchConstraintMaxHeight = maxExpandedHeight
    }

    // Set externally
    var onHeaderClickListener: Runnable? = null // Listener for the header click event, not the expanding animation

    // Data states
    var interactive = true // Whether touch events are enabled. True by default.
        set(value) {
            field = value
        }

    val maxExpandedHeightPx: Int = resources.getDimensionPixelSize(R.dimen.grid_toolbar_max_expanded_height)

    var expanded = false
        set(value) {
            field = value
            // Shows a down arrow while expanded and an up arrow while collapsed.
            gridToolbarHeaderImage.setImageResource(if (field) {
                R.drawable.ic_down_arrow_16dp_shape
            } else {
                R.drawable.ic_up_arrow_16dp_shape
            })
        }

    // ++++++++++++++ Callback interfaces ++++++++++++++

    interface ItemClickListener {
        fun onItemClick(view: View, item: ActionItem)
    }

    companion object {
        private const val TOOLBAR_CROSSFADE_END_FRACTION_FADING_OUT = 0.16f
        private const val TOOLBAR_CROSSFADE_START_FRACTION_FADING_OUT = 0.30f
        private const val TOOLBAR_CROSSFADE_END_FRACTION_FADING_IN = 0.16f
    }
}
