package com.cytefen.smsheet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Feeds JSON text to the native engine in chunks and returns the parsed tree as a
 * StructuredObject (native: the parser and the tree live in the engine's library).
 */
public final class JsonParser extends NativeObject {

    public static final class ParsingException extends IOException {
        public ParsingException(final String message) {
            super(message);
        }
    }

    public JsonParser() {
        super(construct());
    }

    public void consume(final byte[] bytes) throws ParsingException {
        consume(bytes, 0, bytes.length);
    }

    public native void consume(byte[] bytes, int offset, int length) throws ParsingException;

    public void consume(final String text) throws ParsingException {
        consume(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Feeds the whole stream to the parser, one chunk at a time. */
    public void consume(final InputStream stream) throws IOException {
        final byte[] buffer = new byte[16 * 1024];
        int count;
        while ((count = stream.read(buffer)) != -1) {
            consume(buffer, 0, count);
        }
    }

    public native StructuredObject finish() throws ParsingException;

    @Override
    public native void destroy();

    private static native long construct();
}
