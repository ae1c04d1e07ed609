/*
 * An HttpRetryException with status 429, reporting three consecutive too-many-requests responses.
 */
package com.cytefen.android.framework.network

import java.net.HttpRetryException

class HttpRetryCountExceeded : HttpRetryException("Received HTTP_TOO_MANY_REQUESTS 3 times in a row", 429)
