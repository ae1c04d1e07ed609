package com.cytefen.android.util

import android.net.Uri

class UriUtilCommon {
    companion object {
        fun createNotificationUrl(
            documentIdForUri: String,
            commentThreadId: Long,
            commentId: Long,
            rowId: Long?,
            roleId: String?,
            isWorkApps: Boolean,
            serverUrl: String,
            workAppsServerUrl: String
        ): String {
            // Query order is role, rowId, discussionId, commentId, then o. A null roleId or rowId
            // is left out.
            val uri = Uri.parse(
                if (isWorkApps) {
                    buildUriFirstPart(workAppsServerUrl, "app", documentIdForUri)
                } else {
                    buildUriFirstPart(serverUrl, "sheets", documentIdForUri)
                }
            )
            val builder = uri.buildUpon()
            roleId?.run {
                builder.appendQueryParameter("role", roleId)
            }
            rowId?.run {
                builder.appendQueryParameter(
                    "rowId", rowId.toString()
                )
            }
            builder.appendQueryParameter(
                "discussionId", commentThreadId.toString()
            )
            builder.appendQueryParameter(
                "commentId", commentId.toString()
            )
            builder.appendQueryParameter(
                "o", "local"
            )
            return builder.build().toString()
        }

        fun isWorkspaceFileLibraryUri(uri: Uri): Boolean {
            return UrlUtil.isWorkspaceFileLibraryUri(uri)
        }
        fun isFileLibraryUri(uri: Uri): Boolean {
            return UrlUtil.isFileLibraryUri(uri)
        }
        fun buildUriFirstPart(serverUrl: String, docPathSegment: String, documentIdForUri: String): String {
            val uri = Uri.parse(serverUrl)
            // Only the scheme and authority of serverUrl are kept, so any path, query or fragment
            // in it is dropped.
            return uri.scheme + "://" + uri.authority + "/" + docPathSegment + "/" + documentIdForUri
        }
    }
}
