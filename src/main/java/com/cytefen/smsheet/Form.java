/*
 * Form is a Java handle onto a native form: the private constructor hands a raw long to
 * NativeObject, and parse builds instances from a StructuredObject. Almost all behaviour lives in
 * native methods, most keyed by a field id. The nested types are the Java values those methods
 * exchange: Field variants, ExternalFile attachments, ConfirmationHandler callbacks and the
 * Submission result.
 */
package com.cytefen.smsheet;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

public final class Form extends NativeObject {
    /**
     * Private, so code outside this class cannot wrap an arbitrary pointer; the public way to get
     * a Form is parse.
     */
    private Form(long p) { super(p); }

    public static native Form parse(StructuredObject forminfo, long serverUrl) throws IOException;
    public native String getTitle();
    public native String getDescription();
    public native int getBackgroundColor();
    public native int getStyle();
    public native boolean isHideTitleAndDescription();
    public native String getPublishKey();

    public native boolean isSendConfirmation();
    public native void setSendConfirmation(boolean send);
    public native boolean isEnableConfirmationMail();

    public native int getFieldCount();
    public native Field getField(int index);

    public native InputParser getParser(long fieldId);
    public native EditValue getEditValue(long fieldId);
    public native int getStatus(long fieldId);
    public native void setHyperlink(long fieldId, Hyperlink hyperlink);
    public native void setInput(long fieldId, InputParser.Result input);
    public native void getValue(long fieldId, DisplayValue value);
    public native ConfirmationHandler switchConfirmation(ConfirmationHandler sh);

    public native String getLogo();
    public native void addAttachment(ExternalFile file);
    public native void removeAttachmentAt(int index);
    public native void renameAttachmentAt(int index, String filename);
    public native ExternalFile[] getAttachments();
    public native boolean isModified();

    public native Submission generateSubmission();
    native void destroy();

    /**
     * Extending AutoCloseable lets each Field from getField be released in a try-with-resources
     * block.
     */
    public interface Field extends AutoCloseable {}

    public static final class Divider extends MustClose implements Field { }

    public static final class Header extends MustClose implements Field {
        public Header(String title, String description) {}
    }

    public static final class ColumnField extends MustClose implements Field {
        public ColumnField(String description, String title,
            long columnId, ColumnType columnType,
            boolean required, boolean readOnly, boolean likeInView,
            int col, int width, boolean isPrimary) {
            this.columnType = columnType;
        }

        public final ColumnType columnType;

        /**
         * The owned ColumnType is closed before this field; if columnType.close() throws,
         * super.close() is never reached.
         */
        @Override
        public void close() {
            columnType.close();
            super.close();
        }
    }

    public static final class AttachmentField extends MustClose implements Field {
        public AttachmentField(String description, String title, boolean multiple) {}
    }

    public static final class ExternalFile implements Parcelable {
        public final String path;
        public final String filename;
        public final String mimeType;

        public ExternalFile(String path, String filename, String mimeType) {
            this.path = path;
            // A null filename falls back to the last path component, e.g. "/sdcard/docs/b.pdf"
            // gives "b.pdf"; an empty but non-null name is kept as given.
            this.filename = filename == null ? new java.io.File(path).getName() : filename;
            this.mimeType = mimeType;
        }

        /**
         * Reads the three strings in the same order writeToParcel writes them, so changing one
         * order without the other swaps fields on the way back; the null-filename fallback is not
         * applied here.
         */
        private ExternalFile(Parcel in) {
            path = in.readString();
            filename = in.readString();
            mimeType = in.readString();
        }

        public int describeContents() {
            return 0;
        }
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(path);
            out.writeString(filename);
            out.writeString(mimeType);
        }
        /**
         * Android finds this field by name to rebuild instances from a Parcel, so it must stay
         * public, static and named CREATOR.
         */
        public static final Creator<ExternalFile> CREATOR = new Creator<ExternalFile>() {
            @Override
            public ExternalFile createFromParcel(Parcel in) {
                return new ExternalFile(in);
            }
            @Override
            public ExternalFile[]  newArray(int size) {
                return new ExternalFile[size];
            }
        };
    }

    /**
     * One callback per confirmation kind, so a receiver handles each case without type checks.
     */
    public interface ConfirmationHandler {
        void caseNone();
        void caseMessage(String message);
        void caseUrl(String url);
        void caseReload(String url);
    }

    public static final class Submission implements AutoCloseable {
        Submission(StructuredObject data, File[] files) {
            this.data = data;
            this.files = files;
        }

        /**
         * Only data is released; the files array holds plain Java objects that have no close
         * method.
         */
        @Override
        public void close() { 
            data.close();
        }

        public static final class File {
            public final ExternalFile file;

            public File(String url, ExternalFile file) {
                this.file = file;
            }
        }

        public final StructuredObject data;
        public final File[] files;

    }
}
