/*
 * Captures one log call's severity, tag, format, arguments and optional exception, stamped with
 * the wall-clock time and the posting thread's id. Turning this into text is put off until format
 * is called with an Appendable, so the posting thread only pays for capturing the fields, and
 * SharedLogger's background thread builds the text. Option bit 0x01 adds a time and thread prefix,
 * and bit 0x02 adds a trailing newline.
 */
package com.cytefen.android.logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Formatter;
import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * Message
 */
public final class Message {
    public final String m_format;

    public final Object[]  m_fields;

    public final Throwable m_exception;

    public final byte      m_severity;

    public final String    m_tag;

    public final long      m_threadId;

    public final long      m_time;

    /**
     * @param severity log severity
     * @param format formatting
     * @param fields parameters
     */
    public Message(int severity, String tag, Throwable exception, String format, Object... fields) {
        m_time = System.currentTimeMillis();
        // Narrowed to a byte. Android severities 2 to 7 fit, and getSeverity widens the value back
        // to an int.
        m_severity = (byte) severity;
        m_threadId = Thread.currentThread().getId();

        m_format = format;
        m_fields = fields;
        m_exception = exception;
        m_tag = tag;
    }

    public static void format(Formatter formatter, String format, Object... fields) {
        try {
            formatter.format(format, fields);
        } catch (IllegalFormatException exception) {
            // A bad format string or mismatched arguments become text naming the raw format, so a
            // logging call never throws here.
            formatter.format("Message %s (illegal) ", format);
        }
    }

    public static String getStackTraceString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }

        StringWriter sWriter = new StringWriter();
        PrintWriter pWriter = new PrintWriter(sWriter, false);
        throwable.printStackTrace(pWriter);
        pWriter.flush();
        return sWriter.toString();
    }

    public void format(int options, Appendable outputBuf) {
        Formatter formatter = new Formatter(outputBuf, Locale.getDefault());

        if ((options & 0x01) != 0) {
            // Example: time 0 in a UTC zone with thread id 26 gives "1970-01-01 00:00:00.000 -
            // [001A] ". The id is printed as upper-case hex, padded to four digits.
            formatter.format("%1$tF %1$tT.%1$tL - [%2$04X] ", m_time, m_threadId);
        }

        format(formatter, m_format, m_fields);

        if (m_exception != null) {
            // The full stack trace, causes included, goes on the lines after the message text.
            formatter.format("\n%s", getStackTraceString(m_exception));
        }

        if ((options & 0x02) != 0) {
            formatter.format("\n");
        }

        formatter.flush();
    }

    public int getSeverity() {
        return m_severity;
    }

    public String getTag() {
        return m_tag;
    }
}
