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

        /** 0 when the value passed the column's validation, else why it did not. */
        public native int getValidationStatus();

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
