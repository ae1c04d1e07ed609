/*
 * Draws a divider drawable below each attached child of a RecyclerView, spanning the list's width
 * inside its padding. getItemOffsets reserves the drawable's height below every item, so the
 * divider falls in that reserved space. onDrawOver runs after the items are drawn, so the dividers
 * appear over item content.
 */
package com.cytefen.android.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cytefen.android.R;

/**
 * Draws a horizontal divider below each item.
 *
 * @see RecyclerView.ItemDecoration
 */
public class HorizontalDividerDecoration extends RecyclerView.ItemDecoration {

    public final Drawable m_dividerDrawable;

    public HorizontalDividerDecoration(Context context) {
        m_dividerDrawable = ContextCompat.getDrawable(context, R.drawable.horizontal_divider);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Item offsets lie outside the child's margins. Starting below bottomMargin therefore
            // places the divider exactly in the reserved inset.
            final int top = child.getBottom() + params.bottomMargin;
            // A subclass can override this hook to choose a drawable per visible child index. By
            // default every child gets the one shared drawable.
            final Drawable dividerDrawable = getDividerDrawable(parent, i);
            final int bottom = top + dividerDrawable.getIntrinsicHeight();

            dividerDrawable.setBounds(left, top, right, bottom);
            dividerDrawable.draw(c);
        }
    }

    public Drawable getDividerDrawable(RecyclerView parent, int childIndex) {
        return m_dividerDrawable;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom inset is set; the other sides keep the values the RecyclerView passed
        // in.
        outRect.bottom = m_dividerDrawable.getIntrinsicHeight();
    }
}
