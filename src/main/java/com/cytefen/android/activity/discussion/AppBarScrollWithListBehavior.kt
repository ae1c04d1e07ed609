package com.cytefen.android.activity.discussion

import android.content.Context
import android.util.AttributeSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout

/**
 * The conversation screens' app bar: it lifts (shows its shadow) while the comment list is
 * scrolled away from its top, and lies flat when the list is at the top.
 */
class AppBarScrollWithListBehavior(context: Context?, attrs: AttributeSet?) : AppBarLayout.Behavior(context, attrs) {

    private var appBar: AppBarLayout? = null
    private var scrollTarget: RecyclerView? = null

    fun setScrollTarget(list: RecyclerView) {
        scrollTarget = list
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = updateLift()
        })
        updateLift()
    }

    override fun onLayoutChild(parent: CoordinatorLayout, abl: AppBarLayout, layoutDirection: Int): Boolean {
        appBar = abl
        updateLift()
        return super.onLayoutChild(parent, abl, layoutDirection)
    }

    private fun updateLift() {
        val list = scrollTarget ?: return
        appBar?.setLifted(list.canScrollVertically(-1))
    }
}
