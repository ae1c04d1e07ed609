/*
 * RecyclerView that lists a row's cells as RowViewHolder items in a vertical linear list, with
 * horizontal dividers and no change animations. It can find the cell edit view for a column index
 * among the children on screen and scroll a position to the top. Temporary lock changes go both to
 * the adapter and to the bound visible holders. After a height change it scrolls back to the
 * focused child.
 */
package com.cytefen.android.activity.row.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.cytefen.android.widgets.HorizontalDividerDecoration;

/**
 * Read only view showing row data.
 */
public final class RowView extends RecyclerView {

    public RowView(Context context) {
        super(context);
        init(context);
    }

    public RowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void scrollToTopPosition(int position) {
        // Relies on the LinearLayoutManager set in init; offset 0 puts the item's top at the top
        // of the list.
        LinearLayoutManager staggeredLayoutManager = (LinearLayoutManager) getLayoutManager();
        staggeredLayoutManager.scrollToPositionWithOffset(position, 0);
    }

    public ICellEditView getCellEditView(int columnViewModelIndex) {
        // Only attached children are searched, so a column that is off screen gives null.
        for (int i = 0; i < getChildCount(); i++) {
            RowViewHolder viewHolder = (RowViewHolder) getChildViewHolder(getChildAt(i));
            if (viewHolder.getView().getColumnViewModelIndex() == columnViewModelIndex) {
                return viewHolder.getView();
            }
        }

        return null;
    }

    /**
     * Locks/unlocks all visible cells for editing.
     */
    public void changeTemporarilyLocked(boolean isLocked) {
        ((RowViewAdapter) getAdapter()).notifyChangeTemporarilyLocked(isLocked);

        // Tell the individual views to display/hide their locks immediately.
        for (int i = 0; i < getChildCount(); i++) {
            RowViewHolder viewHolder = (RowViewHolder) getChildViewHolder(getChildAt(i));
            // -1 (RecyclerView.NO_POSITION) skips holders that are not bound to a position.
            if (viewHolder.getAdapterPosition() != -1) {
                viewHolder.changeTemporaryLock(isLocked);
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldh is 0 on the first sizing, when there is no position to restore; on later size
        // changes the focused cell is scrolled back into view.
        if (oldh != 0) {
            View focusView = getFocusedChild();
            int focusPosition = getChildAdapterPosition(focusView);
            scrollToPosition(focusPosition);
        }
    }

    public final void init(Context context) {
        addItemDecoration(new HorizontalDividerDecoration(context));
        setHasFixedSize(false);
        setLayoutManager(new LinearLayoutManager(context));

        SimpleItemAnimator animator = new DefaultItemAnimator();
        // With change animations off, notifyItemChanged does not cross-fade a cell.
        animator.setSupportsChangeAnimations(false);

        setItemAnimator(animator);
    }
}
