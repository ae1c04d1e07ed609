/*
 * Keeps decoded bitmaps in memory under a size budget counted in pixels, with each image id's
 * records sorted by scale type and maximum dimension and every record also linked into one list
 * used for eviction. The budget m_maxContentSize is recomputed from Java runtime memory figures
 * when bitmaps are added, evicted on request or cleared, and eviction drops records from the list
 * tail while the pixel total exceeds a limit. Ids that failed to load are kept in m_errors and
 * answered with the error bitmap. Generations passed by callers record how recently a record was
 * used and limit which records eviction may drop.
 */
package com.cytefen.android.model.cellimage;

import android.graphics.Bitmap;

import com.cytefen.android.framework.util.ScaleType;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.util.CollectionsUtil;
import com.cytefen.android.util.ExternalLinkedList;
import com.cytefen.smsheet.async.Dispatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Cache for decoded bitmaps.
 */
public final class MemoryCache {

    /**
     * Compares a record to a requested descriptor with the same ordering as
     * BitmapRecord.compareTo, so a descriptor can be binary searched in an id's sorted list.
     */
    public static final CollectionsUtil.MixedComparator<BitmapRecord, ImageDescriptor> s_mixedBitmapDescriptorComparator = (bitmap, descriptor) -> {
        ScaleType scaleType1 = bitmap.scaleType;
        ScaleType scaleType2 = descriptor.scaleType;
        if (scaleType1 != scaleType2) {
            return scaleType1.compareTo(scaleType2);
        }
        int maxDimension1 = bitmap.maxDimension;
        int maxDimension2 = descriptor.getMaxDimension();
        if (maxDimension1 != maxDimension2) {
            return maxDimension1 < maxDimension2 ? -1 : 1;
        }
        return 0;
    };

    /**
     * maxDimension comes from the decoded bitmap itself, which may differ from the size that was
     * requested.
     */
    public static final class BitmapRecord extends ExternalLinkedList.Node implements Comparable<BitmapRecord> {
        public final String imageId;
        public final int maxDimension;
        public final ScaleType scaleType;
        public final Bitmap bitmap;
        /**
         * Latest generation that put or get served this record; not final because get updates it.
         */
        public int generation;

        public BitmapRecord(String id, ScaleType scaleType, Bitmap b, int generation) {
            bitmap = b;
            imageId = id;
            maxDimension = Math.max(b.getWidth(), b.getHeight());
            this.scaleType = scaleType;
            this.generation = generation;
        }

        @Override
        public int compareTo(BitmapRecord that) {
            ScaleType scaleType1 = this.scaleType;
            ScaleType scaleType2 = that.scaleType;
            if (scaleType1 != scaleType2) {
                return scaleType1.compareTo(scaleType2);
            }
            int maxDimension1 = this.maxDimension;
            int maxDimension2 = that.maxDimension;
            if (maxDimension1 != maxDimension2) {
                return maxDimension1 < maxDimension2 ? -1 : 1;
            }
            return 0;
        }
    }

    // Required under lock.
    public final HashMap<String, ArrayList<BitmapRecord>> m_images; // Sorted by scale type, then maxDimension.
    /**
     * Newer generations sit toward the front, so freeMemoryBeforeGeneration trims from the back.
     */
    public final ExternalLinkedList<BitmapRecord> m_imagesList;
    /**
     * Ids whose load failed; get returns m_errorBitmap and shouldLoad refuses them until
     * clearErrors or clear runs.
     */
    public final HashSet<String> m_errors;
    /**
     * Sum of width times height over cached bitmaps, in pixels rather than bytes.
     */
    public long m_currentContentSize;
    /**
     * Budget compared against m_currentContentSize; only adjustMaxSize assigns it.
     */
    public long m_maxContentSize;
    public final Bitmap m_errorBitmap;
    public final Lock m_lock;

    public MemoryCache(Bitmap errorBitmap) {
        m_images = new HashMap<>(32);
        m_imagesList = new ExternalLinkedList<>();
        m_errors = new HashSet<>();
        m_errorBitmap = errorBitmap;
        m_lock = new ReentrantLock();

        // m_currentContentSize is still 0 here, so the first budget is a quarter of the runtime
        // estimate.
        adjustMaxSize(getAvailableMaxContentSize());
    }

    public void clear() {
        m_lock.lock();
        try {
            m_images.clear();
            m_imagesList.clear();
            m_errors.clear();
            m_currentContentSize = 0;
        } finally {
            m_lock.unlock();
        }
        // Runtime memory is read outside the lock; with the total reset to 0 the new budget is a
        // quarter of that estimate.
        long availableMaxContentSize = getAvailableMaxContentSize();
        m_lock.lock();
        try {
            adjustMaxSize(availableMaxContentSize);
        } finally {
            m_lock.unlock();
        }
    }

    public void clearErrors() {
        m_lock.lock();
        try {
            m_errors.clear();
        } finally {
            m_lock.unlock();
        }
    }

    /**
     * Holds m_lock across a batch of get calls, which do not lock on their own; endRequestSet must
     * run on the same thread since a ReentrantLock can only be released by its owner.
     */
    public void startRequestSet() {
        m_lock.lock();
    }

    public void endRequestSet() {
        m_lock.unlock();
    }

    /**
     * Runs on the dispatcher: refreshes the budget, then evicts records older than generation from
     * the tail until the total fits; records at or above generation stay even when over budget.
     */
    public void forgetUpTo(int generation) {
        Dispatcher.async(() -> {
            long availableMaxContentSize = getAvailableMaxContentSize();
            m_lock.lock();
            try {
                adjustMaxSize(availableMaxContentSize);
                freeMemoryBeforeGeneration(generation, m_maxContentSize, "forgetUpTo");
            } finally {
                m_lock.unlock();
            }
        });
    }

    /**
     * Takes no lock itself. The bitmap returned may be a nearby size chosen by lookupCachedImage
     * rather than the exact request, and updating the generation keeps eviction from treating it
     * as old.
     */
    public Bitmap get(ImageDescriptor desc, int generation) {
        if (m_errors.contains(desc.imageId)) {
            return m_errorBitmap;
        }
        MemoryCache.BitmapRecord item = lookupCachedImage(desc);
        if (item != null) {
            // Move to top of list of images when cached value was used.
            m_imagesList.pushFront(item);
            item.generation = generation;
            return item.bitmap;
        }
        return null;
    }

    /**
     * A tenth of the budget, in the same pixel units.
     */
    public long getMaxSingleImageArea() {
        return m_maxContentSize / 10;
    }

    /**
     * Refuses a failed id or a cached bitmap whose maximum dimension is within 1 of the request; a
     * cached bitmap further off in size still allows a load.
     */
    public boolean shouldLoad(ImageDescriptor desc, int generation) {
        m_lock.lock();
        try {
            if (m_errors.contains(desc.imageId)) {
                return false;
            }
            MemoryCache.BitmapRecord item = lookupCachedImage(desc);
            if (item != null && MemoryCache.matchImageSizes(item.maxDimension, desc.getMaxDimension())) {
                return false;
            }
            // Determine if new image fits in cache without discarding recently used images.
            long imageArea = (long) desc.width * desc.height;
            // Example: budget 1000, total 900 and a 20 by 10 request leave room for 800, so
            // records older than generation are evicted from the tail, and if the total still
            // exceeds 800 the load is refused.
            long availableContentSize = m_maxContentSize - imageArea;
            if (m_currentContentSize > availableContentSize) {
                freeMemoryBeforeGeneration(generation, availableContentSize, "shouldLoad");
                if (m_currentContentSize > availableContentSize) {
                    return false;
                }
            }
        } finally {
            m_lock.unlock();
        }
        return true;
    }

    /**
     * Stores the record under lock, then reads runtime memory outside it, refreshes the budget and
     * evicts from the tail for any generation below Integer.MAX_VALUE.
     */
    public void put(String imageId, ScaleType scaleType, Bitmap bitmap, int generation) {

        m_lock.lock();
        try {
            MemoryCache.BitmapRecord item = new MemoryCache.BitmapRecord(imageId, scaleType, bitmap, generation);

            ArrayList<MemoryCache.BitmapRecord> bins = m_images.get(imageId);
            if (bins == null) {
                bins = new ArrayList<>();
                m_images.put(imageId, bins);
            }
            // Use standard binarySearch method since we are searching for an existing BitmapRecord item.
            int index = Collections.binarySearch(bins, item);
            if (index >= 0) {
                Logger.e("replacing bitmap with identical bitmap");
                // Remove the old item from the list. The new item will go into a proper place later.
                MemoryCache.BitmapRecord old = bins.set(index, item);
                // The old bitmap's pixels are subtracted here and the new one's added below, so
                // the total matches the cached bitmaps.
                subtractBitmapSize(old.bitmap);
                m_imagesList.erase(old);
            } else {
                bins.add(-(index + 1), item);
            }
            // Keep the linked list ordered by generation, newest first.
            MemoryCache.BitmapRecord riter = m_imagesList.getFirst();
            while (riter != null) {
                // Strictly greater, so the new record goes after existing records of equal
                // generation, and when no record is older it is appended at the back.
                if (item.generation > riter.generation) {
                    m_imagesList.insertBefore(riter, item);
                    break;
                }
                riter = m_imagesList.nextOf(riter);
            }
            if (riter == null) {
                m_imagesList.pushBack(item);
            }

            addBitmapSize(item.bitmap);

        } finally {
            m_lock.unlock();
        }
        long availableMaxContentSize = getAvailableMaxContentSize();
        m_lock.lock();
        try {
            adjustMaxSize(availableMaxContentSize);
            freeMemory();
        } finally {
            m_lock.unlock();
        }
    }

    public void putError(String imageId) {

        m_lock.lock();
        try {
            m_errors.add(imageId);
        } finally {
            m_lock.unlock();
        }
    }

    /**
     * Shrinks the budget from fresh runtime figures and evicts from the tail until the total fits.
     */
    public void handleOutOfMemory() {
        long availableMaxContentSize = getAvailableMaxContentSize();
        m_lock.lock();
        try {
            adjustMaxSize(availableMaxContentSize);
            freeMemory();
            Logger.e("Out of memory scaling bitmap, new size %d / %d",
                    m_currentContentSize, m_maxContentSize);
        } finally {
            m_lock.unlock();
        }
    }

    // Apply to images of the same ScaleType.
    public static boolean matchImageSizes(int maxDim1, int maxDim2) {
        return Math.abs(maxDim1 - maxDim2) < 2;
    }

    /**
     * Budget is a quarter of the available estimate plus half the current total; an estimate of 80
     * with a total of 40 gives 20 + 20 = 40. It logs when the result is below 1024 or moves by
     * more than 10 percent; the first call always logs, since the old size is 0 and the double
     * division yields infinity.
     */
    public final void adjustMaxSize(long availableMemory) {
        long adjust = availableMemory / 4 + m_currentContentSize / 2;
        long oldMaxSize = m_maxContentSize;
        m_maxContentSize = adjust;
        if ((adjust < 1024) || (Math.abs(adjust - oldMaxSize) / (double) oldMaxSize > 0.1)) {
            Logger.d("Cache max size adjusted to %d, current size %d", m_maxContentSize, m_currentContentSize);
        }
    }

    /**
     * Estimates free heap as unreserved heap plus free reserved heap, floors it at 0 and takes a
     * quarter, or returns 0 if the runtime calls throw. Example: max 400, total 100 and free 20
     * give 320, then 80.
     */
    public final long getAvailableMaxContentSize() {

        long availableMaxContentSize = 0;

        try {
            Runtime runtime = Runtime.getRuntime();
            long maxMemory = runtime.maxMemory();
            long totalMemory = runtime.totalMemory();
            long freeMemory = runtime.freeMemory();
            // The total memory not yet allocated to the VM is combined with what is free to give the best broad
            // approximation of available memory.
            availableMaxContentSize = (maxMemory - totalMemory) + freeMemory;
            if (availableMaxContentSize < 0) {
                availableMaxContentSize = 0;
            }
            availableMaxContentSize /= 4;
        } catch (RuntimeException e) {
            Logger.e(e, "Failed to get Runtime memory info");
            availableMaxContentSize = 0;
        }
        return availableMaxContentSize;
    }

    public final void freeMemory() {
        freeMemoryBeforeGeneration(Integer.MAX_VALUE, m_maxContentSize, "freeMemory");
    }

    /**
     * Stops at the first record whose generation is not below beforeGeneration or once the total
     * fits, so such a record shields every record before it in the list; the previous record is
     * read before erase unlinks the current one.
     */
    public final void freeMemoryBeforeGeneration(int beforeGeneration, long maxContentSize, String debugInfo) {
        // Trim size when size exceeds the maximum.
        MemoryCache.BitmapRecord riter = m_imagesList.getLast();
        while (riter != null) {
            if ((riter.generation < beforeGeneration) && (m_currentContentSize > maxContentSize)) {
                MemoryCache.BitmapRecord ritem = riter;
                riter = m_imagesList.prevOf(riter);
                erase(ritem);
            } else {
                break;
            }
        }
    }

    public final void addBitmapSize(Bitmap bitmap) {
        // Multiplied as long so large bitmaps cannot overflow int.
        long bitmapSize = (long) bitmap.getWidth() * (long) bitmap.getHeight();
        m_currentContentSize += bitmapSize;
    }

    public final void subtractBitmapSize(Bitmap bitmap) {
        long bitmapSize = (long) bitmap.getWidth() * (long) bitmap.getHeight();
        m_currentContentSize -= bitmapSize;
    }

    /**
     * Returns an exact match, else a same-scale-type neighbour at the insertion point, so records
     * of another scale type are never returned. Example: wanting 100 with 99 and 150 cached gives
     * 99; with 90 and 101 gives 101; with 90 and 150 gives 150.
     */
    public final BitmapRecord lookupCachedImage(ImageDescriptor desc) {
        ArrayList<MemoryCache.BitmapRecord> bins = m_images.get(desc.imageId);
        if (bins != null && !bins.isEmpty()) {
            int index = CollectionsUtil.binarySearch(bins, desc, MemoryCache.s_mixedBitmapDescriptorComparator);
            if (index >= 0) {
                // Exact match.
                return bins.get(index);
            }
            MemoryCache.BitmapRecord smaller = null;
            int smallerDelta = Integer.MAX_VALUE;
            MemoryCache.BitmapRecord larger = null;
            int largerDelta = Integer.MAX_VALUE;

            index = -(index + 1);
            if (index < bins.size()) {
                MemoryCache.BitmapRecord item = bins.get(index);
                if (item.scaleType == desc.scaleType) {
                    larger = item;
                    largerDelta = larger.maxDimension - desc.getMaxDimension();
                }
            }
            if (index > 0) {
                MemoryCache.BitmapRecord item = bins.get(index - 1);
                if (item.scaleType == desc.scaleType) {
                    smaller = item;
                    smallerDelta = desc.getMaxDimension() - smaller.maxDimension;
                }
            }
            if (smaller == null || larger == null) {
                return larger != null ? larger : smaller;
            }
            // Priority point is to choose whichever size image is within 1 of the desired dimension, otherwise choose larger dimension.
            return (smallerDelta < 2 && largerDelta >= 2) ? smaller : larger;
        }
        return null;
    }

    /**
     * Finds the record in its id's list by scale type and maximum dimension, removes it and drops
     * the id once empty, then unlinks it from the eviction list and subtracts its pixels.
     */
    public final void erase(MemoryCache.BitmapRecord item) {
        ArrayList<MemoryCache.BitmapRecord> bins = m_images.get(item.imageId);
        int index = Collections.binarySearch(bins, item);
        if (index >= 0) {
            bins.remove(index);
            if (bins.isEmpty()) {
                m_images.remove(item.imageId);
            }
        } else {
            Logger.e("Cannot find item in images set!");
        }
        m_imagesList.erase(item);
        subtractBitmapSize(item.bitmap);
    }
}
