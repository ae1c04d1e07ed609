/*
 * Draws a scrollable, zoomable gantt chart and turns touch gestures into selection, scrolling and
 * zoom changes. load supplies the row model and saved display state, clamps the zoom and the
 * scroll position, and hands the model to the timeline and dependency displays. onDraw draws the
 * timeline header, gridlines, dependencies and the visible rows, sending each task through the
 * shared DrawTaskVisitor, which also records each task's tap areas in its render cache.
 * GestureListener fills the shared RowTap from the touch point, then onTaskTap, onTaskDoubleTap or
 * onTaskLongPress hit-test against those recorded areas and call the OnRowClickListener.
 */
package com.cytefen.android.activity.sheet.view.gantt;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewParent;

import androidx.core.view.NestedScrollingChild;

import com.cytefen.android.activity.sheet.view.timeline.TimelineDisplay;
import com.cytefen.android.activity.sheet.viewmodel.GanttDisplayState;
import com.cytefen.android.activity.sheet.viewmodel.GridRow;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModelData;
import com.cytefen.android.activity.sheet.viewmodel.RowViewModel;
import com.cytefen.android.activity.sheet.viewmodel.gantt.Milestone;
import com.cytefen.android.activity.sheet.viewmodel.gantt.NullTask;
import com.cytefen.android.activity.sheet.viewmodel.gantt.Selection;
import com.cytefen.android.activity.sheet.viewmodel.gantt.SingleTask;
import com.cytefen.android.activity.sheet.viewmodel.gantt.Task;
import com.cytefen.android.activity.sheet.viewmodel.gantt.TaskGroup;
import com.cytefen.android.activity.sheet.viewmodel.gantt.TaskRenderCache;
import com.cytefen.android.activity.sheet.viewmodel.gantt.TrueTask;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.ScrollGestureDetector;
import com.cytefen.android.ux.scrollable.ViewScrollHandler;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Renders a gantt grid
 */
public final class GanttView extends View implements NestedScrollingChild, ViewScrollHandler.ScrollInfo
{
    /**
     * One visitor is reused for every task; drawTask must call setData before each accept, because
     * the visit methods read the canvas and row geometry stored there.
     */
    public final DrawTaskVisitor m_drawTaskVisitor = new DrawTaskVisitor();

    public GanttViewSettings m_settings;
    public GanttDrawScale m_drawScale;
    public ScrollGestureDetector m_gestureDetector;
    public ViewScrollHandler<GanttView> m_scrollHandler;

    public GridViewModelData m_viewModel;
    public GanttDisplayState m_displayState;
    public OnRowClickListener m_listener;
    /**
     * Set when a tap on an already focused task has fired onRowClick, so the double tap that may
     * follow does not fire it again; onTaskDoubleTap and singleTapConfirmed reset it.
     */
    public boolean m_rowActionInvoked;

    public TimelineDisplay m_timelineDisplay;
    public GanttDependencyDisplay m_dependencyDisplay;
    public GanttTaskElement m_taskElement;
    public GanttMilestoneElement m_milestoneElement;
    public GanttGroupElement m_groupElement;
    public GanttTaskNameElement m_taskNameElement;
    public GanttLabelElement m_labelElement;
    public GanttPlainTextElement m_plainTextElement;
    public Paint m_gridPaint;

    /**
     * Both rectangles are reused on every draw instead of being allocated per frame.
     */
    public Rect m_clipRect;
    public Rect m_timelineRect;

    /**
     * Running zoom factors, mirrored into m_drawScale; load replaces them from the display state
     * and scale multiplies them.
     */
    public float m_scaleX;
    public float m_scaleY;

    /**
     * Filled by fillRowTap before each task gesture handler runs, and overwritten by the next
     * gesture.
     */
    public RowTap m_rowTap;

    public GanttView(Context context)
    {
        super(context);
        init(context);
    }

    public GanttView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    @SuppressWarnings("deprecation")
    private void init(Context context)
    {
        // In edit mode every field stays null; onDraw then returns early because hasModel is
        // false.
        if (isInEditMode())
        {
            return;
        }

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        m_scrollHandler = new ViewScrollHandler<>(this);
        m_gestureDetector = new ScrollGestureDetector(context, new GestureListener(), false, this);
        m_scaleX = 1;
        m_scaleY = 1;
        m_clipRect = new Rect();
        m_timelineRect = new Rect();
        m_rowTap = new RowTap();

        Resources resources = Assume.notNull(context.getResources());
        m_settings = new GanttViewSettings(resources, context.getTheme());
        m_drawScale = new GanttDrawScale(m_settings);
        m_drawScale.setScale(m_scaleX, m_scaleY);
        // getWidth and getHeight are still zero here; onSizeChanged supplies the real size once
        // the view is laid out.
        m_drawScale.setSize(getWidth(), getHeight(), getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());

        m_timelineDisplay = new TimelineDisplay(m_settings.getTimelineSettings(), m_drawScale);
        m_dependencyDisplay = new GanttDependencyDisplay(m_settings, m_drawScale);
        m_taskElement = new GanttTaskElement(m_settings);
        m_milestoneElement = new GanttMilestoneElement(m_settings);
        m_groupElement = new GanttGroupElement(m_settings);
        m_taskNameElement = new GanttTaskNameElement(context, m_settings);
        m_labelElement = new GanttLabelElement(context, m_settings);
        m_plainTextElement = new GanttPlainTextElement(m_settings);
        m_gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_gridPaint.setColor(m_settings.getTimelineSettings().getGridLineColor());

        setNestedScrollingEnabled(true);
    }

    @Override
    public void onDetachedFromWindow()
    {
        // Clearing the model makes hasModel false, so drawing, scroll extents and tap handling all
        // stop until load is called again.
        m_viewModel = null;
        m_timelineDisplay.setModel(null, 0 /*hour day equivalent*/);
        m_dependencyDisplay.setModel(null);

        super.onDetachedFromWindow();
    }

    public void setOnRowClickListener(OnRowClickListener listener)
    {
        m_listener = listener;
    }

    /**
     * Call with a null displayState to keep the current scroll position and a scale of 1; a null
     * viewModel clears the displays and leaves nothing to draw.
     */
    public void load(GanttDisplayState displayState, GridViewModelData viewModel)
    {
        m_viewModel = viewModel;
        m_displayState = displayState;

        m_scaleX = displayState != null ? displayState.getScaleX() : 1;
        // The clamp is skipped without a model because getMaxDayWidth reads the model's range.
        if (m_viewModel != null)
        {
            m_scaleX = clampScaleXFromAboveAndBelow(m_scaleX);
        }
        m_scaleY = displayState != null ? displayState.getScaleY() : 1;

        m_drawScale.setScale(m_scaleX, m_scaleY);

        if (m_viewModel != null)
        {
            m_timelineDisplay.setModel(m_viewModel.getTimelineCache(), m_viewModel.getHoursInWorkingDay());
        }
        else
        {
            m_timelineDisplay.setModel(null, 0 /*hour day equivalent*/);
        }
        m_dependencyDisplay.setModel(m_viewModel);

        // The model and scale are set first because the scroll ranges below are derived from them.
        int scrollX = displayState == null ? getScrollX() : displayState.getScrollX();
        int scrollY = displayState == null ? getScrollY() : displayState.getScrollY();
        // A saved position beyond the current content is pulled back to the range end; for example
        // a saved scrollY of 800 with a range of 500 becomes 500.
        if (scrollX > getScrollRangeX() || scrollY > getScrollRangeY())
        {
            scrollX = scrollX > getScrollRangeX() ? getScrollRangeX() : scrollX;
            scrollY = scrollY > getScrollRangeY() ? getScrollRangeY() : scrollY;
            scrollTo(scrollX, scrollY);
        }
        else if (scrollX != getScrollX() || scrollY != getScrollY())
        {
            // scrollTo already redraws when the position changes, so an explicit invalidate is
            // only needed when nothing moved.
            scrollTo(scrollX, scrollY);
        }
        else
        {
            invalidate();
        }
    }

    /**
     * Return a scaleX value for the GanttView that will represent a width at least {@link GanttViewSettings#getMinDayWidth()}
     * but no more than {@link GanttView#getMaxDayWidth()}.
     *
     * @param scaleX the proposed horizontal scale factor
     * @return the clamped scale factor
     */
    public final float clampScaleXFromAboveAndBelow(float scaleX)
    {
        // With a day width of 40, a minimum of 10 and a maximum of 400, the result stays between
        // 0.25 and 10; a proposed 12 becomes 10 and 0.1 becomes 0.25. The lower bound is applied
        // last, so it wins if the two bounds cross.
        float newScaleX = Math.min(getMaxDayWidth() / m_settings.getDayWidth(), scaleX);
        newScaleX = Math.max(m_settings.getMinDayWidth() / m_settings.getDayWidth(), newScaleX);
        return newScaleX;
    }

    public int getTopTaskIndex() {
        // For example a scrollY of 250 with rows 100 pixels high gives index 2.
        return (int) Math.floor(getScrollY() / m_drawScale.getRowHeight());
    }

    public void scrollToTask(int row) {
        // Scrolls horizontally back to zero and puts the row's top at the top of the view, capped
        // so the view does not pass the last row; row 30 at 50 pixels asks for 1500, but an extent
        // of 2000 and a height of 800 cap it at 1200. The cap never goes below zero.
        scrollTo(0,  Math.min((int)(row * m_drawScale.getRowHeight()), Math.max(0, getScrollExtentY() - getHeight())));
    }

    public void saveScrollState()
    {
        // Requires a non-null display state, that is, load must have been called with one.
        m_displayState.updateValues(m_drawScale.getScaleX(), m_drawScale.getScaleY(), getScrollX(), getScrollY());
    }

    @Override
    public void setOverScrollMode(int overScrollMode)
    {
        if (m_scrollHandler != null) // could be called from super's constructor
        {
            // Keeps the scroll handler's overscroll behaviour in step with the view's overscroll
            // mode.
            m_scrollHandler.enableOverscroll(overScrollMode != View.OVER_SCROLL_NEVER);
        }
        super.setOverScrollMode(overScrollMode);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return m_gestureDetector.onTouchEvent(event);
    }

    @Override
    public void computeScroll()
    {
        m_scrollHandler.computeScroll();
    }

    @Override
    public int computeHorizontalScrollRange()
    {
        return m_scrollHandler.computeHorizontalScrollRange();
    }

    @Override
    public int computeVerticalScrollRange()
    {
        return m_scrollHandler.computeVerticalScrollRange();
    }

    public List<RowViewModel> getVisibleRowsOnScreen()
    {
        // Requires a model. Both ends are clamped to valid rows: with 10 rows, a first row of 3
        // and a last row of 12 the result holds rows 3 to 9; with no rows the range is empty.
        return IntStream.range(Math.max(0, (int) m_drawScale.getLogicalY(getScrollY())),
            Math.min(m_viewModel.getGridRowCount() - 1,
                (int) m_drawScale.getLogicalY(getScrollY() + getHeight())) + 1) // the plus one because the range bound is exclusive
            .mapToObj(row -> m_viewModel.getGridRow(row))
            .collect(Collectors.toList());
    }

    public final void onTaskPress()
    {
    }

    /**
     * Uses the row and content coordinates that fillRowTap stored in m_rowTap, and the tap areas
     * that the last draw stored in the task's render cache.
     */
    public final void onTaskTap()
    {
        Task task = m_rowTap.row.getTask();
        if (!(task instanceof TrueTask))
        {
            clearSelection();
            return;
        }
        TrueTask trueTask = (TrueTask) task;
        TaskRenderCache renderCache = m_rowTap.row.getTask().getRenderCache();

        if (renderCache.nameTapAreaContains(m_rowTap.x, m_rowTap.y))
        {
            playSoundEffect(SoundEffectConstants.CLICK);
            MetricsEvents.makeGanttTaskClick().report();
            float taskStartX = m_drawScale.getPhysicalX((float) trueTask.getStart());
            int oldScrollX = getScrollX();
            // Scrolls so the task start lands mid-view: a start at 2000 pixels, a width of 800 and
            // a current scroll of 500 give a distance of 2000 - 400 - 500 = 1100.
            int distX = (int) (taskStartX - (getWidth() / 2)) - oldScrollX;
            m_scrollHandler.animateScrollBy(distX, 0, oldScrollX, getScrollY());
        }
        else if (renderCache.shapeTapAreaContains(m_rowTap.x, m_rowTap.y))
        {
            playSoundEffect(SoundEffectConstants.CLICK);
            MetricsEvents.makeGanttTaskClick().report();

            // A first tap on the shape only selects the task; a tap on a task that already has
            // focus opens the row instead.
            if (trueTask.getSelection() != Selection.HIGHLIGHTED_FOCUS)
            {
                // deselect whatever was selected before
                if (m_listener != null)
                {
                    m_listener.onRowSelectionCleared();
                }
                m_viewModel.setSelected(trueTask, false);
                invalidate();
            }
            else
            {
                if (m_listener != null)
                {
                    m_listener.onRowClick(m_rowTap.row.getViewModelIndex());
                }
                // Marks the action as done so the second tap of a double tap does not open the row
                // again.
                m_rowActionInvoked = true;
            }
        }
        else
        {
            clearSelection();
        }
    }

    public final void onTaskDoubleTap()
    {
        // Selects the task and opens the row unless the preceding tap already did so; the flag is
        // cleared either way so the next gesture starts fresh.
        if (!m_rowActionInvoked)
        {
            MetricsEvents.makeGanttTaskDoubleClick().report();
            playSoundEffect(SoundEffectConstants.CLICK);
            if (m_rowTap.row.getTask() instanceof TrueTask)
            {
                m_viewModel.setSelected((TrueTask) m_rowTap.row.getTask(), false);
            }
            else
            {
                m_viewModel.setSelected(null, false);
            }

            if (m_listener != null)
            {
                m_listener.onRowClick(m_rowTap.row.getViewModelIndex());
            }
            invalidate();
        }
        m_rowActionInvoked = false;
    }

    public final void onTaskLongPress()
    {
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

        // Anything that is not a TrueTask clears the selection instead of selecting it.
        if (m_rowTap.row.getTask() instanceof TrueTask)
        {
            m_viewModel.setSelected((TrueTask) m_rowTap.row.getTask(), false);
        }
        else
        {
            m_viewModel.setSelected(null, false);
        }

        if (m_listener != null)
        {
            m_listener.onRowLongPress(m_rowTap.row);
        }
        invalidate();
    }

    private void clearSelection()
    {
        // Without a model there is nothing to clear and the listener is not called.
        if (hasModel())
        {
            m_viewModel.setSelected(null, false);
            if (m_listener != null)
            {
                m_listener.onRowSelectionCleared();
            }
            invalidate();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // Keeps the draw scale's viewport in step with the view size, which the physical
        // coordinate mapping depends on.
        m_drawScale.setSize(w, h, getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    @Override
    public void draw(Canvas canvas)
    {
        // super.draw calls onDraw; the scroll handler's edge effects are then painted on top of
        // the content.
        super.draw(canvas);
        m_scrollHandler.drawEffects(canvas);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        if (!hasModel())
        {
            return;
        }

        // An empty clip means nothing on the canvas can change, so drawing is skipped.
        if (!canvas.getClipBounds(m_clipRect))
        {
            return;
        }

        // The header covers two timeline rows at the top of the visible area and moves with the
        // scroll, so it stays on screen.
        int rowHeight = m_settings.getTimelineSettings().getTimelineRowHeight();
        m_timelineRect.top = getScrollY();
        m_timelineRect.bottom = m_timelineRect.top + rowHeight * 2;
        m_timelineRect.left = getScrollX();
        m_timelineRect.right = m_timelineRect.left + getWidth();

        // The timeline is drawn over the whole visible height, not just the header rectangle.
        m_timelineDisplay.draw(canvas, m_timelineRect.left, m_timelineRect.top, m_timelineRect.right, m_timelineRect.top + getHeight(), m_viewModel.getToday(), true);

        canvas.save();
        // Cutting the header out of the clip keeps gridlines, dependencies and tasks from painting
        // over it; save and restore limit the cut to this draw.
        canvas.clipRect(m_timelineRect, Region.Op.DIFFERENCE);
        canvas.getClipBounds(m_clipRect); //acquire new clipping rectangle after cutting away the timeline part

        int firstRowOnScreen = (int) m_drawScale.getLogicalY(getScrollY());
        int lastRowOnScreen = (int) m_drawScale.getLogicalY(getScrollY() + getHeight());
        drawHorizontalGridlines(canvas, firstRowOnScreen, lastRowOnScreen, m_timelineRect.left, m_timelineRect.right);
        Boolean criticalPathEnabled = m_viewModel.isCriticalPathEnabled();
        // Critical path highlighting is used only when the model enables it and nothing is
        // selected; a null flag counts as off.
        m_dependencyDisplay.draw(canvas, m_clipRect, criticalPathEnabled != null && criticalPathEnabled && m_viewModel.getSelected() == null);

        // The row bounds are clamped to the model, since the visible rows can run past either end
        // of it.
        for (int row = Math.max(firstRowOnScreen, 0); row <= Math.min(lastRowOnScreen, m_viewModel.getGridRowCount() - 1); ++row)
        {
            Task task = m_viewModel.getGridRow(row).getTask();
            if (task != null)
            {
                drawTask(canvas, row, task);
            }
        }
        canvas.restore();
    }

    /**
     * Draws one line at the top of each row from startRow to endRow inclusive, so rows 3 to 7 get
     * five lines.
     */
    public final void drawHorizontalGridlines(Canvas canvas, int startRow, int endRow, int startX, int endX)
    {
        for (int i = startRow; i <= endRow; i++)
        {
            float y = m_drawScale.getPhysicalY(i);
            canvas.drawLine(startX, y, endX, y, m_gridPaint);
        }
    }

    public final void drawTask(Canvas canvas, int rowNumber, Task task)
    {
        m_drawTaskVisitor.setData(canvas, rowNumber, task);
        task.accept(m_drawTaskVisitor);
    }

    @Override
    public int getScrollRangeX()
    {
        // Extent beyond the padded viewport width, never below zero.
        return Math.max(0, getScrollExtentX() - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    @Override
    public int getScrollRangeY()
    {
        return Math.max(0, getScrollExtentY() - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    @Override
    public int getScrollExtentX()
    {
        // Without a model there is no content, so both extents and both scroll ranges are zero.
        if (!hasModel())
        {
            return 0;
        }

        // Our GanttView always allows the user to scroll the right side of the range
        // beyond the end date. The end of our extent then is the same amount past the rightmost edge.
        return (int) m_drawScale.getPhysicalX(m_viewModel.getRange() + 1) + getExtraWidthOnRight();
    }

    /**
     * @return the total height in pixels of all grid rows.
     */
    @Override
    public int getScrollExtentY()
    {
        if (!hasModel())
        {
            return 0;
        }

        return (int) m_drawScale.getPhysicalY(m_viewModel.getGridRowCount());
    }

    public final boolean hasModel()
    {
        return m_viewModel != null;
    }

    /**
     * @return the width in pixels of the space to provide at the end of the scroll region.
     */
    private int getExtraWidthOnRight()
    {
        // For example a view 900 pixels wide leaves 300 pixels after the last day.
        return getWidth() / 3;
    }

    /**
     * Compute the width of a day (in pixels) such that the largest date in the range is at the right
     * wall of the GanttView. This number is used to limit how far we will allow the user to scale the view.
     *
     * @return the largest width a single day in the current model state
     */
    private int getMaxDayWidth()
    {
        // Days are counted inclusively, so a range of 99 means 100 days.
        int numDaysToShow = m_viewModel.getRange() + 1;
        int maxScrollExtentX = 8388608;
        // With a width of 900 and 100 days this gives (8388608 - 300) / 100 = 83883 pixels per day
        // under integer division; the minimum day width still applies when the quotient is
        // smaller.
        int pixelsAvailable = maxScrollExtentX - getExtraWidthOnRight();

        return Math.max(m_settings.getMinDayWidth(), pixelsAvailable / numDaysToShow);
    }

    @Override
    public boolean dispatchHoverEvent(MotionEvent event)
    {
        return super.dispatchHoverEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    public interface OnRowClickListener
    {
        /**
         * @param viewModelIndex the index (inside the ViewModel we are displaying) of the focused task
         */
        void onRowClick(int viewModelIndex);

        void onRowSelectionCleared();

        void onRowLongPress(GridRow row);
    }

    /**
     * Holds the tap in content coordinates, meaning the scroll offset is already added, together
     * with the row found there.
     */
    public static final class RowTap
    {
        public float x;
        public float y;
        public GridRow row;
    }

    public final class GestureListener implements ScrollGestureDetector.Listener
    {
        @Override
        public boolean canScroll()
        {
            return hasModel();
        }

        @Override
        public boolean isFlinged()
        {
            return m_scrollHandler.isFlinged();
        }

        @Override
        public void startDrag()
        {
            // Stops a scrolling parent from intercepting the touch stream while this view is being
            // dragged.
            ViewParent parent = getParent();
            if (parent != null)
            {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }

        @Override
        public void drag(int distanceX, int distanceY)
        {
            ViewParent parent = getParent();
            if (parent != null)
            {
                parent.requestDisallowInterceptTouchEvent(true);
            }

            m_scrollHandler.drag(distanceX, distanceY);
        }

        @Override
        public void endDrag()
        {
            m_scrollHandler.endDrag();
        }

        @Override
        public void fling(int velocityX, int velocityY)
        {
            // A fling is ignored when there is no model.
            if (!hasModel())
            {
                return;
            }

            m_scrollHandler.fling(velocityX, velocityY);
        }

        @Override
        public void abortFling()
        {
            m_scrollHandler.abortFling();
        }

        @Override
        public void springBack()
        {
            m_scrollHandler.springBack();
        }

        /**
         * Each proposed factor is clamped into a multiplier for the current zoom, the zoom is
         * applied, and the view is then scrolled so the content point under the pivot stays under
         * it.
         */
        @Override
        public void scale(int pivotX, int pivotY, float scaleX, float scaleY)
        {
            int viewportWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int viewportHeight = getHeight() - getPaddingTop() - getPaddingBottom();

            float scaleMultiplierX;
            // Zooming in stops when one day would be wider than the viewport, then again at
            // getMaxDayWidth; zooming out stops when all content would be narrower than the
            // viewport, then again at the minimum day width.
            if (scaleX > 1)
            {
                scaleMultiplierX = clampFromAbove(
                    clampFromAbove(scaleX, m_drawScale.getPhysicalDayWidth(), viewportWidth),
                    m_drawScale.getPhysicalDayWidth(),
                    getMaxDayWidth());
            }
            else
            {
                scaleMultiplierX = clampFromBelow(
                    clampFromBelow(scaleX, getScrollExtentX(), viewportWidth),
                    m_drawScale.getPhysicalDayWidth(),
                    m_settings.getMinDayWidth());
            }

            float scaleMultiplierY;
            if (scaleY > 1)
            {
                // A row may grow to at most half the viewport height and shrink to no less than
                // the minimum row height.
                scaleMultiplierY = clampFromAbove(
                    scaleY,
                    m_drawScale.getRowHeight(),
                    viewportHeight / 2);
            }
            else
            {
                scaleMultiplierY = clampFromBelow(
                    scaleY,
                    m_drawScale.getRowHeight(),
                    m_settings.getMinRowHeight());
            }

            int oldScrollX = getScrollX();
            int oldScrollY = getScrollY();
            // The pivot is converted to logical units before the scale changes, so it can be
            // mapped back to pixels under the new scale.
            float logicalPivotX = m_drawScale.getLogicalX(pivotX + oldScrollX);
            float logicalPivotY = m_drawScale.getLogicalY(pivotY + oldScrollY);

            m_scaleX *= scaleMultiplierX;
            m_scaleY *= scaleMultiplierY;
            m_drawScale.setScale(m_scaleX, m_scaleY);
            // The new scroll places that logical point back at the same screen position as the
            // pivot.
            int newScrollX = (int) m_drawScale.getPhysicalX(logicalPivotX) - pivotX;
            int newScrollY = (int) m_drawScale.getPhysicalY(logicalPivotY) - pivotY;

            m_scrollHandler.manualScrollBy(newScrollX - oldScrollX, newScrollY - oldScrollY, oldScrollX, oldScrollY);
        }

        @Override
        public void showPress(float x, float y)
        {
            if (fillRowTap(x, y))
            {
                onTaskPress();
            }
            else
            {
                // The task handler is only reached when fillRowTap found a row, so m_rowTap.row is
                // set whenever it runs.
                clearSelection(); // even when user pressed outside of tasks, we want to clear eventually existing selections
            }
        }

        @Override
        public void singleTap(float x, float y)
        {
            if (fillRowTap(x, y))
            {
                onTaskTap();
            }
            else
            {
                clearSelection(); // even when user pressed outside of tasks, we want to clear eventually existing selections
            }
        }

        @Override
        public void singleTapConfirmed(float x, float y)
        {
            // Fires when no double tap follows, so the flag set by a focused tap cannot suppress a
            // later double tap.
            m_rowActionInvoked = false;
        }

        @Override
        public void doubleTap(float x, float y)
        {
            if (fillRowTap(x, y))
            {
                onTaskDoubleTap();
            }
            else
            {
                clearSelection(); // even when user pressed outside of tasks, we want to clear eventually existing selections
            }
        }

        @Override
        public void longPress(float x, float y)
        {
            if (fillRowTap(x, y))
            {
                onTaskLongPress();
            }
            else
            {
                clearSelection(); // even when user pressed outside of tasks, we want to clear eventually existing selections
            }
        }

        /**
         * Caps the multiplier so that value times scale stays within maxSize; a value of 50 with a
         * limit of 800 caps a scale of 20 at 16.
         */
        public final float clampFromAbove(float scale, float value, float maxSize)
        {
            // never allow to scale beyond the maximum size
            return Math.min(scale, maxSize / value);
        }

        /**
         * Raises the multiplier so that value times scale reaches at least minSize; a value of 50
         * with a minimum of 10 raises a scale of 0.1 to 0.2.
         */
        public final float clampFromBelow(float scale, float value, float minSize)
        {
            // never allow to scale below the minimum size
            return Math.max(scale, minSize / value);
        }

        /**
         * Find the row at (x,y) and store it, together with the scrolled coordinates, in the rowTap data structure.
         *
         * @param x x coordinate relative to the view
         * @param y y coordinate relative to the view
         * @return true if a row was found at (x,y).
         */
        public final boolean fillRowTap(float x, float y)
        {
            m_rowTap.x = x + getScrollX();
            m_rowTap.y = y + getScrollY();
            // The cast truncates the logical row position to a whole row index.
            int row = (int) m_drawScale.getLogicalY(m_rowTap.y);

            if (! hasModel() || row < 0 || row >= m_viewModel.getGridRowCount())
            {
                m_rowTap.row = null;
                return false;
            }
            // The lookup goes through getRow with the index shifted by one; a null result still
            // reports that no row was found.
            m_rowTap.row = (GridRow) m_viewModel.getRow(row + 1);
            return m_rowTap.row != null;
        }
    }

    /**
     * The geometry fields are shared between setData, the visit methods and the helpers; each
     * visit method sets m_left and m_right before drawNameAndLabel and setTapArea read them.
     */
    public final class DrawTaskVisitor implements Task.Visitor
    {
        public Canvas m_canvas;
        public TaskRenderCache m_renderCache;

        public float m_left;
        public float m_top;
        public float m_right;
        public float m_bottom;
        public float m_dayWidth;
        public float m_rowHeight;
        public float m_rowTop;

        public void setData(Canvas canvas, int rowNumber, Task task)
        {
            m_renderCache = task.getRenderCache();

            m_rowHeight = m_drawScale.getRowHeight();
            m_dayWidth = m_drawScale.getPhysicalDayWidth();
            m_rowTop = m_drawScale.getPhysicalY(rowNumber);
            // The bar fills the given fraction of the row, centred vertically: a row of 40 with a
            // fraction of 0.6 leaves 16 pixels, so the bar spans rowTop + 8 to rowTop + 32.
            float spaceWidth = m_rowHeight * (1 - m_settings.getTaskRowHeightFraction());
            float verticalMargin = spaceWidth / 2;
            m_top = m_rowTop + verticalMargin;
            m_bottom = m_rowTop + m_rowHeight - verticalMargin;

            m_canvas = canvas;
        }

        @Override
        public void visit(NullTask nullTask)
        {
            // A NullTask draws only its text, if it has any, and records no tap area.
            String text = nullTask.getText();
            if (text != null)
            {
                drawPlainText(text);
            }
        }

        @Override
        public void visit(Milestone milestone)
        {
            // The diamond's width follows the bar height but never exceeds one day: a height of 24
            // with a fraction of 1 and a day width of 10 gives 10, centred on the start.
            float milestoneWidth = (m_bottom - m_top) * m_settings.getMilestoneWidthToHeightFraction();
            milestoneWidth = Math.min(milestoneWidth, m_dayWidth);

            float midX = m_drawScale.getPhysicalX((float) milestone.getStart());

            m_left = midX - milestoneWidth / 2;
            m_right = midX + milestoneWidth / 2;
            // Off-screen shapes are not drawn, but the name, the label and the tap area are still
            // updated so hit testing stays current.
            if (!m_canvas.quickReject(m_left, m_top, m_right, m_bottom, Canvas.EdgeType.AA))
            {
                m_milestoneElement.setData(m_left, m_top, m_right, m_bottom, milestone.getSelection());
                m_milestoneElement.draw(m_canvas);
            }

            Boolean criticalPathEnabled = m_viewModel.isCriticalPathEnabled();
            drawNameAndLabel(milestone.getGanttName(), milestone.getLabel(), criticalPathEnabled != null && criticalPathEnabled && milestone.isInCriticalPath());

            setTapArea();
        }

        @Override
        public void visit(TaskGroup taskGroup)
        {
            // Sets m_left and m_right, which the reject test, the element and the tap area below
            // all use.
            setShapeBorder(taskGroup);

            if (!m_canvas.quickReject(m_left, m_top, m_right, m_bottom, Canvas.EdgeType.AA))
            {
                m_groupElement.setData(m_left, m_top, m_right, m_bottom, taskGroup.getPercentComplete(), taskGroup.getSelection());
                m_groupElement.draw(m_canvas);
            }

            Boolean criticalPathEnabled = m_viewModel.isCriticalPathEnabled();
            drawNameAndLabel(taskGroup.getGanttName(), taskGroup.getLabel(), criticalPathEnabled != null && criticalPathEnabled && taskGroup.isInCriticalPath());

            setTapArea();
        }

        @Override
        public void visit(SingleTask singleTask)
        {
            setShapeBorder(singleTask);

            if (!m_canvas.quickReject(m_left, m_top, m_right, m_bottom, Canvas.EdgeType.AA))
            {
                int barColor;
                int barBackgroundColor;

                // Without its own bar colour a task uses the theme colours; with one, the
                // greyed-out colour is derived from it once and stored on the task so later draws
                // reuse it.
                if (!singleTask.hasBarColor())
                {
                    barColor = m_settings.getTaskColor();
                    barBackgroundColor = m_settings.getGreyedOutTaskColor();
                }
                else
                {
                    barColor = singleTask.getBarColor();
                    if (singleTask.hasGreyedOutBarColor())
                    {
                        barBackgroundColor = singleTask.getGreyedOutBarColor();
                    }
                    else
                    {
                        barBackgroundColor = m_settings.getGreyedOutTaskColor(barColor);
                        singleTask.setGreyedOutBarColor(barBackgroundColor);
                    }
                }

                m_taskElement.setData(m_left, m_top, m_right, m_bottom, singleTask.getPercentComplete(), barColor, barBackgroundColor, singleTask.getSelection());
                m_taskElement.draw(m_canvas);
            }

            Boolean criticalPathEnabled = m_viewModel.isCriticalPathEnabled();
            drawNameAndLabel(singleTask.getGanttName(), singleTask.getLabel(), criticalPathEnabled != null && criticalPathEnabled && singleTask.isInCriticalPath());

            setTapArea();
        }



        /**
         * Draws the task name and label (if any), as well as prepare data needed to hit test the name.
         *
         * @param name  passed as {@link TaskGroup#getGanttName()}, {@link Milestone#getGanttName()} or {@link SingleTask#getGanttName()}
         * @param label passed as {@link TaskGroup#getLabel()}, {@link Milestone#getLabel()} or {@link SingleTask#getLabel()}
         */
        public final void drawNameAndLabel(String name, String label, boolean isOnCriticalPath)
        {
            // The name is right-aligned to the shape's left edge minus a margin and is kept within
            // the visible area and a width limit of a third of the view.
            float visibleLeft = getScrollX();
            float visibleRight = getWidth() + visibleLeft - getPaddingLeft() - getPaddingRight();
            float maxNameRight = getWidth() / 3.0f;
            float rowBottom = m_rowTop + m_rowHeight;
            float nameRightPos = m_left - m_settings.getTaskNameRightMargin();

            m_taskNameElement.setData(name, m_renderCache, visibleLeft, m_rowTop, visibleRight, rowBottom, maxNameRight, nameRightPos, m_right, isOnCriticalPath);
            if (label != null)
            {
                // The name's bounds are read after its setData call, and the label may not extend
                // left past them.
                float maxTextLeft = m_taskNameElement.getBounds().right;
                float labelLeft = m_right + m_settings.getLabelLeftMargin();
                // The label may run from just right of the shape to the end of the scrollable
                // content.
                float labelRight = getScrollExtentX();
                if (!m_canvas.quickReject(labelLeft, m_rowTop, labelRight, rowBottom, Canvas.EdgeType.AA))
                {
                    // only draw the label if its rect intersects the current clip region
                    m_labelElement.setData(label, m_renderCache, maxTextLeft, labelLeft, m_rowTop, labelRight, rowBottom);
                    m_labelElement.draw(m_canvas);
                }
            }

            // The name is drawn after the label, so it paints over any overlap.
            m_taskNameElement.draw(m_canvas);
        }

        public final void drawPlainText(String text)
        {
            float visibleLeft = getScrollX();
            // Plain text may span the visible width of the row.
            float visibleRight = getWidth() + visibleLeft - getPaddingLeft() - getPaddingRight();
            float rowBottom = m_rowTop + m_rowHeight;

            m_plainTextElement.setData(text, m_renderCache, visibleLeft, m_rowTop, visibleRight, rowBottom);
            m_plainTextElement.draw(m_canvas);
        }

        public final void setTapArea()
        {
            float shapeWidth = m_right - m_left;
            // Narrow shapes get a wider tap area, centred on the shape: a 6-pixel shape with a
            // 48-pixel minimum gains 21 pixels on each side.
            if (shapeWidth < m_settings.getMinShapeTapAreaWidth())
            {
                float addWidth = (m_settings.getMinShapeTapAreaWidth() - shapeWidth) / 2;
                m_renderCache.setShapeTapArea(m_left - addWidth, m_right + addWidth);
            }
            else
            {
                m_renderCache.setShapeTapArea(m_left, m_right);
            }

            // onTaskTap hit-tests against these areas, so they always reflect the most recent draw
            // of the task.
            m_renderCache.setRowTopBottom(m_rowTop, m_rowTop + m_rowHeight);
        }

        public final void setShapeBorder(TrueTask trueTask)
        {
            m_left = m_drawScale.getPhysicalX((float) trueTask.getStart());
            m_right = m_drawScale.getPhysicalX((float) trueTask.getEnd());

            if (trueTask.shouldDecorateLeft())
            {
                // Decorations widen the shape outward by a fixed width on each decorated side.
                m_left -= m_settings.getTaskDecorationWidth();
            }
            if (trueTask.shouldDecorateRight())
            {
                m_right += m_settings.getTaskDecorationWidth();
            }

            float shapeMinWidth = m_settings.getMinimumTaskWidth();
            // Shapes below the minimum width are widened evenly about their centre: 100 to 104
            // with a minimum of 12 becomes 96 to 108.
            if (m_right - m_left < shapeMinWidth)
            {
                float addWidth = (shapeMinWidth - (m_right - m_left)) / 2;
                m_left -= addWidth;
                m_right += addWidth;
            }
        }
    }
}
