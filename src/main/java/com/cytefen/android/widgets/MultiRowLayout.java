/*
 * Places child views in rows from left to right, starting a new row when the next child does not
 * fit in the width inside the padding. onMeasure rebuilds m_rows with each row's views, its height
 * and its baseline. onLayout places children from that list, so it depends on a prior measure
 * pass. m_horizontalViewDivider is added after every child and m_rowDivider between rows. Each
 * child is aligned vertically in its row by the gravity in its LayoutParams, using the row
 * baseline when the child has one.
 */
package com.cytefen.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;

import com.cytefen.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A view group that flows views horizontally and wraps to the next row.
 */
public class MultiRowLayout extends ViewGroup {
    /**
     * Rebuilt on each onMeasure and read by onLayout.
     */
    private final List<Row> m_rows = new ArrayList<>();
    /**
     * Pixel spacings read from styleable indices 1 and 0, both defaulting to 0.
     */
    private int m_rowDivider;
    private int m_horizontalViewDivider;

    public MultiRowLayout(Context context) {
        super(context);
        init(context, null);
    }

    public MultiRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MultiRowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs == null) {
            // Without attrs, both spacings stay 0.
            return;
        }

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MultiRowLayout);
        m_rowDivider = array.getDimensionPixelOffset(1, 0);
        m_horizontalViewDivider = array.getDimensionPixelOffset(0, 0);
        array.recycle();
    }

    /**
     * Does not request a layout; the new value applies on the next measure and layout pass.
     */
    public void setVerticalRowDividerSpacing(int rowDividerSpacing) {
        m_rowDivider = rowDividerSpacing;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // X restarts at the left padding for each row, and baseHeight advances by the row height
        // plus the row divider.
        int currentX;

        int numberOfRows = m_rows.size();

        int baseHeight = getPaddingTop();
        for (int index = 0; index < numberOfRows; ++index) {
            currentX = getPaddingLeft();
            for (View childView : m_rows.get(index).views) {
                if (childView.getVisibility() == View.GONE) {
                    continue;
                }

                int measuredHeight = childView.getMeasuredHeight();
                int measuredWidth = childView.getMeasuredWidth();
                LayoutParams lp = (LayoutParams) childView.getLayoutParams();
                // Masking turns Gravity.CENTER into CENTER_VERTICAL, so both land in the centered
                // case.
                int verticalGravity = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;

                int childTop;
                switch (verticalGravity) {
                    case Gravity.TOP:
                        childTop = lp.topMargin;
                        break;

                    case Gravity.BOTTOM:
                        childTop = m_rows.get(index).height - measuredHeight - lp.bottomMargin;
                        break;

                    case Gravity.CENTER_VERTICAL:
                    default:
                        // Baseline case, example: a row baseline of 30 and a child baseline of 20
                        // give childTop 10. Centered case, example: row height 50, child height
                        // 30, margins 4 and 2 give extra space 20, an offset of (20-6)/2 = 7 and
                        // childTop 11.
                        if (m_rows.get(index).baselinePositionInRow > 0 && childView.getBaseline() > 0) {
                            int baseline = m_rows.get(index).baselinePositionInRow;
                            childTop = baseline - childView.getBaseline();
                        } else {
                            int extraSpace = m_rows.get(index).height - measuredHeight;
                            int topMarginOffset = (extraSpace - lp.topMargin - lp.bottomMargin) / 2;
                            childTop = lp.topMargin + topMarginOffset;
                        }
                        break;
                }

                int childLeft = currentX + lp.leftMargin;
                childView.layout(childLeft, baseHeight + childTop, childLeft + measuredWidth, baseHeight + childTop + measuredHeight);
                currentX = childLeft + measuredWidth + lp.rightMargin;

                // Add spacing between view groups
                currentX += m_horizontalViewDivider;
            }

            baseHeight += m_rows.get(index).height + m_rowDivider;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Available width is the spec size minus horizontal padding.
        int widthWithoutPadding = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
        // An unconstrained spec lets the last child report its natural width for the fit check.
        int overflowMeasuredWidthSpec = MeasureSpec.makeMeasureSpec(widthWithoutPadding, MeasureSpec.UNSPECIFIED);
        m_rows.clear();

        int currentWidth = 0;
        int totalHeight = 0;
        int numberOfViews = getChildCount();
        int maxWidth = 0;
        int height = 0;
        boolean firstViewInRow = true;
        Row currentRow = null;
        for (int index = 0; index < numberOfViews; ++index) {
            View view = getChildAt(index);
            if (view.getVisibility() == View.GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();

            // If the view is the last in the list, allow it measure up to the full
            // width of the layout to avoid two stage wrapping where a single view
            // is wrapped to an entirely new empty row.
            if (index == numberOfViews - 1) {
                // Provide windows size constraints for overflow check
                measureChildWithMargins(view, overflowMeasuredWidthSpec, 0, heightMeasureSpec, 0);
                // Example: available width 300, currentWidth 220 and a natural width of 120. Since
                // 120 > 80, the child is remeasured against the full width and then wraps at the
                // check below.
                if (view.getMeasuredWidth() > widthWithoutPadding - currentWidth) {
                    measureChildWithMargins(view, widthMeasureSpec, 0, heightMeasureSpec, 0);
                    // Reset firstViewInRow flag because we are guaranteed to create a new row
                    // with this view.
                    firstViewInRow = true;
                } else {
                    // Restrict view to available space in its current row
                    measureChildWithMargins(view, widthMeasureSpec, currentWidth, heightMeasureSpec, 0);
                }
            } else {
                measureChildWithMargins(view, widthMeasureSpec, 0, heightMeasureSpec, 0);
            }

            int childWidth = view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            // currentWidth already includes a divider after each child. Example: width 300,
            // divider 10 and children 140 wide: the second child fits (150+140 = 290), and the
            // third wraps (300+140 > 300).
            if (currentWidth + childWidth > widthWithoutPadding) {
                totalHeight += height + m_rowDivider;
                // The row width recorded here includes its trailing divider.
                maxWidth = Math.max(currentWidth, maxWidth);
                currentWidth = 0;
                height = 0;
                firstViewInRow = true;
            }

            if (firstViewInRow) {
                currentRow = new Row();
                m_rows.add(currentRow);
                firstViewInRow = false;
            }
            currentWidth += childWidth + m_horizontalViewDivider;

            // Row height is the tallest child plus its vertical margins.
            height = Math.max(height, view.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            currentRow.views.add(view);
            currentRow.height = height;
        }

        // This view's own vertical padding is added to the last row's height.
        height += getPaddingTop() + getPaddingBottom();
        totalHeight += height;

        maxWidth = Math.max(currentWidth, maxWidth);

        measureBaselinePositionInRow();
        // resolveSize keeps the result within the spec's limits.
        int measuredWidth = resolveSize(maxWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int measuredHeight = resolveSize(totalHeight, heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * For each child with a positive baseline, finds its top as onLayout would center it (or by
     * TOP/BOTTOM gravity) and adds the child's baseline. The row keeps the largest value. If no
     * child has a baseline, it stays 0 and onLayout centers children.
     */
    private void measureBaselinePositionInRow() {
        for (int index = 0; index < m_rows.size(); ++index) {
            Row row = m_rows.get(index);
            if (row.views.size() < 1) {
                continue;
            }

            for (int viewIndex = 0; viewIndex < row.views.size(); ++viewIndex) {
                View child = row.views.get(viewIndex);
                int childBaseLine = child.getBaseline();

                if (childBaseLine <= 0) {
                    continue;
                }

                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int verticalGravity = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;

                int topPos = 0;
                switch (verticalGravity) {
                    case Gravity.TOP:
                        topPos = lp.topMargin;
                        break;

                    case Gravity.BOTTOM:
                        topPos = row.height - lp.bottomMargin - child.getMeasuredHeight();
                        break;

                    case Gravity.CENTER_VERTICAL:
                    default:
                        int extraSpace = row.height - child.getMeasuredHeight();
                        int topMarginOffset = (extraSpace - lp.topMargin - lp.bottomMargin) / 2;
                        topPos = lp.topMargin + topMarginOffset;
                        break;
                }
                int newBaseLine = topPos + childBaseLine;
                row.baselinePositionInRow = Math.max(row.baselinePositionInRow, newBaseLine);
            }
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only this class's LayoutParams are accepted. Other types are converted below, keeping
        // only width and height.
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return lp instanceof MultiRowLayout.LayoutParams
                ? new LayoutParams((LayoutParams) lp)
                : new LayoutParams(lp.width, lp.height);
    }

    /**
     * Holds one row from the last measure pass: its views in order, its height including margins,
     * and the baseline offset from the row top.
     */
    private static final class Row {
        int height;
        int baselinePositionInRow;
        ArrayList<View> views = new ArrayList<>();
    }

    /**
     * Margin params plus a vertical gravity that defaults to CENTER_VERTICAL.
     */
    public static final class LayoutParams extends MarginLayoutParams {

        @ViewDebug.ExportedProperty(category = "layout", mapping = {
                @ViewDebug.IntToString(from = Gravity.TOP, to = "TOP"),
                @ViewDebug.IntToString(from = Gravity.BOTTOM, to = "BOTTOM"),
                @ViewDebug.IntToString(from = Gravity.CENTER_VERTICAL, to = "CENTER_VERTICAL")
        })
        public int gravity = Gravity.CENTER_VERTICAL;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiRowLayout_Layout);

            // Integer attribute at index 0: 1 maps to TOP, 2 to CENTER (centered after masking)
            // and 4 to BOTTOM. The values 0 and 3, or a missing value (-1), keep the default.
            switch (a.getInt(0, -1)) {
                case 1:
                    gravity = Gravity.TOP;
                    break;

                case 2:
                    gravity = Gravity.CENTER;
                    break;

                case 4:
                    gravity = Gravity.BOTTOM;
                    break;

                case 0:
                case 3:
                default:
                    // do nothing
                    break;
            }

            a.recycle();
        }

        public LayoutParams(LayoutParams source) {
            super(source);
            this.gravity = source.gravity;
        }
    }
}
