/*
 * Plain data record for one scheduled task: optional start and end times as Joda LocalDateTime, a
 * milestone flag, a progress figure, a color, dependencies and a critical-path flag. The
 * constructors split a millisecond time-of-day offset into clock fields. Each date is built only
 * when its has-date flag is set; otherwise it stays null.
 */
package com.cytefen.smsheet;

import org.joda.time.LocalDateTime;

public final class TaskInfo {

    public static final class Dependency {

        /**
         * type is an ordinal mapped through the cached Value.Predecessor.Type array, so it must be
         * 0 to 3 or the lookup throws.
         */
        public Dependency(final int type, final int sourceIdx, final boolean isOnCriticalPath) {
            this.type = Value.Predecessor.Type.values[type];
            this.sourceIdx = sourceIdx;
            this.isOnCriticalPath = isOnCriticalPath;
        }

        public Value.Predecessor.Type type;
        public int sourceIdx;
        public boolean isOnCriticalPath;
    }

    /**
     * Same as the public constructor, but takes the color as an int and wraps it in a new Color.
     */
    private TaskInfo(final boolean hasStartDate,
                     final int startYear,
                     final int startMonth,
                     final int startDay,
                     final int startTimeOffset,
                     final boolean hasEndDate,
                     final int endYear,
                     final int endMonth,
                     final int endDay,
                     final int endTimeOffset,
                     final boolean isMilestone,
                     final double progressOrDuration,
                     final int taskColor,
                     final Dependency[] dependencies,
                     final boolean isOnCriticalPath) {
        this(hasStartDate,
            startYear,
            startMonth,
            startDay,
            startTimeOffset,
            hasEndDate,
            endYear,
            endMonth,
            endDay,
            endTimeOffset,
            isMilestone,
            progressOrDuration,
            new Color(taskColor),
            dependencies,
            isOnCriticalPath);
    }

    public TaskInfo(final boolean hasStartDate,
                    final int startYear,
                    final int startMonth,
                    final int startDay,
                    final int startTimeOffset,
                    final boolean hasEndDate,
                    final int endYear,
                    final int endMonth,
                    final int endDay,
                    final int endTimeOffset,
                    final boolean isMilestone,
                    final double progressOrDuration,
                    final Color taskColor,
                    final Dependency[] dependencies,
                    final boolean isOnCriticalPath) {
        // Example: an offset of 3,723,004 ms gives 1 h, then 123,004 / 60,000 = 2 min, then 3,004
        // / 1,000 = 3 s, leaving 4 ms, so 01:02:03.004. The offset must lie between 0 and
        // 86,399,999. Otherwise an hour or another field falls out of range and Joda throws.
        if (hasStartDate) {
            int hours = startTimeOffset / (1000 * 60 * 60);
            int minutes = (startTimeOffset % (1000 * 60 * 60)) / (1000 * 60);
            int seconds = (startTimeOffset % (1000 * 60)) / 1000;
            int miliseconds = startTimeOffset % 1000;
            startDate = new LocalDateTime(startYear, startMonth, startDay, hours, minutes, seconds, miliseconds);
        }
        // Same split as the start date. The end date is built on its own and is not compared with
        // the start.
        if (hasEndDate) {
            int hours = endTimeOffset / (1000 * 60 * 60);
            int minutes = (endTimeOffset % (1000 * 60 * 60)) / (1000 * 60);
            int seconds = (endTimeOffset % (1000 * 60)) / 1000;
            int miliseconds = endTimeOffset % 1000;
            endDate = new LocalDateTime(endYear, endMonth, endDay, hours, minutes, seconds, miliseconds);
        }

        this.isMilestone = isMilestone;
        // The progress argument is stored unchanged.
        percentComplete = progressOrDuration;
        this.taskColor = taskColor;
        this.dependencies = dependencies;
        this.isOnCriticalPath = isOnCriticalPath;
    }

    /**
     * Null when the matching has-date flag was false.
     */
    public LocalDateTime startDate;
    public LocalDateTime endDate;
    public boolean isMilestone;
    public double percentComplete;

    @Deprecated
    public Color taskColor;
    public Dependency[] dependencies;
    public boolean isOnCriticalPath;
}
