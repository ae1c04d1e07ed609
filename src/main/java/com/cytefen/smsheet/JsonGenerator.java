/*
 * Emits JSON text one token at a time. Each write method first calls beginValue, which puts a
 * comma before every entry but the first in the innermost open container, and then writes its
 * token. m_open is a stack of the open containers. m_afterFieldName marks that a name and colon
 * were just written, so the value that follows gets no comma. Callers keep the nesting valid, with
 * field names only inside objects and one value after each name.
 */
package com.cytefen.smsheet;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Writes JSON as UTF-8 to a stream, value by value. writeEnd closes the innermost open object or
 * array; close ends any that are still open and closes the stream.
 */
public final class JsonGenerator implements AutoCloseable {
    /**
     * Wraps the caller's stream, and close closes that stream too.
     */
    private final Writer m_writer;
    /** For each open container: true for an object, with whether it already holds an entry. */
    private final Deque<boolean[]> m_open = new ArrayDeque<>();
    /**
     * Set by writeFieldName and cleared by the next beginValue; the comma for a field goes before
     * its name, never between the name and its value.
     */
    private boolean m_afterFieldName;

    public JsonGenerator(final OutputStream stream) {
        // Each char is encoded as UTF-8, and output may sit in the writer until flush or close.
        m_writer = new OutputStreamWriter(stream, StandardCharsets.UTF_8);
    }

    public void writeStartObject() throws IOException {
        beginValue();
        m_writer.write('{');
        // The pair is {isObject, hasEntry}; a new container has no entry yet, so its first value
        // gets no comma.
        m_open.push(new boolean[] {true, false});
    }

    public void writeStartArray() throws IOException {
        beginValue();
        m_writer.write('[');
        m_open.push(new boolean[] {false, false});
    }

    public void writeEnd() throws IOException {
        // With nothing open, ArrayDeque.pop throws NoSuchElementException.
        final boolean[] container = m_open.pop();
        m_writer.write(container[0] ? '}' : ']');
    }

    public void writeFieldName(final String name) throws IOException {
        // Any comma is written here, before the name; the value that follows then skips it.
        beginValue();
        writeQuoted(name);
        m_writer.write(':');
        m_afterFieldName = true;
    }

    public void writeObjectFieldStart(final String name) throws IOException {
        writeFieldName(name);
        writeStartObject();
    }

    public void writeArrayFieldStart(final String name) throws IOException {
        writeFieldName(name);
        writeStartArray();
    }

    public void writeString(final String value) throws IOException {
        // A null string is written as JSON null, not as text.
        if (value == null) {
            writeNull();
            return;
        }
        beginValue();
        writeQuoted(value);
    }

    public void writeNumber(final int value) throws IOException {
        // Widens to long so that ints share one path.
        writeNumber((long) value);
    }

    public void writeNumber(final long value) throws IOException {
        beginValue();
        m_writer.write(Long.toString(value));
    }

    public void writeNumber(final double value) throws IOException {
        // Whole doubles below 1e15 in magnitude print without a fraction, so 3.0 becomes 3 while
        // 2.5 stays 2.5. The bound keeps the long cast exact. NaN fails the first test and
        // infinity fails the second, so both fall through.
        if (value == Math.rint(value) && Math.abs(value) < 1e15) {
            writeNumber((long) value);
            return;
        }
        beginValue();
        // JSON has no NaN or infinity, so those values are written as null.
        m_writer.write(Double.isFinite(value) ? Double.toString(value) : "null");
    }

    public void writeBoolean(final boolean value) throws IOException {
        beginValue();
        m_writer.write(value ? "true" : "false");
    }

    public void writeNull() throws IOException {
        beginValue();
        m_writer.write("null");
    }

    public void writeStringField(final String name, final String value) throws IOException {
        writeFieldName(name);
        writeString(value);
    }

    public void writeNumberField(final String name, final int value) throws IOException {
        writeNumberField(name, (long) value);
    }

    public void writeNumberField(final String name, final long value) throws IOException {
        writeFieldName(name);
        writeNumber(value);
    }

    public void writeNumberField(final String name, final double value) throws IOException {
        writeFieldName(name);
        writeNumber(value);
    }

    public void writeBooleanField(final String name, final boolean value) throws IOException {
        writeFieldName(name);
        writeBoolean(value);
    }

    /** Writes the value at [token] of [object], with everything below it. */
    public void writeStructuredObject(final StructuredObject object, final long token) throws IOException {
        // Recurses once per nesting level, so the depth of the tree sets the depth of the Java
        // stack.
        switch (object.getValueType(token)) {
            case NULL:
                writeNull();
                break;
            case STRING:
                writeString(object.getString(token));
                break;
            case DOUBLE:
                writeNumber(object.getDouble(token));
                break;
            case BOOLEAN:
                writeBoolean(object.getBoolean(token));
                break;
            case ARRAY:
                writeStartArray();
                final int size = object.getArraySize(token);
                for (int i = 0; i < size; i++) {
                    writeStructuredObject(object, object.getArrayElementValueToken(token, i));
                }
                writeEnd();
                break;
            case MAP:
                writeStartObject();
                // Each field is written as its name and then its value, recursively; the flag set
                // by writeFieldName stops a comma between the two.
                object.forEachMapField(token, (name, valueToken) -> {
                    writeFieldName(name);
                    writeStructuredObject(object, valueToken);
                    return true;
                });
                writeEnd();
                break;
        }
    }

    public void flush() throws IOException {
        m_writer.flush();
    }

    @Override
    public void close() throws IOException {
        // Ends whatever is still open, innermost first; after writeStartObject and writeStartArray
        // it appends "]}".
        while (!m_open.isEmpty()) {
            writeEnd();
        }
        m_writer.close();
    }

    private void beginValue() throws IOException {
        // Right after a field name the comma is already handled, so only the flag is cleared.
        if (m_afterFieldName) {
            m_afterFieldName = false;
            return;
        }
        // At top level there is no container and so no comma; several top-level values are written
        // back to back.
        final boolean[] container = m_open.peek();
        if (container != null) {
            if (container[1]) {
                m_writer.write(',');
            }
            container[1] = true;
        }
    }

    private void writeQuoted(final String text) throws IOException {
        m_writer.write('"');
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            // Quote, backslash, newline, carriage return and tab get short escapes. Other chars
            // below 0x20 become a backslash-u escape with four hex digits, so char 1 is written as
            // u0001 after the backslash. Everything else, including non-ASCII, is written raw and
            // left to the UTF-8 encoder.
            switch (c) {
                case '"': m_writer.write("\\\""); break;
                case '\\': m_writer.write("\\\\"); break;
                case '\n': m_writer.write("\\n"); break;
                case '\r': m_writer.write("\\r"); break;
                case '\t': m_writer.write("\\t"); break;
                default:
                    if (c < 0x20) {
                        m_writer.write(String.format("\\u%04x", (int) c));
                    } else {
                        m_writer.write(c);
                    }
            }
        }
        m_writer.write('"');
    }
}
