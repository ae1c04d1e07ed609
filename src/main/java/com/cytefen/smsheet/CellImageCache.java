/*
 * Java wrapper for a native image cache. The constructor passes the storage directory, size
 * limits, download credentials, batch size and a Delegate to construct, and hands the returned
 * native address to NativeObject. The Delegate creates download and resolve requests and hears
 * when an image is ready. Each request gets an AsyncToken, and the result for that token comes
 * back through one of the onResolveImageUrlsComplete or onDownloadImageComplete overloads,
 * carrying either a result or an AsyncFailure.
 */
package com.cytefen.smsheet;

public final class CellImageCache extends NativeObject {
    public interface Delegate {
        void onImageReady(String imageId);

        DownloadRequest createDownloadRequest();

        ResolveRequest createResolveRequest();
    }

    public interface DownloadRequest {
        void cancel();

        void downloadImage(String url, String imageId, AsyncToken token);
    }

    public interface ResolveRequest {
        void cancel();

        void resolve(StructuredObject request, AsyncToken token);
    }

    /**
     * The failure codes are sent to native code as ordinals, so Permanent is 0 and CanRetry is 1.
     * Reordering or inserting constants changes what native code receives.
     */
    public enum AsyncFailure {
        Permanent,
        CanRetry;

        private AsyncFailure() {
        }
    }

    /**
     * Token that ties an asynchronous request to its completion call. It wraps a native address
     * and must be passed back unchanged.
     */
    public static final class AsyncToken extends NativeObject {
        public AsyncToken(long address) {
            super(address);
        }

        @Override
        public native void destroy();
    }

    public CellImageCache(String directoryPath, int maxSize, int maxCellHeight, String downloadAccessToken, String downloadPlanId, int maxBatchSize, Delegate delegate) {
        super(CellImageCache.construct(directoryPath, maxSize, maxCellHeight, downloadAccessToken, downloadPlanId, maxBatchSize, delegate));
    }

    private static native long construct(String path, int maxSize, int maxCellHeight, String downloadAccessToken, String downloadPlanId, int maxBatchSize, Delegate delegate);

    @Override
    public native void destroy();

    public native void clearErrors();

    public native void clearUnprocessed();

    public native String getImage(String imageId, int width, int height);

    public void onResolveImageUrlsComplete(AsyncToken token, AsyncFailure code) {
        // Converts the enum to its ordinal for the private native overload. For example, CanRetry
        // is sent as 1.
        this.onResolveImageUrlsComplete(token, code.ordinal());
    }

    private native void onResolveImageUrlsComplete(AsyncToken token, int failureCode);

    public native void onResolveImageUrlsComplete(AsyncToken token, StructuredObject result);

    public void onDownloadImageComplete(AsyncToken token, AsyncFailure code) {
        // Failure path for a download, encoded as an ordinal the same way as the resolve failure
        // above.
        this.onDownloadImageComplete(token, code.ordinal());
    }

    private native void onDownloadImageComplete(AsyncToken token, int failureCode);

    public native void onDownloadImageComplete(AsyncToken token, String filePath);

    public native void pauseFetching();

    public native void resumeFetching();
}
