package com.cytefen.android.util

import android.net.Uri
import android.text.TextUtils
import android.util.Patterns
import android.webkit.MimeTypeMap

import com.cytefen.android.AppController

/**
 * Reads the app's own links (the web and app URLs of the current environment) and plain web links.
 */
object UrlUtil {
    private const val UNKNOWN_MIME_TYPE = "application/octet-stream"

    /**
     * True for a link to this environment's web or app host, or with the app's own scheme.
     */
    @JvmStatic
    fun isCytefenUri(uri: Uri): Boolean {
        if ("cytefen".equals(uri.scheme, ignoreCase = true)) return true
        val host = uri.host ?: return false
        val controller = AppController.getInstance()
        return host.equals(controller.webUrl.host, ignoreCase = true) || host.equals(controller.appUrl.host, ignoreCase = true)
    }

    @JvmStatic
    fun getCytefenUri(url: String?): Uri? {
        if (url.isNullOrEmpty()) return null
        return Uri.parse(url).takeIf { isCytefenUri(it) }
    }

    /**
     * The publish key of a form link (…/form/<key>, as UriUtil.buildFormUri writes it), or null.
     */
    @JvmStatic
    fun getFormKey(uri: Uri): String? {
        if (!uri.isHierarchical || !isCytefenUri(uri)) return null
        val segments = uri.pathSegments
        val index = segments.indexOf("form")
        return segments.getOrNull(index + 1)?.takeIf { index >= 0 && it.isNotEmpty() }
    }

    @JvmStatic
    fun isForm(uri: Uri): Boolean = getFormKey(uri) != null

    /**
     * A dynamic view page (…/dynamicview/…), the path UriUtil.convertDynamicViewDlpLinkToDynamicViewUri gives.
     */
    @JvmStatic
    fun isDynamicViewUri(uri: Uri): Boolean = isCytefenUri(uri) && uri.pathSegments.contains("dynamicview")

    /**
     * A file library page of a workspace (…/workspaces/<id>/filelibrary…).
     */
    @JvmStatic
    fun isWorkspaceFileLibraryUri(uri: Uri): Boolean = isFileLibraryUri(uri) && uri.pathSegments.contains("workspaces")

    @JvmStatic
    fun isFileLibraryUri(uri: Uri): Boolean = isCytefenUri(uri) && uri.pathSegments.any { it.equals("filelibrary", ignoreCase = true) }

    /**
     * A page that shows url in a frame filling the web view.
     */
    @JvmStatic
    fun getIFrameEmbeddedLink(url: String): String =
        "<html><body style=\"margin:0;padding:0\"><iframe src=\"" + TextUtils.htmlEncode(url) +
            "\" style=\"border:0;width:100%;height:100%\" allowfullscreen></iframe></body></html>"

    /**
     * The number in the query parameter, 0 when it is missing or not a number.
     */
    @JvmStatic
    fun extractLongQueryParam(url: CharSequence, name: String): Long =
        Uri.parse(url.toString()).getQueryParameter(name)?.toLongOrNull() ?: 0L

    @JvmStatic
    fun isUnknownMimeType(mimeType: String?): Boolean = mimeType.isNullOrEmpty() || mimeType == UNKNOWN_MIME_TYPE

    @JvmStatic
    fun getMimeTypeFromExtension(uri: Uri): String? {
        val extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
        if (extension.isNullOrEmpty()) return null
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase())
    }

    @JvmStatic
    fun isValidUrl(url: String?): Boolean = !url.isNullOrEmpty() && Patterns.WEB_URL.matcher(url).matches()

    /**
     * A hyperlink a cell can hold: a web URL with an http(s) scheme.
     */
    @JvmStatic
    fun isValidHyperlinkUrl(url: String?): Boolean {
        if (!isValidUrl(url)) return false
        val scheme = Uri.parse(url).scheme
        return "http".equals(scheme, ignoreCase = true) || "https".equals(scheme, ignoreCase = true)
    }

    /**
     * Trims the text and gives a link without a scheme "https://".
     */
    @JvmStatic
    fun normalizeHyperlinkUrl(url: String): String {
        val trimmed = url.trim()
        return if (trimmed.isEmpty() || Uri.parse(trimmed).scheme != null) trimmed else "https://$trimmed"
    }

    /**
     * Which of the timed API calls a request URL is, by the path after the API's base.
     */
    @JvmStatic
    fun matchUriToEndpoint(uri: Uri): Endpoint? {
        val segments = uri.pathSegments
        fun endsWith(vararg pattern: String?): Boolean {
            if (segments.size < pattern.size) return false
            val tail = segments.subList(segments.size - pattern.size, segments.size)
            return pattern.indices.all { pattern[it] == null || pattern[it] == tail[it] }
        }
        return when {
            endsWith("internal", "forms", null, "submit") -> Endpoint.SUBMIT_FORM_CALL
            endsWith("internal", "forms", null) -> Endpoint.LOAD_FORM_CALL
            endsWith("sheets", null, "rows") -> Endpoint.ADD_ROW_CALL
            endsWith("sheets", null) -> Endpoint.LOAD_SHEET_CALL
            endsWith("reports", null) -> Endpoint.LOAD_REPORT_CALL
            endsWith("sights", null) -> Endpoint.LOAD_DASHBOARD_CALL
            else -> null
        }
    }
}
