/*
 * Turns the Intent that opened the app into a Bundle of launch instructions, or null when there is
 * nothing to launch. parseRequest handles the action and, for view links with the cytefen scheme
 * or a Cytefen web URI, calls parseLoginData and parseLaunchLink, which fill the same Bundle under
 * fixed keys such as "loginSso", "loginToken" and "launchLink". Links it cannot use raise
 * UnsupportedLinkException with a localized message. The remaining methods check for file-library
 * links, read login keys back out, copy debug flags and report push-notification taps as metrics.
 */
package com.cytefen.android.activity.launcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.cytefen.android.AppController;
import com.cytefen.android.R;
import com.cytefen.android.framework.model.ServerRegion;
import com.cytefen.android.framework.model.CytefenItemId;
import com.cytefen.android.framework.model.CytefenItemType;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.model.DirectLaunchLink;
import com.cytefen.android.model.EncryptedLaunchLink;
import com.cytefen.android.model.FormLaunchLink;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import com.cytefen.android.util.UriUtil;
import com.cytefen.android.util.UriUtilCommon;
import com.cytefen.android.util.UrlUtil;

public final class RequestParser {
  /**
   * True only for ACTION_VIEW intents whose data URI is a file-library URI; any other action or
   * missing data gives false.
   */
  public static boolean isFileLibraryUri(Intent intent) {
    String action = intent.getAction();
    if (Intent.ACTION_VIEW.equals(action)) {
      Uri data = intent.getData();
      if (data != null) {
        return UriUtilCommon.Companion.isFileLibraryUri(data);
      }
    }

    return false;
  }

  /**
   * Three outcomes: null for a null intent, a view intent without data, or a link that only
   * updates the server environment; UnsupportedLinkException for a view link it cannot use; a
   * Bundle otherwise.
   */
  public static Bundle parseRequest(
      final Context context,
      final Intent intent,
      final AccountInfoRepository accountInfoRepository)
      throws UnsupportedLinkException {
    if (intent == null) {
      return null;
    }

    // An Intent that already carries a parsed Bundle under "parsedIntent" gets it back as is, with
    // no parsing or metrics run again.
    Bundle parsedData = intent.getBundleExtra("parsedIntent");
    if (parsedData != null) {
      return parsedData;
    }

    parsedData = new Bundle();

    parseDebugFlags(intent, parsedData);

    String action = intent.getAction();
    if (action == null) {
      // none specified is valid
      parsedData.putBoolean("launchNormal", true);
      return parsedData;
    }

    if (action.equals(Intent.ACTION_MAIN) && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
      // standard launcher launch
      parsedData.putBoolean("launchNormal", true);
      return parsedData;
    }

    if (action.equals(Intent.ACTION_VIEW)) {
      Uri data = intent.getData();
      if (data == null) {
        return null;
      }

      // Runs before the scheme check, so a notification tap is counted even when the link is later
      // rejected.
      pushNotificationGoogleAnalyticsEvent(intent, data, accountInfoRepository);

      if ("cytefen".equalsIgnoreCase(data.getScheme()) || UrlUtil.isCytefenUri(data)) {
        // cytefen link, we can handle it
        if (UriUtil.shouldUpdateServerEnvironment(data)) {
          UriUtil.updateServerEnvironment(data, context.getContentResolver(), AppController.getInstance().getEnvConfig());
          // environment updated, nothing to launch
          return null;
        }
        // Both parsers run on every link and write into the same Bundle, so one link can yield
        // login data and a launch link together.
        boolean parsedLoginData = parseLoginData(data, parsedData);

        boolean parsedLaunchLink = parseLaunchLink(data, parsedData);

        if (parsedLaunchLink) {
          parsedData.putParcelable("deepLinkUri", data);
        }

        boolean couldParseRequest = parsedLaunchLink || parsedData.containsKey("loginSso");

        if (!couldParseRequest && parsedLoginData) {
          // login link
          parsedData.putBoolean("launchNormal", true);
          couldParseRequest = true;
        } else if (!couldParseRequest && "cytefen".equalsIgnoreCase(data.getScheme())) {
          // if it's cytefen://, we will just launch the app
          parsedData.putBoolean("launchNormal", true);
          couldParseRequest = true;
        }

        if (!couldParseRequest) {
          throw new UnsupportedLinkException(context.getString(R.string.cannot_handle_url));
        }

        return parsedData;
      }

      // unsupported scheme/host
      throw new UnsupportedLinkException(context.getString(R.string.cannot_handle_url));
    }

    // some other action, just treat it as normal launch
    parsedData.putBoolean("launchNormal", true);
    return parsedData;
  }

  /**
   * Counts a tap only when the intent has a non-empty "url" extra and the intent's data passes the
   * notification URL check; the item type comes from the "url" extra, not from the data. Proofs
   * get their own action, work-app resources get theirs only when at-mentions are enabled for the
   * current email, and everything else, including a URL with no item id, counts as a generic
   * deep-link tap.
   */
  public static void pushNotificationGoogleAnalyticsEvent(
      final Intent intent,
      final Uri data,
      final AccountInfoRepository accountInfoRepository) {
    final String pushNotificationUrl = intent.getStringExtra("url");
    if (TextUtils.isEmpty(pushNotificationUrl)) {
      return;
    }

    final Uri url = Uri.parse(pushNotificationUrl);
    if (UriUtil.verifyNotificationsUrl(data)) {
      final CytefenItemId cytefenItemId = UriUtil.getCytefenItemId(url);

      if (cytefenItemId == null) {
        MetricsEvents.makeUIAction(Action.PUSH_NOTIFICATIONS_DEEPLINK_TAPPED).report();
      } else if (cytefenItemId.getItemType() == CytefenItemType.PROOF) {
        MetricsEvents.makeUIAction(Action.PUSH_NOTIFICATIONS_DEEPLINK_PROOFS_TAPPED).report();
      } else if (cytefenItemId.getItemType().isWorkappResource()
          && accountInfoRepository.getWorkappsAtMentionEnabled(accountInfoRepository.getCurrentEmail())) {
        MetricsEvents.makeUIAction(Action.WORKAPPS_PUSH_NOTIFICATION_DEEPLINK_TAPPED).report();
      } else {
        MetricsEvents.makeUIAction(Action.PUSH_NOTIFICATIONS_DEEPLINK_TAPPED).report();
      }
    }
  }

  /**
   * True when any of the four login keys is present, whatever its value.
   */
  public static boolean hasLoginData(final Bundle parsedRequest) {
    return parsedRequest.containsKey("loginSso")
        || parsedRequest.containsKey("loginAzureTicket")
        || parsedRequest.containsKey("loginToken")
        || parsedRequest.containsKey("loginTotp");
  }

  /**
   * When any extras exist, "debugFlags" is always written, holding null if the intent had no such
   * list; with no extras the key is left out.
   */
  public static void parseDebugFlags(Intent intent, Bundle parsedData) {
    Bundle extras = intent.getExtras();
    if (extras == null) {
      return;
    }

    parsedData.putStringArrayList(
        "debugFlags",
        extras.getStringArrayList("debugFlags"));
  }

  /**
   * Checks in a fixed order and stops at the first match, so at most one login key is written: SSO
   * and TOTP URIs are both stored whole under "loginSso", then comes a login token, then an Azure
   * ticket.
   */
  public static boolean parseLoginData(Uri data, Bundle parsedData) {
    if (UriUtil.isSsoUri(data) || UriUtil.isTotpUri(data)) {
      parsedData.putParcelable("loginSso", data);

      return true;
    }

    String loginToken = UriUtil.getCytefenLoginToken(data);
    if (loginToken != null) {
      parsedData.putString("loginToken", loginToken);

      return true;
    }

    String azureTicket = UriUtil.getAzureTicket(data);
    if (azureTicket != null) {
      parsedData.putString("loginAzureTicket", azureTicket);

      return true;
    }

    return false;
  }

  /**
   * Tries, in order, an item id, a form key, an encrypted link, a navigation id, the base
   * work-apps link and the home link, and stores the first match under "launchLink". Matching uses
   * the direct link unwrapped from an SSO URI when there is one, otherwise the URI as given.
   */
  public static boolean parseLaunchLink(Uri uriFromIntent, Bundle parsedData) {
    Uri dl = UriUtil.getDirectLinkFromSSO(uriFromIntent);
    Uri uri = (dl == null) ? uriFromIntent : dl;
    CytefenItemId cytefenItemId = UriUtil.getCytefenItemId(uri);
    if (cytefenItemId != null) {
      final ServerRegion serverRegion = UriUtil.findServerRegionFromHost(uri);
      // The eight listed types keep the full URI string in the DirectLaunchLink; any other type is
      // built from the item id and region alone. For example a "sheet" id gets
      // DirectLaunchLink(id, uri, region), while an unlisted type gets DirectLaunchLink(id,
      // region).
      if ("workapp".equals(cytefenItemId.getType())) {
        parsedData.putSerializable(
            "launchLink",
            new DirectLaunchLink(cytefenItemId, uri.toString(), serverRegion));
      } else if ("workapp_preview".equals(cytefenItemId.getType())) {
        parsedData.putSerializable(
            "launchLink",
            new DirectLaunchLink(cytefenItemId, uri.toString(), serverRegion));
      } else if ("sheet".equals(cytefenItemId.getType())) {
        parsedData.putSerializable(
            "launchLink",
            new DirectLaunchLink(cytefenItemId, uri.toString(), serverRegion));
      } else if ("report".equals(cytefenItemId.getType())) {
        parsedData.putSerializable(
            "launchLink",
            new DirectLaunchLink(cytefenItemId, uri.toString(), serverRegion));
      } else if ("dynamic_view".equals(cytefenItemId.getType())) {
        parsedData.putSerializable(
            "launchLink",
            new DirectLaunchLink(cytefenItemId, uri.toString(), serverRegion));
      } else if ("proof".equals(cytefenItemId.getType())) {
        parsedData.putSerializable(
            "launchLink",
            new DirectLaunchLink(cytefenItemId, uri.toString(), serverRegion));
      } else if ("collection".equals(cytefenItemId.getType())) {
        parsedData.putSerializable(
            "launchLink",
            new DirectLaunchLink(cytefenItemId, uri.toString(), serverRegion));
      } else if ("workspace".equals(cytefenItemId.getType())) {
        parsedData.putSerializable(
            "launchLink",
            new DirectLaunchLink(cytefenItemId, uri.toString(), serverRegion));
      } else {
        parsedData.putSerializable(
            "launchLink",
            new DirectLaunchLink(cytefenItemId, serverRegion));
      }

      // Only the item-id, form and encrypted branches save pending data under
      // "addAccountPendingLaunchData", here the link under "dl"; the navigation, work-apps and
      // home branches save none.
      Bundle addAccountPendingLaunchData = new Bundle();
      addAccountPendingLaunchData.putString("dl", uri.toString());
      parsedData.putBundle(
          "addAccountPendingLaunchData", addAccountPendingLaunchData);

      return true;
    }

    String formKey = UrlUtil.getFormKey(uri);
    if (formKey != null) {
      // An SSO link carries the form's data in its own form_data, beside the unwrapped link.
      String formData = UriUtil.getFormQuery(uriFromIntent);
      parsedData.putSerializable(
          "launchLink",
          new FormLaunchLink(
              formKey, formData, uri.toString(), UriUtil.findServerRegionFromHost(uri)));

      Bundle addAccountPendingLaunchData = new Bundle();
      addAccountPendingLaunchData.putString("EQBCT", formKey);
      addAccountPendingLaunchData.putString("form_data", formData);
      parsedData.putBundle(
          "addAccountPendingLaunchData", addAccountPendingLaunchData);

      return true;
    }

    String encrypt = UriUtil.getEncryptedLaunchLink(uri);
    if (encrypt != null) {
      parsedData.putSerializable(
          "launchLink",
          new EncryptedLaunchLink(encrypt, UriUtil.findServerRegionFromHost(uri)));

      Bundle addAccountPendingLaunchData = new Bundle();
      addAccountPendingLaunchData.putString("lx", encrypt);
      parsedData.putBundle(
          "addAccountPendingLaunchData", addAccountPendingLaunchData);

      return true;
    }

    CytefenItemId nav = UriUtil.getNavigationId(uri);
    if (nav != null) {
      parsedData.putSerializable(
          "launchLink",
          new DirectLaunchLink(nav, UriUtil.findServerRegionFromHost(uri)));

      return true;
    }

    if (UriUtil.isBaseWorkAppsLink(uri)) {
      parsedData.putSerializable(
          "launchLink",
          new DirectLaunchLink(CytefenItemId.WORKAPPS, UriUtil.findServerRegionFromHost(uri)));

      return true;
    }

    if (UriUtil.hasHostHome(uri) || UriUtil.isBaseHomeLink(uri)) {
      parsedData.putSerializable(
          "launchLink",
          new DirectLaunchLink(
              CytefenItemId.HOME_DEFAULT_START, UriUtil.findServerRegionFromHost(uri)));

      return true;
    }

    // False leaves "launchLink" unset, which parseRequest uses to choose between a normal launch
    // and UnsupportedLinkException.
    return false;
  }

  /**
   * A checked exception, so every caller of parseRequest must handle an unusable link explicitly.
   */
  public static final class UnsupportedLinkException extends Exception {
    public UnsupportedLinkException(final String errorMessage) {
      super(errorMessage);
    }
  }
}
