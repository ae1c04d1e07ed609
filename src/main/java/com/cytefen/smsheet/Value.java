/*
 * Holds one cell value in native memory and moves it across the native boundary. Public setters
 * write a typed value into the native object, and native getters read back its string, contact,
 * image, multi-value, duration and predecessor forms. Separately, five boxed Java fields cache a
 * boolean, double, date, date-time or project date. Each private set...Value method clears all
 * five before storing one. Predecessor and Duration are immutable carriers for project values, and
 * their helpers map the dependency type to and from int ordinals.
 */
package com.cytefen.smsheet;

import java.io.IOException;

import org.joda.time.LocalDate;

public final class Value extends NativeObject {

    /**
     * Immutable description of one dependency on another row. It holds the row's index and id, the
     * dependency type, and a duration split into weeks, days, hours, minutes, seconds and
     * milliseconds with a separate sign flag. It also carries elapsed, critical-path and invalid
     * flags.
     */
    public static final class Predecessor {

        public static enum Type {

            /**
             * Order matters here. fillPredecessor sends ordinal() to native code, while
             * createPredecessor and TaskInfo.Dependency map ints back through this array, so
             * reordering the constants changes what each int means.
             */
            FinishToFinish, FinishToStart, StartToFinish, StartToStart;
            public static final Type[] values = Type.values();
        }

        /**
         * Builds a Predecessor from an int type, which must be 0 to 3 or the array lookup throws.
         */
        private static Predecessor createPredecessor(final int rowIdx,
                                                     final long rowId,
                                                     final int type,
                                                     final boolean isNegative,
                                                     final double weeks,
                                                     final double days,
                                                     final double hours,
                                                     final double minutes,
                                                     final double seconds,
                                                     final long milliseconds,
                                                     final boolean isElapsed,
                                                     final boolean isOnCriticalPath,
                                                     final boolean isInvalid) {
            return new Predecessor(rowIdx,
                rowId,
                Type.values[type],
                isNegative,
                weeks,
                days,
                hours,
                minutes,
                seconds,
                milliseconds,
                isElapsed,
                isOnCriticalPath,
                isInvalid);
        }

        public Predecessor(final int rowIdx,
                           final long rowId,
                           final Type type,
                           final boolean isNegative,
                           final double weeks,
                           final double days,
                           final double hours,
                           final double minutes,
                           final double seconds,
                           final long milliseconds,
                           final boolean isElapsed,
                           final boolean isOnCriticalPath,
                           final boolean isInvalid) {
            this.rowIdx = rowIdx;
            this.rowId = rowId;
            this.type = type;
            this.isNegative = isNegative;
            this.weeks = weeks;
            this.days = days;
            this.hours = hours;
            this.minutes = minutes;
            this.seconds = seconds;
            this.milliseconds = milliseconds;
            this.isElapsed = isElapsed;
            this.isOnCriticalPath = isOnCriticalPath;
            this.isInvalid = isInvalid;
        }

        public int getRowIdx() {
            return rowIdx;
        }

        public long getRowId() {
            return rowId;
        }

        public Type getType() {
            return type;
        }

        public double getWeeks() {
            return weeks;
        }

        public double getDays() {
            return days;
        }

        public double getHours() {
            return hours;
        }

        public double getMinutes() {
            return minutes;
        }

        public double getSeconds() {
            return seconds;
        }

        public long getMilliseconds() {
            return milliseconds;
        }

        public boolean isNegative() {
            return isNegative;
        }

        public boolean isElapsed() {
            return isElapsed;
        }

        public boolean isOnCriticalPath() {
            return isOnCriticalPath;
        }

        public boolean isInvalid() {
            return isInvalid;
        }

        /**
         * The public final fields and the getters expose the same values; fillPredecessor reads
         * the fields directly.
         */
        public final int rowIdx;
        public final long rowId;
        public final Type type;
        public final double weeks;
        public final double days;
        public final double hours;
        public final double minutes;
        public final double seconds;
        public final long milliseconds;
        public final boolean isNegative;
        public final boolean isElapsed;
        public final boolean isOnCriticalPath;
        public final boolean isInvalid;
    }

    /**
     * Immutable duration split into weeks, days, hours, minutes, seconds and milliseconds, with
     * elapsed, legacy-milestone and negative flags.
     */
    public static final class Duration {

        public double getWeeks() {
            return weeks;
        }

        public double getDays() {
            return days;
        }

        public double getHours() {
            return hours;
        }

        public double getMinutes() {
            return minutes;
        }

        public double getSeconds() {
            return seconds;
        }

        public long getMilliseconds() {
            return milliseconds;
        }

        public boolean isElapsed() {
            return isElapsed;
        }

        /**
         * Returns the one shared instance rather than a new object, so identity checks against
         * s_legacyMilestone hold as long as that field is not reassigned.
         */
        public static Duration makeLegacyMilestone() {
            return s_legacyMilestone;
        }

        public boolean isLegacyMilestone() {
            return isLegacyMilestone;
        }

        /**
         * All parts are zero; it is not elapsed, is flagged as legacy milestone, and is not
         * negative.
         */
        public static Duration s_legacyMilestone = new Duration(0., 0., 0., 0., 0., 0, false, true);

        public boolean isNegative() {
            return isNegative;
        }

        /**
         * Together with the nine-argument constructor, the only path that can set isNegative; the
         * other constructors pass false.
         */
        private static Duration createDuration(final double weeks,
                                               final double days,
                                               final double hours,
                                               final double minutes,
                                               final double seconds,
                                               final long milliseconds,
                                               final boolean isElapsed,
                                               final boolean isLegacyMilestone,
                                               final boolean isNegative) {
            return new Duration(weeks,
                days,
                hours,
                minutes,
                seconds,
                milliseconds,
                isElapsed,
                isLegacyMilestone,
                isNegative);
        }

        /**
         * Public form: the legacy-milestone and negative flags are both false.
         */
        public Duration(final double weeks,
                        final double days,
                        final double hours,
                        final double minutes,
                        final double seconds,
                        final long milliseconds,
                        final boolean isElapsed) {
            this(weeks, days, hours, minutes, seconds, milliseconds, isElapsed, false);
        }

        /**
         * Eight-argument form used by s_legacyMilestone; it sets isNegative to false.
         */
        private Duration(final double weeks,
                         final double days,
                         final double hours,
                         final double minutes,
                         final double seconds,
                         final long milliseconds,
                         final boolean isElapsed,
                         final boolean isLegacyMilestone) {
            this(weeks, days, hours, minutes, seconds, milliseconds, isElapsed, isLegacyMilestone, false);
        }

        /**
         * Every constructor ends here and copies each part unchanged. Parts are not normalized, so
         * 90 minutes stays 90 minutes rather than becoming 1 hour 30.
         */
        private Duration(final double weeks,
                         final double days,
                         final double hours,
                         final double minutes,
                         final double seconds,
                         final long milliseconds,
                         final boolean isElapsed,
                         final boolean isLegacyMilestone,
                         final boolean isNegative) {
            this.weeks = weeks;
            this.days = days;
            this.hours = hours;
            this.minutes = minutes;
            this.seconds = seconds;
            this.milliseconds = milliseconds;
            this.isElapsed = isElapsed;
            this.isLegacyMilestone = isLegacyMilestone;
            this.isNegative = isNegative;
        }

        public final double weeks;
        public final double days;
        public final double hours;
        public final double minutes;
        public final double seconds;
        public final long milliseconds;
        public final boolean isElapsed;
        public final boolean isLegacyMilestone;
        public final boolean isNegative;
    }

    /**
     * construct() runs before super, so the native object exists before NativeObject receives its
     * handle.
     */
    public Value() {
        super(construct());
    }

    @Override
    public native void destroy();

    public native void setNull();

    public native void setBoolean(final boolean value);

    public native void setDouble(final double value);

    public native void setInteger(final int value);

    public native void setDate(final long date);

    public native void setProjectDate(final long date);

    /**
     * Joda months run 1 to 12. Year, month and day go to the private native overload, so no time
     * of day is sent. A null date throws NullPointerException.
     */
    public void setDate(final LocalDate date) {
        setDate(date.getYear(), date.getMonthOfYear(), date.getDayOfMonth());
    }

    public native void setDateTime(final long dateTime);

    public native void setString(final String string);

    public native void setContact(final String userId, final String contactId);

    public native void setContactAsCurrentUser();

    public native void setImage(final String id,
                                final int width,
                                final int height,
                                final String altText,
                                final String href);

    public native void setMultiString(final String[] multiString);

    public native void setMultiContact(final Contact[] multiContact);

    public void setProjectDuration(final double weeks,
                                   final double days,
                                   final double hours,
                                   final double minutes,
                                   final double seconds,
                                   final long milliseconds,
                                   final boolean isElapsed) {
        // Same as the eight-argument native form, with isLegacyMilestone set to false.
        setProjectDuration(weeks, days, hours, minutes, seconds, milliseconds, isElapsed, false);
    }

    /**
     * Unpacks the duration's parts, elapsed flag and legacy-milestone flag into the eight-argument
     * native setter.
     */
    public void setProjectDuration(final Duration duration) {
        setProjectDuration(
            duration.getWeeks(),
            duration.getDays(),
            duration.getHours(),
            duration.getMinutes(),
            duration.getSeconds(),
            duration.getMilliseconds(),
            duration.isElapsed(),
            duration.isLegacyMilestone());
    }

    public native void setProjectDuration(final double weeks,
                                          final double days,
                                          final double hours,
                                          final double minutes,
                                          final double seconds,
                                          final long milliseconds,
                                          final boolean isElapsed,
                                          final boolean isLegacyMilestone);

    public native void setProjectPredecessors(final Predecessor[] predecessors);

    /**
     * Each of these private setters clears all five cached fields first, so after one runs only
     * the field it set is non-null.
     */
    private void setDateValue(final long value) {
        resetFields();
        date = value;
    }

    private void setProjectDateValue(final long value) {
        resetFields();
        projectDate = value;
    }

    private void setDateTimeValue(final long value) {
        resetFields();
        dateTime = value;
    }

    private void setDoubleValue(final double value) {
        resetFields();
        doubleValue = value;
    }

    private void setBooleanValue(final boolean value) {
        resetFields();
        booleanValue = value;
    }

    public native void setFromJson(final StructuredObject json, final long token) throws IOException;

    public native String getString();

    public native Contact getContact();

    public native CellImage getImage();

    public native String[] getMultiString();

    public native Contact[] getMultiContact();

    public native Duration getProjectDuration();

    public native Predecessor[] getProjectPredecessors();

    /**
     * These getters return the cached fields as they stand, which is null when nothing has been
     * stored since the last reset.
     */
    public Boolean getBooleanValue() {
        return booleanValue;
    }

    public Double getDoubleValue() {
        return doubleValue;
    }

    public Long getDateValue() {
        return date;
    }

    public Long getProjectDateValue() {
        return projectDate;
    }

    public Long getDateTimeValue() {
        return dateTime;
    }

    @Override
    public native String toString();

    /**
     * Copies every Predecessor field into the native object named by the token, sending the type
     * as its ordinal, the inverse of createPredecessor's lookup. Here isNegative comes after
     * milliseconds, not fourth as in the constructor, so keep both orders in mind when editing
     * either list.
     */
    private static void fillPredecessor(final Predecessor predecessor, final long crsf_predecessor_token) {
        doFillPredecessor(
            crsf_predecessor_token,
            predecessor.rowIdx,
            predecessor.rowId,
            predecessor.type.ordinal(),
            predecessor.weeks,
            predecessor.days,
            predecessor.hours,
            predecessor.minutes,
            predecessor.seconds,
            predecessor.milliseconds,
            predecessor.isNegative,
            predecessor.isElapsed,
            predecessor.isOnCriticalPath,
            predecessor.isInvalid);
    }

    private static native long construct();

    private static native void doFillPredecessor(final long crsf_predecessor_token,
                                                 final int rowIdx,
                                                 final long rowId,
                                                 final int type,
                                                 final double weeks,
                                                 final double days,
                                                 final double hours,
                                                 final double minutes,
                                                 final double seconds,
                                                 final long milliseconds,
                                                 final boolean isNegative,
                                                 final boolean isElapsed,
                                                 final boolean isOnCriticalPath,
                                                 final boolean isInvalid);

    /**
     * Takes a 1-based month, as supplied by setDate(LocalDate).
     */
    private native void setDate(final int year, final int month, final int day);

    private native void setProjectDate(final int year, final int month, final int day, final int week);

    /**
     * Clears only the Java-side cache and makes no native call.
     */
    public final void resetFields() {
        booleanValue = null;
        doubleValue = null;
        date = null;
        dateTime = null;
        projectDate = null;
    }

    /**
     * Cache of the last typed value stored through the private set...Value methods. At most one is
     * non-null after any of those methods runs, though these public fields can also be written
     * directly.
     */
    public Boolean booleanValue;
    public Double  doubleValue;
    public Long date;
    public Long dateTime;
    public Long projectDate;
}
