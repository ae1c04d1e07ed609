package com.cytefen.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;

import com.cytefen.android.model.remote.requests.CallContext;
import com.cytefen.android.model.remote.requests.SimpleDownloadFileCall;
import com.cytefen.smsheet.async.Callback;
import com.cytefen.smsheet.async.CallbackFactory;
import com.cytefen.smsheet.async.CallbackFuture;
import com.cytefen.smsheet.async.CancellableCallable;
import com.cytefen.smsheet.async.Dispatcher;
import com.cytefen.smsheet.async.ImmediateFuture;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

/**
 * Cache for handling downloading and loading remote images.
 */
public final class ImageCache {
    /**
     * Manages actual storing of images between memory and disk.
     */
    public interface Store {
        /**
         * Find a cached file. If no cached version exists, null is returned.
         * @param identifier This is a stable, opaque, key for which to find a cached file.
         * @return the file if it exists and is valid, or null otherwise.
         * @throws IOException if there is an issue with the cache.
         */
        File findCachedFile(String identifier) throws IOException;

        /**
         * Cache some - just downloaded - data.
         * @param identifier The opaque identifier for which this data may be cached.
         * @param fromStream The stream to read the downloaded file from.
         * @return the cached file.
         * @throws IOException if there is an issue with writing the data to the cache.
         */
        File cacheData(String identifier, InputStream fromStream) throws IOException;

        /**
         * Load bitmap from cached file.
         * @param from the file to load from, returned by cacheData or findCachedFile.
         * @param options the options to decode the bitmap with
         * @return a new bitmap
         * @throws IOException if there is an issue with reading the file from the cache.
         */
        Bitmap loadFile(File from, BitmapFactory.Options options) throws IOException;

        /**
         * Recycle a bitmap. Called when the image is no longer needed.
         * @param bitmap the Bitmap to recycle.
         */
        void recycleBitmap(Bitmap bitmap);

        /**
         * Configure a new bitmap
         * @return a fresh instance of a {@link android.graphics.BitmapFactory.Options}
         */
        BitmapFactory.Options createLoadOptions();

        /**
         * Preload in memory cached store
         * @param imageSize image size to prepare cache for or null to clear
         */
        void cacheBitmaps(Point imageSize);
    }

    /**
     * Notifies of loading state.
     */
    public interface LoadCallback {
        /**
         * callback to indicate a load succeeded
         */
        void onLoaded();

        /**
         * callback to indicate an unload was performed
         */
        void onUnloaded();

        /**
         * Notifies that something went wrong while loading an image. Clients should choose an
         * alternate way to render the image, to make up for the image not being rendered.
         * Examples can be: the load failed due to an IOException or lack of memory.
         * <p>
         * If the exception happens, it is allowed but not mandated for the implementation to retry
         * loading the image by unloading and reloading.
         */
        void onLoadFailure(Exception ex);
    }

    /**
     * Represents an image to be managed by the cache.
     */
    public interface Image {
        /**
         * Set a callback for loading state of this image
         * @param callback the callback to set, can be null
         */
        void setLoadCallback(LoadCallback callback);

        /**
         * Notifies the cache that the underlying bitmap
         * should be loaded into memory.
         * The callback notifies when the load was complete.
         */
        void loadInMemory();

        /**
         * Notifies the cache that the underlying bitmap
         * should be unloaded from memory. This may result in the bitmap being reloaded from disk,
         * while again trying to load in memory.
         * The callback notifies when the unload was performed.
         */
        void unloadFromMemory();

        /**
         * Get the drawable corresponding to this image. The returned drawable is invalidated
         * on unload from memory.
         * <p>
         * This method is only available on the handler thread passed into the cache and
         * will throw in any other thread.
         *
         * @return the drawable for this image, or null if it is not loaded.
         */
        Drawable getDrawable();
    }

    /**
     * Initial state. Entering it starts the local cache lookup. load and unload only record intent
     * until the lookup decides between Local and Remote.
     */
    private final class ImageStateNew extends ImageState {

        @Override
        void enter(ImageImpl image) {
            requestDiscovery(image);
        }

        @Override
        ImageState load(ImageImpl image) {
            image.setLoadRequested(true);
            return this;
        }

        @Override
        ImageState unload(ImageImpl image) {
            image.setLoadRequested(false);
            return this;
        }

        @Override
        ImageState setDownloadRequired(ImageImpl image) {
            return new ImageStateRemote();
        }

        @Override
        ImageState setLocalPath(ImageImpl image, File file) {
            return new ImageStateLocal(file);
        }
    }

    /**
     * Entering it starts the download at once, whether or not a load was requested. The requested
     * flag is kept for when the file arrives.
     */
    private final class ImageStateRemote extends ImageState {

        @Override
        void enter(ImageImpl image) {
            requestDownload(image);
        }

        @Override
        ImageState load(ImageImpl image) {
            image.setLoadRequested(true);
            return this;
        }

        @Override
        ImageState unload(ImageImpl image) {
            image.setLoadRequested(false);
            return this;
        }

        @Override
        ImageState setLocalPath(ImageImpl image, File file) {
            return new ImageStateLocal(file);
        }
    }

    /**
     * m_futureLoad is non-null while a bitmap decode is pending. This stops a second decode of the
     * same file.
     */
    private final class ImageStateLocal extends ImageState {
        private CallbackFuture<?> m_futureLoad;
        private final File m_localPath;

        ImageStateLocal(File localPath) {
            m_localPath = localPath;
        }

        @Override
        void enter(ImageImpl image) {
            // Honors a load requested while in New or Remote. Otherwise the file stays on disk
            // until load is called.
            if (image.isLoadRequested()) {
                m_futureLoad = requestLoadBitmap(m_localPath, image);
            }
        }

        @Override
        ImageState load(ImageImpl image) {
            image.setLoadRequested(true);

            // request a load unless one is already pending
            if (m_futureLoad == null) {
                m_futureLoad = requestLoadBitmap(m_localPath, image);
            }
            return this;
        }

        /**
         * Cancelling does not clear m_futureLoad. The cancel callback arrives later as
         * setBitmap(null), which clears it and reloads if a load was asked for again meanwhile.
         */
        @Override
        ImageState unload(ImageImpl image) {
            Future<?> futureLoad = m_futureLoad;
            if (futureLoad != null) {
                futureLoad.cancel(true);
            }
            image.setLoadRequested(false);
            return this;
        }

        @Override
        ImageState setBitmap(ImageImpl image, Bitmap bitmap) {
            m_futureLoad = null;

            // A decode can finish after unload was called. That bitmap is recycled instead of
            // being shown.
            if (bitmap != null) {
                if (image.isLoadRequested()) {
                    return new ImageStateLoaded(m_localPath, bitmap);
                }
                // don't care anymore - release resources
                m_store.recycleBitmap(bitmap);
                return this;
            }

            // the load was cancelled; request it again if still wanted
            if (image.isLoadRequested()) {
                m_futureLoad = requestLoadBitmap(m_localPath, image);
            }
            return this;
        }
    }

    private final class ImageStateLoaded extends ImageState {
        private final File m_localPath;
        private final Bitmap m_bitmap;
        private final BitmapDrawable m_drawable;

        ImageStateLoaded(File localPath, Bitmap bitmap) {
            m_localPath = localPath;
            m_bitmap = bitmap;
            m_drawable = new BitmapDrawable(m_context.getResources(), bitmap);
        }

        @Override
        void enter(ImageImpl image) {
            // Clears the flag so that unloading back to Local does not immediately start a new
            // decode.
            image.setLoadRequested(false);
            image.notifyLoaded();
        }

        @Override
        void leave(ImageImpl image) {
            image.notifyUnloaded();
            // recycle only once the unloaded notification has been delivered on the handler
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    m_store.recycleBitmap(m_bitmap);
                }
            });
        }

        @Override
        ImageState load(ImageImpl image) {
            return this;
        }

        /**
         * Recycles after the unloaded notification. The drawable of this state must not be used
         * after the unloaded notification.
         */
        @Override
        ImageState unload(ImageImpl image) {
            return new ImageStateLocal(m_localPath);
        }

        @Override
        Drawable getDrawable() {
            return m_drawable;
        }
    }
    /**
     * One state per image. Every transition runs on the handler thread. Transitions not overridden
     * throw, so calls in an unexpected order fail loudly.
     */
    private abstract class ImageState {
        abstract ImageState load(ImageImpl image);
        abstract ImageState unload(ImageImpl image);

        ImageState setDownloadRequired(ImageImpl image) {
            throw new IllegalStateException("requesting download is not allowed in this state: " + getClass().getSimpleName());
        }

        ImageState setLocalPath(ImageImpl image, File file) {
            throw new IllegalStateException("setting local path is not allowed in this state: " + getClass().getSimpleName());
        }

        /**
         * Recycles before throwing, so a bitmap delivered in an unexpected state is not leaked.
         */
        ImageState setBitmap(ImageImpl image, Bitmap bitmap) {
            // free up the bitmap
            m_store.recycleBitmap(bitmap);
            throw new IllegalStateException("setting bitmap is not allowed in this state: " + getClass().getSimpleName());
        }

        /**
         * Any state can fail. A new instance is created each time, so switchState always re-enters
         * and notifies the failure again.
         */
        ImageState setException(ImageImpl image, Exception exception) {
            // recover with failure
            return new ImageStateFailure(exception);
        }

        abstract void enter(ImageImpl image);

        void leave(ImageImpl image) { }

        /**
         * Gets a drawable if available at this state or null otherwise.
         * @return the drawable
         */
        Drawable getDrawable() {
            return null;
        }
    }

    /**
     * Terminal state. load and unload are ignored, and no further lookup, download or decode is
     * started.
     */
    private final class ImageStateFailure extends ImageState {
        private final Exception m_exception;

        ImageStateFailure(Exception exception) {
            m_exception = exception;
        }

        @Override
        void enter(ImageImpl image) {
            image.notifyFailure(m_exception);
        }

        @Override
        ImageState load(ImageImpl image) {
            return this;
        }

        @Override
        ImageState unload(ImageImpl image) {
            return this;
        }
    }

    /**
     * m_currentState and m_loadRequested are read and written only on the handler thread, or in
     * the constructor. The lock guards only m_loadCallback.
     */
    private final class ImageImpl implements Image {
        final String id;
        final Uri downloadUri;
        private LoadCallback m_loadCallback;
        private boolean m_loadRequested;

        private ImageState m_currentState;

        @Override
        public synchronized void setLoadCallback(LoadCallback loadCallback) {
            m_loadCallback = loadCallback;
        }

        @Override
        public void loadInMemory() {
            // Calls from other threads are re-posted to the handler, so state transitions never
            // run concurrently.
            if (!isHandlerThread()) {
                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadInMemory();
                    }
                });
                return;
            }
            switchState(m_currentState.load(this));

        }

        @Override
        public void unloadFromMemory() {
            if (!isHandlerThread()) {
                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        unloadFromMemory();
                    }
                });
                return;
            }
            switchState(m_currentState.unload(this));
        }

        @Override
        public Drawable getDrawable() {
            if (!isHandlerThread()) {
                throw new IllegalStateException("drawable can only be obtained from a the handler thread of this cache");
            }
            return m_currentState.getDrawable();
        }

        ImageImpl(String id, Uri downloadUri) {
            this.id = id;
            this.downloadUri = downloadUri;
            // Entering New here starts the cache lookup on the thread that registered the image.
            m_currentState = new ImageStateNew();
            m_currentState.enter(this);
        }

        boolean isLoadRequested() {
            return m_loadRequested;
        }

        void setLoadRequested(boolean loadRequested) {
            m_loadRequested = loadRequested;
        }

        void setDownloadRequired() {
            switchState(m_currentState.setDownloadRequired(this));
        }

        void setLocalPath(File localPath) {
            switchState(m_currentState.setLocalPath(this, localPath));
        }

        void setBitmap(Bitmap bitmap) {
            switchState(m_currentState.setBitmap(this, bitmap));
        }

        void setException(Exception ex) {
            switchState(m_currentState.setException(this, ex));
        }

        synchronized void notifyLoaded() {
            // this is important: keep sequence of notification until handler is ready to notify
            // as well as prevent concurrent access with setLoadCallback.
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (ImageImpl.this) {
                        if (m_loadCallback != null) {
                            m_loadCallback.onLoaded();
                        }
                    }
                }
            });
        }

        synchronized void notifyUnloaded() {
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (ImageImpl.this) {
                        if (m_loadCallback != null) {
                            m_loadCallback.onUnloaded();
                        }
                    }
                }
            });
        }

        synchronized void notifyFailure(final Exception ex) {
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (ImageImpl.this) {
                        if (m_loadCallback != null) {
                            m_loadCallback.onLoadFailure(ex);
                        }
                    }
                }
            });
        }

        /**
         * States that return themselves cause no leave or enter. leave runs before m_currentState
         * changes and enter after, so enter sees the new state.
         */
        private void switchState(ImageState newState) {
            ImageState oldState = m_currentState;
            if (newState != oldState) {
                oldState.leave(this);
                m_currentState = newState;
                newState.enter(this);
            }
        }
    }

    private final CallContext m_remoteCallContext;
    private final Dispatcher.Queue m_remoteQueue;
    private final Dispatcher.Queue m_loadQueue;
    private final Store m_store;
    private final Context m_context;
    private final Handler m_handler;
    private final Map<String, ImageImpl> m_images;
    private final CallbackFactory m_asyncCallbackFactory;

    public ImageCache(Context context,
                      String remoteBaseUri,
                      Handler handler,
                      CallContext remoteCallContext,
                      Store store) throws IOException {
        m_context = context;
        m_handler = handler;
        m_remoteCallContext = remoteCallContext;
        m_images = new HashMap<>();
        m_store = store;

        Dispatcher dispatcher = Dispatcher.getGlobal();
        // Downloads get their own queue. Cache lookups and bitmap decodes share m_loadQueue.
        m_remoteQueue = dispatcher.newConcurrentQueue(2);
        m_loadQueue = dispatcher.newConcurrentQueue(5);
        m_asyncCallbackFactory = new CallbackFactory.FromHandler(m_handler);
    }

    /**
     * Bitmaps are released before the queues shut down. Loads submitted after shutdown are
     * rejected and end in the Failure state.
     */
    public void close() {
        // free all cached bitmaps to release resources
        m_store.cacheBitmaps(null);
        // ... then the requests
        m_remoteQueue.shutdown();
        m_loadQueue.shutdown();
    }

    public void cacheBitmaps(Point imageSize) {
        m_store.cacheBitmaps(imageSize);
    }

    /**
     * Return an image object at an URI. The image itself is not downloaded right away,
     * but only as its resource is queried. Queried resources are downloaded and cached
     * asynchronously.
     * @param id the identifier for which the image is stored locally.
     * @param downloadUri the signed remote URI to download the image from.
     * @return an image to be cached.
     */
    public Image registerImage(String id,
                               Uri downloadUri) {
        // May be called from any thread. A repeated id returns the existing image, and its
        // downloadUri is kept; the new one is ignored.
        synchronized (m_images) {
            ImageImpl image = m_images.get(id);

            if (image != null) {
                return image;
            }

            image = new ImageImpl(id, downloadUri);
            m_images.put(id, image);
            return image;
        }
    }

    private boolean isHandlerThread() {
        // Compares thread ids to decide whether to run now or post to the handler.
        return m_handler.getLooper().getThread().getId() == Thread.currentThread().getId();
    }

    private void requestDiscovery(final ImageImpl image) {

        CallbackFuture<File> ret;
        try {
            ret = m_loadQueue.submit(new Callable<File>() {
                @Override
                public File call() throws IOException {
                    return m_store.findCachedFile(image.id);
                }
            });
        } catch (RejectedExecutionException ex) {
            ret = new ImmediateFuture<>(ex);
        }
        final CallbackFuture<File> futureFind = ret;

        // The callback factory runs these callbacks on the handler thread, where the state machine
        // lives.
        futureFind.addCallback(m_asyncCallbackFactory.createCallback(new Callback() {
            @Override
            public void onDone() {
                File foundFile = AsyncUtil.getGuaranteedImmediateSuccess(futureFind);
                // Not found in the cache means a download is needed.
                if (foundFile != null) {
                    image.setLocalPath(foundFile);
                } else {
                    image.setDownloadRequired();
                }
            }

            @Override
            public void onException(Throwable e) {
                // setException accepts only Exception, so other Throwables are wrapped.
                image.setException(e instanceof Exception ? (Exception) e : new RuntimeException(e));
            }

            @Override
            public void onCancel() { }
        }));
    }

    private CallbackFuture<?> requestDownload(final ImageImpl image) {

        final SimpleDownloadFileCall.ResponseProcessor<File> processor
        = new SimpleDownloadFileCall.ResponseProcessor<File>() {
            private File m_result;

            @Override
            public File getResult() {
                return m_result;
            }

            @Override
            public void processResult(InputStream stream) throws IOException {
                // The downloaded stream is written into the store under the image id. The
                // resulting file becomes the local path.
                m_result = m_store.cacheData(image.id, stream);
            }
        };

        CallbackFuture<File> ret;
        try {
            ret = m_remoteQueue.submit(new SimpleDownloadFileCall<File>(m_remoteCallContext,
                    processor) {
                @Override
                public Uri getUri(Uri baseUri) throws IOException {
                    return image.downloadUri;
                }
            });
        } catch (RejectedExecutionException ex) {
            // A rejected submission becomes an ImmediateFuture holding the exception. The same
            // callback then handles it instead of the caller.
            ret = new ImmediateFuture<>(ex);
        }

        final CallbackFuture<File> fret = ret;
        ret.addCallback(m_asyncCallbackFactory.createCallback(new Callback() {
            @Override
            public void onDone() {
                File foundFile = AsyncUtil.getGuaranteedImmediateSuccess(fret);
                image.setLocalPath(foundFile);
            }

            @Override
            public void onException(Throwable e) {
                image.setException(e instanceof Exception ? (Exception) e : new RuntimeException(e));
            }

            @Override
            public void onCancel() { }
        }));
        return ret;
    }

    private CallbackFuture<?>  requestLoadBitmap(final File path, final ImageImpl image) {
        CallbackFuture<Bitmap> ret;
        try {
            ret = m_loadQueue.submit(new CancellableCallable<Bitmap>() {

                // Each decode task gets its own options, so cancel() interrupts only this decode
                // through requestCancelDecode.
                private final BitmapFactory.Options m_options = m_store.createLoadOptions();
                @Override
                public void cancel() {
                    m_options.requestCancelDecode();
                }

                @Override
                public Bitmap call() throws Exception {
                    return m_store.loadFile(path, m_options);
                }
            });
        } catch (RejectedExecutionException ex) {
            ret = new ImmediateFuture<>(ex);
        }

        final CallbackFuture<Bitmap> fret = ret;
        ret.addCallback(m_asyncCallbackFactory.createCallback(new Callback() {
            @Override
            public void onDone() {
                Bitmap bitmap = AsyncUtil.getGuaranteedImmediateSuccess(fret);
                image.setBitmap(bitmap);
            }

            @Override
            public void onCancel() {
                // Cancellation is reported as a null bitmap. The Local state reads that as a
                // cancelled load.
                image.setBitmap(null);
            }

            @Override
            public void onException(Throwable e) {
                image.setException(e instanceof Exception ? (Exception) e : new RuntimeException(e));
            }
        }));
        return ret;
    }
}
