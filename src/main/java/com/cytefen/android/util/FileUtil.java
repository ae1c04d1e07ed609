package com.cytefen.android.util;

import android.os.Environment;
import android.text.TextUtils;

import com.cytefen.smsheet.MultiClose;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Utility methods for manipulating files.
 */
public final class FileUtil {
    /**
     * Returns true when the file is already absent. After the first failed child, && stops further
     * deletions and the directory itself is kept.
     */
    public static boolean deleteRecursive(File file) {
        if (!file.exists()) {
            return true;
        }

        boolean result = true;
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                result = result && deleteRecursive(child);
            }
        }
        return result && file.delete();
    }

    public static void saveAtomically(InputStream src, File dest) throws IOException {
        File temp = null;
        try (MultiClose resources = new MultiClose()) {
            // The temp file sits beside dest, so dest only appears after the copy has finished.
            // createTempFile needs a prefix of at least three characters, so the base name is
            // followed by three underscores.
            temp = File.createTempFile(getBaseName(dest) + "___", ".tmp", dest.getParentFile());
            StreamUtil.copyStreams(src, resources.add(new FileOutputStream(temp)));

            if (!temp.renameTo(dest)) {
                throw new IOException("Unable to rename " + temp + " to " + dest);
            }
        } catch (Throwable e) {
            // Only discard the temporary file when saving failed.
            if (temp != null) {
                Assume.resultDoesntMatter(temp.delete());
            }
            throw e;
        }
    }

    /**
     * Strips only the last extension: "a.tar.gz" gives "a.tar", and ".profile" gives an empty
     * string.
     */
    public static String getBaseName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot == -1 ? name : name.substring(0, dot);
    }

    public static void copy(File inFile, File outFile) throws IOException {
        try (MultiClose resources = new MultiClose()) {
            FileInputStream sceneInputStream = resources.add(new FileInputStream(inFile));
            FileOutputStream sceneOutputStream = resources.add(new FileOutputStream(outFile));
            StreamUtil.copyChannels(sceneInputStream.getChannel(),
                    sceneOutputStream.getChannel());
        }
    }

    /**
     * Encodes a name for use as a filename, replacing all "questionable" characters as %xx
     * where xx hex digits of character code.
     *
     * @param name name to encode
     * @return encoded name
     */
    public static String filenameEncode(CharSequence name) {
        StringBuilder builder = new StringBuilder();
        int len = name.length();
        for (int i = 0; i < len; ++i) {
            char ch = name.charAt(i);
            // Letters, digits, '_' and '-' are kept unescaped.
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
                    || ch == '_' || ch == '-') {
                builder.append(ch);
            } else {
                builder.append('%');
                // Hex is lowercase and not padded, so '.' becomes "%2e" and '\n' becomes "%a".
                builder.append(Integer.toHexString(ch));
            }
        }
        return builder.toString();
    }

    public static File locateNewImageFile(File dir, String baseName, String ext) throws IOException {
        return locateNewFile(dir, baseName, ext, "");
    }

    public static File getExternalPicturesDirectory() throws IOException {
        File result = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Re-checking exists() accepts a directory created by someone else after the first check.
        if (!result.exists() && !result.mkdirs() && !result.exists()) {
            throw new IOException("Pictures directory not accessible");
        }

        return result;
    }

    /**
     * A non-empty suffix must be "_" plus a number, such as "_3", and counting resumes from it.
     * With an empty suffix the tries are "img.jpg", "img_1.jpg", "img_2.jpg".
     */
    public static File locateNewFile(File dir, String baseName, String ext, String suffix) {
        int index = TextUtils.isEmpty(suffix) ? 0 : Integer.parseInt(suffix.substring(1));

        for (;;) {
            File result = new File(dir, baseName + suffix + ext);
            if (!result.exists()) {
                return result;
            }
            suffix = "_" + Integer.toString(++index);
        }
    }
}
