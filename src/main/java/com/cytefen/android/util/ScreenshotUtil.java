package com.cytefen.android.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.cytefen.android.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public final class ScreenshotUtil
{
    /**
     * Factories keep error true exactly when destinationPath is null.
     */
    public static class SaveResult
    {
        public static SaveResult success(String destinationPath)
        {
            return new SaveResult(destinationPath, false);
        }

        public static SaveResult failure()
        {
            return new SaveResult(null, true);
        }

        public final String destinationPath;

        public final boolean error;

        public SaveResult(String destinationPath, boolean error)
        {
            this.destinationPath = destinationPath;
            this.error = error;
        }
    }

    public interface OnScreenshotSaveListener
    {
        void onResult(SaveResult result);
    }

    /**
	 * Takes a screenshot of a view and writes it as a PNG to the external pictures directory.
	 * If writing is successful, then a single MEDIA_SCANNER_SCAN_FILE broadcast Intent is sent.
	 *
     * @param v the view to capture
     * @param workbookName the workbook name
     * @param viewType the view type for display
     * @return the result holding the path the screenshot was saved to, or a failure result if there was an error
     */
    public static SaveResult onSaveToPng(View v, String workbookName, String viewType)
    {
        FileOutputStream fileOut = null;
        Bitmap screenshot = null;
        // Only IOException becomes a failure result. Other exceptions pass to the caller, such as
        // createBitmap's IllegalArgumentException for a view with zero width or height.
        try
        {
            screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(screenshot);
            // Fill with opaque white first so transparent parts of the view come out white in the
            // PNG rather than transparent.
            canvas.drawColor(0xFFFFFFFF);

            v.draw(canvas);

            // The name is workbook, view type, then date (yyyy-MM-dd) and time with hyphens, so it
            // has no colons.
            final String fileName = String.format("%1$s_%2$s_%3$tF-%3$tH-%3$tM-%3$tS", workbookName, viewType, new Date());
            File targetFile = FileUtil.locateNewImageFile(FileUtil.getExternalPicturesDirectory(), fileName, ".png");

            fileOut = new FileOutputStream(targetFile);
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, fileOut);

            // Lets the media scanner index the new file so it shows up in galleries.
            Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(targetFile));
            v.getContext().sendBroadcast(scanIntent);

            return SaveResult.success(targetFile.getPath());

        }
        catch ( IOException e )
        {
            Logger.e(e, "unable to capture screenshot");
        }
        finally
        {
            StreamUtil.closeStreamIgnoreIOException(fileOut);

            // Runs on success too; the bitmap is no longer needed once compressed.
            if (screenshot != null)
            {
                screenshot.recycle();
            }
        }

        return SaveResult.failure();
    }
}
