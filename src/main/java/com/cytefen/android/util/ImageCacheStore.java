/*
 * Stores downloaded images as PNG files in a subdirectory of the app cache and decodes them back
 * into bitmaps. A pool of bitmaps of the size set by cacheBitmaps is filled by recycleBitmap and
 * drawn on by internalLoadFile, which decodes into a pooled bitmap when it can. The pool and the
 * expected size are guarded by locking the pool list. When a size is set, cacheData also crops or
 * pads each stored image to that size.
 */
package com.cytefen.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.cytefen.android.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.LinkedList;
import java.util.List;

public final class ImageCacheStore implements ImageCache.Store
{
	public ImageCacheStore(Context context, String id, long expirationPeriod) throws IOException
	{
		m_root = new File(context.getCacheDir(), id);
		if (m_root.exists() && !m_root.isDirectory())
			throw new IOException("cache location is not a directory");
		// mkdirs returns false when the directory already exists, so failure is reported only if
		// it is still missing afterwards.
		if (!m_root.mkdirs() && !m_root.exists())
			throw new IOException("unable to create cache directory");
		m_expirationPeriod = expirationPeriod;
		m_bitmapCache = new LinkedList<Bitmap>();
	}

	/**
	 * Changing the size frees every pooled bitmap, because none would match it; passing the
	 * current size keeps the pool.
	 */
	public void cacheBitmaps(Point size)
	{
		synchronized (m_bitmapCache)
		{
			if (Comparison.equals(m_expectedSize, size))
				return;
			for (Bitmap bitmap : m_bitmapCache)
				bitmap.recycle();
			m_bitmapCache.clear();
			m_expectedSize = size;
		}
	}

	public File findCachedFile(String id) throws IOException
	{
		long currentTime = System.currentTimeMillis();
		File file = new File(m_root, id);
		if (!file.isFile())
			return null;
		long lastModified = file.lastModified();
		// Files stamped in the future count as fresh. Example: with a 60000 ms period, a file
		// modified 90000 ms ago is treated as absent.
		if (currentTime > lastModified && currentTime - lastModified > m_expirationPeriod)
			return null;
		return file;
	}

	/**
	 * Data goes to id.tmp and is normalized before the rename, so a partial or undecodable
	 * download never appears under the final name; decode errors propagate.
	 */
	public File cacheData(String id, InputStream stream) throws IOException
	{
		File file = new File(m_root, id);
		File tempFile = new File(m_root, id + ".tmp");
		try
		{
			OutputStream os = new FileOutputStream(tempFile);
			try
			{
				StreamUtil.copyStreams(stream, os);
			}
			finally
			{
				StreamUtil.closeStreamIgnoreIOException(os);
			}
			normalizeCacheFile(tempFile);
			if (!tempFile.renameTo(file))
				throw new IOException("unable to rename temp file");
			return file;
		}
		finally
		{
			Assume.resultDoesntMatter(tempFile.delete());
		}
	}

	public Options createLoadOptions()
	{
		Options options = new Options();
		options.inPreferQualityOverSpeed = true;
		return options;
	}

	public Bitmap loadFile(File file, Options options) throws IOException
	{
		LoadResult result = internalLoadFile(file, options);
		return result != null ? result.bitmap : null;
	}

	public void recycleBitmap(Bitmap bitmap)
	{
		synchronized (m_bitmapCache)
		{
			// Only bitmaps with a known config and exactly the expected size are pooled; with
			// 200x100 expected, a 200x120 bitmap is recycled at once.
			if (bitmap.getConfig() == null || m_expectedSize == null
					|| bitmap.getWidth() != m_expectedSize.x || bitmap.getHeight() != m_expectedSize.y)
				bitmap.recycle();
			else
			{
				m_bitmapCache.add(bitmap);
				Logger.v("Recycle: bitmap cache size %d", m_bitmapCache.size());
			}
		}
	}

	/**
	 * The first attempt decodes into a pooled bitmap; if the decoder rejects it with
	 * IllegalArgumentException, the bitmap returns to the pool and the second attempt allocates.
	 * reused stays true only while the result is the pooled bitmap.
	 */
	private LoadResult internalLoadFile(File file, Options options) throws IOException
	{
		LoadResult result = new LoadResult();
		// Caller options are reset to full-size, mutable decoding, which inBitmap reuse requires.
		options.inSampleSize = 1;
		options.inMutable = true;
		options.inBitmap = getCachedBitmap();
		result.reused = true;
		try
		{
			for (int attempt = 0;; attempt++)
			{
				try
				{
					result.bitmap = decodeBitmap(file, options);
				}
				catch (IllegalArgumentException e) // cached bitmap can't be reused; retry without it
				{
					if (options.inBitmap == null)
						throw e;
					recycleBitmap(options.inBitmap);
					options.inBitmap = null;
					result.reused = false;
					continue;
				}
				if (result.bitmap == null)
				{
					// A null result with mCancel set means requestCancelDecode was called,
					// reported as null rather than as an error.
					if (options.mCancel)
						return null;
					throw new IOException("cannot decode bitmap");
				}
				else if (attempt == 1)
				{
					Logger.v("Non reusable image %d x %d, %s", result.bitmap.getWidth(),
							result.bitmap.getHeight(), options.outMimeType);
				}
				break;
			}
			result.bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
			return result;
		}
		finally
		{
			// Runs on success and on exceptions, returning the pooled bitmap to the pool whenever
			// the decoder did not hand it back.
			if (result.bitmap != options.inBitmap && options.inBitmap != null)
			{
				recycleBitmap(options.inBitmap);
				options.inBitmap = null;
				result.reused = false;
			}
		}
	}

	private Bitmap getCachedBitmap()
	{
		synchronized (m_bitmapCache)
		{
			if (!m_bitmapCache.isEmpty())
				return m_bitmapCache.remove(m_bitmapCache.size() - 1);
			return null;
		}
	}

	private Bitmap decodeBitmap(File file, Options options) throws IOException
	{
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try
		{
			return BitmapFactory.decodeFileDescriptor(raf.getFD(), null, options);
		}
		finally
		{
			raf.close();
		}
	}

	private void normalizeCacheFile(File file) throws IOException
	{
		Point expectedSize;
		synchronized (m_bitmapCache)
		{
			// The size is read once under the lock so a concurrent cacheBitmaps cannot change it
			// partway through.
			expectedSize = m_expectedSize;
		}
		LoadResult result = internalLoadFile(file, createLoadOptions());
		if (result == null)
			return;
		try
		{
			if (expectedSize != null &&
					(expectedSize.x != result.bitmap.getWidth() || expectedSize.y != result.bitmap.getHeight()))
			{
				Bitmap newBitmap = fitBitmap(result.bitmap, expectedSize.x, expectedSize.y);
				// The decoded bitmap is freed outright, even if it came from the pool.
				result.bitmap.recycle();
				result.bitmap = newBitmap;
				result.reused = false;
			}
			OutputStream stream = new FileOutputStream(file);
			try
			{
				// PNG is lossless, so the quality argument is ignored.
				result.bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
			}
			finally
			{
				stream.close();
			}
		}
		finally
		{
			if (result.reused)
				recycleBitmap(result.bitmap);
			else
				result.bitmap.recycle();
		}
	}

	private Bitmap fitBitmap(Bitmap src, int outerWidth, int outerHeight)
	{
		Bitmap overwrittenBitmap = Bitmap.createBitmap(outerWidth, outerHeight, src.getConfig());
		Canvas canvas = new Canvas(overwrittenBitmap);

		Rect srcRect = new Rect(0, 0, src.getWidth(), src.getHeight());
		Rect destRect = new Rect(0, 0, outerWidth, outerHeight);

		// Positive halves crop the source and negative halves pad the destination, centering the
		// image. Example: 300x100 into 200x200 gives 50 and -50, drawing source (50,0,250,100) to
		// (0,50,200,150).
		int overwrittenWidth = (srcRect.width() - destRect.width()) / 2;
		int overwrittenHeight = (srcRect.height() - destRect.height()) / 2;

		srcRect.inset(Math.max(0, overwrittenWidth), Math.max(0, overwrittenHeight));
		destRect.inset(Math.max(0, -overwrittenWidth), Math.max(0, -overwrittenHeight));
		canvas.drawBitmap(src, srcRect, destRect, null);
		return overwrittenBitmap;
	}

	private final File m_root;
	private final long m_expirationPeriod;
	private final List<Bitmap> m_bitmapCache;
	private Point m_expectedSize;

	private static class LoadResult
	{
		Bitmap bitmap;
		boolean reused;
	}
}
