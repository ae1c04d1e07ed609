/*
 * The URI builders produce content URIs with a root segment and a file name; form URIs also carry
 * a form id taken from the file's parent directory. openFile picks the directory from the URI's
 * prefix and passes each looked-up name through resolveInside before opening it. Any other path
 * goes to the base ContentProvider, which throws FileNotFoundException. getType derives the MIME
 * type from the extension at the end of the URI.
 */
package com.cytefen.android.content;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytefen.android.AppController;
import com.cytefen.android.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * Serves files read-only from the attachments, comment attachments and native form directories
 * under the com.cytefen.android.file authority.
 */
public class FileDataProvider extends ContentProvider
{
    @Nullable
    @Override
    public String getType(@NonNull Uri uri)
    {
        // A URI with no extension gives null. For example, "report.pdf" yields "pdf", which is
        // then looked up in the MIME map.
        String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        if (StringUtil.isEmpty(ext))
        {
            return null;
        }

        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }

    /**
     * A file at ".../abc/page.html" gives forms/abc/page.html. The parent directory's name becomes
     * the form id, which openFile reads back as the second-to-last segment.
     */
    public static Uri getUriForForms(File file)
    {
        List<String> segments = Uri.fromFile(file).getPathSegments();
        String formId = segments.get(segments.size() - 2);
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority("com.cytefen.android.file")
                                .appendPath("forms").appendPath(formId).appendPath(file.getName()).build();
    }

    public static Uri getAttachmentUri(String filename)
    {
        return getCytefenInternalUri("attachments", filename);
    }

    public static Uri getUriForCommentAttachment(String filename)
    {
        return getCytefenInternalUri("commentAttachments", filename);
    }

    public static Uri getCytefenInternalUri(String root, String filename)
    {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(ContentResolver.SCHEME_CONTENT)
               .authority("com.cytefen.android.file")
               .appendPath(root)
               .appendPath(filename);

        return builder.build();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
    {
        // For every root handled here, the mode argument is ignored and the file is opened
        // read-only.
        if (uri.toString().startsWith("content://com.cytefen.android.file/attachments"))
        {
            final String filename = uri.getLastPathSegment();
            final File attachmentsDir = AppController.getInstance().getAttachmentsDir();
            return ParcelFileDescriptor.open(resolveInside(attachmentsDir, filename), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        else if (uri.toString().startsWith("content://com.cytefen.android.file/commentAttachments"))
        {
            final String filename = uri.getLastPathSegment();
            final File attachmentsDir = AppController.getInstance().getCommentAttachmentsDir();
            return ParcelFileDescriptor.open(resolveInside(attachmentsDir, filename), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        else if (uri.toString().startsWith("content://com.cytefen.android.file/forms"))
        {
            List<String> segments = uri.getPathSegments();
            String formId = segments.get(segments.size() - 2);
            String filename = uri.getLastPathSegment();
            // Two checks: the form id must stay inside the native form directory, and the file
            // name must stay inside that form's directory.
            File dir = resolveInside(AppController.getInstance().getNativeFormDir(), formId);
            return ParcelFileDescriptor.open(resolveInside(dir, filename), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        return super.openFile(uri, mode);
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. The separator is
     * appended so that a sibling with the same prefix fails: base /data/att accepts /data/att/x
     * but not /data/attic/x. A name that resolves to the directory itself, such as ".", also
     * fails, because its path lacks the trailing separator.
     */
    private static File resolveInside(File dir, String name) throws FileNotFoundException
    {
        File file = new File(dir, name);
        boolean inside;
        try
        {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            inside = path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        }
        catch (IOException e)
        {
            throw new FileNotFoundException("Unable to open file");
        }
        if (!inside)
        {
            throw new FileNotFoundException("Unable to open file");
        }
        return file;
    }

    @Override
    public boolean onCreate()
    {
        // openFile calls AppController.getInstance(), and Android creates content providers before
        // the Application's onCreate runs.
        AppController.init(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @NonNull String[] projection, @Nullable String selection,
                        @NonNull String[] selectionArgs, @Nullable String sortOrder)
    {
        // Only openFile and getType serve data; the table operations return null or zero.
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values)
    {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @NonNull String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @NonNull String[] selectionArgs)
    {
        return 0;
    }
}
