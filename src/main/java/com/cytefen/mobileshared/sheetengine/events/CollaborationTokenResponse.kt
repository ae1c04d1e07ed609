/*
 * Result of a collaboration token request: success flag, optional token, optional error.
 */
package com.cytefen.mobileshared.sheetengine.events

internal data class CollaborationTokenResponse(
    val isSuccess: Boolean,
    val collaborationToken: String?,
    val error: APIError?
)
