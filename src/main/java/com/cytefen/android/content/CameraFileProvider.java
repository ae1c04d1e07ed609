/*
 * Serves JPEG files from the external pictures directory through content URIs under the
 * camerafiles path of this provider's authority. getUriForNewFile picks a new file in that
 * directory and puts its name into such a URI. openFile maps the URI's last segment back to the
 * same directory, checks the name through locateFile, and creates the file when the mode writes.
 * convertContentUriToFileUri turns such a URI into a file URI for the same place.
 */
package com.cytefen.android.content;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytefen.android.AppController;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.regex.Pattern;

public final class CameraFileProvider extends ContentProvider
{
    /**
     * Any listed character, any control character or any dot found anywhere rejects a name.
     * Because the last alternative matches a single dot, every name that contains a dot fails.
     */
    public static final Pattern ILLEGAL_FILE_NAME_PATTERN = Pattern.compile("[/\\\\:*?\"<>|\u2013]|\\p{Cntrl}|\\.{1,2}");

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
    {
        final String targetUriScheme = "content://com.cytefen.android.fileprovider/camerafiles";
        // The URI must start with this authority and path and have exactly two segments:
        // camerafiles and the file name.
        if (!uri.toString().startsWith(targetUriScheme) || uri.getPathSegments().size() != 2)
        {
            throw new FileNotFoundException("Unable to open file");
        }

        String filename = uri.getLastPathSegment();

        int modeVal = ParcelFileDescriptor.parseMode(mode);
        final File dir;
        try
        {
            dir = FileUtil.getExternalPicturesDirectory();
        }
        catch (IOException e)
        {
            Logger.e(e, "Unable to access external pictures dir");
            throw new FileNotFoundException("Unable to access external pictures dir");
        }

        File file = locateFile(filename, dir);

        // Both "w" and "rw" set the write-only bit, so either creates a missing file before
        // opening it. Read-only modes need the file to exist already.
        if ((modeVal & ParcelFileDescriptor.MODE_WRITE_ONLY) != 0 && !file.exists())
        {
            try
            {
                if (!file.createNewFile())
                {
                    throw new FileNotFoundException("Unable to create file " + file.getPath());
                }
            }
            catch (IOException e)
            {
                Logger.e(e, "Unable to create file");
                throw new FileNotFoundException("Unable to create file " + file.getPath());
            }
        }

        return ParcelFileDescriptor.open(file, modeVal);
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri)
    {
        return "image/jpeg";
    }

    @NonNull
    public static Uri getUriForNewFile() throws IOException
    {
        // The base name is the date and time joined by hyphens, with no dots, so it passes
        // locateFile's check once ".jpg" is removed.
        String photoFileBaseName =  String.format("img_%1$tF-%1$tH-%1$tM-%1$tS", new Date());

        File f = FileUtil.locateNewImageFile(FileUtil.getExternalPicturesDirectory(),
                                             photoFileBaseName,
                                             ".jpg");

        // Only the file's name goes into the URI, so openFile finds the file again only if it lies
        // directly in the external pictures directory.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(ContentResolver.SCHEME_CONTENT)
               .authority("com.cytefen.android.fileprovider")
               .appendPath("camerafiles")
               .appendPath(f.getName());

        return builder.build();
    }

    @NonNull
    public static Uri convertContentUriToFileUri(Uri contentUri) throws IOException
    {
        // Maps the last segment into the external pictures directory, the same directory openFile
        // uses.
        final String filename = contentUri.getLastPathSegment();

        File destFile = new File(FileUtil.getExternalPicturesDirectory(), filename);

        return Uri.fromFile(destFile);
    }

    public static boolean isValidFileName(CharSequence name)
    {
        return !ILLEGAL_FILE_NAME_PATTERN.matcher(name).find();
    }

    /**
     * For example, "photo.jpg" becomes "photo" and passes. "a.b.jpg" leaves "a.b", which fails on
     * its dot, and "photo.png" fails the extension test. Every failure is reported as a missing
     * file.
     */
    public final File locateFile(String filename, File dir) throws FileNotFoundException
    {
        if (!filename.endsWith(".jpg"))
        {
            throw new FileNotFoundException("File does not exist");
        }

        // validate the name without its ".jpg" extension
        if (!isValidFileName(filename.substring(0, filename.length() - 4)))
        {
            throw new FileNotFoundException("File does not exist");
        }

        return new File(dir, filename);
    }

    @Override
    public boolean onCreate()
    {
        // openFile depends on the app's setup, and Android creates content providers before the
        // Application's onCreate runs.
        AppController.init(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @NonNull String[] projection, @Nullable String selection, @NonNull String[] selectionArgs, @Nullable String sortOrder)
    {
        // Only openFile and getType serve data; the table operations return null or zero.
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues)
    {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @NonNull String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String selection, @NonNull String[] selectionArgs)
    {
        return 0;
    }
}
