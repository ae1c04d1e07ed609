package com.cytefen.smsheet;

import org.joda.time.LocalDate;

/**
 * Parses what a user enters into a cell or form field, by the column's type and the cell's
 * format, into a value the native engine stores (native: parsing runs in the engine's library).
 */
public final class InputParser extends NativeObject {

    /** A parsed input, ready for SheetEditor.setInput or Form.setInput. */
    public static final class Result extends NativeObject {
        private Result(final long nativeHandle) {
            super(nativeHandle);
        }

        /** The parsed value, its format and hyperlink, as the engine holds them for this result. */
        public static final class ResultValue implements AutoCloseable {
            /** The parsed value; the one field that the input set is non-null. */
            public static final class ParsedValue {
                public String text;
                public Double doubleValue;
                public Boolean booleanValue;
                /** Milliseconds since the epoch. */
                public Double date;
                public Contact[] contacts;
                public String[] multistrings;
                public Value.Duration duration;
                public Value.Predecessor[] predecessors;
                public CellImage image;
            }

            /** Null when the input gave no value. */
            public ParsedValue cellValue;
            /** The format the input implies (e.g. currency for "$5"), as a format string, or null. */
            public String updatedFormat;
            public final Hyperlink hyperlink = new Hyperlink();

            @Override
            public void close() {
                hyperlink.close();
            }
        }

        /** 0 when the value passed the column's validation, else why it did not. */
        public native int getValidationStatus();

        /** Accepts the value even though it fails the column's validation. */
        public native void setBypassValidation();

        public native ResultValue getResultValue();

        @Override
        public native void destroy();
    }

    private InputParser(final long nativeHandle) {
        super(nativeHandle);
    }

    public static InputParser createInputParser(final ColumnType type, final boolean isValidated, final String format,
                                                final ProjectCalendar calendar) {
        return new InputParser(construct(type, isValidated, format, calendar));
    }

    public native void parseInput(String input);

    public native void setHyperlink(Hyperlink hyperlink);

    public native void setPicklistOption(int index);

    public native void setPreParsedBoolean(boolean value);

    public native void setPreParsedDate(LocalDate date);

    public native void setPreParsedContact(String email, String name);

    public native void setPreParsedMultiContact(Contact[] contacts);

    public native void setPreParsedMultiString(String[] values);

    public native void setLocalImage(String imageId, int width, int height);

    public native boolean isFormula();

    public native boolean isSet();

    public Result createResult() {
        return new Result(doCreateResult());
    }

    @Override
    public native void destroy();

    private static native long construct(ColumnType type, boolean isValidated, String format, ProjectCalendar calendar);

    private native long doCreateResult();
}
