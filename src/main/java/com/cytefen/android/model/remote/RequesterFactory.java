/*
 * Builds the Requester objects that carry out each kind of HTTP call, one static method per verb
 * or upload style. Each method takes the target URL and a CallContext, which supplies the HTTP
 * client and user agent, along with the caller's handlers. The GET, JSON POST, JSON PUT, file POST
 * and DELETE builders also forward a work-apps token, but only when the context is a
 * WorkAppsCallContext; otherwise they pass null. The multipart and download builders forward no
 * work-apps token. Building a Requester does not send anything, so callers still run it
 * themselves.
 */
package com.cytefen.android.model.remote;

import com.cytefen.android.framework.network.ApiRequester;
import com.cytefen.android.framework.network.Requester;
import com.cytefen.android.model.remote.requests.CallContext;
import com.cytefen.android.model.remote.requests.SessionCallContext;
import com.cytefen.android.model.remote.requests.WorkAppsCallContext;

import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Factory for creating ApiRequesters for making calls
 */
public final class RequesterFactory {

    /**
     * Passes both the session token argument and the optional work-apps token, so a request can
     * carry either or both.
     */
    public static Requester makeApiGet(URL url, CallContext callContext, String token, ApiRequester.ResponseHandler responseHandler) {
        String workappsToken = null;
        // Any CallContext that is not a WorkAppsCallContext leaves the work-apps token null rather
        // than failing.
        if (callContext instanceof WorkAppsCallContext) {
            workappsToken = ((WorkAppsCallContext) callContext).getWorkAppsToken();
        }
        return new GetRequester(url, callContext.getHttpClient(), callContext.getUserAgent(), token, workappsToken, responseHandler);
    }

    public static Requester makeApiPostJson(URL url, CallContext callContext, String token,
                                            ApiRequester.JsonRequestHandler requestHandler, ApiRequester.ResponseHandler responseHandler) {
        String workappsToken = null;
        if (callContext instanceof WorkAppsCallContext) {
            workappsToken = ((WorkAppsCallContext) callContext).getWorkAppsToken();
        }
        return new PostJsonRequester(url, callContext.getHttpClient(), callContext.getUserAgent(), token, workappsToken,
                requestHandler, responseHandler);
    }

    public static Requester makeApiPutJson(URL url, CallContext callContext, String token,
            ApiRequester.JsonRequestHandler requestHandler, ApiRequester.ResponseHandler responseHandler) {
        String workappsToken = null;
        if (callContext instanceof WorkAppsCallContext) {
            workappsToken = ((WorkAppsCallContext) callContext).getWorkAppsToken();
        }
        return new PutJsonRequester(url, callContext.getHttpClient(), callContext.getUserAgent(), token, workappsToken,
                requestHandler, responseHandler);
    }

    /**
     * Uses the context's dedicated file-upload client rather than the ordinary one, and passes the
     * size, MIME type, disposition and Android context that the upload needs.
     */
    public static Requester makeApiPostFile(URL url, CallContext callContext, String token, String mimeType, String contentDisposition,
                                            long size, ApiRequester.FileRequestHandler requestHandler, ApiRequester.ResponseHandler responseHandler) {
        String workappsToken = null;
        if (callContext instanceof WorkAppsCallContext) {
            workappsToken = ((WorkAppsCallContext) callContext).getWorkAppsToken();
        }
        return new PostFileRequester(url, callContext.getHttpClientPostFile(), callContext.getUserAgent(), token, workappsToken,
                mimeType, contentDisposition, size, callContext.getContext(), requestHandler, responseHandler);
    }

    /**
     * Unlike the other JSON builders, this one never looks up a work-apps token, even when the
     * context would supply one.
     */
    public static Requester makeApiMultiPartPost(URL url, CallContext callContext, String token,
            List<MultipartPostJsonRequester.PartInfo> parts, ApiRequester.ResponseHandler responseHandler) {
        return new MultipartPostJsonRequester(url, callContext.getHttpClient(), token, callContext.getUserAgent(), parts, responseHandler);
    }

    public static Requester makeApiDelete(URL url, CallContext callContext, String token, ApiRequester.ResponseHandler responseHandler) {
        String workappsToken = null;
        if (callContext instanceof WorkAppsCallContext) {
            workappsToken = ((WorkAppsCallContext) callContext).getWorkAppsToken();
        }
        return new DeleteRequester(url, callContext.getHttpClient(), callContext.getUserAgent(), token, workappsToken, responseHandler);
    }

    /**
     * Takes no token of any kind, so the download is sent with only the form parameters, client
     * and user agent.
     */
    public static Requester makeDownloadFile(URL url, Map<String,String> formParameters, CallContext callContext, DownloadFileRequester.ResponseHandler responseHandler) {
        return new DownloadFileRequester(url, formParameters, callContext.getHttpClient(), callContext.getUserAgent(), responseHandler);
    }

    /**
     * Needs a SessionCallContext because the session token comes from the context itself, not from
     * a parameter.
     */
    public static Requester makeApiDownloadFile(URL url, Map<String,String> formParameters, ApiDownloadFileRequester.ResponseHandler responseHandler, SessionCallContext callContext) {
        return new ApiDownloadFileRequester(url, formParameters, callContext.getHttpClient(), callContext.getUserAgent(), callContext.getToken(), responseHandler);
    }
}
