/*
 * Adapts the drag-sort library's controller to the wrapping list: drags start when the drag handle
 * is touched down, fling removal is turned off, and each touch-down hides any remove button that
 * is showing.
 */
package com.cytefen.android.activity.column;

import android.view.MotionEvent;

import com.mobeta.android.dslv.DragSortListView;
import com.cytefen.android.R;

public class DragSortController extends com.mobeta.android.dslv.DragSortController {
    public final CytefenDragSortListView m_cytefenDragSortListView;

    public DragSortController(CytefenDragSortListView dslv) {
        super(
                (DragSortListView) dslv.findViewById(R.id.item_list_drag),
                R.id.drag_handle,
                DragSortController.ON_DOWN,
                DragSortController.FLING_REMOVE);
        m_cytefenDragSortListView = dslv;
        setRemoveEnabled(false);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // The first event can be null; the scroll is then reported as unhandled instead of passing
        // null to the library.
        return e1 != null && super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onDown(MotionEvent ev) {
        m_cytefenDragSortListView.clearRemoveView();
        return super.onDown(ev);
    }
}
