package com.cytefen.android.widgets

import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps the header of the section at the top of a RecyclerView drawn over the list, pushed up by
 * the next header as it arrives. isHeader tells which adapter positions are headers.
 */
class StickyHeaderDecoration(
    private val recyclerView: RecyclerView,
    private val isHeader: (Int) -> Boolean
) : RecyclerView.ItemDecoration() {

    interface StickyHeaderTouchListener {
        fun onDown()
        fun onUp()
    }

    private var headerHolder: RecyclerView.ViewHolder? = null
    private var headerPosition = RecyclerView.NO_POSITION
    private var headerBottom = 0

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        headerBottom = 0
        val adapter = parent.adapter ?: return
        val first = parent.getChildAt(0) ?: return
        val firstPosition = parent.getChildAdapterPosition(first)
        if (firstPosition == RecyclerView.NO_POSITION) {
            return
        }
        val position = (firstPosition downTo 0).firstOrNull(isHeader) ?: return

        val holder = headerHolder?.takeIf { it.itemViewType == adapter.getItemViewType(position) }
            ?: adapter.createViewHolder(parent, adapter.getItemViewType(position)).also { headerHolder = it; headerPosition = RecyclerView.NO_POSITION }
        @Suppress("UNCHECKED_CAST")
        if (headerPosition != position || holder !== headerHolder) {
            (adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(holder, position)
            headerPosition = position
        }
        val header = holder.itemView
        header.measure(
            View.MeasureSpec.makeMeasureSpec(parent.width - parent.paddingLeft - parent.paddingRight, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        header.layout(0, 0, header.measuredWidth, header.measuredHeight)

        // The next header pushes this one up once it reaches its bottom edge.
        var offset = 0
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val childPosition = parent.getChildAdapterPosition(child)
            if (childPosition > position && childPosition != RecyclerView.NO_POSITION && isHeader(childPosition)) {
                offset = minOf(0, child.top - header.measuredHeight)
                break
            }
        }

        canvas.save()
        canvas.translate(parent.paddingLeft.toFloat(), offset.toFloat())
        header.draw(canvas)
        canvas.restore()
        headerBottom = header.measuredHeight + offset
    }

    /**
     * Tells listener when a touch goes down on the drawn header and when it ends; the touch still
     * goes on to the list.
     */
    fun setStickyHeaderTouchListener(parent: RecyclerView, listener: StickyHeaderTouchListener) {
        parent.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            private var down = false

            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                when (e.actionMasked) {
                    MotionEvent.ACTION_DOWN -> if (e.y < headerBottom) {
                        down = true
                        listener.onDown()
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (down) {
                        down = false
                        listener.onUp()
                    }
                }
                return false
            }
        })
    }
}
