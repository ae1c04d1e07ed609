/*
 * Serves fixed PNG icons for shared content types through a read-only content provider. getIconUri
 * builds a content URI whose single path segment is the type. openAssetFile and openTypedAssetFile
 * check the mode, the path shape and the requested MIME type, then map that segment back through
 * resourceForType to a raw resource and return its file descriptor. The same switch drives both
 * directions, so a type gets a URI only if it can also be opened.
 */
package com.cytefen.android.content;

import android.content.ClipDescription;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.cytefen.android.R;
import com.cytefen.android.util.Assume;

import java.io.FileNotFoundException;

public final class ContentIconProvider extends ContentProvider
{
    /**
     * Converts the specified shared Cytefen content type to a content uri corresponding
     * to fixed content provided by this class, or null if the type has no icon.
     */
    public static Uri getIconUri(String type)
    {
        // A 0 result means the type is unknown, so no URI is built for it.
        int resid = resourceForType(type);
        if (resid == 0)
        {
            return null;
        }

        // The URI uses the content scheme, this provider's authority and the type as its only path
        // segment, which is the shape openTypedAssetFile checks for.
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority("com.cytefen.android.contenticonprovider").appendPath(type).build();
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Only plain read access is supported; "w", "rw" and similar modes fail as if the file
        // were missing.
        if (!mode.equals("r"))
        {
            throw new FileNotFoundException("invalid mode " + mode);
        }

        // Delegates with a wildcard filter, so the MIME check there always accepts image/png.
        return openTypedAssetFile(uri, "*/*", null);
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        Context context = getContext();
        if (context == null)
        {
            throw new FileNotFoundException("no context");
        }

        // Rejects URIs with zero or several path segments, because the single segment is taken as
        // the content type.
        if (uri.getPathSegments().size() != 1)
        {
            throw new FileNotFoundException("Can't open " + uri);
        }

        if (!ClipDescription.compareMimeTypes("image/png", mimeTypeFilter))
        {
            throw new FileNotFoundException("Can't open " + uri + " as type " + mimeTypeFilter);
        }

        Resources res = context.getResources();

        String type = uri.getLastPathSegment();
        Assume.notNull(type);

        // The type is resolved again here because any URI with this authority can arrive,
        // including one naming a type with no icon.
        int resid = resourceForType(type);
        if (resid == 0)
        {
            throw new FileNotFoundException("Can't open " + uri);
        }

        return res.openRawResourceFd(resid);
    }

    private static int resourceForType(String contentType)
    {
        // Each known type maps to its own raw PNG resource; anything else yields 0, which both
        // callers treat as "no icon".
        int resid;

        // To add new types, copy an existing icon into res/raw

        switch (contentType)
        {
            case "sight":
                resid = R.raw.bizapps_sight_icon_transparent_60;
                break;
            case "sheet":
                resid = R.raw.bizapps_sheet_icon_transparent_60;
                break;
            case "folder":
                resid = R.raw.bizapps_folder_icon_transparent_60;
                break;
            case "template":
                resid = R.raw.bizapps_template_icon_transparent_60;
                break;
            case "workspace":
                resid = R.raw.bizapps_workspace_icon_transparent_60;
                break;
            case "form":
                resid = R.raw.bizapps_form_icon_transparent_60;
                break;
            case "report":
                resid = R.raw.bizapps_report_icon_transparent_60;
                break;
            default:
                resid = 0;
                break;
        }

        return resid;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only file access is served; queries, inserts, deletes and updates do nothing and return
        // null or 0.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        // Reports image/png for every URI, including ones whose type has no icon and would fail to
        // open.
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public boolean onCreate() {
        return true;
    }
}
