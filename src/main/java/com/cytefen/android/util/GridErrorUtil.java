/*
 * Picks a user-facing message for a failed grid edit. Image-upload failures get their own strings,
 * two server error codes map to an invalid-column-type message, and everything else falls back to
 * ErrorUtil.getErrorMessage.
 */
package com.cytefen.android.util;

import android.content.Context;

import com.cytefen.android.R;
import com.cytefen.android.framework.network.CallException;
import com.cytefen.android.framework.network.MultiCallException;
import com.cytefen.android.framework.util.ErrorUtil;

public final class GridErrorUtil {
    public static String getGridEditErrorMessage(Context context, Throwable throwable) {
        if (throwable instanceof MultiCallException) {
            // Special case for image uploads
            MultiCallException exception = (MultiCallException) throwable;
            String errorMessage = ErrorUtil.getErrorMessageIfLocalized(context,
                    exception.getFirstFailure());
            // The first failure's message is included only when ErrorUtil finds a localized one;
            // otherwise the plain upload-failed string is shown.
            return errorMessage != null ?
                    context.getString(R.string.image_upload_failed_with_cause, errorMessage) :
                    context.getString(R.string.image_upload_failed);
        } else if (throwable instanceof CallException) {
            CallException callException = (CallException) throwable;
            // Server error codes for edits not allowed for the column type.
            switch (callException.getErrorCode()) {
                // Any other error code leaves the switch and falls through to the generic message
                // below.
                case 1080:
                case 1131:
                    return context.getString(R.string.error_invalid_column_type);
            }
        }

        return ErrorUtil.getErrorMessage(context, throwable);
    }
}
