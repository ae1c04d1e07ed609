/*
 * Maps a MIME type and an optional attachment-source key to drawable resource IDs, then turns
 * those IDs into a single Drawable. getFileIcons picks a base icon, either from the source key
 * alone or by looking the MIME type up in a map built from the ContentType table. It appends an
 * overlay ID only when the content type allows one and the source key has an overlay. The
 * getFileIcon overloads resolve the IDs against a theme and stack two IDs into a LayerDrawable.
 * Both static maps are filled once at class load and then read by the lookups.
 */
package com.cytefen.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import androidx.core.content.res.ResourcesCompat;

import com.cytefen.android.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility class to resolve mime types and file types into the resources to be used to decorate them
 */
public final class FileTypeLookup {

    /**
     * Built in an anonymous HashMap subclass initializer by walking every ContentType constant and
     * its MIME strings. Keys are exact, case-sensitive strings, so "image/PNG" is not found and
     * falls back to Generic. If one MIME string were listed under two constants, the later
     * constant's put would win.
     */
    private static final Map<String, ContentType> s_mimeTypeContentMap = new HashMap<String, ContentType>(){{
        for (ContentType contentType : ContentType.values) {
            for (String mimeType : contentType.mimeTypes) {
                put(mimeType, contentType);
            }
        }
    }};

    /**
     * Keys are the fileType strings callers pass in; a fileType that is not a key here gets no
     * overlay.
     */
    private static final Map<String, Integer> s_fileTypeOverlayMap = new HashMap<String, Integer>(){{
        put("GOOGLE_DRIVE", R.drawable.ic_file_overlay_google_drive);
        put("DROPBOX", R.drawable.ic_file_overlay_dropbox);
        put("BOX_COM", R.drawable.ic_file_overlay_box);
        put("EGNYTE", R.drawable.ic_file_overlay_egnyte);
        put("EVERNOTE", R.drawable.ic_file_overlay_evernote);
        put("ONEDRIVE", R.drawable.ic_file_overlay_onedrive);
    }};

    /**
     * Convenience overload that takes the theme and resources from the context.
     */
    public static Drawable getFileIcon(Context context, String mimeType, /*@Nullable*/ String fileType) {
        final Resources resources = context.getResources();
        return getFileIcon(context.getTheme(), resources, mimeType, fileType);
    }

    public static Drawable getFileIcon(Resources.Theme theme, Resources resources, String mimeType, /*@Nullable*/ String fileType) {
        return getFileIcon(theme, resources, getFileIcons(mimeType, fileType));
    }

    /**
     * A single ID yields its drawable directly. More IDs are stacked in array order into a
     * LayerDrawable, so index 0 is drawn at the bottom and the overlay on top.
     */
    public static Drawable getFileIcon(Resources.Theme theme, Resources resources, int[] iconIds)
    {
        if (iconIds.length == 1) {
            return Assume.notNull(ResourcesCompat.getDrawable(resources, iconIds[0], theme));
        }
        Drawable[] iconDrawables = new Drawable[iconIds.length];
        for (int i = 0; i < iconDrawables.length; ++i) {
            iconDrawables[i] = ResourcesCompat.getDrawable(resources, iconIds[i], theme);
        }
        return new LayerDrawable(iconDrawables);
    }

    /**
     * Get the resources needed for an icon representing the given mimeType and/or fileType.
     *
     * @param mimeType the MIME type of the file
     * @param fileType the service that was used to attach this file, if applicable
     * @return array of resource identifiers for drawables to overlay on top of each other
     */
    public static int[] getFileIcons(/*@Nullable*/ String mimeType, /*@Nullable*/ String fileType) {
        int iconResourceId;
        Integer overlayResourceId = null;

        // The link check comes first, so a link wins over any MIME type and never gets an overlay.
        if ("LINK".equals(fileType)) {
            iconResourceId = R.drawable.ic_file_type_link;
        } else if (mimeType == null && fileType != null) {
            switch (fileType) {
                case "EVERNOTE":
                    iconResourceId = R.drawable.ic_file_type_evernote;
                    break;
                case "BOX_COM":
                    iconResourceId = R.drawable.ic_file_type_box;
                    break;

                default:
                    iconResourceId = R.drawable.ic_file_type_default;
                    break;
            }
        } else {
            // Get an icon for this file type
            ContentType contentType = getContentTypeOfMimeType(mimeType);
            // Covers any non-null MIME type, and also the case where both arguments are null. In
            // that case Generic asks for an overlay, but getFileTypeOverlayId(null) returns null,
            // so the result is a single default icon.
            iconResourceId = contentType.imageId;

            // For example, "application/pdf" with a fileType that is an overlay-map key gives {pdf
            // icon, overlay}. The last three constants have needsOverlay false, so they never get
            // one.
            if (contentType.needsOverlay) {
                overlayResourceId = getFileTypeOverlayId(fileType);
            }
        }

        // The result always has one or two entries, which is what getFileIcon expects.
        if (overlayResourceId == null) {
            return new int[] { iconResourceId };
        }
        return new int[] { iconResourceId, overlayResourceId };
    }

    public static Collection<String> getSupportedMimeTypes() {
        // Returns the map's live key view, not a copy, so removing from it would remove the
        // mapping.
        return s_mimeTypeContentMap.keySet();
    }

    public static boolean isRasterImage(String mimeType) {
        return getContentTypeOfMimeType(mimeType) == ContentType.RasterImage;
    }

    public static boolean isVideo(String mimeType) {
        return getContentTypeOfMimeType(mimeType) == ContentType.Video;
    }

    /**
     * Null and unlisted MIME types both resolve to Generic, so callers never receive null.
     */
    public static ContentType getContentTypeOfMimeType(/*@Nullable*/ String mimeType) {
        if (mimeType != null) {
            ContentType contentType = s_mimeTypeContentMap.get(mimeType);
            if (contentType != null) {
                return contentType;
            }
        }
        return ContentType.Generic;
    }

    /**
     * A null key returns null without touching the map, and an unmapped key also yields null.
     */
    private static Integer getFileTypeOverlayId(/*@Nullable*/ String fileTypeName) {
        if (fileTypeName != null) {
            return s_fileTypeOverlayMap.get(fileTypeName);
        }
        return null;
    }

    public enum ContentType {
        //                   drawable resource ID,      needs overlay, list of mime types
        Generic         (R.drawable.ic_file_type_default,       true),
        Audio           (R.drawable.ic_file_type_audio,       true,  "audio/mp3", "audio/wav"),
        Word            (R.drawable.ic_file_type_word,       true,  "application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"),
        Excel           (R.drawable.ic_file_type_excel,       true,  "text/csv", "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
        PowerPoint      (R.drawable.ic_file_type_powerpoint,       true,  "application/ppt", "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation"),
        MsProject       (2131231249,       true,  "application/vnd.ms-project"),
        Pdf             (R.drawable.ic_file_type_pdf,       true,  "application/pdf"),
        Zip             (R.drawable.ic_file_type_zip,       true,  "application/zip"),
        RasterImage     (R.drawable.ic_file_type_raster_image,       true,  "image/png", "image/jpeg", "image/gif", "image"),
        VectorImage     (R.drawable.ic_file_type_vector_image,       true,  "image/svg+xml", "application/vnd.google-apps.drawing"),
        Html            (R.drawable.ic_file_type_html,       true,  "text/html", "text/xml"),
        Video           (R.drawable.ic_file_type_video,       true,  "image/avi", "video/x-ms-wmv", "video/quicktime"),
        Folder          (2131231238,       true,  "application/vnd.google-apps.folder"),
        GoogleDoc       (2131231240,       false, "application/vnd.google-apps.document"),
        GoogleSheet     (2131231242,       false, "application/vnd.google-apps.spreadsheet"),
        GoogleSlide     (R.drawable.ic_file_type_google_slide,       false, "application/vnd.google-apps.presentation");

        /**
         * Cached copy of values(), which would otherwise clone the array on each call; the MIME
         * map initializer iterates it.
         */
        static final ContentType[] values = ContentType.values();

        final int imageId;
        final boolean needsOverlay;
        final String[] mimeTypes;

        /**
         * mimeTypes is the varargs array, which is empty for Generic.
         */
        ContentType(int imageId, boolean needsOverlay, String... mimeTypes) {
            this.imageId = imageId;
            this.needsOverlay = needsOverlay;
            this.mimeTypes = mimeTypes;
        }
    }
}
