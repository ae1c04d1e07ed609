package com.cytefen.android.activity.sheet.view.gantt;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.cytefen.android.activity.sheet.viewmodel.GridViewModelData;
import com.cytefen.android.activity.sheet.viewmodel.gantt.Dependency;
import com.cytefen.android.activity.sheet.viewmodel.gantt.Milestone;
import com.cytefen.android.activity.sheet.viewmodel.gantt.NullTask;
import com.cytefen.android.activity.sheet.viewmodel.gantt.Selection;
import com.cytefen.android.activity.sheet.viewmodel.gantt.SingleTask;
import com.cytefen.android.activity.sheet.viewmodel.gantt.Task;
import com.cytefen.android.activity.sheet.viewmodel.gantt.TaskGroup;
import com.cytefen.android.activity.sheet.viewmodel.gantt.TrueTask;
import com.cytefen.smsheet.Value;

import java.util.Collection;

/**
 * Display for Gantt dependencies.
 */
public final class GanttDependencyDisplay {

    /**
     * Null until setModel is called. draw then returns early, but drawDependency and
     * layoutDependency read it without a null check.
     */
    public GridViewModelData m_model;

    public final GanttViewSettings m_settings;
    public final GanttDrawScale m_drawScale;

    //region Dependency drawing parameters
    public final float m_lineWidth;                // Line width of all lines
    public final Paint m_sourceLinePaint;          // Paint for lines where the source-most task is outlined with the source color
    public final Paint m_destinationLinePaint;     // Paint for lines where the destination-most task is outlined with the destination color
    public final Paint m_normalLinePaint;
    public final Paint m_criticialPathLinePaint;
    public final Path m_path;

    public float m_rowHeight;                      // Height of a task bar within a gantt chart row
    public float m_rowHeightOffset;                // Half the amount of unused height in a gantt chart row

    public float m_arrowLength;                    //  Length of vertical component of arrow
    public float m_arrowHalfWidth;                 //  Half width of arrow head

    public float m_milestoneWidth;                 // Width of a milestone.
    public float m_nameBottom;                     // Vertical position of the bottom of the name rect above a task
                                                   // (measured from the top of the row it's in).
    public float m_circleRadius;                   // Radius of the circles to draw at start of connector paths

    public final RectF m_clipRect;                 // Rect holding the current clip bounds
    public final ConnectorFinder m_connectorFinder;
    public final float[] m_line;                   // Line buffer
    public final Path m_arrow;                     // Path used to draw the arrow at the end of a path.
    //endregion

    /**
     * Create a display object for dependencies with no assigned view model.
     * @param settings Settings
     * @param drawScale Drawing scale
     */
    public GanttDependencyDisplay(GanttViewSettings settings, GanttDrawScale drawScale) {
        m_settings = settings;
        m_drawScale = drawScale;
        m_lineWidth = settings.getDependencyWidth();
        m_sourceLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_sourceLinePaint.setStrokeWidth(m_lineWidth);
        m_sourceLinePaint.setColor(settings.getSourceShapeBorderColor());
        m_destinationLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_destinationLinePaint.setStrokeWidth(m_lineWidth);
        m_destinationLinePaint.setColor(settings.getDestinationShapeBorderColor());
        m_normalLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_normalLinePaint.setStrokeWidth(m_lineWidth);
        m_normalLinePaint.setColor(settings.getDependencyColor());
        m_criticialPathLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_criticialPathLinePaint.setStrokeWidth(m_lineWidth);
        m_criticialPathLinePaint.setColor(settings.getCriticalPathColor());
        m_path = new Path();
        m_clipRect = new RectF();
        m_connectorFinder = new ConnectorFinder();
        // Twelve floats hold three segments of four coordinates each, so drawPoints can take paths
        // of at most four points (eight floats).
        m_line = new float[12];
        m_arrow = new Path();
    }

    /** Set the model with which the drawing methods should work. */
    public void setModel(GridViewModelData model) {
        m_model = model;
    }

    /**
     * Draw the dependency paths for each dependency in the set of dependencies.
     * @param canvas Canvas to draw dependencies on.
     * @param clipRect Current clip rect.
     * @param highlightCriticalPath True if we are highlighting the critical path.
     */
    public void draw(Canvas canvas, Rect clipRect, boolean highlightCriticalPath) {
        // Iterate and draw all dependencies
        Collection<Dependency> dependencies = m_model == null ? null : m_model.getDependencies();
        if (dependencies == null || dependencies.isEmpty()) {
            return;
        }

        // Precompute measurements used by layout methods
        float rowWidth = m_drawScale.getPhysicalDayWidth();
        float rowHeight = m_drawScale.getRowHeight();
        // Example: a row height of 40 and a task fraction of 0.5 give an offset of 10 and a bar
        // height of 20, so the bar is centered in its row.
        m_rowHeightOffset = rowHeight * (1 - m_settings.getTaskRowHeightFraction()) / 2;
        m_rowHeight = rowHeight - 2 * m_rowHeightOffset;
        // A milestone is never drawn wider than one day.
        m_milestoneWidth = Math.min(rowWidth, m_rowHeight * m_settings.getMilestoneWidthToHeightFraction());
        m_nameBottom = rowHeight * m_settings.getNameRowHeightFraction() / 2;
        // This is the space between the bar's center and the bottom of the name. The start circle
        // is capped by it as well as by the arrow half width.
        float taskMarginHeight = m_rowHeight / 2 - m_nameBottom;
        m_arrowLength = m_rowHeightOffset * m_settings.getArrowHeightToTaskMarginFraction();
        m_arrowHalfWidth = m_arrowLength * m_settings.getArrowHalfWidthToHeightFraction();
        m_circleRadius = Math.min(m_arrowHalfWidth, taskMarginHeight);

        // Remember the clip bounds
        m_clipRect.set(clipRect);

        // All measurements above must be set before this loop, because layoutDependency and
        // drawPoints read them.
        for (Dependency dep : dependencies) {
            // Verify that geometry is up to date.
            dep.checkCache(m_drawScale.getGeneration());

            drawDependency(canvas, dep, highlightCriticalPath);
        }
    }

    /** Draw a dependency, optionally highlighted, and optionally in critical path color if it is in it. */
    public final void drawDependency(Canvas canvas, Dependency dep, boolean highLightCriticalPath) {
        int sourceRow = dep.getSourceRow();
        int destinationRow = dep.getDestinationRow();

        // Both rows must hold a TrueTask. Any other task type fails this cast.
        TrueTask sourceTask = (TrueTask) m_model.getGridRow(sourceRow).getTask();
        TrueTask destinationTask = (TrueTask) m_model.getGridRow(destinationRow).getTask();

        //noinspection SizeReplaceableByIsEmpty
        if (dep.getCachedPointsSize() == 0) {
            // Layout runs only while the cache is empty, so a laid-out path is reused on later
            // draws.
            layoutDependency(dep, sourceRow, sourceTask, destinationRow, destinationTask);
        }

        Paint linePaint = m_normalLinePaint;
        // Focus on the destination wins over focus on the source, which wins over the critical
        // path color.
        if (destinationTask.getSelection() == Selection.HIGHLIGHTED_FOCUS) {
            linePaint = m_sourceLinePaint;
        } else if (sourceTask.getSelection() == Selection.HIGHLIGHTED_FOCUS) {
            linePaint = m_destinationLinePaint;
        } else if (highLightCriticalPath && dep.isInCriticalPath()) {
            linePaint = m_criticialPathLinePaint;
        }

        int pointsSize = dep.getCachedPointsSize();
        drawPoints(canvas, dep.getCachedPoints(), pointsSize, linePaint);
    }

    /**
     * Calculate all the points for each type of dependency.
     */
    public final void layoutDependency(Dependency dependency, int sourceRow, TrueTask predecessorTask, int destinationRow, TrueTask taskInRow) {
        // Types other than the four below lay out no segments, and only the final translate runs.
        Value.Predecessor.Type type = dependency.getType();
        m_path.rewind();

        // center is half the bar height. Example: source row 2, destination row 5, row height 40
        // and center 10 give a yDelta of 120 - 10 = 110.
        float center = m_rowHeight / 2;

        // Calculate some important locations along the dependency path
        float xOffset = m_drawScale.getPhysicalY(sourceRow) + m_rowHeightOffset + center;  // Start of down bracket

        // Magnitude only; the direction is passed separately when translating.
        float yDelta = Math.abs(m_drawScale.getPhysicalY(destinationRow) - m_drawScale.getPhysicalY(sourceRow)) - center;  // Length of down bracket

        // Each branch copies the predecessor's fields before visiting the successor, because the
        // same finder is overwritten by every accept call.
        if (type == Value.Predecessor.Type.FinishToStart) {
            // Determine the end of the predecessor
            predecessorTask.accept(m_connectorFinder);
            float fs_ty = m_connectorFinder.end; // End field is the task end. For milestones it is where the "vertex" is.
            float fs_cx = m_connectorFinder.connectorEnd;

            // Determine the start of the successor
            taskInRow.accept(m_connectorFinder);
            float ts_tx = m_connectorFinder.connectorStart;

            if (fs_ty < ts_tx) {
                // Predecessor ends before successor starts: kinked path.
                dependency.kinkDown(fs_ty, m_nameBottom, ts_tx, yDelta);

            } else {
                // Predecessor ends after successor starts: zig-zag path.
                dependency.zigZagDown(fs_cx, center, ts_tx, yDelta);
            }
        } else if (type == Value.Predecessor.Type.StartToStart) {
            // Determine the start of the predecessor
            predecessorTask.accept(m_connectorFinder);
            float ss_ty = m_connectorFinder.start;
            float ss_cx = m_connectorFinder.connectorStart;

            // Determine the start of the successor
            taskInRow.accept(m_connectorFinder);
            float ts_tx = m_connectorFinder.connectorStart;

            if (ts_tx < ss_ty) {
                // Successor starts before predecessor: kinked path.
                dependency.kinkDown(ss_ty, m_nameBottom, ts_tx, yDelta);

            } else {
                // Otherwise: zig-zag path.
                dependency.zigZagDown(ss_cx, center, ts_tx, yDelta);
            }
        } else if (type == Value.Predecessor.Type.FinishToFinish) {
            // Determine the end of the predecessor
            predecessorTask.accept(m_connectorFinder);
            float ff_ty = m_connectorFinder.end; // End field is the task end. For milestones it is where the "vertex" is.
            float ff_cx = m_connectorFinder.connectorEnd;

            // Determine the end of the successor
            taskInRow.accept(m_connectorFinder);
            float tf_tx = m_connectorFinder.connectorEnd;

            if (ff_ty < tf_tx) {
                // Successor ends to the right of the predecessor: kinked path.
                dependency.kinkDown(ff_ty, m_nameBottom, tf_tx, yDelta);

            } else {
                // Otherwise: zig-zag path.
                dependency.zigZagDown(ff_cx, center, tf_tx, yDelta);
            }
        } else if (type == Value.Predecessor.Type.StartToFinish) {
            // Determine the start of the predecessor
            predecessorTask.accept(m_connectorFinder);
            float sf_ty = m_connectorFinder.start;
            float sf_cx = m_connectorFinder.connectorStart;

            // Determine the end of the successor
            taskInRow.accept(m_connectorFinder);
            float fs_tx = m_connectorFinder.connectorEnd;

            if (fs_tx < sf_ty) {
                // Successor ends before predecessor starts: kinked path.
                dependency.kinkDown(sf_ty, m_nameBottom, fs_tx, yDelta);

            } else {
                // Otherwise: zig-zag path.
                dependency.zigZagDown(sf_cx, center, fs_tx, yDelta);
            }
        }

        // Flip the direction when the successor is above the predecessor
        dependency.translate(xOffset, destinationRow < sourceRow ? -1 : 1);
    }

    /**
     * Draw a set of points that is part of a dependency.
     * Filters out lines and arrows that aren't in view.
     */
    public final void drawPoints(Canvas canvas, float[] points, int size, Paint linePaint) {
        // Copy to the buffer and clip out lines that aren't visible
        int pointsCount = 0;
        boolean hasStartPoint = false;
        boolean hasEndPoint = false;
        // Each step joins one point to the next. A path of four points (eight floats) gives i = 0,
        // 2, 4: three segments, which fill the twelve-float buffer.
        for (int i = 0; i < size - 3; i += 2) {
            if (inClip(points, i)) {
                if (i == 0) {
                    hasStartPoint = true;
                }
                // Snap to whole pixels.
                m_line[pointsCount] = (int) points[i];
                m_line[pointsCount + 1] = (int) points[i + 1];
                m_line[pointsCount + 2] = (int) points[i + 2];
                m_line[pointsCount + 3] = (int) points[i + 3];
                pointsCount += 4;
                // The arrow is drawn only when the last segment is visible. Its tip comes from the
                // last copied segment.
                if (i == size - 4) {
                    hasEndPoint = true;
                }
            }
        }

        if (pointsCount == 0) {
            // All off in clip.
            return;
        }

        // Visible segments are drawn as separate lines, so a hidden middle segment leaves a gap.
        canvas.drawLines(m_line, 0, pointsCount, linePaint);

        // A circle no wider than the stroke would be hidden by the line, so it is skipped.
        if (hasStartPoint && m_circleRadius > m_lineWidth) {
            // Draw a circle at the start of the dependency line
            canvas.drawCircle(m_line[0], m_line[1], m_circleRadius, linePaint);
        }

        if (hasEndPoint && m_arrowHalfWidth > m_lineWidth) {
            // Draw the end of the line as an arrow
            // The line buffer preserves the points, so we don't need to pass them in.
            float endX = m_line[pointsCount - 2];
            float endY = m_line[pointsCount - 1];
            // pointsCount - 3 is the start y of the last copied segment.
            float beginY = m_line[pointsCount - 3];
            m_arrow.rewind();
            m_arrow.moveTo(endX, endY);
            // The base is set back against the direction of travel so the tip points where the
            // line goes. A flat final segment (equal y values) gets a head pointing down.
            float amount = endY < beginY ? m_arrowLength : -m_arrowLength;
            m_arrow.lineTo(endX + m_arrowHalfWidth, endY + amount);
            m_arrow.lineTo(endX - m_arrowHalfWidth, endY + amount);
            m_arrow.close();
            canvas.drawPath(m_arrow, linePaint);
        }
    }

    /**
     * Return true if the two points at the specified position in the points array intersect the clip rect.
     */
    public final boolean inClip(float[] points, int pos) {
        int l = (int) points[pos];
        // One is added to the far coordinate so the test covers the pixel it was truncated into.
        // The swap then orders the bounds for the intersects test.
        int r = (int) points[pos + 2] + 1;
        if (l > r) {
            int t = r;
            r = l;
            l = t;
        }
        int t = (int) points[pos + 1];
        int b = (int) points[pos + 3] + 1;
        if (t > b) {
            int tmp = b;
            b = t;
            t = tmp;
        }
        return m_clipRect.intersects(l, t, r, b);
    }

    /** Finds the ends of tasks for the near and far end of a dependency */
    public final class ConnectorFinder implements Task.Visitor {

        /**
         * These hold the results of the last visit. Each accept call overwrites them, and a
         * NullTask visit leaves the previous values in place.
         */
        public float start;
        public float end;
        public float connectorStart;
        public float connectorEnd;

        @Override
        public void visit(SingleTask task) {
            calculateConnectorPoints(task);
        }

        @Override
        public void visit(TaskGroup task) {
            calculateConnectorPoints(task);
        }

        /** Common code for single tasks and task groups. */
        public final void calculateConnectorPoints(TrueTask task) {
            // Decorations widen the measured extent beyond the scheduled dates.
            start = m_drawScale.getPhysicalX((float) task.getStart());
            if (task.shouldDecorateLeft()) {
                start -= m_settings.getTaskDecorationWidth();
            }
            end = m_drawScale.getPhysicalX((float) task.getEnd());
            if (task.shouldDecorateRight()) {
                end += m_settings.getTaskDecorationWidth();
            }

            float visibleScaledWidth = end - start;
            if (visibleScaledWidth <= 2 * m_settings.getTaskDecorationWidth()) {
                // minimum size task, decorations cover the entire task width
                // expand measurement (and drawn width) as necessary to achieve threshold
                if (visibleScaledWidth < m_settings.getMinimumTaskWidth()) {
                    // Example: decoration width 4, minimum width 6 and visible width 3 give a
                    // delta of 3, so start moves left 1.5 and end moves right 1.5.
                    float delta = m_settings.getMinimumTaskWidth() - visibleScaledWidth;
                    start -= delta / 2.0f;
                    end += delta / 2.0f;
                }
                // Keep the connectors one pixel inside the task.
                connectorStart = start + 1f;
                connectorEnd = end - 1f;
            } else {
                // Inset the connectors by a quarter of the duration, at most a quarter day.
                double duration = task.getEnd() - task.getStart();
                // Example: a half-day task gives 0.125 day, and anything over one day gives 0.25.
                double widthFraction = duration > 1 ? 0.25 : duration / 4.0;
                connectorStart = m_drawScale.getPhysicalX((float) (task.getStart() + widthFraction));
                connectorEnd = m_drawScale.getPhysicalX((float) (task.getEnd() - widthFraction));
            }
        }

        @Override
        public void visit(Milestone task) {
            float linePosition = m_drawScale.getPhysicalX((float) task.getStart());
            // Narrow the milestone by the fraction of the row taken by the name.
            float nameFraction = 2 * m_nameBottom / m_rowHeight;
            float width = m_milestoneWidth / 2 * (1 - nameFraction);
            start = linePosition - width;
            end = linePosition + width;

            // Milestones are points.
            connectorStart = linePosition;
            connectorEnd = linePosition;
        }

        // Null tasks have no connectors
        @Override
        public void visit(NullTask task) {
        }
    }
}
