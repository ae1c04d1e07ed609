/*
 * Serves decoded cell images from a memory cache. On a miss or a size mismatch, it queues a
 * background load that gets the file through a CellImageCache, decodes and scales it, caches it
 * and notifies registered callbacks on the main queue. Callers wrap request calls in
 * startRequestSet and endRequestSet. These calls nest through a counter, and only the outermost
 * start bumps the request generation that tags cached bitmaps and queued tasks. An inner listener
 * takes both task queue and file cache callbacks and guards them with a read-write lock so close
 * can disconnect it. Per-image overrides send loads to local files and can be saved to and
 * restored from a Bundle.
 */
package com.cytefen.android.model.cellimage;

import com.cytefen.android.framework.util.ScaleType;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.cytefen.android.logger.Logger;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.model.CellImageCacheListener;
import com.cytefen.android.model.Session;
import com.cytefen.android.model.util.CacheVault;
import com.cytefen.android.util.BitmapLoader;
import com.cytefen.android.util.FallibleResult;
import com.cytefen.android.util.ObjectPool;
import com.cytefen.smsheet.CellImageCache;
import com.cytefen.smsheet.StructuredObject;
import com.cytefen.smsheet.async.Dispatcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Loads cell image file from CellImageCache and decodes into bitmap. The load operations are
 * performed on a background thread and the cache can load bitmaps while respecting limitations on
 * bitmap memory use and maximum size
 */
public final class BitmapCache implements CacheVault.Cache
{
	/**
	 * Receives callbacks from both the task queue and the file cache; it is disconnected first in
	 * close so that late callbacks do nothing.
	 */
	private final AsyncListener m_asyncListener;
	private final ImageTaskQueue m_taskQueue;
	private final CellImageCache m_fileCache;
	/**
	 * Nesting depth of open request sets; request throws while it is zero.
	 */
	private final AtomicInteger m_requestCount;
	private final ObjectPool<ImageDescriptor> m_imageDescriptorPool;
	private final MemoryCache m_memoryCache;
	private final Set<LoadCallback> m_callbacks;
	/**
	 * Maps image ids to local filenames that loadImage uses instead of the file cache; every
	 * access except saveInstanceState synchronizes on the map itself.
	 */
	private final HashMap<String, String> m_overrideTable;
	/**
	 * Incremented only when the outermost request set opens; passed with each memory cache lookup
	 * and each queued task.
	 */
	private int m_requestGeneration;

	/**
	 * Must run before any BitmapCache is constructed, because the constructor builds its cache and
	 * download directories under this directory.
	 */
	public static void configure(File parentDataDir)
	{
		s_parentDataDir = parentDataDir;
	}

	public BitmapCache(Session session, DisplayMetrics dm)
	{
		m_asyncListener = new AsyncListener();
		// A single worker thread processes image tasks
		m_taskQueue = new ImageTaskQueue(1, m_asyncListener);

		// The larger screen side, e.g. 1920 for a 1080x1920 display, is handed to the file cache.
		int maxDimension = Math.max(dm.widthPixels, dm.heightPixels);

		// A filename equal to the third string argument makes doLoadImage skip decoding and yield
		// the error bitmap; a result equal to the fourth means hasFile and loadImage treat the
		// file as not available.
		m_fileCache = session.createCellImageCache(
				new File(s_parentDataDir, "cache"),
				new File(s_parentDataDir, "download"),
				1,
				4,
				"49763CF5-374E-4CD3-9CFA-33904893552E",
				"3D291784-56D6-4C65-AAEB-B5D1342ECFDE",
				maxDimension,
				m_asyncListener);
		m_requestCount = new AtomicInteger(0);
		m_imageDescriptorPool = new ObjectPool<>(5, ImageDescriptor::new);
		// The shared error bitmap is given to the memory cache so that stored failures come back
		// as that sentinel.
		m_memoryCache = new MemoryCache(s_errorBitmap);
		m_callbacks = new HashSet<>(4);
		m_overrideTable = new HashMap<>();
	}

	@Override
	public void close()
	{
		// Disconnecting first makes listener callbacks that arrive during or after teardown return
		// without touching the closed queue or file cache.
		m_asyncListener.disconnect();
		m_memoryCache.clear();
		m_taskQueue.close();
		m_fileCache.close();
		synchronized (m_overrideTable)
		{
			m_overrideTable.clear();
		}
		synchronized (m_callbacks)
		{
			m_callbacks.clear();
		}
	}

	public void addLoadCallback(LoadCallback callback)
	{
		synchronized (m_callbacks)
		{
			m_callbacks.add(callback);
		}
	}

	public void removeLoadCallback(LoadCallback callback)
	{
		synchronized (m_callbacks)
		{
			m_callbacks.remove(callback);
		}
	}

	/**
	 * Callers can hold this value and later pass it to forgetUpTo.
	 */
	public int getRequestGeneration()
	{
		return m_requestGeneration;
	}

	/**
	 * Begins a set of requests. Must be called prior to {@link #request}. Use in conjunction with
	 * {@link #endRequestSet}.
	 */
	public void startRequestSet()
	{
		// getAndIncrement returns the old count, so only a start from zero opens the queue and
		// memory cache sets and bumps the generation; two nested starts bump it once.
		if (m_requestCount.getAndIncrement() == 0)
		{
			m_taskQueue.startRequestSet();
			m_memoryCache.startRequestSet();
			++m_requestGeneration;
		}
	}

	/**
	 * Ends a set of requests
	 */
	public void endRequestSet()
	{
		// Only the call that brings the count back to zero closes the sets, in reverse order of
		// startRequestSet.
		if (m_requestCount.decrementAndGet() == 0)
		{
			m_memoryCache.endRequestSet();
			m_taskQueue.endRequestSet();

			if (!BitmapCacheRepository.isUsageAccountedFor(this))
			{
				// The cache is still in use although its usage count is not accounted for
				MetricsReporter.getInstance().reportException(
						new IllegalStateException(), false,
						"BitmapCache accessed after usage count reaches zero");
			}
		}
	}

	@SuppressWarnings("SuspiciousNameCombination")
	public void request(
			String imageId,
			int width,
			int height,
			int boundingWidth,
			int boundingHeight,
			boolean exactSizeMatch,
			ScaleType scaleType,
			RequestResult result)
	{
		// Enforces the precondition that startRequestSet was called and not yet balanced.
		if (m_requestCount.get() == 0)
			throw new RuntimeException("Request set not started");
		// Clamp the larger bounding dimension to 512, keeping the aspect ratio
		if (boundingWidth > boundingHeight)
		{
			// The clamp applies only when the requested width is under 512; e.g. bounds 1024x768
			// with width 300 become 512x384.
			if (width < 512 && boundingWidth > 512)
			{
				// Scale down to max width of 512
				double pct = (512.0 / boundingWidth);
				boundingHeight = (int)(pct * boundingHeight);
				boundingWidth = 512;
			}
		}
		else
		{
			// Same rule for portrait or square bounds: bounds 600x1200 with height 400 become
			// 300x512.
			if (height < 512 && boundingHeight > 512)
			{
				// Scale down to max height of 512
				double pct = (512.0 / boundingHeight);
				boundingWidth = (int)(pct * boundingWidth);
				boundingHeight = 512;
			}
		}

		long memoryPerImage = m_memoryCache.getMaxSingleImageArea();
		long requestedArea = (long)width * height;
		// Both sides scale by the square root of the area ratio, so the area meets the limit.
		// Example: limit 1,000,000, request 2000x1000 gives ratio 0.5, so about 1414x707.
		if (requestedArea > memoryPerImage)
		{
			double pct = Math.sqrt((double)memoryPerImage / (double)requestedArea);
			// The compound assignment converts back to int by truncation.
			width *= pct;
			height *= pct;
		}

		ImageDescriptor imageDescriptor = m_imageDescriptorPool.alloc();
		try
		{
			// The lookup key uses the possibly reduced width and height, not the bounding size.
			imageDescriptor.reset(imageId, width, height, scaleType);

			// The lookup may return a bitmap of another size, or the shared error bitmap for a
			// failed load.
			result.bitmap = m_memoryCache.get(imageDescriptor, m_requestGeneration);
			boolean imageRequested = false;
			if (result.bitmap != null)
			{
				// Identity comparison with the sentinel turns a cached failure into error=true
				// with no bitmap, and request queues nothing for it.
				if (result.bitmap == s_errorBitmap)
				{
					result.bitmap = null;
					result.error = true;
				}
				else
				{
					result.error = false;
					boolean isExactMatch = matchSizes(result.bitmap, imageDescriptor);
					// A cached bitmap of another size is still returned, and a reload is queued
					// only when the caller asked for an exact size.
					imageRequested = exactSizeMatch && !isExactMatch;
				}
			}
			else
			{
				result.error = false;
				imageRequested = true;
			}

			if (imageRequested)
			{
				// The queue receives the bounding size, not the descriptor size, along with the
				// current generation.
				m_taskQueue.add(imageDescriptor, boundingWidth, boundingHeight, m_requestGeneration);
			}
		}
		finally
		{
			// Freed on every path, including exceptions from the memory cache or queue.
			m_imageDescriptorPool.free(imageDescriptor);
		}
	}

	/**
	 * Clears all cached data except for fully loaded bitmaps
	 */
	public void onRefresh()
	{
		// Unlike drain, this keeps the bitmaps already held in the memory cache.
		m_taskQueue.clearUnprocessed();
		m_fileCache.clearUnprocessed();

		m_fileCache.clearErrors();
		m_memoryCache.clearErrors();

		synchronized (m_overrideTable)
		{
			m_overrideTable.clear();
		}
	}

	/**
	 * Uses a local file instead of calling CellImageCache
	 */
	public void override(String imageId, String filename)
	{
		synchronized (m_overrideTable)
		{
			m_overrideTable.put(imageId, filename);
		}
	}

	public void saveInstanceState(Bundle bundle)
	{
		// Stored only when non-empty; restoreInstanceState treats a missing entry as nothing to
		// restore.
		if (!m_overrideTable.isEmpty())
			bundle.putSerializable("BtitmapCacheOverrideTable", m_overrideTable);
	}

	@SuppressWarnings("unchecked")
	public void restoreInstanceState(Bundle bundle)
	{
		Map<String, String> map = (Map<String, String>)bundle.getSerializable("BtitmapCacheOverrideTable");
		synchronized (m_overrideTable)
		{
			// Overrides set since construction take precedence: a saved map is merged only into an
			// empty table.
			if (m_overrideTable.isEmpty() && map != null)
				m_overrideTable.putAll(map);
		}
	}

	/**
	 * Clears queued requests, releases memory cache, clears pending errors and clears overrides
	 */
	@Override
	public void drain()
	{
		m_taskQueue.clearUnprocessed();
		m_fileCache.clearUnprocessed();

		m_fileCache.clearErrors();
		m_memoryCache.clearErrors();

		m_memoryCache.clear();

		synchronized (m_overrideTable)
		{
			m_overrideTable.clear();
		}
	}

	/**
	 * Forgets about cached images loaded up to the specified request generation
	 */
	public void forgetUpTo(int requestGeneration)
	{
		m_memoryCache.forgetUpTo(requestGeneration);
	}

	public interface LoadCallback
	{
		void onLoaded(String imageId, int width, int height, ScaleType scaleType);
	}

	public static final class RequestResult implements FallibleResult<Bitmap>
	{
		public Bitmap bitmap;
		public boolean error;

		@Override
		public Bitmap getValue()
		{
			return bitmap;
		}

		@Override
		public boolean isFailed()
		{
			return error;
		}
	}

	/**
	 * Runs on the loading thread after the task is marked complete; a decoded bitmap is cached
	 * with its size key and generation, while a failure is cached by image id alone.
	 */
	private void imageLoaded(ImageDescriptor imageDescriptor, Bitmap bitmap, int requestGeneration)
	{
		if (bitmap != s_errorBitmap)
			m_memoryCache.put(imageDescriptor.imageId, imageDescriptor.scaleType, bitmap, requestGeneration);
		else
			m_memoryCache.putError(imageDescriptor.imageId);

		// Callbacks fire for failures too, with the descriptor's size and scale type.
		notifyImageLoaded(imageDescriptor.imageId, imageDescriptor.width, imageDescriptor.height, imageDescriptor.scaleType);
	}

	private void notifyImageLoaded(String imageId, int width, int height, ScaleType scaleType)
	{
		// Notify callbacks on the main queue
		Dispatcher.getGlobal().getMainQueue().execute(() ->
			{
				synchronized (m_callbacks)
				{
					for (LoadCallback callback : m_callbacks)
					{
						callback.onLoaded(imageId, width, height, scaleType);
					}
				}
			});
	}

	private boolean matchSizes(Bitmap bitmap, ImageDescriptor imageDescriptor)
	{
		// The bitmap's longer side is compared with the descriptor's largest dimension, so
		// orientation does not matter.
		int bitmapDim = Math.max(bitmap.getWidth(), bitmap.getHeight());
		return MemoryCache.matchImageSizes(bitmapDim, imageDescriptor.getMaxDimension());
	}

	private static File s_parentDataDir;
	/**
	 * One shared 1x1 bitmap, compared by identity, marks a failed load in the memory cache and in
	 * doLoadImage.
	 */
	private static final Bitmap s_errorBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

	/**
	 * Each callback holds the read lock and checks m_disconnected, so once disconnect holds the
	 * write lock no callback body is running, except a decode in doLoadImage, which drops the
	 * lock.
	 */
	private final class AsyncListener implements CellImageCacheListener, ImageTaskQueue.Listener
	{
		AsyncListener()
		{
			m_stateLock = new ReentrantReadWriteLock();
		}

		void disconnect()
		{
			m_stateLock.writeLock().lock();
			try
			{
				m_disconnected = true;
			}
			finally
			{
				m_stateLock.writeLock().unlock();
			}
		}

		// ImageTaskQueue.Listener methods
		@Override
		public boolean hasFile(String imageId, int width, int height)
		{
			m_stateLock.readLock().lock();
			try
			{
				if (m_disconnected)
					return false;

				synchronized (m_overrideTable)
				{
					if (m_overrideTable.containsKey(imageId))
						return true;
				}
				// Any result other than the not-available value counts as a present file; an
				// override always counts.
				return !m_fileCache.getImage(imageId, width, height).equals("3D291784-56D6-4C65-AAEB-B5D1342ECFDE");
			}
			finally
			{
				m_stateLock.readLock().unlock();
			}
		}

		@Override
		public void loadImage(ImageDescriptor imageDescriptor, int width, int height, int requestGeneration, Object token)
		{
			m_stateLock.readLock().lock();
			try
			{
				if (m_disconnected)
					return;

				// When the memory cache needs no load for this generation, the task is still
				// completed and callbacks still fire.
				if (!m_memoryCache.shouldLoad(imageDescriptor, requestGeneration))
				{
					m_taskQueue.imageCompleted(token);
					notifyImageLoaded(imageDescriptor.imageId, imageDescriptor.width, imageDescriptor.height, imageDescriptor.scaleType);
					return;
				}

				String filename;
				synchronized (m_overrideTable)
				{
					// An override takes precedence over the file cache for this image id.
					filename = m_overrideTable.get(imageDescriptor.imageId);
				}
				if (filename == null)
				{
					filename = m_fileCache.getImage(imageDescriptor.imageId, width, height);
					if (filename.equals("3D291784-56D6-4C65-AAEB-B5D1342ECFDE"))
					{
						// No bitmap is produced and no callback fires here; a later onImageReady
						// passes the file's arrival to the queue through imageFileReady.
						m_taskQueue.imageFileMissing(token);
						return;
					}
				}

				doLoadImage(imageDescriptor, filename, requestGeneration, token);
			}
			finally
			{
				m_stateLock.readLock().unlock();
			}
		}

		@Override
		public void onImageReady(String imageId)
		{
			m_stateLock.readLock().lock();
			try
			{
				if (m_disconnected)
					return;

				m_taskQueue.imageFileReady(imageId);
			}
			finally
			{
				m_stateLock.readLock().unlock();
			}
		}

		// CellImageCacheListener methods
		@Override
		public void onResolveImageUrlsComplete(CellImageCache.AsyncToken token, StructuredObject result)
		{
			m_stateLock.readLock().lock();
			try
			{
				if (m_disconnected)
					return;

				m_fileCache.onResolveImageUrlsComplete(token, result);
			}
			finally
			{
				m_stateLock.readLock().unlock();
			}
		}

		@Override
		public void onResolveImageUrlsComplete(CellImageCache.AsyncToken token, CellImageCache.AsyncFailure failure)
		{
			m_stateLock.readLock().lock();
			try
			{
				if (m_disconnected)
					return;

				m_fileCache.onResolveImageUrlsComplete(token, failure);
			}
			finally
			{
				m_stateLock.readLock().unlock();
			}
		}

		@Override
		public void onDownloadImageComplete(CellImageCache.AsyncToken token, String filename)
		{
			m_stateLock.readLock().lock();
			try
			{
				if (m_disconnected)
					return;

				m_fileCache.onDownloadImageComplete(token, filename);
			}
			finally
			{
				m_stateLock.readLock().unlock();
			}
		}

		@Override
		public void onDownloadImageComplete(CellImageCache.AsyncToken token, CellImageCache.AsyncFailure failure)
		{
			m_stateLock.readLock().lock();
			try
			{
				if (m_disconnected)
					return;

				m_fileCache.onDownloadImageComplete(token, failure);
			}
			finally
			{
				m_stateLock.readLock().unlock();
			}
		}

		/**
		 * Precondition: the caller holds the read lock, which this method releases and re-acquires
		 * around decoding.
		 */
		private void doLoadImage(
				ImageDescriptor imageDescriptor,
				String filename,
				int requestGeneration,
				Object token)
		{
			// Starts as the error sentinel, so a skipped or failed load is cached as an error.
			Bitmap result = s_errorBitmap;
			try
			{
				if (!filename.equals("49763CF5-374E-4CD3-9CFA-33904893552E"))
				{
					// At most two attempts; the second runs only after an OutOfMemoryError made
					// the memory cache drop its contents.
					for (int i = 0; i < 2; i++)
					{
						try
						{
							// Releasing the read lock during decoding lets disconnect take the
							// write lock without waiting for a slow decode; it is re-acquired
							// before the state is checked again.
							m_stateLock.readLock().unlock();
							try
							{
								result = doLoadImage(
										filename,
										imageDescriptor.width,
										imageDescriptor.height,
										imageDescriptor.scaleType);
							}
							finally
							{
								m_stateLock.readLock().lock();
							}

							// After a disconnect during decoding, the result is dropped without
							// caching or notifying.
							if (m_disconnected)
								return;

							break;
						}
						catch (OutOfMemoryError ex)
						{
							Logger.e(ex, "Unable to load bitmap");
							if (m_disconnected)
								return;

							// Drop memory cache to free up memory on next try
							m_memoryCache.handleOutOfMemory();
						}
					}
				}
			}
			finally
			{
				// Mark image as complete before the loaded bitmap is handed over
				if (!m_disconnected)
					m_taskQueue.imageCompleted(token);
			}

			// Also reached when both attempts ran out of memory, with the result still the error
			// bitmap.
			imageLoaded(imageDescriptor, result, requestGeneration);
		}

		private Bitmap doLoadImage(String filename, int width, int height, ScaleType scaleType)
		{
			try
			{
				// The stream is closed on every exit, including the size-mismatch throw.
				try (FileInputStream input = new FileInputStream(filename))
				{
					Bitmap result = BitmapLoader.loadAndScaleBitmap(
							input,
							width,
							height,
							scaleType.scaleAlgorithm);
					if (result == null)
						return s_errorBitmap;

					// A rounding difference of up to one pixel per side is accepted: a 300x200
					// request takes 301x199 but rejects 303x200, which is logged and becomes the
					// error bitmap.
					if (Math.abs(result.getWidth() - width) <= 1 &&
							Math.abs(result.getHeight() - height) <= 1)
					{
						return result;
					}
					throw new IOException("Unable to scale bitmap to expected width and size");
				}
			}
			catch (IOException ex)
			{
				Logger.e(ex, "Unable to load bitmap %s", filename);
				return s_errorBitmap;
			}
		}

		private final ReadWriteLock m_stateLock;

		/**
		 * Written only under the write lock and read while the read lock is held.
		 */
		private boolean m_disconnected;
	}
}
