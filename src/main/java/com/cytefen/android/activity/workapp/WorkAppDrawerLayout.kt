package com.cytefen.android.activity.workapp

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout

/**
 * The work app screen's drawer layout. A horizontal swipe that starts on the given scrolling view
 * (the persona list in the side drawer) scrolls that view instead of closing the drawer.
 */
class WorkAppDrawerLayout(context: Context, attrs: AttributeSet?) : DrawerLayout(context, attrs) {

    private var horizontalScrollView: View? = null

    private val hitRect = Rect()

    fun setHorizontalScrollView(view: View) {
        horizontalScrollView = view
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val view = horizontalScrollView
        if (view != null && view.isShown && view.getGlobalVisibleRect(hitRect) &&
            hitRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
            return false
        }
        return super.onInterceptTouchEvent(ev)
    }
}
