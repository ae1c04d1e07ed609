/*
 * Builds the share list screen: it inflates a layout with a share RecyclerView, a side
 * alphabetical index and an add-share button. The caller supplies the adapter, the index and its
 * click listener, and calls scrollToIndex when a letter is picked. While the side index is being
 * scrolled, touches are routed to it instead of to the list.
 */
package com.cytefen.android.activity.sharing

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.cytefen.android.R
import com.cytefen.android.widgets.HorizontalDividerDecoration
import com.cytefen.android.widgets.sidealphabet.AlphabeticalIndex
import com.cytefen.android.widgets.sidealphabet.SideAlphabeticalView

internal class ShareView : ConstraintLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attributes: AttributeSet) : super(context, attributes)

    /**
     * Reused on every intercept check so touch handling allocates nothing.
     */
    private val hitRect = Rect()

    val shareListView: RecyclerView
    val sideAlphabeticalView: SideAlphabeticalView
    private val addSharesFab: FloatingActionButton

    /**
     * Setting it shows or hides the add button. The initial true never runs this setter, so the
     * button's starting visibility comes from the layout.
     */
    var canShare: Boolean = true
        set(value) {
            field = value
            if (canShare) {
                addSharesFab.show()
            } else {
                addSharesFab.hide()
            }
        }

    init {
        // With attachToRoot true, inflate returns this view, so root is this ShareView.
        val root = LayoutInflater.from(getContext()).inflate(R.layout.view_shares, this, true)

        shareListView = root.findViewById<RecyclerView>(R.id.shares_list).apply {
            layoutManager = LinearLayoutManager(context)
            itemAnimator = DefaultItemAnimator()
            addItemDecoration(HorizontalDividerDecoration(context))
        }
        sideAlphabeticalView = root.findViewById(R.id.side_alphabetical)
        addSharesFab = root.findViewById(R.id.add_share)
        addSharesFab.setOnClickListener { onNewShareClicked?.invoke() }
        clipChildren = false
        contentDescription = context.resources.getString(R.string.share_root_content_description)
    }

    internal fun setSideAlphabeticalViewVisible(visible: Boolean) {
        sideAlphabeticalView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    internal fun setAlphabeticalIndex(alphabeticalIndex: AlphabeticalIndex<SharePresentation>) {
        sideAlphabeticalView.setIndexArray(alphabeticalIndex)
    }

    internal fun setAlphabeticalClickListener(onClickListener: SideAlphabeticalView.OnClickListener<SharePresentation>) {
        sideAlphabeticalView.setOnClickListener(onClickListener)
    }

    internal fun scrollToIndex(position: Int) {
        // Stopping an ongoing fling first keeps it from carrying the list away from the target
        // row, which offset 0 places at the top.
        shareListView.stopScroll()
        (shareListView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
    }

    /**
     * Reads back null when the list has no adapter or one of another type.
     */
    internal var adapter: ShareListAdapter?
        get() = shareListView.adapter as? ShareListAdapter
        set(adapter) {
            shareListView.adapter = adapter
        }

    // While the side index is being scrolled, take over touches that land outside of it.
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        sideAlphabeticalView.getHitRect(hitRect)
        // The hit rect is in this view's coordinates, like ev. Example: while the index is
        // scrolling, a finger that drifts left off the strip is intercepted, so the list never
        // sees the move.
        return sideAlphabeticalView.isUserScrolling && !hitRect.contains(ev.x.toInt(), ev.y.toInt())
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Intercepted events are passed to the side index so its scroll continues.
        return if (sideAlphabeticalView.isUserScrolling) sideAlphabeticalView.dispatchTouchEvent(ev) else super.onTouchEvent(ev)
    }

    /**
     * Called on add-button clicks; while null, clicks do nothing.
     */
    var onNewShareClicked: (() -> Unit)? = null
}
