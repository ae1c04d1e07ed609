package com.cytefen.android.framework.util

import android.content.Context
import android.database.sqlite.SQLiteFullException
import com.cytefen.android.framework.R
import com.cytefen.android.framework.network.CallException
import com.cytefen.android.metrics.MetricsReporter
import com.cytefen.android.util.DiskFullException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Turns exceptions into user-facing messages, using server text first and local string resources
 * after.
 */
object ErrorUtil {

    /**
     * Base handler for creating a user displayable error message from a [CallException] object.
     *
     *
     * This will try to use the display message from the error response. If the server did not send a message and
     * the error code is unknown, it will be logged to metrics
     *
     * @param ex [CallException] object to create the error message.
     * @return A user displayable message on success or null on a failure.
     */
    @JvmStatic
    fun getLocalizedMessage(context: Context, ex: CallException): String? {

        //The message we will return
        var errorMessage: String? = null

        //Prefer the message that came back from the server
        val errorStr = ex.serverLocalizedMessage
        // A server-supplied message wins even when the code also has a local string.
        if (errorStr != null) {
            errorMessage = errorStr
        } else {
            //Without a server message, fall back to the local string for the error code.

            //Check the error code to see what was returned
            val serverErrorCode = ex.errorCode
            // A code missing from serverErrorMap is reported to metrics and yields null, so
            // callers must supply their own fallback text.
            val resourceId = serverErrorMap.get(serverErrorCode)
            if (resourceId == null) {
                //Log this exception
                MetricsReporter.getInstance()
                    .reportException(ex, "Unable to parse error string resource with error code $serverErrorCode")
            } else {
                errorMessage = context.getString(resourceId)
            }
        }

        return errorMessage
    }

    @JvmStatic
    fun getErrorMessageIfLocalized(context: Context, th: Throwable?): String? {
        var errorMsg: String? = null
        var ex: Throwable? = th
        val cause = ex?.cause
        // Unwraps one level only. A RuntimeException wrapping a CallException is judged by the
        // CallException. A wrapped Error is not unwrapped, because the cause must be an Exception.
        if (ex is RuntimeException && cause is Exception) {
            ex = cause
        }
        if (ex is CallException) {
            errorMsg = getLocalizedMessage(context, ex)
        } else if (ex is CytefenException) {
            errorMsg = ex.getDisplayMessage(context)
        } else if (ex is OutOfMemoryError) {
            // OutOfMemoryError matches only when passed directly; the unwrapping above never
            // reaches an Error cause.
            errorMsg = context.getString(R.string.framework_error_out_of_memory)
        } else if (ex is SQLiteFullException || ex is DiskFullException) {
            errorMsg = context.getString(R.string.framework_error_out_of_disk)
        }
        // Null means no specific message; getErrorMessage supplies the fallbacks.
        return errorMsg
    }

    /**
     * Base handler for creating a user displayable error message from a [Throwable] object.
     *
     *
     * If the exception has a localized message (see [getErrorMessageIfLocalized]), that message is returned. Otherwise
     * it returns an offline message for connection failures and a generic server message for anything else.
     *
     * @param ex Object to create the error message.
     * @return A user displayable message.
     */
    @JvmStatic
    fun getErrorMessage(context: Context, ex: Throwable?): String {
        //The message we will return
        var errorMessage: String? = getErrorMessageIfLocalized(context, ex)
        // Reached for any unrecognized throwable and for a CallException with neither server text
        // nor a mapped code.
        if (errorMessage == null) {
            // SocketTimeoutException is not listed here, so timeouts get the generic server
            // message even though isOfflineException counts them as offline.
            errorMessage = when(ex) {
                is ConnectException,
                is UnknownHostException -> context.getString(R.string.error_device_offline)
                else -> context.getString(R.string.error_generic_server_message)
            }
        }
        // The result is never null; every path above assigns a string.
        return errorMessage
    }

    /**
     * Check if the delivered exception was caused by a offline device.
     *
     * @param exception [Exception] Exception that occurred.
     * @return Returns True, if the device is currently offline.
     */
    @JvmStatic
    fun isOfflineException(exception: Exception): Boolean {
        // Unlike getErrorMessage's offline text, this also treats timeouts as offline.
        return (exception is UnknownHostException
                || exception is ConnectException
                || exception is SocketTimeoutException)
    }

    /**
     * Mapping of Server Error codes to Android string resources.
     */
    @JvmField
    val serverErrorMap: Map<Int, Int> = mapOf(
        1004 to R.string.error_1004,
        1005 to R.string.error_1005,
        1006 to R.string.error_1006,
        1023 to R.string.error_1023,
        1025 to R.string.error_1025,
        1028 to R.string.error_1028,
        1033 to R.string.error_1033,
        1036 to R.string.error_1036,
        1039 to R.string.error_1039,
        1045 to R.string.error_1045,
        1046 to R.string.error_1046,
        1050 to R.string.error_1050,
        1056 to R.string.error_1056,
        1064 to R.string.error_1064,
        1065 to R.string.error_1065,
        1074 to R.string.error_1074,
        1077 to R.string.error_1077,
        1081 to R.string.error_1081,
        1085 to R.string.error_1085,
        1087 to R.string.error_1087,
        1098 to R.string.error_1098,
        1099 to R.string.error_1099,
        1210 to R.string.error_1210,
        1240 to R.string.error_1240,
        1256 to R.string.error_1256,
        1267 to R.string.error_1267,
        1277 to R.string.error_1277,
        1361 to R.string.error_1361,
        1362 to R.string.error_1362,
        1363 to R.string.error_1363,
        2000 to R.string.error_2000,
        2001 to R.string.error_2001,
        2009 to R.string.error_2009,
        2002 to R.string.error_2002,
        2003 to R.string.error_2003,
        2008 to R.string.error_2008,
        2012 to R.string.error_2012,
        2015 to R.string.error_2015,
        2016 to R.string.error_2016,
        2017 to R.string.error_2017,
        2018 to R.string.error_2018,
        2030 to R.string.error_2000,
        4000 to R.string.error_4000,
        4001 to R.string.error_4001,
        5026 to R.string.error_5026,
        5182 to R.string.error_5182,
        5370 to R.string.error_5370,
        5371 to R.string.error_5371,
        5384 to R.string.error_5384,
        5631 to R.string.error_5631,
        5661 to R.string.error_5661,
        9001 to R.string.error_9001,
        9004 to R.string.error_9004,
    )
}
