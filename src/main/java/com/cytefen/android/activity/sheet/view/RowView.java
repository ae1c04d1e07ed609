/*
 * Displays one row of the sheet list, filling its child views from a RowViewModel: a grid row gets
 * a line number, indentation spacer, expand/collapse control and comment, attachment and proof
 * icons, while an action row shows only centred text. After inflating, callers must run init
 * before the first draw, because it creates the path used for cut lines and sets the display cache
 * that supplies their paint. setRow stores the cut flags and the row, then dispatches through the
 * visitor to a fill overload. fill records the row's level, and onMeasure turns that level into
 * the spacer width, clamping deep rows and showing an ellipsis. Clicks and long clicks go to
 * ActionListener with the row currently bound.
 */
package com.cytefen.android.activity.sheet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytefen.android.R;
import com.cytefen.android.activity.sheet.viewmodel.ActionRow;
import com.cytefen.android.activity.sheet.viewmodel.GridRow;
import com.cytefen.android.activity.sheet.viewmodel.HeaderRow;
import com.cytefen.android.activity.sheet.viewmodel.RowViewModel;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.ScaleUtils;

public final class RowView extends LinearLayout
{
    /**
     * The row's click and long-click handlers forward m_row only when both a listener and a row
     * are set; the expand/collapse hit area forwards the GridRow it was last filled with.
     */
    public interface ActionListener
    {
        void onRowClick(RowViewModel viewModel);
        void onRowLongClick(RowViewModel viewModel);
        void onExpandCollapseClicked(GridRow row);
    }

    public static RowView inflate(Context context, ViewGroup parent)
    {
        // Inflates with attachToRoot false, so the caller adds the row to its parent itself; the
        // cast requires the layout's root to be a RowView, whose onFinishInflate then looks up the
        // child views.
        return (RowView) LayoutInflater.from(context).inflate(R.layout.view_sheet_list_view_line, parent, false);
    }

    public ActionListener m_actionListener;
    /**
     * Reused by drawCutLines on every draw; it is only created in init, so init must run before a
     * row with nonzero cut flags is drawn.
     */
    public Path m_cutLinePath;
    /**
     * Bit set read by drawCutLines and by fill: 2 draws the top edge, 4 the bottom edge and 1 both
     * sides; any nonzero value also dims a grid row's icons and text.
     */
    public int m_cutFlags;
    public RowViewModel m_row;
    /**
     * Indentation depth from the last GridRow fill; onMeasure converts it into the spacer width.
     */
    public int m_level;
    public PrimaryColumnListView.DisplayCache m_displayCache;

    // views
    public LinearLayout m_iconLayout;
    public RelativeLayout m_textLayout;
    public TextView m_lineNumber;
    public TextView m_lineText;
    public ImageView m_expandCollapse;
    public View m_expandCollapseHitArea;
    public ImageView m_attachments;
    public ImageView m_commentThreads;
    public ImageView m_proofs;
    public View m_spacer;
    public View m_spacerEllipsis;
    public View m_verticalSeparator1;
    public View m_verticalSeparator2;

    public RowView(Context context) { super(context); }
    public RowView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void init(PrimaryColumnListView.DisplayCache cache, ActionListener actionListener)
    {
        m_cutLinePath = new Path();
        m_displayCache = cache;
        setActionListener(actionListener);
    }

    /**
     * The flags are stored before dispatching because fill(GridRow) reads m_cutFlags to choose the
     * alpha; for a header row the visitor does nothing, so every child view keeps the state the
     * previous fill left.
     */
    public void setRow(RowViewModel row, int cutFlags)
    {
        m_cutFlags = cutFlags;
        m_row = row;
        row.accept(m_visitor);
    }

    public void setActionListener(ActionListener actionListener)
    {
        m_actionListener = actionListener;

        // Both listeners read m_actionListener and m_row when the event fires, so they are
        // installed once and follow later setRow and setActionListener calls.
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (m_actionListener != null && m_row != null)
                    m_actionListener.onRowClick(m_row);
            }
        });

        setOnLongClickListener(new OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                if (m_actionListener != null && m_row != null)
                    m_actionListener.onRowLongClick(m_row);

                // Returns true even when nothing was forwarded, consuming the long press so no
                // click follows it.
                return true;
            }
        });
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();

        m_iconLayout = (LinearLayout) findViewById(R.id.layout_stacked_icons);
        m_textLayout = (RelativeLayout) findViewById(R.id.text_layout);
        m_lineNumber = (TextView) findViewById(R.id.text_line_number);
        m_lineText = (TextView) findViewById(R.id.text_line_text);
        m_lineText.setGravity(Gravity.LEFT);
        m_expandCollapse = (ImageView) findViewById(R.id.image_expand_collapse);
        m_expandCollapseHitArea = findViewById(R.id.expand_collapse_hit_area);
        m_attachments = (ImageView) findViewById(R.id.image_attachments);
        m_commentThreads = (ImageView) findViewById(R.id.image_comment_threads);
        m_proofs = (ImageView) findViewById(R.id.image_proofs);
        m_spacer = findViewById(R.id.view_line_spacer);
        m_spacerEllipsis = findViewById(R.id.indentation_ellipsis);
        m_verticalSeparator1 = findViewById(R.id.line_number_vertical_separator);
        m_verticalSeparator2 = findViewById(R.id.action_column_vertical_separator);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Only rows with at least one cut flag set get the outline.
        if (m_cutFlags != 0)
            drawCutLines(canvas);
    }

    public final void drawCutLines(Canvas canvas)
    {
        Paint strokePaint = m_displayCache.getCutLinePaint();
        // Insetting every edge by half the stroke width keeps the whole stroke inside the view;
        // for example, a 4px stroke on a 100px-tall row puts top at 2 and bottom at 98.
        float halfStroke = strokePaint.getStrokeWidth() / 2;
        // The outline starts at the icon layout's left edge rather than the view's left edge.
        float left = m_iconLayout.getLeft() + halfStroke;
        float right = getWidth() - halfStroke;
        float top = halfStroke;
        float bottom = getHeight() - halfStroke;

        // Clears the segments from the previous draw while keeping the path's allocated storage.
        m_cutLinePath.rewind();

        // top edge
        if ((m_cutFlags & 2) == 2)
        {
            m_cutLinePath.moveTo(left, top);
            m_cutLinePath.lineTo(right, top);
        }

        // bottom edge
        if ((m_cutFlags & 4) == 4)
        {
            m_cutLinePath.moveTo(left, bottom);
            m_cutLinePath.lineTo(right, bottom);
        }

        // left and right edges
        if ((m_cutFlags & 1) == 1)
        {
            // Flag 1 draws both vertical sides together.
            m_cutLinePath.moveTo(left, top);
            m_cutLinePath.lineTo(left, bottom);

            m_cutLinePath.moveTo(right, top);
            m_cutLinePath.lineTo(right, bottom);
        }

        // Nothing is drawn when none of bits 1, 2 or 4 is set, for example when the flags are 8
        // alone.
        if (!m_cutLinePath.isEmpty())
            canvas.drawPath(m_cutLinePath, strokePaint);
    }

    public final RowViewModel.Visitor m_visitor = new RowViewModel.Visitor()
    {
        @Override
        public void visit(GridRow row)
        {
            fill(row);
        }

        @Override
        public void visit(ActionRow row)
        {
            fill(row);
        }

        @Override
        public void visit(HeaderRow row)
        {
            // no-op
        }
    };

    public final void fill(final GridRow row)
    {
        // Rows with any cut flag are shown at 30% opacity on the icon and text layouts, while the
        // outline drawn on this view's own canvas is not dimmed by those layouts' alpha.
        final float alphaValue = (m_cutFlags != 0) ? 0.3f : 1.0f;
        m_iconLayout.setAlpha(alphaValue);
        m_textLayout.setAlpha(alphaValue);

        final boolean isExpanded = row.isExpanded();
        final boolean isAllowExpand = row.isAllowExpand();
        final String text = row.getText(getContext());
        final boolean hasCommentThreads = row.getCommentCount() > 0;
        final boolean hasAttachments = row.getAttachmentCount() > 0;
        final boolean hasProofs = row.rowHasProof();
        final int rowNumber = row.getName();

        m_level = row.getLevel();
        // Restores the views that fill(ActionRow) hides, because a recycled view may have shown an
        // action row before.
        m_lineNumber.setVisibility(View.VISIBLE);
        m_lineNumber.setText(String.valueOf(rowNumber));
        m_spacer.setVisibility(View.VISIBLE);
        m_verticalSeparator1.setVisibility(View.VISIBLE);
        m_verticalSeparator2.setVisibility(View.VISIBLE);

        if (!isAllowExpand)
        {
            // INVISIBLE rather than GONE keeps the control's space in the layout even when the row
            // cannot expand.
            m_expandCollapse.setVisibility(View.INVISIBLE);
            m_expandCollapseHitArea.setVisibility(View.INVISIBLE);
        }
        else
        {
            m_expandCollapse.setVisibility(View.VISIBLE);
            m_expandCollapse.setImageResource(isExpanded ? R.drawable.ic_grid_listrow_collapse : R.drawable.ic_grid_listrow_expand);

            m_expandCollapseHitArea.setVisibility(View.VISIBLE);
            // The new listener closes over this row and replaces any listener from an earlier
            // fill, so a tap reports the row currently bound.
            m_expandCollapseHitArea.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (m_actionListener != null)
                        m_actionListener.onExpandCollapseClicked(row);
                }
            });
        }

        m_commentThreads.setVisibility(hasCommentThreads ? View.VISIBLE : View.GONE);
        m_proofs.setVisibility(hasProofs ? View.VISIBLE : View.GONE);

        // the attachments icon is hidden when both the comment and proof icons are shown
        m_attachments.setVisibility((hasAttachments && (!hasCommentThreads || !hasProofs)) ? View.VISIBLE : View.GONE);

        m_lineText.setText(text);
        // Reset on every grid fill because fill(ActionRow) centres the same text view.
        m_lineText.setGravity(Gravity.LEFT);
        // Marks the view for re-measuring on the next layout pass, so onMeasure recomputes the
        // spacer from the new m_level.
        forceLayout();
    }

    public final void fill(ActionRow row)
    {
        // Action rows ignore the cut flags: they stay at full opacity with every grid-row element
        // hidden, leaving only the centred name.
        m_iconLayout.setAlpha(1.0f);
        m_textLayout.setAlpha(1.0f);
        m_lineNumber.setVisibility(View.GONE);
        m_expandCollapse.setVisibility(View.GONE);
        m_expandCollapseHitArea.setVisibility(View.GONE);
        m_attachments.setVisibility(View.GONE);
        m_commentThreads.setVisibility(View.GONE);
        m_proofs.setVisibility(View.GONE);
        m_spacer.setVisibility(View.GONE);
        m_verticalSeparator1.setVisibility(View.GONE);
        m_verticalSeparator2.setVisibility(View.GONE);
        m_lineText.setText(row.getName());
        m_lineText.setGravity(Gravity.CENTER);
        forceLayout();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // When the spec size is 0, the spacer update is skipped and the spacer keeps its previous
        // width.
        if (width > 0)
        {
            // Example with a 1:1 dip-to-pixel conversion: level 25 on a 400px row gives levelWidth
            // 250 and a border of 200; since 250 >= 200, the spacer is clamped to 200 and the
            // ellipsis is shown.
            int levelWidth = ScaleUtils.pixelsFromDips(getContext(), m_level * 10); // 10dp per level
            int borderWidthBeforeEllipsis = width - ScaleUtils.pixelsFromDips(getContext(), 200);

            if (levelWidth >= borderWidthBeforeEllipsis)
            {
                m_spacerEllipsis.setVisibility(View.VISIBLE);
                levelWidth = borderWidthBeforeEllipsis;
            }
            else
            {
                m_spacerEllipsis.setVisibility(View.GONE);
            }

            // The spacer width is set before super.onMeasure so the LinearLayout measures its
            // children with the new width.
            Assume.notNull(m_spacer.getLayoutParams()).width = levelWidth;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
