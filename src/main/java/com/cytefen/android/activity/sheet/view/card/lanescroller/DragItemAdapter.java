package com.cytefen.android.activity.sheet.view.card.lanescroller;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A lane's adapter whose items can be dragged: a long press on an item's grab view starts the drag
 * through the drag-start callback, and the dragged item is kept invisible in the list (the drag
 * view stands for it) while its place moves. A lane that is not materialized shows no items.
 */
public abstract class DragItemAdapter<T, VH extends DragItemAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {

    /** Returns true when the drag started. */
    public interface DragStartCallback {
        boolean startDrag(View itemView, long itemId);
    }

    protected List<T> mItemList = new ArrayList<>();
    private DragStartCallback mDragStartCallback;
    private long mDragItemId = RecyclerView.NO_ID;
    private boolean mMaterialized = true;

    /** The item's stable id; ids of one lane are unique. */
    public abstract long getUniqueItemId(int position);

    public List<T> getItemList() {
        return mItemList;
    }

    public void setItemList(List<T> itemList) {
        mItemList = itemList;
    }

    public void setDragStartedListener(DragStartCallback dragStartCallback) {
        mDragStartCallback = dragStartCallback;
    }

    public void setIsMaterialized(boolean isMaterialized) {
        if (mMaterialized != isMaterialized) {
            mMaterialized = isMaterialized;
            notifyDataSetChanged();
        }
    }

    public boolean isMaterialized() {
        return mMaterialized;
    }

    long getDragItemId() {
        return mDragItemId;
    }

    void setDragItemId(long dragItemId) {
        mDragItemId = dragItemId;
    }

    int getPositionForItemId(long id) {
        for (int i = 0; i < getItemCount(); i++) {
            if (getUniqueItemId(i) == id) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    void changeItemPosition(int fromPosition, int toPosition) {
        mItemList.add(toPosition, mItemList.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
    }

    T removeItem(int position) {
        T item = mItemList.remove(position);
        notifyItemRemoved(position);
        return item;
    }

    @SuppressWarnings("unchecked")
    void addItem(int position, Object item) {
        mItemList.add(position, (T) item);
        notifyItemInserted(position);
    }

    @Override
    public int getItemCount() {
        return mMaterialized ? mItemList.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return getUniqueItemId(position);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        long itemId = getItemId(position);
        holder.mItemId = itemId;
        holder.itemView.setVisibility(itemId == mDragItemId ? View.INVISIBLE : View.VISIBLE);
        holder.setDragStartCallback(mDragStartCallback);
    }

    /**
     * A lane item. Taps, double taps and long presses on its grab view (the view with dragViewId,
     * or the whole item for 0) reach onItemClicked, onItemDoubleClicked and onItemLongClicked; a
     * long press starts the drag unless a subclass keeps it.
     */
    public static abstract class ViewHolder extends RecyclerView.ViewHolder {
        public final View mGrabView;
        public long mItemId = RecyclerView.NO_ID;
        private DragStartCallback mDragStartCallback;

        public ViewHolder(final View itemView, int dragViewId) {
            super(itemView);
            View grabView = dragViewId != 0 ? itemView.findViewById(dragViewId) : null;
            mGrabView = grabView != null ? grabView : itemView;
            final GestureDetector detector = new GestureDetector(itemView.getContext(),
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onDown(@NonNull MotionEvent e) {
                            return true;
                        }

                        @Override
                        public boolean onSingleTapConfirmed(@NonNull MotionEvent e) {
                            return onItemClicked(e);
                        }

                        @Override
                        public boolean onDoubleTap(@NonNull MotionEvent e) {
                            return onItemDoubleClicked(e);
                        }

                        @Override
                        public void onLongPress(@NonNull MotionEvent e) {
                            onItemLongClicked();
                        }
                    });
            mGrabView.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
        }

        public void setDragStartCallback(DragStartCallback dragStartCallback) {
            mDragStartCallback = dragStartCallback;
        }

        public boolean onItemClicked(MotionEvent e) {
            return false;
        }

        public boolean onItemDoubleClicked(MotionEvent e) {
            return false;
        }

        /** Starts the drag of this item; false when no drag started. */
        public boolean onItemLongClicked() {
            return mDragStartCallback != null && mDragStartCallback.startDrag(itemView, mItemId);
        }
    }
}
