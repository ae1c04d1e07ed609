/*
 * Connects the sheet image cache to remote calls for two kinds of request. A resolve request sends
 * a payload through ResolveImageUrlCall and passes the response to the listener as soon as it is
 * processed. A download request streams an image into a temporary file under m_root, hands the
 * listener its path and then deletes the file. RequestCallback turns each future's outcome into
 * success, temporary failure or permanent failure, and closes the token on every path. Its
 * callbacks come from a factory built on one sequential queue, and onImageReady posts to that same
 * queue.
 */
package com.cytefen.android.model;

import com.cytefen.android.framework.network.CallException;
import com.cytefen.android.framework.network.ErrorParser;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.model.remote.requests.AbstractCall;
import com.cytefen.android.model.remote.requests.ImageDownloadProxyCall;
import com.cytefen.android.model.remote.requests.ResolveImageUrlCall;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.FileUtil;
import com.cytefen.android.util.StreamUtil;
import com.cytefen.smsheet.CellImageCache;
import com.cytefen.smsheet.StructuredObject;
import com.cytefen.smsheet.async.Callback;
import com.cytefen.smsheet.async.CallbackFactory;
import com.cytefen.smsheet.async.CallbackFuture;
import com.cytefen.smsheet.async.Dispatcher;
import com.cytefen.smsheet.async.ImmediateFuture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

public final class CellImageCacheDelegate implements CellImageCache.Delegate {
    /**
     * Base callback for both request kinds. It maps the outcome of m_future onto one of three
     * abstract hooks. Its final methods close m_token in a finally block, so a hook never has to
     * close the token, and the token is closed even if the hook throws.
     */
    public abstract static class RequestCallback<V> implements Callback {
        public final CellImageCache.AsyncToken m_token;
        public final Future<V> m_future;

        public RequestCallback(CellImageCache.AsyncToken token, Future<V> future) {
            m_token = token;
            m_future = future;
        }

        @Override
        public final void onDone() {
            try {
                // onDone runs after the future completes, so get() returns at once. An
                // InterruptedException is reported as retryable, while an ExecutionException from
                // a failed call counts as permanent.
                V result = m_future.get();
                onSuccess(m_token, result);
            } catch (InterruptedException e) {
                onTemporaryFailure(m_token);
            } catch (ExecutionException e) {
                onPermanentFailure(m_token);
            } finally {
                m_token.close();
            }
        }

        /**
         * By default every CallException is treated as permanent; subclasses widen this to mark
         * specific errors as retryable.
         */
        public boolean canRetry(CallException e) {
            return false;
        }

        @Override
        public final void onCancel() {
            try {
                // A cancelled request is reported as retryable rather than permanent.
                onTemporaryFailure(m_token);
            } finally {
                m_token.close();
            }
        }

        @Override
        public final void onException(Throwable t) {
            try {
                // Only a CallException that canRetry accepts becomes a temporary failure. Any
                // other throwable, and any CallException that canRetry rejects, is logged as an
                // error and reported as permanent.
                boolean canRetry = (t instanceof CallException) && canRetry((CallException)t);
                if (canRetry) {
                    Logger.w(t, "Image download failed, will retry");
                    onTemporaryFailure(m_token);
                } else {
                    Logger.e(t, "Image download failed permanently");
                    onPermanentFailure(m_token);
                }
            } finally {
                m_token.close();
            }
        }

        public abstract void onSuccess(CellImageCache.AsyncToken token, V object);
        public abstract void onTemporaryFailure(CellImageCache.AsyncToken token);
        public abstract void onPermanentFailure(CellImageCache.AsyncToken token);
    }

    public final class ImageResolveRequest implements CellImageCache.ResolveRequest {
        /**
         * Assigned by resolve, either to the running call or to an ImmediateFuture holding the
         * rejection; cancel expects resolve to have run first.
         */
        public CallbackFuture<Void> m_future;

        @Override
        public void resolve(final StructuredObject payload, final CellImageCache.AsyncToken token) {
            try {
                AbstractCall<Void> call = new ResolveImageUrlCall<>(
                        m_session.getCallContext(),
                        payload,
                        new ResolveImageUrlCall.ResponseProcessor<Void>() {
                            @Override
                            public void setImageUrlResponse(StructuredObject response) {
                                // Errors inside the response are only logged; the whole response
                                // is still forwarded. This is the only success notification the
                                // listener gets for a resolve.
                                checkForErrors(response);
                                m_listener.onResolveImageUrlsComplete(token, response);
                            }

                            @Override
                            public Void getResult() {
                                // No value is produced, so the callback's onSuccess below receives
                                // null and only has to release the payload.
                                return null;
                            }
                        });

                m_future = m_session.remoteExecute(call);
            } catch (RejectedExecutionException e) {
                // When the session refuses the call, the rejection is kept in an ImmediateFuture,
                // so m_future is not null when the callback is attached below.
                m_future = new ImmediateFuture<>(e);
            }

            // Each of the three outcomes closes the payload. Success sends nothing more to the
            // listener because setImageUrlResponse has already done so.
            m_future.addCallback(m_callbackFactory.createCallback(
                    new RequestCallback<Void>(token, m_future) {
                        @Override
                        public void onSuccess(CellImageCache.AsyncToken token, Void object) {
                            payload.close();
                        }

                        @Override
                        public void onTemporaryFailure(CellImageCache.AsyncToken token) {
                            m_listener.onResolveImageUrlsComplete(token, CellImageCache.AsyncFailure.CanRetry);
                            payload.close();
                        }

                        @Override
                        public void onPermanentFailure(CellImageCache.AsyncToken token) {
                            m_listener.onResolveImageUrlsComplete(token, CellImageCache.AsyncFailure.Permanent);
                            payload.close();
                        }
                    }));
        }

        @Override
        public void cancel() {
            m_future.cancel(true);
        }

        /**
         * Walks from the root to the sheetImageUrls array, then to each element's error field. A
         * value token of 0 means the field is absent, so a response without sheetImageUrls logs
         * nothing. With three elements where only the second has an error, exactly one error is
         * logged. An IOException from a malformed response is logged, not thrown, so it never
         * stops the response being forwarded.
         */
        public final void checkForErrors(StructuredObject response) {
            try {
                long token = response.getRootValueToken();
                token = response.getMapFieldValueToken(token, "sheetImageUrls");
                if (token != 0) {
                    int count = response.getArraySize(token);
                    for (int i = 0; i < count; i++) {
                        long element = response.getArrayElementValueToken(token, i);
                        long error = response.getMapFieldValueToken(element, "error");

                        if (error != 0) {
                            Logger.e(ErrorParser.parseCallException(0, response, error),
                                    "failed to resolve image Url");
                        }
                    }
                }
            } catch (IOException e) {
                Logger.e(e, "Resolve Url response has wrong format");
            }
        }
    }

    public final class ImageDownloadRequest implements CellImageCache.DownloadRequest {
        /**
         * Set by requestDownload, which downloadImage calls before attaching its callback; cancel
         * expects it to be set.
         */
        public CallbackFuture<File> m_future;

        @Override
        public void downloadImage(
                final String imageId,
                String url,
                final CellImageCache.AsyncToken token) {
            // Must run first, since the callback below is built from m_future.
            requestDownload(imageId, url);
            m_future.addCallback(m_callbackFactory.createCallback(
                    new RequestCallback<File>(token, m_future) {
                        @Override
                        public void onSuccess(CellImageCache.AsyncToken token, File object) {
                            // The temporary file is deleted as soon as the listener returns, so
                            // the listener has to copy or move it during the call; a failed delete
                            // is ignored.
                            m_listener.onDownloadImageComplete(token, object.getPath());
                            Assume.resultDoesntMatter(object.delete());
                        }

                        @Override
                        public void onTemporaryFailure(CellImageCache.AsyncToken token) {
                            m_listener.onDownloadImageComplete(token, CellImageCache.AsyncFailure.CanRetry);
                        }

                        @Override
                        public void onPermanentFailure(CellImageCache.AsyncToken token) {
                            m_listener.onDownloadImageComplete(token, CellImageCache.AsyncFailure.Permanent);
                        }

                        // super.canRetry returns false, so this error code is the only
                        // CallException a download treats as retryable.
                        @Override
                        public boolean canRetry(CallException e) {
                            // Cytefen error 1167 is treated as a temporary failure
                            return super.canRetry(e) || (e.hasCytefenError()
                                    && e.getErrorCode() == 1167);
                        }
                    }
            ));
        }

        @Override
        public void cancel() {
            m_future.cancel(true);
        }

        public final void requestDownload(final CharSequence imageId, String url) {
            try {
                Callable<File> call = new ImageDownloadProxyCall<>(
                        m_session.getCallContext(),
                        url,
                        new ImageDownloadProxyCall.ResponseProcessor<File>() {
                            // Set by processResult; getResult returns null if no response body was
                            // processed.
                            public File m_file;

                            @Override
                            public void processResult(InputStream responseStream) throws IOException {
                                m_file = writeToFile(imageId, responseStream);
                            }

                            @Override
                            public File getResult() {
                                return m_file;
                            }
                        });

                m_future = m_session.remoteExecute(call);
            } catch (RejectedExecutionException e) {
                // As in resolve, a rejected call becomes an ImmediateFuture, so downloadImage can
                // still attach its callback.
                m_future = new ImmediateFuture<>(e);
            }
        }

        public final File writeToFile(CharSequence imageId, InputStream is) throws IOException {
            // make sure the root folder exists
            Assume.resultDoesntMatter(m_root.mkdirs());

            // mkdirs above returns false when the folder already exists, which is why its result
            // is ignored. The file name starts with the encoded image id and a dash.
            // createTempFile adds a unique part and, because the suffix is null, the default .tmp
            // suffix; the unique part keeps repeated downloads of the same image in separate
            // files.
            File file = File.createTempFile(FileUtil.filenameEncode(imageId) + "-", null, m_root);

            FileOutputStream fos = new FileOutputStream(file);
            // copied stays false if copying throws. The finally block then deletes the partial
            // file before the IOException propagates. On success the file is kept and returned,
            // and the download callback deletes it after notifying the listener.
            boolean copied = false;
            try {
                StreamUtil.copyStreams(is, fos);
                copied = true;
            } finally {
                StreamUtil.closeStreamIgnoreIOException(fos);
                if (!copied) {
                    Assume.resultDoesntMatter(file.delete());
                }
            }
            return file;
        }
    }

    public final Session m_session;
    public final CellImageCacheListener m_listener;
    public final File m_root;
    public final CallbackFactory m_callbackFactory;
    public final Dispatcher.Queue m_notificationQueue;

    public CellImageCacheDelegate(Session session, CellImageCacheListener listener, File root) {
        m_session = session;
        m_listener = listener;
        m_root = root;
        // Each delegate gets its own sequential queue. The callback factory and onImageReady both
        // use it, so their notifications are handed to the same queue.
        m_notificationQueue = Dispatcher.getGlobal().newSequentialQueue();
        m_callbackFactory = new CallbackFactory.FromDispatcherQueue(m_notificationQueue);
    }

    @Override
    public CellImageCache.ResolveRequest createResolveRequest() {
        return new ImageResolveRequest();
    }

    @Override
    public CellImageCache.DownloadRequest createDownloadRequest() {
        return new ImageDownloadRequest();
    }

    @Override
    public void onImageReady(final String imageId) {
        // Posted to the notification queue instead of calling the listener directly, which puts it
        // in line with the request callbacks created from that queue.
        m_notificationQueue.execute(new Runnable() {
            @Override
            public void run() {
                m_listener.onImageReady(imageId);
            }
        });
    }
}
