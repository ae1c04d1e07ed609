/*
 * Hands out shared BitmapCacheImpl instances keyed by an integer through a CacheVault and releases
 * them by the same key. A single creator object carries the session and display metrics into the
 * vault's create call: obtain sets them, lets the vault use them and then clears them, all while
 * holding the creator's lock.
 */
package com.cytefen.android.model.cellimage;

import android.util.DisplayMetrics;

import com.cytefen.android.model.Session;
import com.cytefen.android.model.util.CacheVault;

public final class BitmapCacheRepository {
    private final static CacheVault<BitmapCacheImpl> s_bitmapCacheVault;
    /**
     * Its fields hold data only during an obtain, so every obtain is serialized on this object.
     */
    private final static BitmapCacheCreator s_creator;

    public static BitmapCacheImpl obtainBitmapCache(Session session, DisplayMetrics displayMetrics, int key) {
        synchronized (s_creator) {
            s_creator.setData(session, displayMetrics);
            BitmapCacheImpl bitmapCache = s_bitmapCacheVault.obtain(s_creator, key);
            // Clearing stops the shared creator from keeping the session and metrics between
            // calls.
            s_creator.clear();
            return bitmapCache;
        }
    }

    public static void releaseBitmapCache(int key) {
        s_bitmapCacheVault.release(key);
    }

    public static void reset() {
        s_bitmapCacheVault.reset();
    }

    /**
     * Called by BitmapCacheImpl.endRequestSet to detect use of a cache that has no outstanding
     * obtain.
     */
    public static boolean isUsageAccountedFor(CacheVault.Cache bitmapCache) {
        return s_bitmapCacheVault.isUsageAccountedFor(bitmapCache);
    }



    private static class BitmapCacheCreator implements CacheVault.Creator<BitmapCacheImpl> {
        private Session session;
        private DisplayMetrics displayMetrics;

        @Override
        public BitmapCacheImpl create() {
            return new BitmapCacheImpl(session, displayMetrics);
        }

        public void setData(Session session, DisplayMetrics displayMetrics) {
            this.session = session;
            this.displayMetrics = displayMetrics;
        }

        public void clear() {
            session = null;
            displayMetrics = null;
        }
    }



    static {
        s_bitmapCacheVault = new CacheVault<>(2);
        s_creator = new BitmapCacheCreator();
    }
}
