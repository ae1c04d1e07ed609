package com.cytefen.android.activity.sheet.view.card.lanescroller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A lane's list whose items can be dragged. While an item is dragged it stays in the list,
 * invisible, at the place it would drop; the lane scroller moves it between lanes with
 * removeDragItemAndEnd and the addDragItem...AndStart calls, and feeds the touch to onDragging.
 * onDragEnded lets the drag view land on the item and then reports the drop position.
 */
public class DragItemRecyclerView extends RecyclerView {

    public interface DragItemListener {
        void onDragStarted(int itemPosition, float x, float y);

        void onDragging(int itemPosition, float x, float y);

        void onDragEnded(int newItemPosition);
    }

    public interface DragItemCallback {
        boolean canDragItemAtPosition(int dragPosition);

        boolean canDropItemAtPosition(int dropPosition);
    }

    private enum DragState { NOT_DRAGGING, DRAGGING, DRAG_ENDED }

    private DragItemAdapter<?, ?> mAdapter;
    private DragItem mDragItem;
    private DragItemListener mListener;
    private DragItemCallback mDragCallback;
    private DragState mDragState = DragState.NOT_DRAGGING;
    private long mDragItemId = NO_ID;
    private boolean mDragEnabled = true;

    public DragItemRecyclerView(Context context) {
        super(context);
    }

    public DragItemRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DragItemRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        if (adapter != null && !(adapter instanceof DragItemAdapter)) {
            throw new IllegalArgumentException("DragItemRecyclerView takes a DragItemAdapter");
        }
        mAdapter = (DragItemAdapter<?, ?>) adapter;
        super.setAdapter(adapter);
    }

    public void setDragItem(DragItem dragItem) {
        mDragItem = dragItem;
    }

    public void setDragItemListener(DragItemListener listener) {
        mListener = listener;
    }

    public void setDragItemCallback(DragItemCallback callback) {
        mDragCallback = callback;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragging() {
        return mDragState != DragState.NOT_DRAGGING;
    }

    /** The id of the item dragged in this list, -1 when none. */
    public long getDragItemId() {
        return mDragItemId;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // The lane scroller moves the dragged item; the list itself does not scroll meanwhile.
        return !isDragging() && super.onInterceptTouchEvent(e);
    }

    /**
     * Starts dragging itemView's item from the touch (x relative to the lane, y to this list).
     * Returns false when dragging is off, a drag runs, or the callback refuses the item.
     */
    public boolean startDrag(View itemView, long itemId, float x, float y) {
        if (!mDragEnabled || mAdapter == null || mDragItem == null || mDragState != DragState.NOT_DRAGGING) {
            return false;
        }
        int position = mAdapter.getPositionForItemId(itemId);
        if (position == NO_POSITION || (mDragCallback != null && !mDragCallback.canDragItemAtPosition(position))) {
            return false;
        }
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        mDragState = DragState.DRAGGING;
        mDragItemId = itemId;
        mAdapter.setDragItemId(itemId);
        mDragItem.startDrag(itemView, x, y);
        mAdapter.notifyItemChanged(position);
        if (mListener != null) {
            mListener.onDragStarted(position, x, y);
        }
        invalidate();
        return true;
    }

    /** Moves the drag view with the touch and the dragged item to the place under it. */
    public void onDragging(float x, float y) {
        if (mDragState != DragState.DRAGGING || mAdapter == null) {
            return;
        }
        mDragItem.setPosition(x, y);
        int target = Math.min(getDragPositionForY(y), mAdapter.getItemCount() - 1);
        int current = mAdapter.getPositionForItemId(mDragItemId);
        if (current != NO_POSITION && target >= 0 && target != current
                && (mDragCallback == null || mDragCallback.canDropItemAtPosition(target))) {
            mAdapter.changeItemPosition(current, target);
            current = target;
        }
        if (mListener != null) {
            mListener.onDragging(current, x, y);
        }
        invalidate();
    }

    /**
     * The adapter position under y (relative to this list): the item under it, 0 above the first
     * item, the item count below the last.
     */
    public int getDragPositionForY(float y) {
        View child = findChildViewUnder(getWidth() / 2f, y);
        if (child != null) {
            return getChildAdapterPosition(child);
        }
        int count = getChildCount();
        if (count == 0) {
            return 0;
        }
        View first = getChildAt(0);
        if (y < first.getTop()) {
            return Math.max(0, getChildAdapterPosition(first));
        }
        return mAdapter == null ? 0 : mAdapter.getItemCount();
    }

    /**
     * Takes the dragged item out of this list; the drag goes on elsewhere. Returns the item, or
     * null when none is dragged here.
     */
    public Object removeDragItemAndEnd() {
        if (mAdapter == null || mDragItemId == NO_ID) {
            return null;
        }
        int position = mAdapter.getPositionForItemId(mDragItemId);
        Object item = position == NO_POSITION ? null : mAdapter.removeItem(position);
        mAdapter.setDragItemId(NO_ID);
        mDragItemId = NO_ID;
        mDragState = DragState.NOT_DRAGGING;
        return item;
    }

    public void addDragItemAtFirstPositionAndStart(Object item, long itemId) {
        addDragItemAtPositionAndStart(0, item, itemId);
    }

    public void addDragItemAtLastPositionAndStart(Object item, long itemId) {
        addDragItemAtPositionAndStart(mAdapter == null ? 0 : mAdapter.getItemCount(), item, itemId);
    }

    /** Puts an item dragged in from another lane at position and goes on dragging it here. */
    public void addDragItemAtPositionAndStart(int position, Object item, long itemId) {
        if (mAdapter == null || item == null) {
            return;
        }
        int at = Math.max(0, Math.min(position, mAdapter.getItemCount()));
        mDragState = DragState.DRAGGING;
        mDragItemId = itemId;
        mAdapter.setDragItemId(itemId);
        mAdapter.addItem(at, item);
    }

    /** Lets the drag view land on the dragged item, then ends the drag and reports where it is. */
    public void onDragEnded() {
        if (mDragState != DragState.DRAGGING) {
            return;
        }
        mDragState = DragState.DRAG_ENDED;
        ViewHolder holder = findViewHolderForItemId(mDragItemId);
        if (holder != null && mDragItem != null) {
            mDragItem.endDrag(holder.itemView, DragItem.endListener(this::finishDrag));
        } else {
            finishDrag();
        }
    }

    private void finishDrag() {
        if (mDragState != DragState.DRAG_ENDED) {
            return;
        }
        int position = mAdapter.getPositionForItemId(mDragItemId);
        mAdapter.setDragItemId(NO_ID);
        mDragItemId = NO_ID;
        mDragState = DragState.NOT_DRAGGING;
        if (position != NO_POSITION) {
            mAdapter.notifyItemChanged(position);
        }
        if (mListener != null) {
            mListener.onDragEnded(position);
        }
        mDragItem.hide();
        invalidate();
    }
}
