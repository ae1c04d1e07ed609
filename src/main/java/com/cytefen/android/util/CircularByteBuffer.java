/*
 * Fixed-capacity ring buffer of bytes that is filled from an InputStream and read in place.
 * m_first is the index of the oldest byte and m_count the number of bytes stored. Once the buffer
 * is full, new data overwrites the oldest bytes and m_popped counts them. The synchronized methods
 * share one lock, so fills and reads do not interleave.
 */
package com.cytefen.android.util;

import java.io.IOException;
import java.io.InputStream;

public final class CircularByteBuffer {
    public final byte[] m_buffer;
    public int m_first;
    public int	m_count;
    public long m_popped;

    public interface Processor {
        void process(byte[] buffer, int offset, int length);
    }

    public CircularByteBuffer(int capacity) {
        m_buffer = new byte[capacity];
    }


    public synchronized long getPoppedCount() {
        return m_popped;
    }

    public int getCapacity() {
        return m_buffer.length;
    }

    /**
     * pushback data from supplied input stream into buffer
     * expecting requested amount of bytes in readBytes
     * @return actual number of bytes read from stream or -1 if couldn't get >0 bytes
     */

    public synchronized int pushBack(InputStream is, int readBytes) throws IOException {
        if (readBytes <= 0) {
            return 0;
        }

        int totalCount = -1;

        while (readBytes > 0) {
            int byteCount = -1;
            // Full buffer: the read overwrites the oldest bytes starting at m_first, stopping at
            // the array end, then m_first moves past them.
            if (m_count == m_buffer.length) {
                int position = circularAdd(m_first, m_count);
                int count = Math.min(readBytes, m_buffer.length - position);
                byteCount = is.read(m_buffer, position, count);
                if (byteCount < 0) {
                    return totalCount;
                }
                m_first = circularAdd(m_first, byteCount);
                m_popped += byteCount;
            } else {
                // Fills the contiguous free region: up to the array end if the data has not
                // wrapped, otherwise up to m_first. Example: capacity 8, m_first 6, m_count 2
                // writes from index 0, at most 6 bytes.
                int count = m_count < m_buffer.length - m_first ?
                    Math.min(readBytes, m_buffer.length - m_first - m_count) :
                    Math.min(readBytes, m_buffer.length - m_count);
                int position = circularAdd(m_first, m_count);
                byteCount = is.read(m_buffer, position, count);
                if (byteCount < 0) {
                    return totalCount;
                }
                m_count += byteCount;
            }
            readBytes -= byteCount;
            totalCount = totalCount != -1 ? totalCount + byteCount : byteCount;
        }
        return totalCount;
    }

    /**
     * i and length are clamped into the stored data and i becomes an array index; a range crossing
     * the array end is split into two calls. Example: capacity 8, m_first 6, m_count 5, process(0,
     * 5) calls (6, 2) then (0, 3).
     */
    public synchronized void process(int i, int length, Processor procesor) {
        i = MathUtil.clamp(i, 0, m_count);
        length = MathUtil.clamp(length, 0, m_count - i);
        i = circularAdd(m_first, i);

        int count = m_buffer.length - i;
        if (length < count) {
            procesor.process(m_buffer, i, length);
        } else {
            procesor.process(m_buffer, i, count);
            procesor.process(m_buffer, 0, length - count);
        }
    }

    public final int circularAdd(int i, int length) {
        return (i + length) % m_buffer.length;
    }
}
