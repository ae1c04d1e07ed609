/*
 * Parses and builds the app's deep links. These are custom-scheme links whose host is
 * notification, home, sso or totp, plus web links under the app, work app and regional domains.
 * getCytefenItemId is the main reader: it handles notification links first, then dynamic view
 * forms, then asks getTypeActionFromUriSegments which path segment names the item type and takes
 * the segment after it as the id. Most of those ids are decoded through a DirectIdToApiIdDecoder
 * obtained from Koin. The builders produce the shapes the readers accept. Query readers turn
 * missing or unparsable values into sentinels (0, -1 or null), and getSheetExtras copies only
 * non-sentinel values into a Bundle.
 */
package com.cytefen.android.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.cytefen.android.AppController;
import com.cytefen.android.framework.model.GridViewMode;
import com.cytefen.android.framework.model.ServerRegion;
import com.cytefen.android.framework.model.CytefenItemId;
import com.cytefen.android.metrics.Action;
import com.cytefen.mobileshared.ApiId;
import com.cytefen.mobileshared.DirectIdToApiIdDecoder;

import java.util.Arrays;
import java.util.List;

import kotlin.text.Regex;
import kotlin.text.RegexOption;

import org.koin.java.KoinJavaComponent;

/**
 * Utility class to make dealing with Cytefen deep links a little nicer.
 */
public final class UriUtil {

    /**
     * Return the query parameters for navigating to an {@link android.app.Activity}.
     *
     * Report {@link Uri#getEncodedQuery()} if the uri is not an SSO link.
     * If it is an SSO link, then return the contents of the form_data query.
     *
     * @param uri to return query for.
     * @return query for uri based on host.
     */
    public static String getFormQuery(final Uri uri) {
        String query;
        if ("sso".equalsIgnoreCase(uri.getHost())) {
            // Android's getQueryParameter returns a decoded value, while the other branch returns
            // the raw encoded query, so the two branches hand back differently encoded text.
            query = uri.getQueryParameter("form_data");
        } else {
            query = uri.getEncodedQuery();
        }
        return query;
    }

    /**
     * Appends "app" and then the given name to the work app base URL, so "crm" gives
     * <workAppUrl>/app/crm. getWorkAppPageExternalId expects "app" to sit third from the end of a
     * page path.
     */
    public static Uri buildWorkAppUri(final String urlName) {
        return AppController.getInstance().getWorkAppUrl().buildUpon().appendPath("app").appendPath(urlName).build();
    }

    /**
     * The app URL's "/sheets/<id>" link, which getTypeActionFromUriSegments reads back as a sheet;
     * the report and dashboard forms below likewise.
     */
    public static Uri buildSheetUri(final long sheetId) {
        return buildItemUri("sheets", sheetId);
    }

    public static Uri buildReportUri(final long reportId) {
        return buildItemUri("reports", reportId);
    }

    public static Uri buildDashboardUri(final long dashboardId) {
        return buildItemUri("dashboards", dashboardId);
    }

    /**
     * Appends the type segment and the decimal id to the app URL, so ("reports", 42) gives
     * <appUrl>/reports/42. With two segments, the size - 2 lookup in getTypeActionFromUriSegments
     * lands on "reports" at index 0, and the id is read from index 1.
     */
    private static Uri buildItemUri(final String typeSegment, final long id) {
        return AppController.getInstance().getAppUrl().buildUpon().appendPath(typeSegment).appendPath(Long.toString(id)).build();
    }

    /**
     * Both checks are case-sensitive and need scheme "cytefen" with authority "notification",
     * which is exactly the shape buildNotificationUri produces.
     */
    public static boolean verifyNotificationsUrl(final Uri uri) {
        return uri.getScheme().equals("cytefen") && uri.getAuthority().equals("notification");
    }

    /**
     * A non-empty published form URL wins outright. Otherwise the link is
     * <appUrl>/form/<publishedKey>.
     */
    public static Uri buildFormUri(@Nullable final String publishedFormUrl, @Nullable final String publishedKey, @Nullable final String encodedQuery) {
        final Uri.Builder uriBuilder;
        if (TextUtils.isEmpty(publishedFormUrl)) {
            uriBuilder = AppController.getInstance().getAppUrl().buildUpon().appendPath("form").appendPath(publishedKey);
        } else {
            uriBuilder = Uri.parse(publishedFormUrl).buildUpon();
        }

        if (!TextUtils.isEmpty(encodedQuery)) {
            // encodedQuery replaces any query already on a parsed published URL rather than
            // appending to it, and the text is taken as already percent-encoded.
            uriBuilder.encodedQuery(encodedQuery);
        }
        return uriBuilder.build();
    }

    /**
     * The host test here is case-sensitive, as in isSsoUri, whereas getFormQuery ignores case. The
     * "dl" value is parsed as a full URI, and its absence yields null.
     */
    public static Uri getDirectLinkFromSSO(Uri uri) {
        if (!"sso".equals(uri.getHost())) {
            return null;
        }

        final String directLinkHttp = uri.getQueryParameter("dl");
        if (directLinkHttp == null) {
            return null;
        }

        return Uri.parse(directLinkHttp);
    }

    /**
     * Resolves a deep link to an item id and type, or null. Numeric ids come from notification
     * links or decoded direct ids, and string ids come from dynamic views, collections and work
     * apps. The checks run in a fixed order, and the first match returns.
     */
    @Nullable
    public static CytefenItemId getCytefenItemId(final Uri uri) {
        List<String> segments = uri.getPathSegments();

        if ("notification".equals(uri.getHost())) {
            if (segments.size() != 1) {
                return null;
            }
            Long id = parseNumericId(segments.get(0));
            return id == null ? null : new CytefenItemId(id, "notification");
        }

        int segmentCount = segments.size();

        // Short links can still point at the dynamic view home
        if (segmentCount < 2) {
            // String.matches needs the whole host to match. For example,
            // "dynamicview.cytefen.<tld>" and "dynamicview.<region>.cytefen.<tld>" both
            // pass, because the group is either empty or ".<something>".
            if (uri.getHost().matches("dynamicview(\\..*|)\\.smartsheet\\..*")
                    || (!segments.isEmpty() && uri.getHost().matches("app(\\..*|)\\.smartsheet\\..*")
                    && "dynamicview".equals(segments.get(0)))) {
                // An empty id string with type "dynamic_view" stands for the dynamic view home
                // rather than a specific view.
                return new CytefenItemId("", "dynamic_view");
            }
            return null;
        }

        String type;
        String idString;
        if (segmentCount >= 2) {
            // A "dlp" query holding a dynamic view path takes priority over the URL path.
            // "/dynamicview/views/abc" yields view "abc". "/dynamicview/views/" leaves an empty id
            // and falls through. Any other "/dynamicview/" path yields the home item.
            if (uri.getQueryParameter("dlp") != null) {
                if (uri.getQueryParameter("dlp").startsWith("/dynamicview/views/")) {
                    String dlpIdString = uri.getQueryParameter("dlp").substring("/dynamicview/views/".length());
                    if (!StringUtil.isEmpty(dlpIdString)) {
                        return new CytefenItemId(dlpIdString, "dynamic_view");
                    }
                } else if (uri.getQueryParameter("dlp").startsWith("/dynamicview/")) {
                    return new CytefenItemId("", "dynamic_view");
                }
            }

            // The dynamic view host puts the view id right after "views", as in /views/abc. The
            // app host, checked next, nests the same thing under /dynamicview/views/abc.
            if (uri.getHost().matches("dynamicview(\\..*|)\\.smartsheet\\..*") && segments.size() >= 2 && "views".equals(segments.get(0))) {
                idString = segments.get(1);
                if (!StringUtil.isEmpty(idString)) {
                    return new CytefenItemId(idString, "dynamic_view");
                }
            }

            if (uri.getHost().matches("app(\\..*|)\\.smartsheet\\..*") && segments.size() >= 3 && "dynamicview".equals(segments.get(0)) && "views".equals(segments.get(1))) {
                idString = segments.get(2);
                if (!StringUtil.isEmpty(idString)) {
                    return new CytefenItemId(idString, "dynamic_view");
                }
            }

            // The lookup tries fixed positions. For ["sheets","abc"], index 0 gives "sheet", so
            // the id comes from index 1, "abc". If the type segment is last, there is no id and
            // the result is null.
            final TypeActionFromUri typeActionFromUri = getTypeActionFromUriSegments(segments);
            if (typeActionFromUri == null) {
                return null;
            }
            final int segmentIndex = typeActionFromUri.typeUriSegmentIndex + 1;
            if (segmentIndex >= segmentCount) {
                return null;
            }
            final String id = segments.get(segmentIndex);
            if (StringUtil.isEmpty(id)) {
                return null;
            } else {
                type = typeActionFromUri.getType();
                // Collection and work app ids are kept as raw strings. Every other type goes
                // through the direct-id decoder and becomes a number.
                if (Arrays.asList("collection", "workapp_preview", "workapp").contains(type)) {
                    return new CytefenItemId(id, type);
                } else {
                    // The sheet engine is made available before the decoder is fetched and used.
                    AppController.getInstance().ensureSheetEngineAvailable();
                    final DirectIdToApiIdDecoder directIdToApiIdDecoder = KoinJavaComponent.get(DirectIdToApiIdDecoder.class);
                    final ApiId.DecodeResult apiId = directIdToApiIdDecoder.decode(id);
                    // A decoded value is accepted when its format is DIRECT_ID_FORMAT_1, or for
                    // any format when the link has origin "o=local". A null decoded value always
                    // gives null.
                    if ((isLocalNotificationUrl(uri) || apiId.getFormat() == ApiId.EncodingFormat.DIRECT_ID_FORMAT_1) && apiId.getValue() != null) {
                        return new CytefenItemId(apiId.getValue().getNumericValue(), typeActionFromUri.getType());
                    }
                }
            }

        }

        return null;
    }

    public static String convertDynamicViewDlpLinkToDynamicViewUri(String url) {
        Uri parsedUrl = Uri.parse(url);
        String linkPath = parsedUrl.getQueryParameter("dlp");
        if (linkPath != null) {
            if (linkPath.startsWith("/dynamicview")) {
                String scheme = parsedUrl.getScheme();
                if (scheme != null && scheme.equalsIgnoreCase("cytefen")) {
                    scheme = "https";
                }

                // Only the custom scheme is swapped for https; other schemes are kept. The
                // original path and query are dropped, and any other input is returned unchanged.
                return new Uri.Builder().scheme(scheme).encodedAuthority(parsedUrl.getEncodedAuthority()).path(linkPath).build().toString();
            }
        }

        return url;
    }

    public static boolean hasHostHome(final Uri uri) {
        return "home".equals(uri.getHost());
    }

    /**
     * The host must match one of the work-apps patterns in full, and the path must be empty or
     * "/". So workapps.cytefen.com/ matches, but workapps.cytefen.com/app/x does not.
     */
    public static boolean isBaseWorkAppsLink(final Uri uri) {
        final String host = uri.getHost();
        boolean matchHost = host.matches("workapps.*\\.cytefen\\.com") ||
                host.matches("workapps\\..*\\.smart\\.ninja") ||
                host.matches("workapps.*\\.cytefen\\.eu");
        boolean matchPath = TextUtils.isEmpty(uri.getPath()) || uri.getPath().equals("/");
        return matchHost && matchPath;
    }

    /**
     * Like isBaseWorkAppsLink, but for home links. The host must end in one of the listed domains
     * with a dot before it, and the path must be empty or a single slash.
     */
    public static boolean isBaseHomeLink(final Uri uri) {
        final String host = uri.getHost();
        boolean matchHost = host.matches(".*\\.smartsheet\\.com") ||
                host.matches(".*\\.smart\\.ninja") ||
                host.matches(".*\\.smartsheetgov\\.com") ||
                host.matches(".*\\.smargovstaging\\.com") ||
                host.matches(".*\\.smartsheet\\.eu");
        boolean matchPath = TextUtils.isEmpty(uri.getPath()) || uri.getPath().equals("/");
        return matchHost && matchPath;
    }

    /**
     * Only the last path segment decides, so /b/home and /home resolve alike. An empty path or an
     * unlisted segment gives null.
     */
    @Nullable
    public static CytefenItemId getNavigationId(final Uri uri) {
        final List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) {
            return null;
        }

        final String lastSegment = segments.get(segments.size() - 1);

        switch (lastSegment) {
            case "favorites":
                return CytefenItemId.FAVORITES;
            case "offline":
                return CytefenItemId.OFFLINE;
            case "search":
                return CytefenItemId.SEARCH;
            case "sheets":
                return CytefenItemId.SHEETS;
            case "all_items":
                return CytefenItemId.HOME_ALL_ITEMS;
            case "new":
            case "templates":
                return CytefenItemId.NEW_ITEM;
            case "home":
                // A "home" segment defers to the "filter" query so that home tabs can be told
                // apart.
                return getIdForHomeUri(uri);
            case "workspaces":
                return CytefenItemId.WORKSPACES;
            case "workapps":
                return CytefenItemId.WORKAPPS;
            case "resourceviews":
            case "personal":
                return CytefenItemId.UNSUPPORTED_FILTER;
            case "recents":
                return CytefenItemId.RECENTS;
            case "reports":
                return CytefenItemId.REPORTS;
            case "access-requests":
            case "notifications":
                return CytefenItemId.NOTIFICATIONS;
            case "dashboards":
                return CytefenItemId.DASHBOARDS;
            default:
                return null;
        }
    }

    /**
     * No filter gives the default start item, "all" maps to recents and "favorites" to favorites.
     * "shared", "owned" and any unknown filter fall to null, which is returned as
     * UNSUPPORTED_FILTER, so this method never returns null.
     */
    public static CytefenItemId getIdForHomeUri(final Uri uri) {
        final String filter = uri.getQueryParameter("filter");
        final CytefenItemId id;
        if (filter == null) {
            id = CytefenItemId.HOME_DEFAULT_START;
        } else {
            switch (filter) {
                case "all":
                    id = CytefenItemId.RECENTS;
                    break;
                case "favorites":
                    id = CytefenItemId.FAVORITES;
                    break;
                case "shared":
                case "owned":
                default:
                    id = null;
                    break;
            }
        }

        return id == null ? CytefenItemId.UNSUPPORTED_FILTER : id;
    }

    /**
     * Collects the sheet-opening options from the query into a Bundle. A key is added only when
     * its reader returned something other than its sentinel: 0 for ids, -1 for the card level,
     * null for the view mode and origin.
     */
    public static Bundle getSheetExtras(final Uri uri) {
        final Bundle extras = new Bundle();

        final long rowId = UriUtil.getRowId(uri);
        final long filterId = UriUtil.getFilterId(uri);
        final GridViewMode viewMode = UriUtil.getViewMode(uri);
        final int cardViewLevel = UriUtil.getCardLevel(uri);
        final long cardViewByColumn = UriUtil.getCardViewByColumnId(uri);
        final long discussionId = UriUtil.getDiscussionId(uri);
        final long commentId = UriUtil.getCommentId(uri);
        final String origin = UriUtil.getNotificationOrigin(uri);
        // Because parse failures also give 0, a value of 0 is dropped the same way as a missing or
        // malformed one.
        if (rowId != 0) {
            extras.putLong("row_id", rowId);
        }

        if (filterId != 0) {
            extras.putLong("filter_id", filterId);
        }

        if (viewMode != null) {
            extras.putSerializable("view_mode", viewMode);
        }

        if (cardViewLevel != -1) {
            extras.putInt("card_view_level", cardViewLevel);
        }

        if (cardViewByColumn != 0) {
            extras.putLong("card_view_by_column", cardViewByColumn);
        }

        if (discussionId != 0) {
            extras.putLong("discussion_id", discussionId);
        }

        if (commentId != 0) {
            extras.putLong("comment_id", commentId);
        }

        if (origin != null) {
            extras.putString("origin", origin);
        }

        return extras;
    }

    /**
     * Takes the last segment as the page id when "app" is third from the end. For example,
     * ["app","abc","xyz"] gives "xyz". Shorter paths, other layouts or an empty last segment give
     * null.
     */
    @Nullable
    public static String getWorkAppPageExternalId(final Uri uri) {
        final List<String> segments = uri.getPathSegments();
        final int size = segments.size();
        if (size < 3 || !"app".equals(segments.get(size - 3))) {
            return null;
        }
        final String id = segments.get(size - 1);
        return StringUtil.isEmpty(id) ? null : id;
    }

    /**
     * Parses "rowId" in base 10. An absent or malformed value gives 0.
     */
    public static long getRowId(final Uri uri) {
        final String queryValue = uri.getQueryParameter("rowId");
        if (queryValue == null) {
            return 0;
        }
        try {
            return Long.parseLong(queryValue, 10);
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    /**
     * Same rules as getRowId, applied to "filterId".
     */
    public static long getFilterId(final Uri uri) {
        final String queryValue = uri.getQueryParameter("filterId");
        if (queryValue == null) {
            return 0;
        }
        try {
            return Long.parseLong(queryValue, 10);
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    /**
     * Normalizes case before the enum lookup, so "gRID" becomes "Grid". Names that match no
     * constant, and ListActionView, both give null.
     */
    public static GridViewMode getViewMode(final Uri uri) {
        final String queryValue = uri.getQueryParameter("view");
        if (StringUtil.isEmpty(queryValue)) {
            return null;
        }

        final String formattedString = queryValue.substring(0, 1).toUpperCase() + queryValue.substring(1)
                .toLowerCase();
        try {
            final GridViewMode viewMode = GridViewMode.valueOf(formattedString);
            return (viewMode == GridViewMode.ListActionView) ? null : viewMode;
        } catch (IllegalArgumentException iae) {
            return null;
        }
    }

    /**
     * A missing, non-numeric or negative "cardLevel" gives -1, so "-3" gives -1 and "2" gives 2.
     */
    public static int getCardLevel(final Uri uri) {
        final String queryValue = uri.getQueryParameter("cardLevel");
        if (StringUtil.isEmpty(queryValue)) {
            return -1;
        }

        try {
            final int level = Integer.parseInt(queryValue, 10);
            return level < 0 ? -1 : level;
        } catch (NumberFormatException nfe) {
            return -1;
        }
    }

    /**
     * Parses "discussionId" with Long.parseLong, which is base 10. Absent or malformed input gives
     * 0.
     */
    public static long getDiscussionId(final Uri uri) {
        final String queryValue = uri.getQueryParameter("discussionId");
        if (queryValue == null) {
            return 0;
        }

        try {
            return Long.parseLong(queryValue);
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    /**
     * Same rules as getDiscussionId, applied to "commentId".
     */
    public static long getCommentId(final Uri uri) {
        final String queryValue = uri.getQueryParameter("commentId");
        if (queryValue == null) {
            return 0;
        }

        try {
            return Long.parseLong(queryValue);
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    /**
     * Same rules as getRowId, applied to "cardViewByColumnId".
     */
    public static long getCardViewByColumnId(final Uri uri) {
        final String queryValue = uri.getQueryParameter("cardViewByColumnId");
        if (queryValue == null) {
            return 0;
        }

        try {
            return Long.parseLong(queryValue, 10);
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    public static String getWorkAppRoleId(Uri uri) {
        return uri.getQueryParameter("role");
    }

    public static String getNotificationOrigin(Uri uri) {
        return uri.getQueryParameter("o");
    }

    /**
     * The "o" query value "local" marks a locally made notification link, and it lets
     * getCytefenItemId accept any decoded id format.
     */
    public static boolean isLocalNotificationUrl(Uri uri) {
        return "local".equals(getNotificationOrigin(uri));
    }

    public static Uri buildNotificationUri(long notificationId) {
        return new Uri.Builder()
                .scheme("cytefen")
                .authority("notification")
                .appendPath(Long.toString(notificationId))
                .build();
    }

    public static Uri buildNotificationsUri() {
        return new Uri.Builder()
                .scheme("cytefen")
                .authority("home")
                .build();
    }

    public static boolean isSsoUri(Uri uri) {
        return "sso".equals(uri.getHost());
    }

    public static boolean isTotpUri(Uri uri) {
        return "totp".equals(uri.getHost());
    }

    public static String getCytefenLoginToken(final Uri uri) {
        return uri.getQueryParameter("wx");
    }

    public static String getAzureTicket(final Uri uri) {
        return uri.getQueryParameter("jx");
    }

    public static String getEncryptedLaunchLink(final Uri uri) {
        return uri.getQueryParameter("lx");
    }

    public static Uri getUriWithHttpScheme(final String urlString) {
        if (!urlString.matches("^(http|https)://.*$")) {
            return Uri.parse("http://" + urlString);
        } else {
            return Uri.parse(urlString);
        }
    }

    /**
     * Always returns false, whatever the URI.
     */
    public static boolean shouldUpdateServerEnvironment(final Uri uri) {
        return false;
    }

    /**
     * Reads environment settings from the link's query and writes them to shared preferences.
     * Without a non-empty "environment" value nothing is changed, and nothing is written when the
     * details cannot be built.
     */
    public static void updateServerEnvironment(final Uri uri, final ContentResolver contentResolver, final EnvConfig envConfig) {
        final String environmentName = uri.getQueryParameter("environment");
        if (StringUtil.isEmpty(environmentName)) {
            // Do nothing if we aren't sure which query parameters are being set by this intent
            return;
        }

        final String workappsEnabled = uri.getQueryParameter("workapps");
        final String slot = uri.getQueryParameter("slot");
        final String apiUrl = uri.getQueryParameter("apiUrl");
        final String appUrl = uri.getQueryParameter("appUrl");
        final String webUrl = uri.getQueryParameter("webUrl");
        final String webUrlWithScheme = webUrl != null && !webUrl.startsWith("http") ? "http://" + webUrl : webUrl;
        final String workAppsUrl = uri.getQueryParameter("workAppsUrl");
        final String mockserverRedirectUrlParam = uri.getQueryParameter("mockserverRedirectUrl");
        final String region = uri.getQueryParameter("region");

        final EnvironmentDetails envDetails = EnvironmentDetails.Companion.getEnvironmentDetails(environmentName, slot,
                apiUrl, appUrl, webUrlWithScheme,
                workappsEnabled, workAppsUrl,
                mockserverRedirectUrlParam);
        if (envDetails == null) {
            return;
        }

        final Uri appSettingsUri = getAppSettingsUri();
        final ContentValues contentValues = envDetails.getContentValues();
        // The content values from the environment details go straight into the AppController's
        // shared preferences.
        AppController.getInstance().getSharedPreferences().update(contentValues);
    }

    public static Uri getAppSettingsUri() {
        final Uri.Builder builder = new Uri.Builder();
        builder.scheme("content").authority("com.cytefen.android").appendPath("config");
        return builder.build();
    }

    /**
     * Null or non-decimal text gives null, so "007" gives 7 while "12a" and "" give null.
     */
    @Nullable
    public static Long parseNumericId(String id) {
        if (id == null) {
            return null;
        }

        try {
            return Long.parseLong(id, 10);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Finds the type segment of an item path. A "collection" segment is tried first. After that
     * the second-to-last segment is tried, then the third-to-last when the path has at least three
     * segments. The list needs at least two segments, because size - 2 is used as an index.
     */
    @Nullable
    public static TypeActionFromUri getTypeActionFromUriSegments(final List<String> paths) {
        int collectionIndex = paths.indexOf("collection");
        if (collectionIndex > -1) {
            final TypeActionFromUri typeActionFromUriSegments = getTypeActionFromUriSegments(paths, collectionIndex);
            if (typeActionFromUriSegments != null) {
                return typeActionFromUriSegments;
            }
        }
        final TypeActionFromUri typeActionFromUriSegments = getTypeActionFromUriSegments(paths, paths.size() - 2);
        // For ["sheets","abc","rows"], index 1 ("abc") is not a type, so index 0 ("sheets") is
        // used and the id is "abc".
        return typeActionFromUriSegments == null && paths.size() >= 3 ? getTypeActionFromUriSegments(paths, paths.size() - 3) : typeActionFromUriSegments;
    }

    /**
     * Maps a URL type segment to the internal type name and its permalink metrics action. For
     * example, "dashboards" maps to "sight" and "app" maps to "workapp". Unknown segments give
     * null, and segmentIndex must be a valid index into paths.
     */
    @Nullable
    public static TypeActionFromUri getTypeActionFromUriSegments(final List<String> paths, final int segmentIndex) {
        String type = paths.get(segmentIndex);
        Action action = null;

        switch (type) {
            case "dynamicview":
                type = "dynamic_view";
                action = Action.PERMALINK_DYNAMIC_VIEW_ITEM;
                break;
            case "collection":
                type = "collection";
                action = Action.PERMALINK_COLLECTION_ITEM;
                break;
            case "workspaces":
                type = "workspace";
                action = Action.PERMALINK_WORKSPACE_ITEM;
                break;
            case "sheets":
                type = "sheet";
                action = Action.PERMALINK_SHEET_ITEM;
                break;
            case "reports":
                type = "report";
                action = Action.PERMALINK_REPORT_ITEM;
                break;
            case "dashboards":
                type = "sight";
                action = Action.PERMALINK_DASHBOARD_ITEM;
                break;
            case "folders":
                type = "folder";
                action = Action.PERMALINK_FOLDER_ITEM;
                break;
            case "templates":
                type = "new_item";
                action = Action.PERMALINK_TEMPLATE_ITEM;
                break;
            case "app":
                type = "workapp";
                action = Action.PERMALINK_WORKAPP_ITEM;
                break;
            case "resourceviews":
                type = "unsupported_item";
                action = Action.PERMALINK_RESOURCEVIEW_ITEM;
                break;
            case "preview":
                type = "workapp_preview";
                action = Action.PERMALINK_WORKAPP_ITEM;
                break;
            case "proofs":
                type = "proof";
                action = Action.PERMALINK_PROOF;
                break;
            case "notifications":
                type = "notification";
                action = Action.PERMALINK_NOTIFICATION_ITEM;
                break;
            default:
                type = null;
        }

        if (type == null) {
            return null;
        } else {
            return new TypeActionFromUri(Assume.notNull(type), Assume.notNull(action), segmentIndex);
        }
    }

    /**
     * Returns null for a null URI and for the custom "cytefen" scheme, which carries no
     * regional host. Hosts under the government or EU domains map to those regions, ignoring case
     * and needing at least one label before the domain. Every other host counts as commercial US.
     */
    public static ServerRegion findServerRegionFromHost(@Nullable Uri deepLinkUrl) {

        if (deepLinkUrl == null) {
            return null;
        }

        if ("cytefen".equalsIgnoreCase(deepLinkUrl.getScheme())) {
            return null;
        }

        Regex GOV_US = new Regex("^(.+\\.smartsheetgov\\.com|.+\\.smargovstaging\\.com)$", RegexOption.IGNORE_CASE);
        Regex EU = new Regex("^(.+\\.smartsheet\\.eu)$", RegexOption.IGNORE_CASE);

        // The government domains are tested before the EU domain. Each pattern needs at least one
        // character before its domain.
        if (GOV_US.matches(deepLinkUrl.getHost())) {
            return ServerRegion.GOV_US;
        }

        if (EU.matches(deepLinkUrl.getHost())) {
            return ServerRegion.EUROPE;
        }

        return ServerRegion.COMMERCIAL_US;
    }

    /**
     * Carries the internal type, the metrics action and the index of the type segment.
     * getCytefenItemId reads the item id from the segment just after typeUriSegmentIndex.
     */
    public static class TypeActionFromUri {
        public TypeActionFromUri(final String type, final Action action, final int typeUriSegmentIndex) {
            this.type = type;
            this.action = action;
            this.typeUriSegmentIndex = typeUriSegmentIndex;
        }

        public final String type;
        public final Action action;
        public final int typeUriSegmentIndex;

        public String getType() {
            return this.type;
        }
    }
}
