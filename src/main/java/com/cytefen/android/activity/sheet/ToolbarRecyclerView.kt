/*
 * Sets up a scrolling toolbar list: an XML orientation attribute picks its grid layout, then it
 * registers a fling-stopping listener, spacing decorations and a sticky-header decoration, all
 * keyed on view types from ToolbarRecyclerViewKt. setAdapter copies provider onto the
 * ToolbarAdapter, and every touch dispatch asks provider whether the toolbar is interactive, so
 * provider must be assigned before either happens.
 */
package com.cytefen.android.activity.sheet

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytefen.android.R
import com.cytefen.android.widgets.StickyHeaderDecoration

class ToolbarRecyclerView : RecyclerView {
    /**
     * Read by setAdapter and dispatchTouchEvent; reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var provider: ToolbarProvider
    private lateinit var stickyHeaderDecoration: StickyHeaderDecoration

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int = 0) {
        // Orientation comes from index 0 of the ToolbarRecyclerView styleable and falls back to
        // VERTICAL when attrs is null or the attribute is unset.
        val orientation = if (attrs == null) VERTICAL else {
            val a = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.ToolbarRecyclerView, defStyle, 0
            )

            try {
                a.getInt(0, VERTICAL)
            } finally {
                a.recycle()
            }
        }

        // Vertical uses two columns, so plain action entries sit in pairs and wide types span
        // both.
        val spans = if (orientation == VERTICAL) 2 else 1
        layoutManager = GridLayoutManager(context, spans, orientation, false).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // Wide types take both spans and start a row of their own; for example header,
                // entry, entry, separator, entry lays out as header / entry entry / separator /
                // entry. A null adapter gives 1.
                override fun getSpanSize(position: Int): Int =
                    when (adapter?.getItemViewType(position)) {
                        TOOLBAR_HEADER, TOOLBAR_DESCRIPTION, TOOLBAR_ENTRY_TYPE_ACTION_ENTRY_PROOF,
                        TOOLBAR_HORIZONTAL_SEPARATOR, TOOLBAR_HORIZONTAL_SEPARATOR_PARTIAL,
                        TOOLBAR_ENTRY_TYPE_ACTION_ENTRY_WITH_COUNT -> 2
                        else -> 1
                    }
            }
        }

        // With no item animator, adapter updates redraw rows at once, with no change or move
        // animations.
        itemAnimator = null

        // Stop a fling once the list reaches the top or bottom.
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val horizontal = orientation == HORIZONTAL
                val scrollY = if (horizontal) recyclerView.computeHorizontalScrollOffset()
                else recyclerView.computeVerticalScrollOffset()
                // The largest offset is content extent minus viewport: a 1200 px range in an 800
                // px tall view gives 400, so a fling at 400 or more, or at 0, stops. A finger drag
                // is not SETTLING, so it is never cut short here.
                val maxScroll = if (horizontal) recyclerView.computeHorizontalScrollRange() - recyclerView.width
                else recyclerView.computeVerticalScrollRange() - recyclerView.height

                /* If the listview has gone to the top or bottom, stopScroll(). */
                if (scrollState == SCROLL_STATE_SETTLING &&
                    (scrollY <= 0 || scrollY >= maxScroll)
                ) {
                    recyclerView.stopScroll()
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // no-op
            }
        })

        // add item decoration for padding
        addItemDecoration(object : RecyclerView.ItemDecoration() {
            private val hpad: Int =
                resources.getDimensionPixelOffset(R.dimen.grid_toolbar_edge_padding_horizontal)
            private val vpad: Int =
                resources.getDimensionPixelOffset(R.dimen.grid_toolbar_divider_top_margin)

            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val adapterPos = this@ToolbarRecyclerView.getChildAdapterPosition(view)
                val adapter = this@ToolbarRecyclerView.adapter
                if (adapter == null) {
                    super.getItemOffsets(outRect, view, parent, state)
                } else {
                    // Descriptions and full separators get negative left and right offsets of
                    // hpad, which widens them by hpad on each side. Full separators also get vpad
                    // above, partial ones get vpad above and below, and other types get none.
                    when (adapter.getItemViewType(adapterPos)) {
                        TOOLBAR_DESCRIPTION -> outRect.set(-hpad, 0, -hpad, 0)
                        TOOLBAR_HORIZONTAL_SEPARATOR -> outRect.set(-hpad, vpad, -hpad, 0)
                        TOOLBAR_HORIZONTAL_SEPARATOR_PARTIAL -> outRect.set(0, vpad, 0, vpad)
                        else -> outRect.set(0, 0, 0, 0)
                    }
                }
            }
        })

        // add item decoration for IconView separator (for horizontal orientation)
        if (orientation == HORIZONTAL) {
            // Horizontal only: puts a vpad gap to the left of an action icon that directly follows
            // another action icon, so types icon, icon, separator, icon get left offsets 0, vpad,
            // 0, 0.
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                private val vpad: Int =
                    resources.getDimensionPixelOffset(R.dimen.grid_toolbar_vertical_padding_between_icons)

                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    val adapterPos = getChildAdapterPosition(view)
                    // Position 0 has no item before it, and a view without an adapter position
                    // reports -1; both keep the default offsets.
                    if (adapterPos < 1) {
                        // first item
                        super.getItemOffsets(outRect, view, parent, state)
                    } else {
                        val adapter = this@ToolbarRecyclerView.adapter
                        if (adapter == null) {
                            super.getItemOffsets(outRect, view, parent, state)
                        } else {
                            val itemType = adapter.getItemViewType(adapterPos)
                            val aboveType = adapter.getItemViewType(adapterPos - 1)

                            if (itemType == TOOLBAR_ENTRY_TYPE_ACTION_ICON &&
                                aboveType == TOOLBAR_ENTRY_TYPE_ACTION_ICON) {
                                outRect.set(vpad, 0, 0, 0)
                            } else {
                                outRect.set(0, 0, 0, 0)
                            }
                        }
                    }
                }
            })
        }

        // Sticky headers functionality.
        stickyHeaderDecoration = StickyHeaderDecoration(this) { position -> adapter?.getItemViewType(position) == TOOLBAR_HEADER }
        // Positions whose view type is TOOLBAR_HEADER become sticky headers; this decoration is
        // added after the spacing ones.
        addItemDecoration(stickyHeaderDecoration)
    }

    /**
     * Callers implement this instead of StickyHeaderDecoration's own listener;
     * setStickyHeaderTouchListener forwards between the two.
     */
    interface StickyHeaderTouchListener {
        fun onDown()
        fun onUp()
    }

    fun setStickyHeaderTouchListener(listener: StickyHeaderTouchListener) {
        return stickyHeaderDecoration.setStickyHeaderTouchListener(this,
            object : StickyHeaderDecoration.StickyHeaderTouchListener {
                override fun onDown() {
                    listener.onDown()
                }

                override fun onUp() {
                    listener.onUp()
                }
            })
    }

    /**
     * A non-null adapter that is not a ToolbarAdapter throws ClassCastException here, and null
     * skips the copy. Provider is set before super.setAdapter, so it is already in place when rows
     * bind.
     */
    override fun setAdapter(adapter: Adapter<*>?) {
        (adapter as ToolbarAdapter?)?.provider = provider
        super.setAdapter(adapter)
    }

    /**
     * If the toolbar is disabled, then don't allow any touch events to be sent to the toolbar views.
     * Instead just eat these events. This prevents the user from being able to press the toolbar
     * while the toolbar is clearly disabled.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean =
        if (provider.isInteractive()) super.dispatchTouchEvent(event) else true

    /**
     * Always true in the horizontal orientation, since RecyclerView reports a vertical offset of 0
     * when its layout can't scroll vertically.
     */
    val isScrolledCompletelyToTop: Boolean
        get() {
            val scrollY = computeVerticalScrollOffset()
            return scrollY == 0
        }
}
