package com.cytefen.android.activity.sheet.view.card.lanescroller

import androidx.recyclerview.widget.RecyclerView

import com.cytefen.android.activity.sheet.view.card.CardAdapter
import com.cytefen.android.activity.sheet.view.card.LaneIndex
import com.cytefen.android.activity.sheet.view.card.LaneViewModel

// After the item animations have finished, posts an update to the view's message queue that
// binds the new lane view model to the lane's adapter.
internal class RefreshLaneFinishedListener(
        private val scroller: LaneScroller,
        private val lane: LaneIndex,
        private val laneViewModel: LaneViewModel
) : RecyclerView.ItemAnimator.ItemAnimatorFinishedListener {

    override fun onAnimationsFinished() {
        // Posted rather than run inline, so the rebind runs after the animator's callback has
        // returned.
        scroller.post {
            // The adapter is looked up when the post runs. If the lane has no adapter then, the
            // view model is dropped.
            val adapter = scroller.getAdapter(lane) as CardAdapter?
            if (adapter != null) {
                adapter.laneViewModel = laneViewModel
                adapter.notifyDataSetChanged()
            }
        }
    }
}
