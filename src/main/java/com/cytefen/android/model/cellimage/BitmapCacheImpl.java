/*
 * Serves scaled cell-image bitmaps from a memory cache. On a miss it queues a background load that
 * finds the file through an override table or the file cache, decodes and scales it, stores the
 * result and notifies registered callbacks on the main queue. Callers must wrap request calls in
 * startRequestSet and endRequestSet; nested sets are counted, and only the outermost start
 * advances the generation that tags lookups and queued work. AsyncListener takes callbacks from
 * both the task queue and the file cache, and stops acting on them once close disconnects it. One
 * shared 1x1 bitmap marks failed loads, and request reports it as an error rather than as a
 * bitmap.
 */
package com.cytefen.android.model.cellimage;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.framework.util.ScaleType;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.model.CellImageCacheListener;
import com.cytefen.android.model.Session;
import com.cytefen.android.model.util.CacheVault;
import com.cytefen.android.util.BitmapLoader;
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

public final class BitmapCacheImpl implements BitmapCache, CacheVault.Cache {
    /**
     * Failure marker, compared by identity, so it must stay the single instance built in the
     * static block.
     */
    private final static Bitmap s_errorBitmap;

    /**
     * Root of the cache and download folders; configure must run before the first constructor
     * call, which reads it.
     */
    private static File s_parentDataDir;

    final private AsyncListener m_asyncListener;
    final private ImageTaskQueue m_taskQueue;
    final private CellImageCache m_fileCache;
    final private MemoryCache m_memoryCache;
    /**
     * Guarded by synchronizing on the set itself, and iterated on the main queue by
     * notifyImageLoaded.
     */
    final private Set<LoadCallback> m_callbacks;
    /**
     * Nesting depth of open request sets; request throws while it is zero.
     */
    final private AtomicInteger m_requestCount;
    /**
     * Descriptors that request borrows and frees before it returns.
     */
    final private ObjectPool<ImageDescriptor> m_imageDescriptorPool;
    /**
     * Maps image IDs to local file names that take precedence over the file cache; guarded by
     * synchronizing on the map itself.
     */
    final private HashMap<String, String> m_overrideTable;
    /**
     * Advanced only by the outermost startRequestSet, and passed with every memory cache lookup
     * and queued task.
     */
    private int m_requestGeneration;

    public static void configure(File parentDataDir) {
        s_parentDataDir = parentDataDir;
    }

    public BitmapCacheImpl(Session session, DisplayMetrics displayMetrics) {
        m_asyncListener = new AsyncListener();
        // The listener is built first because the task queue and the file cache both receive it.
        m_taskQueue = new ImageTaskQueue(1, m_asyncListener);
        // The larger screen side is passed to the file cache as its maximum image dimension.
        int maxImageDimension = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        // AsyncListener later compares file names against the two string arguments given here.
        m_fileCache = session.createCellImageCache(
                new File(s_parentDataDir, "cache"), new File(s_parentDataDir, "download"), 1, 4,
                "49763CF5-374E-4CD3-9CFA-33904893552E", "3D291784-56D6-4C65-AAEB-B5D1342ECFDE", maxImageDimension, m_asyncListener);

        m_requestCount = new AtomicInteger(0);
        final int initialPoolSize = 5;
        m_imageDescriptorPool = new ObjectPool<>(initialPoolSize, ImageDescriptor::new);
        // The memory cache receives the failure marker, so get can return it for failed images,
        // and request turns that into an error result.
        m_memoryCache = new MemoryCache(s_errorBitmap);
        m_callbacks = new HashSet<>(4);
        m_overrideTable = new HashMap<>();
    }

    @Override
    public void close() {
        // Disconnecting first, under the listener's write lock, makes any callback that is in
        // flight or comes later return early before the queue and caches are torn down.
        m_asyncListener.disconnect();
        m_memoryCache.clear();
        m_taskQueue.close();
        m_fileCache.close();
        synchronized (m_overrideTable) {
            m_overrideTable.clear();
        }

        synchronized (m_callbacks) {
            m_callbacks.clear();
        }
    }

    @Override
    public void addLoadCallback(LoadCallback callback) {
        synchronized (m_callbacks) {
            m_callbacks.add(callback);
        }
    }

    @Override
    public void removeLoadCallback(LoadCallback callback) {
        synchronized (m_callbacks) {
            m_callbacks.remove(callback);
        }
    }

    @Override
    public int getRequestGeneration() {
        return m_requestGeneration;
    }

    @Override
    public void startRequestSet() {
        // Only the step up from zero opens a set, so nested calls share one generation: start,
        // start, end, end advances it once.
        if (m_requestCount.getAndIncrement() == 0) {
            m_taskQueue.startRequestSet();
            m_memoryCache.startRequestSet();

            ++m_requestGeneration;
        }
    }

    @Override
    public void endRequestSet() {
        // Only the last matching end closes the set, in the reverse order of startRequestSet.
        if (m_requestCount.decrementAndGet() == 0) {
            m_memoryCache.endRequestSet();
            m_taskQueue.endRequestSet();

            // Once the set closes, the vault is checked for an outstanding obtain of this cache;
            // if none is recorded, the misuse is reported rather than thrown.
            if (!BitmapCacheRepository.isUsageAccountedFor(this)) {
                MetricsReporter.getInstance().reportException(new IllegalStateException(), "BitmapCache accessed after usage count reaches zero");
            }
        }
    }

    /**
     * Fills result at once: an error for a known failure, the cached bitmap when there is one, and
     * a queued load when nothing is cached or, with adjustDisplaySize, when the cached size
     * doesn't match.
     */
    @Override
    public void request(String imageId, int imageWidth, int imageHeight, int displayWidth, int displayHeight, boolean adjustDisplaySize, ScaleType scaleType, RequestResult result) {
        // Throws if called outside a startRequestSet and endRequestSet pair.
        if (m_requestCount.get() == 0)
            throw new RuntimeException("Request set not started");

        // Limit the displayed size
        if (displayWidth > displayHeight) {
            // Landscape box: when the source is under 512 wide but would be shown wider, the box
            // shrinks to 512 wide and keeps its aspect, so 1024x600 becomes 512x300.
            if ((imageWidth < 512) && (displayWidth > 512)) {
                double fact = 512.0 / displayWidth;
                displayWidth = 512;
                displayHeight *= fact;
            }
        }
        else {
            // Portrait or square box, with the same rule applied to height, so 400x800 becomes
            // 256x512.
            if ((imageHeight < 512) && (displayHeight > 512)) {
                double fact = 512.0 / displayHeight;
                displayWidth *= fact;
                displayHeight = 512;
            }
        }

        // Cap the memory cache usage for this single image
        long maxImageResolution = m_memoryCache.getMaxSingleImageArea();
        // The long multiplication avoids int overflow on large images. Both sides are scaled by
        // the square root of the area ratio, so the area shrinks to the cap. For example, a
        // 4,000,000 area against a 1,000,000 cap gives a factor of 0.5, which turns 2000x2000
        // into 1000x1000.
        long imageResolution = (long)imageWidth * (long)imageHeight;
        if (imageResolution > maxImageResolution) {
            double fact = Math.sqrt((double)maxImageResolution / (double)imageResolution);
            imageWidth *= fact;
            imageHeight *= fact;
        }

        // The finally block returns the descriptor to the pool on every path, including the early
        // returns.
        ImageDescriptor id = m_imageDescriptorPool.alloc();
        try {
            id.reset(imageId, imageWidth, imageHeight, scaleType);

            Bitmap bmp = m_memoryCache.get(id, m_requestGeneration);
            if (bmp != null) {
                if (bmp == s_errorBitmap) {
                    result.bitmap = null;
                    result.error = true;
                    return;
                }

                result.bitmap = bmp;
                result.error = false;
                // With adjustDisplaySize, a cached bitmap that fails matchSizes is still handed
                // back, and a reload at the requested size is queued as well.
                if (!adjustDisplaySize || matchSizes(bmp, id))
                    return;
            }
            else {
                result.bitmap = null;
                result.error = false;
            }

            // Queued with the possibly shrunk display box and the current generation.
            m_taskQueue.add(id, displayWidth, displayHeight, m_requestGeneration);
        }
        finally {
            m_imageDescriptorPool.free(id);
        }
    }

    @Override
    public void onRefresh() {
        // Drops pending work, forgets recorded failures in both caches and clears overrides, but
        // keeps cached bitmaps; drain below also empties the memory cache.
        m_taskQueue.clearUnprocessed();
        m_fileCache.clearUnprocessed();
        m_fileCache.clearErrors();
        m_memoryCache.clearErrors();
        synchronized (m_overrideTable) {
            m_overrideTable.clear();
        }
    }

    @Override
    public void override(String imageId, String fileName) {
        synchronized (m_overrideTable) {
            m_overrideTable.put(imageId, fileName);
        }
    }

    public void saveInstanceState(Bundle outState) {
        // Only a non-empty table is saved; restoreInstanceState then finds null and restores
        // nothing.
        if (!m_overrideTable.isEmpty()) {
            outState.putSerializable("BtitmapCacheOverrideTable", m_overrideTable);
        }
    }

    public void restoreInstanceState(Bundle savedInstanceState) {
        // The unchecked cast relies on saveInstanceState having stored a HashMap under the same
        // key.
        Map<String, String> overrideTable = (Map<String, String>)savedInstanceState.getSerializable("BtitmapCacheOverrideTable");

        synchronized (m_overrideTable) {
            // Saved entries are used only if the table is still empty, so any overrides added
            // since construction replace the saved set entirely.
            if (m_overrideTable.isEmpty() && (overrideTable != null)) {
                m_overrideTable.putAll(overrideTable);
            }
        }
    }

    @Override
    public void drain() {
        m_taskQueue.clearUnprocessed();
        m_fileCache.clearUnprocessed();
        m_fileCache.clearErrors();
        m_memoryCache.clearErrors();
        m_memoryCache.clear();
        synchronized (m_overrideTable) {
            m_overrideTable.clear();
        }
    }

    @Override
    public void forgetUpTo(int requestGeneration) {
        m_memoryCache.forgetUpTo(requestGeneration);
    }

    private void imageLoaded(ImageDescriptor descriptor, Bitmap bmp, int requestGeneration) {
        // Failures are recorded by image ID alone, while successful loads are stored with their
        // scale type and generation.
        if (bmp != s_errorBitmap)
            m_memoryCache.put(descriptor.imageId, descriptor.scaleType, bmp, requestGeneration);
        else
            m_memoryCache.putError(descriptor.imageId);

        // Listeners are told in both cases, with the descriptor's size rather than the bitmap's.
        notifyImageLoaded(descriptor.imageId, descriptor.width, descriptor.height, descriptor.scaleType);
    }

    private void notifyImageLoaded(String imageId, int imageWidth, int imageHeight, ScaleType scaleType) {
        // Callbacks run on the main dispatcher queue with the set locked against concurrent add
        // and remove.
        Dispatcher.getGlobal().getMainQueue().execute(() -> {
            synchronized (m_callbacks) {
                for (LoadCallback cb : m_callbacks) {
                    cb.onLoaded(imageId, imageWidth, imageHeight, scaleType);
                }
            }
        });
    }

    /**
     * Only the larger sides are compared, so orientation is ignored: 300x200 and 200x300 both give
     * 300.
     */
    private boolean matchSizes(Bitmap bmp, ImageDescriptor id) {
        int size1 = Math.max(bmp.getWidth(), bmp.getHeight());
        int size2 = id.getMaxDimension();

        return MemoryCache.matchImageSizes(size1, size2);
    }



    /**
     * Each callback holds the read lock and returns early once disconnected, so close can stop
     * them all by taking the write lock.
     */
    final private class AsyncListener implements CellImageCacheListener, ImageTaskQueue.Listener {
        final private ReadWriteLock m_stateLock;
        /**
         * Written only under the write lock and read under the read lock.
         */
        private boolean m_disconnected;

        public AsyncListener() {
            m_stateLock = new ReentrantReadWriteLock();
        }

        public void disconnect() {
            m_stateLock.writeLock().lock();
            try {
                m_disconnected = true;
            }
            finally {
                m_stateLock.writeLock().unlock();
            }
        }

        @Override
        public void onImageReady(String imageId) {
            m_stateLock.readLock().lock();
            try {
                if (m_disconnected)
                    return;

                m_taskQueue.imageFileReady(imageId);
            }
            finally {
                m_stateLock.readLock().unlock();
            }
        }

        /**
         * This callback and the three below pass file cache results back to it unless
         * disconnected.
         */
        @Override
        public void onResolveImageUrlsComplete(CellImageCache.AsyncToken asyncToken, StructuredObject result) {
            m_stateLock.readLock().lock();
            try {
                if (!m_disconnected)
                    m_fileCache.onResolveImageUrlsComplete(asyncToken, result);
            }
            finally {
                m_stateLock.readLock().unlock();
            }
        }

        @Override
        public void onResolveImageUrlsComplete(CellImageCache.AsyncToken asyncToken, CellImageCache.AsyncFailure failure) {
            m_stateLock.readLock().lock();
            try {
                if (!m_disconnected)
                    m_fileCache.onResolveImageUrlsComplete(asyncToken, failure);
            }
            finally {
                m_stateLock.readLock().unlock();
            }
        }

        @Override
        public void onDownloadImageComplete(CellImageCache.AsyncToken asyncToken, String fileName) {
            m_stateLock.readLock().lock();
            try {
                if (!m_disconnected)
                    m_fileCache.onDownloadImageComplete(asyncToken, fileName);
            }
            finally {
                m_stateLock.readLock().unlock();
            }
        }

        @Override
        public void onDownloadImageComplete(CellImageCache.AsyncToken asyncToken, CellImageCache.AsyncFailure failure) {
            m_stateLock.readLock().lock();
            try {
                if (!m_disconnected)
                    m_fileCache.onDownloadImageComplete(asyncToken, failure);
            }
            finally {
                m_stateLock.readLock().unlock();
            }
        }

        // Image task queue listener.
        @Override
        public boolean hasFile(String imageId, int imageWidth, int imageHeight) {
            m_stateLock.readLock().lock();
            try {
                if (m_disconnected)
                    return false;
                // A disconnected listener reports no file, and an override entry counts as present
                // without asking the file cache.
                synchronized (m_overrideTable) {
                    if (m_overrideTable.containsKey(imageId))
                        return true;
                }

                String result = m_fileCache.getImage(imageId, imageWidth, imageHeight);
                // Any result other than the missing-file string given to createCellImageCache
                // counts as present.
                return !result.equals("3D291784-56D6-4C65-AAEB-B5D1342ECFDE");
            }
            finally {
                m_stateLock.readLock().unlock();
            }
        }

        // Image task queue listener.
        @Override
        public void loadImage(ImageDescriptor descriptor, int imageWidth, int imageHeight, int requestGeneration, Object carrier) {
            m_stateLock.readLock().lock();
            try {
                if (m_disconnected)
                    return;

                // Check the memory cache to ensure we're not putting up a request not needed.
                if (!m_memoryCache.shouldLoad(descriptor, requestGeneration)) {
                    // Completes the task and still notifies listeners, as a finished load would.
                    m_taskQueue.imageCompleted(carrier);
                    notifyImageLoaded(descriptor.imageId, descriptor.width, descriptor.height, descriptor.scaleType);
                    return;
                }

                // Get the file location
                String fileName;
                synchronized (m_overrideTable) {
                    // An override name is used as given and is not checked against either string
                    // given to createCellImageCache.
                    fileName = m_overrideTable.get(descriptor.imageId);
                }
                if (fileName == null) {
                    fileName = m_fileCache.getImage(descriptor.imageId, imageWidth, imageHeight);
                    if (fileName.equals("3D291784-56D6-4C65-AAEB-B5D1342ECFDE")) {
                        // Reports the file as absent instead of completing the task; nothing is
                        // cached or notified here.
                        m_taskQueue.imageFileMissing(carrier);
                        return;
                    }
                }

                doLoadImage(descriptor, fileName, requestGeneration, carrier);
            }
            finally {
                m_stateLock.readLock().unlock();
            }
        }

        private void doLoadImage(ImageDescriptor descriptor, String fileName, int requestGeneration, Object carrier) {
            // Starts as the failure marker, so any path that doesn't decode stores a failure.
            Bitmap bmp = s_errorBitmap;

            try {
                // A name equal to the first string given to createCellImageCache skips decoding
                // and is stored as a failure.
                if (!fileName.equals("49763CF5-374E-4CD3-9CFA-33904893552E")) {
                    // At most two attempts: after each OutOfMemoryError the memory cache is asked
                    // to free space, and if the second attempt also fails the failure marker
                    // stays.
                    for (int i = 0; i < 2; ++i) {
                        try {
                            // Release the lock while the bitmap loads
                            m_stateLock.readLock().unlock();
                            try {
                                bmp = doLoadImage(fileName, descriptor.width, descriptor.height, descriptor.scaleType);
                            }
                            finally {
                                // Relocked even when decoding throws, because the finally in
                                // loadImage unlocks exactly once.
                                m_stateLock.readLock().lock();
                            }

                            // close may have run while the lock was released; if so, nothing is
                            // completed, cached or notified.
                            if (m_disconnected)
                                return;

                            break; // out of the for loop
                        } catch (OutOfMemoryError e) {
                            Logger.e(e, "Unable to load bitmap");
                            if (m_disconnected)
                                return;

                            m_memoryCache.handleOutOfMemory();
                        }
                    }
                }
            }
            finally {
                // While connected, the task is completed on every path, including when decoding
                // threw.
                if (!m_disconnected)
                    m_taskQueue.imageCompleted(carrier);
            }

            imageLoaded(descriptor, bmp, requestGeneration);
        }

        private Bitmap doLoadImage(String fileName, int imageWidth, int imageHeight, ScaleType scaleType) {
            Bitmap bmp;
            try (FileInputStream is = new FileInputStream(fileName)) {
                bmp = BitmapLoader.loadAndScaleBitmap(is, imageWidth, imageHeight, scaleType.scaleAlgorithm);
                // A decoded size more than one pixel off either requested side counts as a
                // failure: asking for 200x100 accepts 201x99 but not 203x100.
                if (bmp != null && (Math.abs(bmp.getWidth() - imageWidth) > 1 || Math.abs(bmp.getHeight() - imageHeight) > 1))
                    throw new IOException("Unable to scale bitmap to expected width and size");
            }
            catch (IOException e) {
                Logger.e(e, "Unable to load bitmap %s", fileName);
                return s_errorBitmap;
            }

            // A null decode result also becomes the failure marker, so this method never returns
            // null.
            return (bmp != null) ? bmp : s_errorBitmap;
        }
    }



    static {
        // One 1x1 bitmap shared by every instance as the failure marker.
        s_errorBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }
}
