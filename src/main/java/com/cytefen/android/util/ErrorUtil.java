package com.cytefen.android.util;

import android.content.Context;
import android.database.sqlite.SQLiteFullException;

import com.cytefen.android.AppController;
import com.cytefen.android.R;
import com.cytefen.android.CytefenException;
import com.cytefen.android.framework.network.CallException;
import com.cytefen.android.model.remote.requests.MultiCallException;

import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Turns exceptions into user-facing messages.
 */
public final class ErrorUtil
{
  /**
   * Maps resource names of the form "error_<code>" to their string resource ids.
   */
  private static final Map<String, Integer> s_serverErrors = new HashMap<>();

  // builds a map of the server error strings that exist for specific error codes
  static
  {
    // Build mapping between errorCode and server error string from resource ids that are named following a
    // strict convention of: error_<integer_code>.  The resource class has no accessor methods, so reflection is used.
    final Pattern pattern = Pattern.compile("error_\\d+");
    final Class<R.string> stringResources = R.string.class;
    for (Field resourceId : stringResources.getFields())
    {
      try
      {
        resourceId.setAccessible(true);
        // Only names that are exactly "error_" plus digits qualify, so names like error_connect
        // are skipped.
        if (!pattern.matcher(resourceId.getName()).matches())
        {
          continue;
        }

        // Resource ids are static fields, hence the null instance. Each field is handled on its
        // own, so one failure does not stop the scan.
        s_serverErrors.put(resourceId.getName(), resourceId.getInt(null));
      }
      catch (IllegalArgumentException | IllegalAccessException e)
      {
        // resource ids are not available; report and keep going
        AppController.getInstance().getMetricsReporter().reportException(e, false,
          "Unable to extract error messages");
      }
    }
  }

  /**
   * Used to get display string for server error code
   *
   * @param context context
   * @param error  exception carrying the error code to render string from
   * @return display string for error or null
   */
  public static String getLocalizedMessage(Context context, CallException error)
  {
    // Server-supplied localized text takes priority over local resources.
    final String localizedMessage = error.getServerLocalizedMessage();
    if (localizedMessage != null)
    {
      return localizedMessage;
    }

    // E.g. errorCode 1004 looks up "error_1004". Codes without a matching resource give null.
    final String resourceKey = "error_" + error.getErrorCode();
    final Integer resourceId = s_serverErrors.get(resourceKey);
    if (resourceId != null)
    {
      return context.getString(resourceId);
    }

    return null;
  }

  /**
   * attempt to get server localized message
   *
   * @param context for string lookup
   * @param e       exception
   * @return localized error message or null if unable to get one
   */
  public static String getErrorMessageIfLocalized(final Context context, Throwable e)
  {
    // Unwraps only an exact RuntimeException (not a subclass), only one level, and only when the
    // cause is an Exception rather than an Error.
    if (e != null && RuntimeException.class.equals(e.getClass()) && e.getCause() instanceof Exception)
    {
      e = e.getCause();
    }

    if (e instanceof CallException)
    {
      return ErrorUtil.getLocalizedMessage(context, (CallException)e);
    }

    if (e instanceof CytefenException)
    {
      return ((CytefenException)e).getDisplayMessage(context);
    }

    if (e instanceof OutOfMemoryError)
    {
      // tell the user what is wrong instead of a generic error
      return context.getString(R.string.error_local_out_of_memory);
    }

    if (e instanceof SQLiteFullException || e instanceof DiskFullException)
    {
      // disk full errors are shown to the user
      return context.getString(R.string.error_local_disk_full);
    }

    return null;
  }

  /**
   * Used to get display string for an error
   *
   * @param context context
   * @param throwable  error to render string from
   * @return display string for error
   */
  public static String getErrorMessage(final Context context, Throwable throwable)
  {
    final String localizedMessage = getErrorMessageIfLocalized(context, throwable);
    if (localizedMessage != null)
    {
      return localizedMessage;
    }

    // the actual throwable instance may be a child of one referencing connection failures
    if (throwable instanceof ConnectException || throwable instanceof UnknownHostException)
    {
      return context.getString(R.string.error_connect);
    }

    return context.getString(R.string.error_generic);
  }

  public static String getGridEditErrorMessage(final Context context, final Throwable throwable)
  {
    final CallException callException;

    if (throwable instanceof MultiCallException)
    {
      // Only the first failure is consulted. If it has localized text it is shown in the
      // single-error format; otherwise the generic multiple-errors text is used.
      final String message = getErrorMessageIfLocalized(context, ((MultiCallException)throwable).getFirstFailure());

      if (message != null)
      {
        return context.getString(R.string.error_grid_edit_single_error, message);
      }

      return context.getString(R.string.error_grid_edit_multiple_errors);
    }
    else if (throwable instanceof CallException)
    {
      callException = (CallException)throwable;
    }
    else
    {
      return getErrorMessage(context, throwable);
    }

    switch (callException.getErrorCode())
    {
      // These codes always get the column type message, even when the server sent localized text.
      case 1080:
      case 1131:
        return context.getString(R.string.error_column_type);
    }

    return getErrorMessage(context, callException);
  }
}
