/*
 * Draws a colored band above each group of items in a RecyclerView. getItemOffsets reserves a gap
 * of the header height above every item that starts a group, except the first item in the list,
 * and onDrawOver paints a band of that height just above the child. Each child's view tag must
 * hold a NewHomeItem, because both methods cast it without checking. The width starts at zero, so
 * setWidth must be called before any band gets any width.
 */
package com.cytefen.android.activity.homenew.home.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cytefen.android.R;
import com.cytefen.android.activity.homenew.home.viewmodel.NewHomeItem;

final class HeaderItemDecoration extends RecyclerView.ItemDecoration
{
    private final int m_height;

    private final Paint m_paint = new Paint();
    private int m_width;

    HeaderItemDecoration(Context context)
    {
        m_paint.setStyle(Paint.Style.FILL);
        m_paint.setColor(context.getResources().getColor(R.color.new_home_secondary_bg_color));
        m_height = context.getResources().getDimensionPixelSize(R.dimen.groups_divider_height);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        // A missing tag gives a NullPointerException on the next line, and a tag of another type
        // makes the cast fail.
        NewHomeItem item = (NewHomeItem)view.getTag();
        if (item.isFirstInGroup() && !item.isFirstInList())
        {
            outRect.set(0, getHeaderHeight(), 0, 0);
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state)
    {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++)
        {
            View view = parent.getChildAt(i);
            NewHomeItem item = (NewHomeItem)view.getTag();
            // A band is drawn above group starts and also above the topmost visible child even
            // when it is mid-group, but never above the first item of the list.
            if (!(item.isFirstInGroup() || i == 0) || item.isFirstInList())
            {
                // no header above non-group items
                continue;
            }

            canvas.save();
            // The band starts one header height above the child: a child with top 300 and height
            // 16 gets a band over 284 to 300, which fills the gap that getItemOffsets reserved.
            canvas.translate(0, getChildTopWithOffset(view));
            canvas.drawRect(0, 0, m_width, getHeaderHeight(), m_paint);
            canvas.restore();
        }
    }

    private int getChildTopWithOffset(View view)
    {
        return view.getTop() - getHeaderHeight();
    }

    private int getHeaderHeight()
    {
        return m_height;
    }

    public void setWidth(int width)
    {
        m_width = width;
    }
}
