package com.cytefen.android.activity.sheet.view.card.lanescroller

// Notifies the target view that the drag has ended.
internal class DragEndedRunnable(private val target: DragItemRecyclerView?) : Runnable {
    override fun run() {
        // A null target makes this a no-op, so no drag end is reported.
        target?.onDragEnded()
    }
}
