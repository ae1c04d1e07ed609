// Stand-in for Google Mobile Vision (play-services-vision), written for this app's calls.
// A frame is a bitmap or grey/NV21 image bytes, with its size, rotation, id and time.
package com.google.android.gms.vision;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;

import java.nio.ByteBuffer;

public final class Frame {

    public static final int ROTATION_0 = 0;
    public static final int ROTATION_90 = 1;
    public static final int ROTATION_180 = 2;
    public static final int ROTATION_270 = 3;

    private final Metadata m_metadata = new Metadata();
    private Bitmap m_bitmap;
    private ByteBuffer m_imageData;

    private Frame() {
    }

    public Metadata getMetadata() {
        return m_metadata;
    }

    public Bitmap getBitmap() {
        return m_bitmap;
    }

    /** The grey (luminance) bytes: the first width * height bytes of NV21/YV12 data. */
    public ByteBuffer getGrayscaleImageData() {
        // A frame built with setBitmap gives null here, whereas Mobile Vision builds the grey
        // bytes from the bitmap's pixels.
        return m_imageData;
    }

    public static final class Metadata {
        private int m_width;
        private int m_height;
        private int m_id;
        private long m_timestampMillis;
        private int m_rotation;
        private int m_format = -1;

        public int getWidth() {
            return m_width;
        }

        public int getHeight() {
            return m_height;
        }

        public int getId() {
            return m_id;
        }

        public long getTimestampMillis() {
            return m_timestampMillis;
        }

        public int getRotation() {
            return m_rotation;
        }

        public int getFormat() {
            return m_format;
        }
    }

    public static final class Builder {
        private final Frame m_frame = new Frame();

        public Builder setBitmap(Bitmap bitmap) {
            m_frame.m_bitmap = bitmap;
            m_frame.m_imageData = null;
            m_frame.m_metadata.m_width = bitmap.getWidth();
            m_frame.m_metadata.m_height = bitmap.getHeight();
            return this;
        }

        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            if (format != ImageFormat.NV16 && format != ImageFormat.NV21 && format != ImageFormat.YV12) {
                throw new IllegalArgumentException("Unsupported image format: " + format);
            }
            m_frame.m_imageData = data;
            m_frame.m_bitmap = null;
            m_frame.m_metadata.m_width = width;
            m_frame.m_metadata.m_height = height;
            m_frame.m_metadata.m_format = format;
            return this;
        }

        public Builder setId(int id) {
            m_frame.m_metadata.m_id = id;
            return this;
        }

        public Builder setTimestampMillis(long timestampMillis) {
            m_frame.m_metadata.m_timestampMillis = timestampMillis;
            return this;
        }

        public Builder setRotation(int rotation) {
            m_frame.m_metadata.m_rotation = rotation;
            return this;
        }

        public Frame build() {
            if (m_frame.m_bitmap == null && m_frame.m_imageData == null) {
                throw new IllegalStateException("Missing image data.  Call either setBitmap or setImageData to specify the image");
            }
            return m_frame;
        }
    }
}
