/*
 * Converts grid rows into Gantt tasks and calendar events, and gathers the project's time span and
 * task dependencies. processRow is called for each row. When the sheet has date-typed Gantt
 * columns, it stores a Task on the GridRow; when it has a date-typed calendar start column, it
 * adds a CalendarEvent to the calendar layout. Every parsed date also goes into the shared
 * ProjectTimeSpanAccumulator, and strict tasks add their dependencies to m_dependencies. complete
 * runs after all rows, applying the accumulator's final shift to tasks and events and then
 * validating and calculating the collected dependencies.
 */
package com.cytefen.android.activity.sheet.viewmodel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytefen.android.activity.sheet.viewmodel.calendar.CalendarEvent;
import com.cytefen.android.activity.sheet.viewmodel.calendar.CalendarEventBuilder;
import com.cytefen.android.activity.sheet.viewmodel.gantt.Dependency;
import com.cytefen.android.activity.sheet.viewmodel.gantt.NullTask;
import com.cytefen.android.activity.sheet.viewmodel.gantt.ProjectTimeCoordinate;
import com.cytefen.android.activity.sheet.viewmodel.gantt.Task;
import com.cytefen.android.activity.sheet.viewmodel.gantt.TaskBuilder;
import com.cytefen.android.activity.sheet.viewmodel.gantt.TrueTask;
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell;
import com.cytefen.android.framework.model.CellValue;
import com.cytefen.android.framework.sheetengine.engine.SheetEngineWrapper;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.model.Grid;
import com.cytefen.android.util.ConvertedServerColor;
import com.cytefen.smsheet.ColumnInfo;
import com.cytefen.smsheet.ColumnType;
import com.cytefen.smsheet.EventInfo;
import com.cytefen.smsheet.ProjectCalendar;
import com.cytefen.smsheet.TaskInfo;

import java.util.Collection;
import java.util.Iterator;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * Gantt here refers to both Gantt and Calendar, which make use of functionally equivalent tasks, although
 * with different displays.
 * In certain situations, it should be clear whether it refers to Gantt or Date/Calendar
 * In most situations, it refers to both
 */
public final class TaskProcessor
{
    public final boolean m_isPrimaryColumnHidden;
    /**
     * When false, parent rows produce no calendar event.
     */
    public final boolean m_isDisplaySummaryTasks;

    public final int m_primaryColumnIdx;
    /**
     * Column index of the row label column, or a negative value when the sheet has none; see
     * getRowLabel.
     */
    public final int m_labelColumnIdx;

    public final boolean m_isGantt;
    public final boolean m_isCalendar;

    /**
     * The grid's own setting; parsing uses it alone to choose strict or permissive tasks, while
     * areDependenciesEnabled also requires Gantt or calendar mode.
     */
    public final boolean m_areDependenciesEnabled;

    public final Grid m_grid;

    /**
     * Filled by processTaskDependencies during parsing and pruned in complete; the caller's
     * collection is changed in place.
     */
    public final Collection<Dependency> m_dependencies;

    public final ProjectTimeSpanAccumulator m_timeSpanAccumulator;

    /**
     * The builders and the color converter are reused for every row, so each parse sets their
     * values again before building.
     */
    public final TaskBuilder m_taskBuilder;
    public final CalendarEventBuilder m_eventBuilder;

    public final ConvertedServerColor m_convertedServerColor;

    public TaskProcessor(Grid grid,
                         Collection<Dependency> dependencies,
                         boolean isPrimaryColumnHidden,
                         boolean isDisplaySummaryTasks)
    {
        m_grid = grid;
        m_isPrimaryColumnHidden = isPrimaryColumnHidden;
        m_isDisplaySummaryTasks = isDisplaySummaryTasks;
        m_dependencies = dependencies;

        SheetEngineWrapper wrapper = m_grid.getSheetEngineWrapper();
        m_isGantt = resolveIfGanttIsEnabled(wrapper);
        m_isCalendar = resolveIfCalendarIsEnabled(wrapper);
        m_areDependenciesEnabled = grid.areDependenciesEnabled();

        m_primaryColumnIdx = wrapper.findColumnById(wrapper.getPrimaryColumnId());
        m_labelColumnIdx = getRowLabelColumn();

        m_timeSpanAccumulator = new ProjectTimeSpanAccumulator();
        m_taskBuilder = new TaskBuilder();
        m_eventBuilder = new CalendarEventBuilder();
        m_convertedServerColor = new ConvertedServerColor();
    }

    public boolean areDependenciesEnabled()
    {
        return (m_isGantt || m_isCalendar) && m_areDependenciesEnabled;
    }

    public boolean isGantt()
    {
        return m_isGantt;
    }

    public boolean isCalendar()
    {
        return m_isCalendar;
    }

    public void processRow(GridViewModelData viewModel, int rowIdx, ProjectCalendar projectCalendar)
    {
        GridRow traversalRow = viewModel.getGridRow(rowIdx);

        // Gantt and calendar are independent, so a sheet with both kinds of columns gets a task
        // and an event for the same row.
        if (m_isGantt)
        {
            traversalRow.setTask(parseTask(viewModel, rowIdx, projectCalendar));
        }

        if (m_isCalendar)
        {
            CalendarEvent event = parseCalendarEvent(viewModel, rowIdx, m_isDisplaySummaryTasks);
            if (event != null)
            {
                // Events are grouped under the row's parent row index in the calendar layout.
                viewModel.getCalendarLayout().add(event, traversalRow.getParentRowIndex());
            }
        }
    }

    public void complete(GridViewModelData viewModel)
    {
        int rowCount = viewModel.getGridRowCount();

        // The accumulator reports a day shift once all rows are seen, and offsets computed while
        // parsing are moved by it to line up with the final span.
        int shift = m_timeSpanAccumulator.complete();

        if (shift != 0 && m_isGantt)
        {
            // Relies on processRow having run for every row with m_isGantt set, which gives each
            // row a task, a NullTask when there are no usable dates.
            for (int rowIdx = 0; rowIdx < rowCount; rowIdx++)
            {
                GridRow row = viewModel.getGridRow(rowIdx);
                Task task = row.getTask();
                task.shift(shift);
            }
        }

        viewModel.getCalendarLayout().complete(shift);

        Iterator<Dependency> iterator = m_dependencies.iterator();
        while (iterator.hasNext())
        {
            Dependency dep = iterator.next();
            int sourceRow = dep.getSourceRow();
            // Dependencies whose source row lies outside the grid are logged and dropped.
            if (sourceRow >= rowCount || sourceRow < 0)
            {
                Logger.w("Source row points to non existent task");
                iterator.remove();
            }
            else
            {
                GridRow row = viewModel.getGridRow(sourceRow);
                Task task = row.getTask();

                // Only a source row with a real task can anchor a dependency; sources parsed as
                // NullTask are dropped without logging.
                if (task instanceof TrueTask)
                {
                    dep.calculate(viewModel);
                }
                else
                {
                    iterator.remove();
                }
            }
        }
    }

    public ProjectTimeSpan getTimeSpan()
    {
        return m_timeSpanAccumulator.getResult();
    }

    public final Task parseTask(GridViewModelData viewModel, int rowIdx, ProjectCalendar projectCalendar)
    {
        SheetEngineWrapper wrapper = m_grid.getSheetEngineWrapper();

        // Blank rows get an unnamed NullTask, so every row still has a task for complete to look
        // up.
        if (wrapper.isBlankRow(rowIdx))
        {
            return new NullTask(null);
        }

        GridRow traversalRow = viewModel.getGridRow(rowIdx);
        String rowName = getTaskName(traversalRow);

        TaskInfo task = wrapper.getTaskInfoForRow(rowIdx);
        if (task == null)
        {
            return new NullTask(rowName);
        }

        // With dependencies enabled both dates are required and the builder runs strict; without
        // them one date is enough, and the permissive path fills in the other.
        if (m_areDependenciesEnabled)
        {
            if (task.startDate == null || task.endDate == null)
            {
                return new NullTask(rowName);
            }
            m_taskBuilder.setStrict(true);
        }
        else
        {
            if (task.startDate == null && task.endDate == null)
            {
                return new NullTask(rowName);
            }
            m_taskBuilder.setStrict(false);
        }

        String rowLabelName = getRowLabel(traversalRow);

        m_convertedServerColor.convert(task.taskColor);

        m_taskBuilder.setRowName(traversalRow.getDisplayedRowNumber(), rowName)
            .setLabel(rowLabelName)
            .setPercentComplete((float) task.percentComplete)
            .setTaskColor(m_convertedServerColor)
            .setIsParentRow(wrapper.isParentRow(rowIdx))
            .setIsOnCriticalPath(task.isOnCriticalPath)
            .setIsMilestone(task.isMilestone);

        return m_areDependenciesEnabled ? parseTaskStrict(rowIdx, task, projectCalendar) : parseTaskPermissive(task);
    }

    /**
     * Use full unforgiving logic for when dependencies are enabled.
     * @return a true task, which must have start and end dates
     */
    public final Task parseTaskStrict(int rowIdx, TaskInfo task, ProjectCalendar projectCalendar)
    {
        // Whole-day offsets come from the accumulator and the fraction within the day from the
        // project calendar, so a task can start or end partway through a day.
        LocalDate startDate = task.startDate.toLocalDate();
        int startDay = m_timeSpanAccumulator.getOffset(startDate);
        float dayFraction = projectCalendar.getPartialDayProportion(task.startDate);
        ProjectTimeCoordinate startCoordinate = new ProjectTimeCoordinate(startDay, dayFraction);

        LocalDate endDate = task.endDate.toLocalDate();
        int endDay = m_timeSpanAccumulator.getOffset(endDate);
        dayFraction = projectCalendar.getPartialDayProportion(task.endDate);
        ProjectTimeCoordinate endCoordinate = new ProjectTimeCoordinate(endDay, dayFraction);

        // Widens the tracked span so the chart covers this task.
        m_timeSpanAccumulator.add(startDate, endCoordinate);

        // Only strict tasks record dependencies, because this path is taken only when dependencies
        // are enabled.
        processTaskDependencies(rowIdx, task);

        return m_taskBuilder.setTimes(startCoordinate, endCoordinate).build();
    }

    public final Task parseTaskPermissive(TaskInfo task)
    {
        // Fills a missing date with the other one and swaps reversed dates; the TaskInfo passed in
        // is changed in place.
        if (task.endDate == null)
        {
            task.endDate = task.startDate;
        }
        else if (task.startDate == null)
        {
            task.startDate = task.endDate;
        }
        else if (task.endDate.isBefore(task.startDate))
        {
            LocalDateTime temp = task.endDate;
            task.endDate = task.startDate;
            task.startDate = temp;
        }

        m_convertedServerColor.convert(task.taskColor);

        LocalDate startDate = task.startDate.toLocalDate();
        int startDay = m_timeSpanAccumulator.getOffset(startDate);
        ProjectTimeCoordinate startCoordinate = new ProjectTimeCoordinate(startDay);

        LocalDate endDate = task.endDate.toLocalDate();
        // The end is exclusive, one day past the end date: a start and end both at offset 10 give
        // 10 to 11, a one-day bar.
        int endDay = m_timeSpanAccumulator.getOffset(endDate) + 1;
        ProjectTimeCoordinate endCoordinate = new ProjectTimeCoordinate(endDay);

        m_timeSpanAccumulator.add(startDate, endCoordinate);

        return  m_taskBuilder.setTimes(startCoordinate, endCoordinate).build();
    }


    @Nullable
    public final CalendarEvent parseCalendarEvent(GridViewModelData viewModel, int rowIdx, boolean isDisplaySummaryTasks)
    {
        GridRow traversalRow = viewModel.getGridRow(rowIdx);

        SheetEngineWrapper wrapper = m_grid.getSheetEngineWrapper();

        if (wrapper.isBlankRow(rowIdx))
        {
            return null;
        }

        boolean isParentRow = wrapper.isParentRow(rowIdx);
        // Summary rows are left out of the calendar unless isDisplaySummaryTasks is set.
        if (isParentRow && !isDisplaySummaryTasks)
        {
            return null;
        }

        EventInfo event = wrapper.getEventInfoForRow(rowIdx);
        if (event == null)
        {
            return null;
        }

        if (event.startDate == null && event.endDate == null)
        {
            return null;
        }

        String rowName = getTaskName(traversalRow);

        // Same filling and swapping as parseTaskPermissive, applied to the EventInfo in place.
        if (event.endDate == null)
        {
            event.endDate = event.startDate;
        }
        else if (event.startDate == null)
        {
            event.startDate = event.endDate;
        }
        else if (event.endDate.isBefore(event.startDate))
        {
            LocalDate temp = event.endDate;
            event.endDate = event.startDate;
            event.startDate = temp;
        }

        m_convertedServerColor.convert(event.eventColor);

        int startDay = m_timeSpanAccumulator.getOffset(event.startDate);
        // Exclusive end, as for permissive tasks, so a single-date event spans one day.
        int endDay = m_timeSpanAccumulator.getOffset(event.endDate) + 1;

        // This should not contribute to dependencies, but does contribute to days to show
        m_timeSpanAccumulator.add(event.startDate, endDay);

        return m_eventBuilder
            .setRowName(rowName)
            .setGridRowIndex(rowIdx)
            .setTimes(startDay, endDay)
            .setEventColor(m_convertedServerColor)
            .setIsParentRow(isParentRow)
            .setDependenciesEnabled(m_areDependenciesEnabled)
            .build();
    }

    public final void processTaskDependencies(int rowIdx, TaskInfo task)
    {
        // Each entry becomes a Dependency from its source row index to this row; out-of-range
        // sources are only caught later in complete.
        if (task.dependencies != null)
        {

            int count = task.dependencies.length;
            for (int i = 0; i < count; i++)
            {
                TaskInfo.Dependency dep = task.dependencies[i];
                m_dependencies.add(new Dependency(dep.sourceIdx, rowIdx, dep.type, dep.isOnCriticalPath));
            }
        }
    }

    public final String getTaskName(GridRow traversalRow)
    {
        // With the primary column hidden, Gantt tasks get an empty name but calendar events still
        // show it.
        if (m_isPrimaryColumnHidden && !isCalendar())
        {
            return "";
        }

        MainGridCell cm = traversalRow.getGridCell(m_primaryColumnIdx);
        return getCellDisplayText(cm);
    }


    public final String getRowLabel(GridRow traversalRow)
    {
        // Returns null rather than an empty string when the sheet has no label column.
        if (m_labelColumnIdx >= 0)
        {
            return getCellDisplayText(traversalRow.getGridCell(m_labelColumnIdx));
        }
        else
        {
            return null;
        }
    }

    public final String getCellDisplayText(MainGridCell cm)
    {
        // Prefer the externally formatted text when there is one
        String cellText = cm.getExternalFormatDisplay();
        if (cellText != null)
        {
            return cellText;
        }

        return CellValue.getTextForced(cm.getValue());
    }

    public final int getRowLabelColumn()
    {
        // row label column tag
        return m_grid.getSheetEngineWrapper().findColumnByTag(32);
    }

    /**
     * Gantt needs both the start and end tag columns, and both must be Date or ProjectDate
     * columns.
     */
    public static boolean resolveIfGanttIsEnabled(final SheetEngineWrapper wrapper)
    {
        // task start and end date column tags
        int startIdx = wrapper.findColumnByTag(4);
        int endIdx = wrapper.findColumnByTag(8);

        if (startIdx != -1 && endIdx != -1)
        {
            try (ColumnInfo colInfo = new ColumnInfo())
            {
                wrapper.getColumn(startIdx, wrapper.getSheetId(), colInfo);
                if (!isColumnDate(colInfo))
                {
                    return false;
                }
                // The same ColumnInfo is filled twice, so the first column's type is closed before
                // the second getColumn call.
                if (colInfo.getType() != null)
                {
                    // must close the columnType of the colInfo
                    colInfo.getType().close();
                }

                wrapper.getColumn(endIdx, wrapper.getSheetId(), colInfo);
                return isColumnDate(colInfo);
            }
        }
        return false;
    }


    public static boolean resolveIfCalendarIsEnabled(final SheetEngineWrapper wrapper)
    {
        // calendar start and end date column tags
        int startIdx = wrapper.findColumnByTag(1);
        int endIdx = wrapper.findColumnByTag(2);

        // Calendar needs only a date-typed start column; the end column is optional, but when
        // present it must also be a date.
        if (startIdx != -1)
        {
            try (ColumnInfo colInfo = new ColumnInfo())
            {
                wrapper.getColumn(startIdx, wrapper.getSheetId(), colInfo);
                if (isColumnDate(colInfo))
                {
                    if (endIdx != -1)
                    {
                        // must close the columnType of the colInfo
                        colInfo.getType().close();
                        wrapper.getColumn(endIdx, wrapper.getSheetId(), colInfo);
                        return isColumnDate(colInfo);
                    }
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Both plain date and project date column types count.
     */
    public static boolean isColumnDate(@NonNull ColumnInfo colInfo)
    {
        return colInfo.getType() instanceof ColumnType.Date || colInfo.getType() instanceof ColumnType.ProjectDate;
    }
}
