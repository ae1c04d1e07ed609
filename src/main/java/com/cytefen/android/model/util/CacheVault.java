package com.cytefen.android.model.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A way to provide controlled access to a cache shared across multiple usages.
 * <p>
 * Provides basic reference counting for usage of the cache. The cache is drained
 * once all usage is relinquished, and closed and destroyed on reset.
 *
 * @param <T> The type of the cache instances held in this vault.
 */
public class CacheVault<T extends CacheVault.Cache> {
    public final List<Holder<T>> m_cacheHolders;

    /**
     * Creates one holder per cache type. Every cacheIndex passed to obtain and release must lie in
     * 0 to cacheTypesCount - 1, or List.get throws IndexOutOfBoundsException.
     */
    public CacheVault(int cacheTypesCount) {
        m_cacheHolders = new ArrayList<>(cacheTypesCount);
        for (int i = 0; i < cacheTypesCount; ++i) {
            m_cacheHolders.add(new Holder<T>());
        }
    }

    public T obtain(Creator<T> creator, int cacheIndex) {
        return m_cacheHolders.get(cacheIndex).obtain(creator);
    }

    public void release(int cacheIndex) {
        m_cacheHolders.get(cacheIndex).release();
    }

    /**
     * Closes and drops every held cache and clears all usage counts.
     */
    public void reset() {
        for (int i = 0; i < m_cacheHolders.size(); ++i) {
            m_cacheHolders.get(i).reset();
        }
    }

    /**
     * Checks the usage count of the holder that holds the given cache.
     */
    public boolean isUsageAccountedFor(Cache cache) {
        for (int i = 0; i < m_cacheHolders.size(); ++i) {
            Holder<T> holder = m_cacheHolders.get(i);
            // This compares by identity, so an equal but distinct cache instance is not matched.
            if (holder.cache == cache) {
                return holder.usageCount > 0;
            }
        }
        return true; // Otherwise, the cache is not held by this vault.
    }

    /**
     * Cache definitions must implement this interface to allow interface with {@link CacheVault}.
     */
    public interface Cache {
        void drain();
        void close();
    }

    /**
     * Responsible for creating new cache instances for one specific type of cache.
     *
     * @param <T> The cache type.
     */
    public interface Creator<T extends Cache> {
        T create();
    }

    /**
     * Responsible for detecting lifetime of cached data usage via reference counting.
     */
    public static class Holder<T extends Cache> {
        public int usageCount;
        public T cache;

        /**
         * Every call counts one use, even when the cache already exists. The creator runs only
         * while no cache is held, which is on first use or after reset.
         */
        public final synchronized T obtain(Creator<T> creator) {
            ++usageCount;
            if (cache == null) {
                cache = creator.create();
            }
            return cache;
        }

        public final synchronized void release() {
            // Releasing without a held cache (never obtained, or after reset) leaves the count
            // untouched.
            if (cache == null) {
                return;
            }
            // The cache is drained only when the last use is released. The instance is kept for
            // the next obtain and is closed only by reset.
            if (--usageCount > 0) {
                return;
            }
            // This clamps the count, so an extra release never leaves it negative.
            usageCount = 0;
            cache.drain();
        }

        public final synchronized void reset() {
            usageCount = 0;
            if (cache != null) {
                cache.close();
                cache = null;
            }
        }
    }
}
