/*
 * Reads a native tree of typed values (null, string, double, boolean, array or map) through long
 * tokens. The root token is the native handle, and each accessor takes a token and returns either
 * a child token or a leaf value. Callers start from getRootValueToken, check getValueType, then
 * pick the matching accessor; those accessors declare the checked BadType. Equality compares whole
 * trees natively by their root tokens.
 */
package com.cytefen.smsheet;

import java.io.IOException;

public final class StructuredObject extends NativeObject {

    public static enum ValueType {

        NULL, STRING, DOUBLE, BOOLEAN, ARRAY, MAP;
        /**
         * Cached once because values() returns a fresh copy on each call. Native ordinals must
         * follow the declared order, NULL through MAP.
         */
        public static final ValueType[] values = ValueType.values();
    }

    public static class AccessException extends IOException {

        public AccessException(final String message) {
            super(message);
        }
    }

    /**
     * The constructor is private, so outside code can catch this exception but not create it.
     */
    public static final class BadType extends AccessException {

        private BadType(final String message) {
            super(message);
        }
    }

    public interface ObjectFieldHandler {

        public abstract boolean handleField(final String name, final long valueToken) throws IOException;
    }

    /**
     * Starts with a zero handle, so a fresh instance's root token is 0.
     */
    public StructuredObject() {
        super(0l);
    }

    @Override
    public native void destroy();

    public long getRootValueToken() {
        return nativeHandle();
    }

    public native long getArrayElementValueToken(final long arrayToken, final int index) throws BadType;

    public native void forEachMapField(final long mapToken, final ObjectFieldHandler handler) throws BadType;

    public native long getMapFieldValueToken(final long mapToken, final String name) throws BadType;

    public native int getArraySize(final long arrayToken) throws BadType;

    private native int getValueTypeImpl(final long valueToken);

    /**
     * Native code returns an ordinal; any index outside 0 to 5 throws
     * ArrayIndexOutOfBoundsException.
     */
    public ValueType getValueType(final long valueToken) {
        return ValueType.values[getValueTypeImpl(valueToken)];
    }

    public native boolean getBoolean(final long valueToken) throws BadType;

    public native double getDouble(final long valueToken) throws BadType;

    private native String doGetString(final long valueToken) throws BadType;

    /**
     * A null from native code becomes the empty string, so this method never returns null.
     */
    public String getString(final long valueToken) throws BadType {
        final String result = doGetString(valueToken);
        return result == null? "" : result;
    }

    @Override
    public native String toString();

    public native String toString(final long valueToken);

    @Override
    public boolean equals(final Object rhs) {
        if (rhs == null) {
            return false;
        } else if (rhs == this) {
            return true;
        } else if (rhs instanceof StructuredObject) {
            final StructuredObject rhsObj = (StructuredObject) rhs;
            // Two distinct instances are equal when native code finds their root trees equal.
            return doEquals(getRootValueToken(), rhsObj.getRootValueToken());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Equality is decided natively, so every instance shares one hash code to stay consistent.
        return 0;
    }

    private static native boolean doEquals(final long lhsToken, final long rhsToken);

    private StructuredObject(final long rootToken) {
        super(rootToken);
    }
}
