package com.cytefen.android.model;

import com.cytefen.smsheet.CellImageCache;
import com.cytefen.smsheet.StructuredObject;

/**
 * Receives notifications when image related operations complete, for example when an image
 * download is complete or an image url is resolved.
 */
public interface CellImageCacheListener {
    /**
     * Each resolve ends with either the response overload or the AsyncFailure overload, and the
     * failure says whether a retry may help.
     */
    void onResolveImageUrlsComplete(CellImageCache.AsyncToken token, StructuredObject response);
    void onResolveImageUrlsComplete(CellImageCache.AsyncToken token, CellImageCache.AsyncFailure failure);

    /**
     * The path names a temporary file that is deleted once this call returns.
     */
    void onDownloadImageComplete(CellImageCache.AsyncToken token, String path);
    void onDownloadImageComplete(CellImageCache.AsyncToken token, CellImageCache.AsyncFailure failure);

    void onImageReady(String key);
}
