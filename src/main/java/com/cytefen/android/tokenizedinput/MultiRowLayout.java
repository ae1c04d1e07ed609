/*
 * Arranges children left to right in rows, starting a new row when the next child would not fit in
 * the width inside the padding. onMeasure rebuilds m_rows on every pass, recording each row's
 * children and height. measureBaselinePositionInRow then derives one shared baseline per row.
 * onLayout only reads that list, so it depends on a measure pass having run first. Each child's
 * vertical gravity chooses top, bottom, or centered/baseline placement within its row, and the two
 * divider fields add fixed pixel gaps between children and between rows.
 */
package com.cytefen.android.tokenizedinput;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MultiRowLayout extends ViewGroup {

    /**
     * One line of children, filled in during measuring. height is the tallest child including its
     * vertical margins; baselinePositionInRow is the largest baseline offset from the row top, and
     * stays 0 when no child reports a positive baseline.
     */
    public static final class Row {
        public ArrayList<View> views = new ArrayList<View>();
        public int height;
        public int baselinePositionInRow;
    }

    public final List<Row> m_rows = new ArrayList<Row>();
    public int m_rowDivider;
    public int m_horizontalViewDivider;

    public MultiRowLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, attributeSet);
    }

    /**
     * With no attribute set both dividers stay 0; otherwise each is read as a pixel offset and
     * defaults to 0 when its attribute is absent.
     */
    public final void init(Context context, AttributeSet attributeSet) {
        if (attributeSet == null) {
            return;
        }

        TypedArray array = context.obtainStyledAttributes(attributeSet, R.styleable.MultiRowLayout);
        m_rowDivider = array.getDimensionPixelOffset(R.styleable.MultiRowLayout_vertical_row_divider, 0);
        m_horizontalViewDivider = array.getDimensionPixelOffset(R.styleable.MultiRowLayout_horizontal_child_divider, 0);
        array.recycle();
    }

    /**
     * Only stores the value and requests no layout, so the new spacing applies at the next measure
     * pass.
     */
    public void setVerticalRowDividerSpacing(int dividerSpacing) {
        m_rowDivider = dividerSpacing;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows stack from the top padding and children from the left padding; horizontal gravity
        // is never applied, so every row is packed to the left.
        int top = getPaddingTop();
        for (int i = 0; i < m_rows.size(); i++) {
            int left = getPaddingLeft();
            for (View view : m_rows.get(i).views) {
                if (view.getVisibility() == View.GONE) {
                    continue;
                }

                int viewHeight = view.getMeasuredHeight();
                int viewWidth = view.getMeasuredWidth();
                // This cast relies on checkLayoutParams having converted every child's params to
                // this class's LayoutParams.
                LayoutParams viewParams = ((LayoutParams) view.getLayoutParams());
                int childTop = 0;
                switch (viewParams.gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.TOP:
                    childTop = viewParams.topMargin;
                    break;
                case Gravity.CENTER_VERTICAL:
                    // A positive row baseline means some child reported one, so this child's
                    // baseline, if it has one, goes on that shared line instead of being centered.
                    if (m_rows.get(i).baselinePositionInRow > 0 && view.getBaseline() > 0) {
                        // For example, a row baseline of 25 and a child baseline of 12 give
                        // childTop = 13.
                        childTop = m_rows.get(i).baselinePositionInRow - view.getBaseline();
                    } else {
                        childTop = (m_rows.get(i).height - viewHeight - viewParams.topMargin - viewParams.bottomMargin) / 2
                                + viewParams.topMargin;
                    }
                    break;
                case Gravity.BOTTOM:
                    childTop = m_rows.get(i).height - viewHeight - viewParams.bottomMargin;
                    break;
                default:
                    // Any value without a matching vertical gravity, such as 0, is handled exactly
                    // like CENTER_VERTICAL.
                    if (m_rows.get(i).baselinePositionInRow > 0 && view.getBaseline() > 0) {
                        childTop = m_rows.get(i).baselinePositionInRow - view.getBaseline();
                    } else {
                        childTop = (m_rows.get(i).height - viewHeight - viewParams.topMargin - viewParams.bottomMargin) / 2
                                + viewParams.topMargin;
                    }
                }

                left += viewParams.leftMargin;
                view.layout(left, top + childTop, left + viewWidth, top + viewHeight + childTop);
                // A divider is added after every visible child, including the last one in the row.
                left += viewWidth + viewParams.rightMargin + m_horizontalViewDivider;
            }

            top += m_rows.get(i).height + m_rowDivider;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, a 400-pixel spec with 20 pixels of padding on each side leaves realWidth =
        // 360.
        int realWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
        // The UNSPECIFIED probe lets the last child report its natural width instead of being
        // clamped to the available width.
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(realWidth, MeasureSpec.UNSPECIFIED);
        // Rows are rebuilt from scratch each pass, so stale rows from an earlier measure never
        // reach onLayout.
        m_rows.clear();

        final int count = getChildCount();
        ViewGroup.MarginLayoutParams layoutParams;

        int width = 0, height = 0;
        int rowWidth = 0, rowHeight = 0;
        boolean startNewRow = true;
        Row row = null;

        for (int i = 0; i < count; ++i) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            layoutParams = (MarginLayoutParams) child.getLayoutParams();
            if (i == count - 1) {
                // The last child may take the remaining width of the row, or wraps to a new row if it doesn't fit
                measureChildWithMargins(child, childWidthMeasureSpec, 0, heightMeasureSpec, 0);
                if (child.getMeasuredWidth() > realWidth - rowWidth) {
                    measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                    startNewRow = true;
                } else {
                    // Passing rowWidth as used width shrinks the spec by the space already taken,
                    // so a child that fills its parent gets only the rest of the row.
                    measureChildWithMargins(child, widthMeasureSpec, rowWidth, heightMeasureSpec, 0);
                }
            } else {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            }

            int childWidth = child.getMeasuredWidth() + layoutParams.leftMargin
                    + layoutParams.rightMargin;

            // Wrap example: realWidth 300, divider 10, three 100-wide children: rowWidth becomes
            // 110, then 220, and 220 + 100 = 320 > 300 moves the third child to a new row.
            if (rowWidth + childWidth > realWidth) {
                width = Math.max(rowWidth, width);
                height += rowHeight + m_rowDivider;
                rowWidth = 0;
                rowHeight = 0;
                startNewRow = true;
            }

            if (startNewRow) {
                startNewRow = false;
                row = new Row();
                m_rows.add(row);
            }

            // rowWidth includes a trailing divider, so the wrap test above counts a gap after each
            // placed child.
            rowWidth += childWidth + m_horizontalViewDivider;
            rowHeight = Math.max(rowHeight,
                    child.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin);
            row.views.add(child);
            row.height = rowHeight;
        }

        // The loop only adds a row's height when it wraps, so the last row's height is added here;
        // with no visible children the height is just the padding.
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        width = Math.max(rowWidth, width);

        // This must follow the loop, because it reads each row's final height to place
        // gravity-aligned baselines.
        measureBaselinePositionInRow();

        // resolveSize keeps the computed size under UNSPECIFIED, caps it under AT_MOST and
        // replaces it under EXACTLY.
        width = resolveSize(width, widthMeasureSpec);
        height = resolveSize(height, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * For each row, takes the largest distance from the row top to a child's baseline, placing
     * each child by the same gravity rules onLayout uses. Example: row height 40, a centered child
     * 20 tall with baseline 15 and no margins gives (40 - 20) / 2 + 15 = 25.
     */
    public final void measureBaselinePositionInRow() {
        for (int i = 0; i < m_rows.size(); i++) {
            Row row = m_rows.get(i);
            if (row.views.size() < 1) {
                continue;
            }

            for (int j = 0; j < row.views.size(); j++) {
                View view = row.views.get(j);
                int baseline = view.getBaseline();
                // getBaseline returns -1 for views without a baseline; those children cannot raise
                // the row baseline.
                if (baseline <= 0) {
                    continue;
                }

                int baselineInRow = 0;
                LayoutParams viewParams = ((LayoutParams) view.getLayoutParams());
                switch (viewParams.gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                    case Gravity.TOP:
                        baselineInRow = viewParams.topMargin + baseline;
                        break;
                    case Gravity.BOTTOM:
                        baselineInRow = row.height - viewParams.bottomMargin - view.getMeasuredHeight() + baseline;
                        break;
                    case Gravity.CENTER_VERTICAL:
                    default:
                        int extraTopMargin =
                                (row.height - view.getMeasuredHeight() - viewParams.topMargin - viewParams.bottomMargin) / 2;
                        baselineInRow = viewParams.topMargin + extraTopMargin + baseline;
                        break;
                }

                baselineInRow = Math.max(row.baselinePositionInRow, baselineInRow);
                row.baselinePositionInRow = baselineInRow;
            }
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    public LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    public LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Plain or margin params are rebuilt from width and height only, so their margins are not
        // carried over and gravity stays CENTER_VERTICAL.
        return p instanceof LayoutParams
                ? new LayoutParams((LayoutParams) p)
                : new LayoutParams(p.width, p.height);
    }

    /**
     * Margin-aware child params with one vertical gravity per child, defaulting to
     * CENTER_VERTICAL.
     */
    public static final class LayoutParams extends MarginLayoutParams {

        @ViewDebug.ExportedProperty(category = "layout", mapping = {
                @ViewDebug.IntToString(from = Gravity.TOP, to = "TOP"),
                @ViewDebug.IntToString(from = Gravity.BOTTOM, to = "BOTTOM"),
                @ViewDebug.IntToString(from = Gravity.CENTER_VERTICAL, to = "CENTER_VERTICAL")
        })
        public int gravity = Gravity.CENTER_VERTICAL;

        public LayoutParams(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);
            TypedArray array = context.obtainStyledAttributes(attributeSet, R.styleable.MultiRowLayout_Layout);
            // An absent attribute reads -1 and, like any unlisted value, keeps the default;
            // Gravity.CENTER contains the CENTER_VERTICAL bits, so after masking it lays out as
            // centered.
            switch (array.getInt(R.styleable.MultiRowLayout_Layout_gravity, -1)) {
                case 1:
                    gravity = Gravity.TOP;
                    break;
                case 4:
                    gravity = Gravity.BOTTOM;
                    break;
                case 2:
                    gravity = Gravity.CENTER;
                    break;
                default:
                    break;
            }

            array.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(LayoutParams source) {
            super(source);
            gravity = source.gravity;
        }
    }
}
