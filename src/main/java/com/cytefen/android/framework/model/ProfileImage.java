package com.cytefen.android.framework.model;

import com.cytefen.android.util.JsonUtil;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.util.Map;

/**
 * Represents a profile image. The image itself may not be available.
 *
 */
public final class ProfileImage {
    /**
     * Creates the {@link ProfileImage}
     * @param imageId image id
     * @param width width
     * @param height height
     */
    public ProfileImage(String imageId, int width, int height) {
        /*
         * Constrain very large images to at most 0xffff on each side, keeping the aspect ratio.
         */
        if (width > height) {
            // The shorter side is scaled by the same factor and truncated, e.g. 131070 x 1000
            // becomes 65535 x 500.
            if (width > 0xffff) {
                height = (int)(height * (0xffff / (double)width));
                width = 0xffff;
            }
        } else {
            // Also taken when width equals height. Example: 100000 x 200000 becomes 32767 x 65535,
            // with 32767.5 truncated. Sizes at or below 0xffff, including zero or negative, pass
            // through unchanged.
            if (height > 0xffff) {
                width = (int)(width * (0xffff / (double)height));
                height = 0xffff;
            }
        }

        m_width = width;
        m_height = height;

        m_imageId = imageId;
    }

    /**
     * Creates a {@link ProfileImage} from its JSON representation
     * @param entry json entry
     * @param entryToken token of the image object in {@code entry}
     * @throws IOException if the entry cannot be parsed
     */
    @Deprecated
    public ProfileImage(StructuredObject entry, long entryToken) throws IOException {
        // Parsed values go through the same clamping as direct construction.
        this(
                JsonUtil.parseStringValue(
                        "image id",
                        entry,
                        entry.getMapFieldValueToken(entryToken, "imageId")),
                JsonUtil.parseIntValue(
                        "width",
                        entry,
                        entry.getMapFieldValueToken(entryToken, "width"),
                        0),
                JsonUtil.parseIntValue(
                        "height",
                        entry,
                        entry.getMapFieldValueToken(entryToken, "height"),
                        0));
    }

    /**
     * Creates a {@link ProfileImage} from its JSON representation
     * @param entry json entry
     * @throws IOException if the entry cannot be parsed
     */
    public ProfileImage(Map<String, Object> entry) throws IOException {
        // Parsed values go through the same clamping as direct construction.
        this(
                JsonUtil.parseStringValue("imageId", entry),
                JsonUtil.parseIntValue("width", entry, 0),
                JsonUtil.parseIntValue("height", entry, 0)
        );
    }

    /**
     * @return image id
     */
    public String getImageId() {
        return m_imageId;
    }

    /**
     * @return full-size image width
     */
    public int getWidth() {
        return m_width;
    }

    /**
     * @return full-size image height
     */
    public int getHeight() {
        return m_height;
    }

    public final String m_imageId;
    public final int m_width;
    public final int m_height;
}
