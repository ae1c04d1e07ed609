/*
 * Reads typed fields from parsed JSON held in one of two forms. One is a StructuredObject
 * addressed by long value tokens, where a token of 0 means the field is absent; the other is a Map
 * of field names to objects. Each reader either throws IOException for a missing field or returns
 * the given default. Numbers arrive as doubles and are range-checked before being narrowed to long
 * or int. copyAllMapFields streams a map's fields into a JsonGenerator.
 */
package com.cytefen.android.util;

import com.cytefen.smsheet.JsonGenerator;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.util.Map;

public final class JsonUtil {
    @Deprecated
    public static long parseLongValue(String name, StructuredObject encodedObject, long value)
            throws IOException {
        // A token of 0 marks an absent field; in this variant that is an error rather than a
        // default.
        if (value == 0) {
            throw new IOException("missing field \"" + name + "\"");
        }

        double doubleValue = encodedObject.getDouble(value);
        // The value is read as a double and rejected outside the long range; inside it the cast
        // truncates toward zero, so 3.7 gives 3 and -3.7 gives -3.
        if (doubleValue < Long.MIN_VALUE || doubleValue > Long.MAX_VALUE) {
            throw new IOException("field's \"" + name + "\" value " + doubleValue
                    + " is out of range");
        }

        return (long) doubleValue;
    }

    @Deprecated
    public static long parseLongValue(String name, StructuredObject encodedObject, long value,
            long defaultValue) throws IOException {
        // Only absence yields the default; a present value is still range-checked and can throw.
        if (value == 0) {
            return defaultValue;
        }

        double doubleValue = encodedObject.getDouble(value);
        if (doubleValue < Long.MIN_VALUE || doubleValue > Long.MAX_VALUE) {
            throw new IOException("field's \"" + name + "\" value " + doubleValue
                    + " is out of range");
        }

        return (long) doubleValue;
    }

    @Deprecated
    public static int parseIntValue(String name, StructuredObject encodedObject, long value)
            throws IOException {
        if (value == 0) {
            throw new IOException("missing field \"" + name + "\"");
        }

        double doubleValue = encodedObject.getDouble(value);
        // Example: 3e9 exceeds Integer.MAX_VALUE (2147483647) and throws here, though it would fit
        // a long.
        if (doubleValue < Integer.MIN_VALUE || doubleValue > Integer.MAX_VALUE) {
            throw new IOException("field's \"" + name + "\" value " + doubleValue
                    + " is out of range");
        }

        return (int) doubleValue;
    }

    @Deprecated
    public static int parseIntValue(String name, StructuredObject encodedObject, long value,
            int defaultValue) throws IOException {
        if (value == 0) {
            return defaultValue;
        }

        double doubleValue = encodedObject.getDouble(value);
        if (doubleValue < Integer.MIN_VALUE || doubleValue > Integer.MAX_VALUE) {
            throw new IOException("field's \"" + name + "\" value " + doubleValue
                    + " is out of range");
        }

        return (int) doubleValue;
    }

    @Deprecated
    public static double parseDoubleValue(String name, StructuredObject encodedObject, long value,
            double defaultValue) throws IOException {
        if (value == 0) {
            return defaultValue;
        }

        // No range check is needed because the value stays a double.
        return encodedObject.getDouble(value);
    }

    @Deprecated
    public static boolean parseBooleanValue(String name, StructuredObject encodedObject, long value)
            throws IOException {
        if (value == 0) {
            throw new IOException("missing field \"" + name + "\"");
        }

        return encodedObject.getBoolean(value);
    }

    @Deprecated
    public static boolean parseBooleanValue(String name, StructuredObject encodedObject, long value,
            boolean defaultValue) throws IOException {
        if (value == 0) {
            return defaultValue;
        }

        return encodedObject.getBoolean(value);
    }

    @Deprecated
    public static String parseStringValue(String name, StructuredObject encodedObject, long value)
            throws IOException {
        if (value == 0) {
            throw new IOException("missing field \"" + name + "\"");
        }

        return encodedObject.getString(value);
    }

    public static String parseStringValue(String name, StructuredObject encodedObject, long value,
            String defaultValue) throws IOException {
        if (value == 0) {
            return defaultValue;
        }

        return encodedObject.getString(value);
    }

    /** An array of strings; an absent field gives defaultValue. */
    public static String[] parseStringArrayValue(String name, StructuredObject encodedObject, long value,
            String[] defaultValue) throws IOException {
        if (value == 0) {
            return defaultValue;
        }

        // The array is sized from the token's element count, and each element token is read as a
        // string in order; a present but empty array gives a zero-length result, not the default.
        final String[] result = new String[encodedObject.getArraySize(value)];
        for (int i = 0; i < result.length; i++) {
            result[i] = encodedObject.getString(encodedObject.getArrayElementValueToken(value, i));
        }
        return result;
    }

    public static void copyAllMapFields(StructuredObject encodedObject, long fieldsId,
            final JsonGenerator gen) throws IOException {
        // For each field of the map at fieldsId, the name is written before its value, the order a
        // JSON generator needs for object members; the callback returns true after every field.
        encodedObject.forEachMapField(fieldsId, (fieldName, fieldId) -> {
            gen.writeFieldName(fieldName);
            gen.writeStructuredObject(encodedObject, fieldId);
            return true;
        });
    }

    public static String parseStringValue(String name, Map<String, Object> encodedObject)
            throws IOException {
        // containsKey separates an absent key from one mapped to null; here absence and a present
        // null are reported as different errors.
        if (!encodedObject.containsKey(name)) {
            throw new IOException("missing field \"" + name + "\"");
        }

        Object result = encodedObject.get(name);
        if (result == null) {
            throw new IOException("null value for field \"" + name + "\"");
        }

        // A value that isn't a String makes this cast throw ClassCastException rather than
        // IOException.
        return (String) result;
    }

    public static long parseLongValue(String name, Map<String, Object> encodedObject)
            throws IOException {
        if (!encodedObject.containsKey(name)) {
            throw new IOException("missing field \"" + name + "\"");
        }

        Object result = encodedObject.get(name);
        if (result == null) {
            throw new IOException("null value for field \"" + name + "\"");
        }

        // Map numbers are expected as Double; the unboxing cast throws ClassCastException for any
        // other type, including Long or Integer.
        double doubleValue = (Double) result;
        if (doubleValue < Long.MIN_VALUE || doubleValue > Long.MAX_VALUE) {
            throw new IOException("field's \"" + name + "\" value " + doubleValue
                    + " is out of range");
        }

        return (long) doubleValue;
    }

    public static long parseLongValue(String name, Map<String, Object> encodedObject,
            long defaultValue) throws IOException {
        // Only a missing key gives the default; a key that is present with a null value still
        // throws.
        if (!encodedObject.containsKey(name)) {
            return defaultValue;
        }

        Object result = encodedObject.get(name);
        if (result == null) {
            throw new IOException("null value for field \"" + name + "\"");
        }

        double doubleValue = (Double) result;
        if (doubleValue < Long.MIN_VALUE || doubleValue > Long.MAX_VALUE) {
            throw new IOException("field's \"" + name + "\" value " + doubleValue
                    + " is out of range");
        }

        return (long) doubleValue;
    }

    public static int parseIntValue(String name, Map<String, Object> encodedObject)
            throws IOException {
        if (!encodedObject.containsKey(name)) {
            throw new IOException("missing field \"" + name + "\"");
        }

        Object result = encodedObject.get(name);
        if (result == null) {
            throw new IOException("null value for field \"" + name + "\"");
        }

        double doubleValue = (Double) result;
        if (doubleValue < Integer.MIN_VALUE || doubleValue > Integer.MAX_VALUE) {
            throw new IOException("field's \"" + name + "\" value " + doubleValue
                    + " is out of range");
        }

        // Example: 42.9 passes the check and is truncated to 42.
        return (int) doubleValue;
    }

    public static int parseIntValue(String name, Map<String, Object> encodedObject,
            int defaultValue) throws IOException {
        if (!encodedObject.containsKey(name)) {
            return defaultValue;
        }

        Object result = encodedObject.get(name);
        if (result == null) {
            throw new IOException("null value for field \"" + name + "\"");
        }

        double doubleValue = (Double) result;
        if (doubleValue < Integer.MIN_VALUE || doubleValue > Integer.MAX_VALUE) {
            throw new IOException("field's \"" + name + "\" value " + doubleValue
                    + " is out of range");
        }

        return (int) doubleValue;
    }
}
