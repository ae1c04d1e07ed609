/*
 * Builds lanes as DragItemRecyclerViews that share one DragItem and one list of drop positions,
 * lays each out at a fixed size, then calls startDrag, onDragging and onDragEnded directly in that
 * order. After idling the main looper, each test reads the adapter's item list and the recorded
 * drops.
 */
package com.cytefen.android.activity.sheet.view.card.lanescroller

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Cards dragged within a lane and into another lane: the dragged card keeps its id, lands where
 * the touch leaves it, and the lane reports the drop position when the drag ends.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DragItemRecyclerViewTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val root = FrameLayout(context)
    /**
     * One DragItem serves every lane, so a card taken from one lane can be handed to another. Its
     * view sits in the same root as the lanes.
     */
    private val dragItem = DragItem(context).also { root.addView(it.dragItemView) }
    /**
     * Filled by every lane's listener: each onDragEnded appends the drop position, in the order
     * drags end.
     */
    private val drops = mutableListOf<Int>()

    /**
     * Each item is its own id, so the ids in itemList name the cards and show their order.
     */
    private class Adapter(items: List<Long>) : DragItemAdapter<Long, Adapter.Holder>() {
        init {
            itemList = items.toMutableList()
            setHasStableIds(true)
        }

        class Holder(view: View) : DragItemAdapter.ViewHolder(view, 0)

        override fun getUniqueItemId(position: Int): Long = itemList[position]

        // Every card is 200 by ITEM_HEIGHT, so card k spans y from k*50 to (k+1)*50.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(TextView(parent.context).apply { layoutParams = ViewGroup.LayoutParams(200, ITEM_HEIGHT) })
    }

    /**
     * The lane is measured and laid out at 200 by 300 before returning, so up to six cards have
     * child views that getChildAt can return.
     */
    private fun lane(vararg ids: Long): Pair<DragItemRecyclerView, Adapter> {
        val list = DragItemRecyclerView(context)
        val adapter = Adapter(ids.toList())
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        list.setDragItem(dragItem)
        list.setDragItemListener(object : DragItemRecyclerView.DragItemListener {
            override fun onDragStarted(itemPosition: Int, x: Float, y: Float) {}
            override fun onDragging(itemPosition: Int, x: Float, y: Float) {}
            override fun onDragEnded(newItemPosition: Int) { drops.add(newItemPosition) }
        })
        root.addView(list, FrameLayout.LayoutParams(200, ITEM_HEIGHT * 6))
        list.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(ITEM_HEIGHT * 6, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 200, ITEM_HEIGHT * 6)
        return list to adapter
    }

    /**
     * Lays the lane out again at the same size, so cards moved during the drag take their new
     * places before the drag ends.
     */
    private fun DragItemRecyclerView.relayout() {
        measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(ITEM_HEIGHT * 6, View.MeasureSpec.EXACTLY))
        layout(0, 0, 200, ITEM_HEIGHT * 6)
    }

    @Test
    fun aCardDraggedDownTheLaneDropsWhereTheTouchLeftIt() {
        val (list, adapter) = lane(1, 2, 3, 4)
        // y = 25 is the middle of the first card, id 1.
        assertTrue(list.startDrag(list.getChildAt(0), 1, 10f, ITEM_HEIGHT / 2f))

        // y = 125 falls in the third slot (100 to 150), so card 1 moves to position 2: the order
        // becomes 2, 3, 1, 4 and the drop reports 2.
        list.onDragging(10f, ITEM_HEIGHT * 2.5f)
        list.relayout()
        list.onDragEnded()
        // Lets any work posted by the drag's end run before the checks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

        assertEquals(listOf(2L, 3L, 1L, 4L), adapter.itemList)
        assertEquals(listOf(2), drops)
        assertFalse(list.isDragging)
    }

    @Test
    fun aCardMovedToAnotherLaneLeavesItsLaneAndDropsThere() {
        val (from, fromAdapter) = lane(1, 2)
        val (to, toAdapter) = lane(7, 8)
        // y = 75 is the middle of the second card, id 2.
        from.startDrag(from.getChildAt(1), 2, 10f, ITEM_HEIGHT * 1.5f)

        val id = from.dragItemId
        // The card leaves the first lane and goes in at position 0 of the second with its id kept,
        // so the drop reports 0.
        to.addDragItemAtFirstPositionAndStart(from.removeDragItemAndEnd(), id)
        to.relayout()
        to.onDragEnded()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

        assertEquals(listOf(1L), fromAdapter.itemList)
        assertEquals(listOf(2L, 7L, 8L), toAdapter.itemList)
        assertEquals(listOf(0), drops)
    }

    @Test
    fun aLaneThatRefusesTheCardKeepsItsOrder() {
        val (list, adapter) = lane(1, 2, 3)
        list.setDragItemCallback(object : DragItemRecyclerView.DragItemCallback {
            // Drags are refused from position 2, and drops are allowed only at position 0.
            override fun canDragItemAtPosition(dragPosition: Int) = dragPosition != 2
            override fun canDropItemAtPosition(dropPosition: Int) = dropPosition == 0
        })

        assertFalse(list.startDrag(list.getChildAt(2), 3, 10f, ITEM_HEIGHT * 2.5f))
        list.startDrag(list.getChildAt(0), 1, 10f, ITEM_HEIGHT / 2f)
        // The touch lies over position 2, where drops are refused, so the order stays 1, 2, 3.
        list.onDragging(10f, ITEM_HEIGHT * 2.5f)

        assertEquals(listOf(1L, 2L, 3L), adapter.itemList)
    }

    private companion object {
        const val ITEM_HEIGHT = 50
    }
}
