/*
 * Wraps native column-type objects in Java subclasses. Each object holds a native handle, kept by
 * NativeObject, plus a cell type and a system type that its subclass constructor fixes. Objects
 * come either from the static instance factories, which call a private native constructor and wrap
 * the handle it returns, or from createInstance, which turns integer codes into the matching
 * subclass. Subclass accessors such as getOptions or getType forward to native methods declared on
 * this base class. Enum ordinals are the integer codes in both directions: fromNativeValue indexes
 * a values array, and the factories pass ordinal(). Reordering constants therefore changes what
 * every code means.
 */
package com.cytefen.smsheet;

import java.io.IOException;

public abstract class ColumnType extends NativeObject {
    /**
     * Set once by the subclass constructor and not always the obvious kind; AutoNumber, for
     * example, reports TEXT_NUMBER.
     */
    public final CellType m_cellType;
    /**
     * NONE for ordinary columns; only the System subclasses pass another value.
     */
    public final SystemType m_systemType;

    /**
     * Nothing checks that cellType and systemType agree with the native object behind the handle,
     * so each subclass must pass the pair that matches its native factory.
     */
    public ColumnType(long nativeHandle, CellType cellType, SystemType systemType) {
        super(nativeHandle);
        m_cellType = cellType;
        m_systemType = systemType;
    }

    public CellType getCellType() {
        return m_cellType;
    }

    public SystemType getSystemType() {
        return m_systemType;
    }

    /**
     * Native and final, so no subclass can change how the handle is released.
     */
    @Override
    public final native void destroy();

    public static final class TextNumber extends ColumnType {
        /**
         * Each call allocates a fresh native object and a new wrapper; nothing is cached or
         * shared.
         */
        public static TextNumber instance() {
            return new TextNumber(textNumberInstance());
        }

        public TextNumber(long nativeHandle) {
            super(nativeHandle, CellType.TEXT_NUMBER, SystemType.NONE);
        }
    }

    /**
     * Declaration order is the native code, so AUTO_NUMBER is 1 and MODIFIED_DATE is 5.
     */
    public enum SystemType {
        NONE,
        AUTO_NUMBER,  // system column
        CREATED_BY,
        CREATED_DATE,
        MODIFIED_BY,
        MODIFIED_DATE;

        /**
         * Cached once because values() returns a new copy of the array on every call.
         */
        public static final SystemType[] values = values();

        public static SystemType fromNativeValue(int value) {
            // A code outside 0 to 5 throws ArrayIndexOutOfBoundsException rather than returning a
            // default.
            return values[value];
        }
    }

    /**
     * Common base for the columns whose system type is not NONE. Each shown subclass pairs an
     * ordinary cell type with its own system type.
     */
    public abstract static class System extends ColumnType {
        public System(long nativeHandle, CellType cellType, SystemType systemType) {
            super(nativeHandle, cellType, systemType);
        }
    }

    /**
     * Ordinal equals the native code, for example 8 maps to BOOLEAN and 9 to FREE_LIST.
     */
    public enum CellType {
        TEXT_NUMBER,
        DATE,
        DATE_TIME,
        PROJECT_DATE,
        PROJECT_DURATION,
        PROJECT_PREDECESSORS,
        CONTACT_LIST,
        SYMBOL,
        BOOLEAN,
        FREE_LIST;

        public static final CellType[] values = values();

        public static CellType fromNativeValue(int value) {
            return values[value];
        }
    }

    /**
     * Writes its result into the caller-supplied outDisplayValue instead of returning one.
     */
    public native void formatValue(Value value, String format, DisplayValue outDisplayValue);

    /**
     * Fills outChartNumericValue in place, like formatValue.
     */
    public native void getChartNumericValue(Value value, ProjectCalendar startDateCalendar, ChartNumericValue outChartNumericValue);

    public native EditValue getEditValue(Value value, String format, ProjectCalendar startDateCalendar, boolean dateIncludeTime);

    // parses ColumnType from JSON.
    public static native ColumnType parseFromJson(StructuredObject structuredObject, long columnTypeHandle, boolean enterpriseAccount) throws IOException;

    /**
     * Plain date column; cell type DATE, no system role.
     */
    public static final class Date extends ColumnType {
        public static Date instance() {
            return new Date(dateInstance());
        }

        public Date(long nativeHandle) {
            super(nativeHandle, CellType.DATE, SystemType.NONE);
        }
    }

    public static final class DateTime extends ColumnType {
        public static DateTime instance() {
            return new DateTime(dateTimeInstance());
        }

        public DateTime(long nativeHandle) {
            super(nativeHandle, CellType.DATE_TIME, SystemType.NONE);
        }
    }

    public static final class ProjectDate extends ColumnType {
        public static ProjectDate instance() {
            return new ProjectDate(projectDateInstance());
        }

        public ProjectDate(long nativeHandle) {
            super(nativeHandle, CellType.PROJECT_DATE, SystemType.NONE);
        }
    }

    public static final class ProjectDuration extends ColumnType {
        public static ProjectDuration instance() {
            return new ProjectDuration(projectDurationInstance());
        }

        public ProjectDuration(long nativeHandle) {
            super(nativeHandle, CellType.PROJECT_DURATION, SystemType.NONE);
        }
    }

    public static final class ProjectPredecessors extends ColumnType {
        public static ProjectPredecessors instance() {
            return new ProjectPredecessors(projectPredecessorsInstance());
        }

        public ProjectPredecessors(long nativeHandle) {
            super(nativeHandle, CellType.PROJECT_PREDECESSORS, SystemType.NONE);
        }
    }

    /**
     * This class name hides java.lang.Boolean inside ColumnType, which is why getMessage spells
     * out java.lang.Boolean.
     */
    public static final class Boolean extends ColumnType {
        public static Boolean instance(Type type) {
            // The style's ordinal is the native code, so Star is sent as 1.
            return new Boolean(booleanInstance(type.ordinal()));
        }

        public Type getType() {
            // Reads the style code from the native object and maps it back through Type's ordinal
            // table.
            return Type.fromNativeValue(getBooleanType());
        }

        public static DisplayValue.Message getMessage(Type type, java.lang.Boolean value) {
            // Three-state encoding for the native lookup: null becomes 0, false 1 and true 2.
            int val = 0;
            if (value != null)
                val = value ? 2 : 1;

            // The native result indexes DisplayValue.Message.values. For example (Star, true)
            // sends (1, 2), and the returned index picks the message.
            return DisplayValue.Message.values[getMessageForBooleanType(type.ordinal(), val)];
        }

        /**
         * Order fixes the codes: Checkbox 0, Star 1, Flag 2.
         */
        public enum Type {
            Checkbox,
            Star,
            Flag;

            public static final Type[] values = values();

            public static Type fromNativeValue(int value) {
                return values[value];
            }
        }

        public Boolean(long nativeHandle) {
            super(nativeHandle, CellType.BOOLEAN, SystemType.NONE);
        }
    }

    /**
     * Shared base of Symbol and FreeList, both of which keep a list of string options. It always
     * uses SystemType.NONE.
     */
    public abstract static class PickList extends ColumnType {
        /**
         * Returns whatever array the native getOptionsImpl builds for this handle.
         */
        public String[] getOptions() {
            return getOptionsImpl();
        }

        public PickList(long nativeHandle, CellType cellType) {
            super(nativeHandle, cellType, SystemType.NONE);
        }
    }

    public static final class Symbol extends PickList {
        /**
         * Called with no options, varargs passes an empty array to the native factory.
         */
        public static Symbol instance(Type iconSetType, String... options) {
            return new Symbol(symbolInstance(iconSetType.ordinal(), options));
        }

        public Type getType() {
            return Type.fromNativeValue(getSymbolType());
        }

        /**
         * Static lookup by icon-set code; no column handle is needed.
         */
        public static int getOptionCount(Type iconSetType) {
            return getSymbolOptionCount(iconSetType.ordinal());
        }

        /**
         * val is an icon value within the set; the native result indexes
         * DisplayValue.Message.values.
         */
        public static DisplayValue.Message getMessage(Type iconSetType, int val) {
            return DisplayValue.Message.values[getMessageForSymbolType(iconSetType.ordinal(), val)];
        }

        /**
         * Ordinal is the native icon-set code; for example RYG is 0 and Weather is 9.
         */
        public enum Type {
            RYG,
            HarveyBalls,
            Priority,
            PriorityHml,
            DecisionSymbols,
            DecisionShapes,
            Vcr,
            Rygb,
            Rygg,
            Weather,
            Progress,
            Arrows3Way,
            Arrows4Way,
            Arrows5Way,
            Directions3Way,
            Directions4Way,
            Ski,
            Signal,
            StarRating,
            Hearts,
            Money,
            Effort,
            Pain;

            public static final Type[] values = values();

            public static Type fromNativeValue(int value) {
                return values[value];
            }
        }

        public Symbol(long nativeHandle) {
            super(nativeHandle, CellType.SYMBOL);
        }
    }

    public static final class FreeList extends PickList {
        /**
         * Single-choice list; differs from multiInstance only in the false flag.
         */
        public static FreeList instance(String... options) {
            return new FreeList(freeListInstance(false, options));
        }

        /**
         * Same native factory with allowMultiple set to true.
         */
        public static FreeList multiInstance(String... options) {
            return new FreeList(freeListInstance(true, options));
        }

        /**
         * Reads the multiple-choice flag from the native object, not from how the Java wrapper was
         * built.
         */
        public boolean doesAllowMultiple() {
            return isMultiFreepick();
        }

        public FreeList(long nativeHandle) {
            super(nativeHandle, CellType.FREE_LIST);
        }
    }

    public static final class ContactList extends ColumnType {
        /**
         * One zero-length array reused by every no-options factory call.
         */
        public static final Object[] s_emptyArray = new Object[0];

        public static ContactList instance() {
            return new ContactList(contactListInstance(false, s_emptyArray));
        }

        public static ContactList instance(ContactListOptions options) {
            // options.getOptions() copies the list into a new Object[] of Strings and Contacts for
            // the native side.
            return new ContactList(contactListInstance(false, options.getOptions()));
        }

        public static ContactList multiInstance() {
            return new ContactList(contactListInstance(true, s_emptyArray));
        }

        public static ContactList multiInstance(ContactListOptions options) {
            return new ContactList(contactListInstance(true, options.getOptions()));
        }

        public ContactListOptions getOptions() {
            // Builds a new ContactListOptions from the native array on each call. That constructor
            // throws IllegalArgumentException for elements that are not a String or a Contact.
            return new ContactListOptions(getContactOptionsImpl());
        }

        public boolean doesAllowMultiple() {
            return isMultiContact();
        }

        public ContactList(long nativeHandle) {
            super(nativeHandle, CellType.CONTACT_LIST, SystemType.NONE);
        }
    }

    /**
     * System column with a TEXT_NUMBER cell type. Its name matches com.cytefen.smsheet.AutoNumber,
     * so the value class is always written fully qualified here.
     */
    public static final class AutoNumber extends System {
        public static AutoNumber instance(com.cytefen.smsheet.AutoNumber autoNumber) {
            // Unpacks the value object's prefix, suffix, fillLength and startNumber into the
            // four-argument factory.
            return instance(autoNumber.prefix, autoNumber.suffix, autoNumber.fillLength, autoNumber.startNumber);
        }

        public static AutoNumber instance(String prefix, String suffix, int fillLength, int startNumber) {
            return new AutoNumber(autoNumberInstance(prefix, suffix, fillLength, startNumber));
        }

        public AutoNumber(long nativeHandle) {
            super(nativeHandle, CellType.TEXT_NUMBER, SystemType.AUTO_NUMBER);
        }

        /**
         * Returns the settings the native object reports for this handle.
         */
        public com.cytefen.smsheet.AutoNumber getAutoNumber() {
            return getAutoNumberImpl();
        }
    }

    /**
     * Creation timestamp column, typed DATE_TIME.
     */
    public static final class CreatedDate extends System {
        public static CreatedDate instance() {
            return new CreatedDate(createdInstance());
        }

        public CreatedDate(long nativeHandle) {
            super(nativeHandle, CellType.DATE_TIME, SystemType.CREATED_DATE);
        }
    }

    /**
     * Creator column, typed CONTACT_LIST.
     */
    public static final class CreatedBy extends System {
        public static CreatedBy instance() {
            return new CreatedBy(createdByInstance());
        }

        public CreatedBy(long nativeHandle) {
            super(nativeHandle, CellType.CONTACT_LIST, SystemType.CREATED_BY);
        }
    }

    /**
     * Last-modified timestamp column, typed DATE_TIME.
     */
    public static final class ModifiedDate extends System {
        public static ModifiedDate instance() {
            return new ModifiedDate(modifiedInstance());
        }

        public ModifiedDate(long nativeHandle) {
            super(nativeHandle, CellType.DATE_TIME, SystemType.MODIFIED_DATE);
        }
    }

    /**
     * Last-editor column, typed CONTACT_LIST.
     */
    public static final class ModifiedBy extends System {
        public static ModifiedBy instance() {
            return new ModifiedBy(modifiedByInstance());
        }

        public ModifiedBy(long nativeHandle) {
            super(nativeHandle, CellType.CONTACT_LIST, SystemType.MODIFIED_BY);
        }
    }

    // Wraps a native column type handle in the matching subclass
    private static ColumnType createInstance(long columnTypeHandle, int cellType, int systemType) {
        // Both codes are converted first, so an out-of-range code throws here before either switch
        // runs.
        CellType cellType_ = CellType.fromNativeValue(cellType);
        SystemType systemType_ = SystemType.fromNativeValue(systemType);

        // System type is checked first because system columns share cell types with ordinary ones.
        // For example, cell code 0 with system code 1 yields AutoNumber, not TextNumber.
        switch (systemType_) {
            // Only NONE falls through to choose by cell type.
            case NONE:
                break;
            case AUTO_NUMBER:
                return new AutoNumber(columnTypeHandle);
            case CREATED_DATE:
                return new CreatedDate(columnTypeHandle);
            case CREATED_BY:
                return new CreatedBy(columnTypeHandle);
            case MODIFIED_DATE:
                return new ModifiedDate(columnTypeHandle);
            case MODIFIED_BY:
                return new ModifiedBy(columnTypeHandle);
        }

        // Every current CellType constant returns a wrapper in this switch.
        switch (cellType_) {
            case TEXT_NUMBER:
                return new TextNumber(columnTypeHandle);
            case DATE:
                return new Date(columnTypeHandle);
            case DATE_TIME:
                return new DateTime(columnTypeHandle);
            case PROJECT_DATE:
                return new ProjectDate(columnTypeHandle);
            case PROJECT_DURATION:
                return new ProjectDuration(columnTypeHandle);
            case PROJECT_PREDECESSORS:
                return new ProjectPredecessors(columnTypeHandle);
            case CONTACT_LIST:
                return new ContactList(columnTypeHandle);
            case SYMBOL:
                return new Symbol(columnTypeHandle);
            case BOOLEAN:
                return new Boolean(columnTypeHandle);
            case FREE_LIST:
                return new FreeList(columnTypeHandle);
        }

        // Required because Java does not treat an enum switch as exhaustive. With the current
        // constants, every path returns before this line.
        throw new RuntimeException("invalid column type " + cellType_ + " " + systemType_);
    }

    /**
     * The private native factories below return raw handles that the public instance methods wrap.
     */
    private static native long textNumberInstance();

    private static native long dateInstance();

    private static native long dateTimeInstance();

    private static native long projectDateInstance();

    private static native long projectDurationInstance();

    private static native long projectPredecessorsInstance();

    /**
     * options may mix Strings and Contacts, as produced by ContactListOptions.getOptions.
     */
    private static native long contactListInstance(boolean multiple, Object[] options);

    private static native long autoNumberInstance(String prefix, String postfix, int fillDigits, int startNumber);

    private static native long symbolInstance(int iconSetType, String[] values);

    private static native long booleanInstance(int type);

    private static native long freeListInstance(boolean allowMultiple, String[] allowedValues);

    private static native long createdInstance();

    private static native long createdByInstance();

    private static native long modifiedInstance();

    private static native long modifiedByInstance();

    /**
     * These instance natives are public and final on the base class, so any subclass can call
     * them; each subclass exposes only the ones it wraps.
     */
    public final native boolean isMultiFreepick();

    public final native boolean isMultiContact();

    public final native Object[] getContactOptionsImpl();

    public final native String[] getOptionsImpl();

    public final native com.cytefen.smsheet.AutoNumber getAutoNumberImpl();

    public final native int getSymbolType();

    /**
     * Static natives such as this one take type codes rather than a column handle.
     */
    public static native int getSymbolOptionCount(int type);

    public static native int getMessageForSymbolType(int iconSetType, int iconValue);

    public final native int getBooleanType();

    /**
     * val uses the 0, 1, 2 encoding built in Boolean.getMessage.
     */
    public static native int getMessageForBooleanType(int booleanType, int val);
}
