/*
 * Builds the query parameters for sheet and row requests and writes them onto a Uri.Builder. The
 * two map methods return a new map from parameter name to a set of values on each call.
 * addQueryParams turns each set into one comma-joined value through getParamsAsString.
 */
package com.cytefen.android.model.util;

import android.net.Uri;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Commonly used API query parameters.
 */
public final class CommonCallUtil {

    public final static List<String> QUERY_PARAM_LIST_EXCLUDE = Arrays.asList(
        "nonexistentCells",
        "value",
        "displayValue");

    public final static List<String> QUERY_PARAM_LIST_INCLUDE_SHEET = Arrays.asList(
        "attachments",
        "discussions",
        "filterDefinitions",
        "format",
        "ganttConfig",
        "ganttBarColor",
        "objectValue",
        "orderInLane",
        "cardLaneData",
        "correspondingColumnOptions",
        "proofs",
        "summary",
        "profileImage");

    public final static List<String> QUERY_PARAM_LIST_INCLUDE_ROW_UPDATE = Arrays.asList(
        "additionalSheetResults",
        "filterDefinitions",
        "format",
        "objectValue",
        "orderInLane",
        "cardLaneData",
        "correspondingColumnOptions",
        "summary");

    /**
     * Collections.singleton is immutable, and this one instance goes into every map built below.
     * Adding to a map's numericDates or sheetIncludeLevel set throws
     * UnsupportedOperationException.
     */
    public final static Set<String> QUERY_PARAM_SET_NUMERIC_DATES = Collections.singleton("true");

    public final static Set<String> QUERY_PARAM_SET_SHEET_INCLUDE_LEVEL = Collections.singleton("1");

    public static Map<String, Set<String>> commonCellReturnParamMapForSheet() {
        Map<String, Set<String>> qParams = new HashMap<>();
        // Copying into a new HashSet lets callers edit exclude and include without touching the
        // shared lists. HashSet order is unspecified, so the joined names may come out in any
        // order.
        qParams.put("exclude", new HashSet<>(QUERY_PARAM_LIST_EXCLUDE));
        qParams.put("include", new HashSet<>(QUERY_PARAM_LIST_INCLUDE_SHEET));
        qParams.put("numericDates", QUERY_PARAM_SET_NUMERIC_DATES);
        qParams.put("sheetIncludeLevel", QUERY_PARAM_SET_SHEET_INCLUDE_LEVEL);
        return qParams;
    }

    /**
     * Same as the sheet map, except that include draws on the row-update list.
     */
    public static Map<String, Set<String>> commonCellReturnParamMapForRow() {
        Map<String, Set<String>> qParams = new HashMap<>();
        qParams.put("exclude", new HashSet<>(QUERY_PARAM_LIST_EXCLUDE));
        qParams.put("include", new HashSet<>(QUERY_PARAM_LIST_INCLUDE_ROW_UPDATE));
        qParams.put("numericDates", QUERY_PARAM_SET_NUMERIC_DATES);
        qParams.put("sheetIncludeLevel", QUERY_PARAM_SET_SHEET_INCLUDE_LEVEL);
        return qParams;
    }

    public static Uri.Builder addQueryParams(Uri.Builder builder, Map<String, Set<String>> queryParamMap) {
        // Each map key becomes one parameter, and appendQueryParameter adds rather than replaces.
        for (Map.Entry<String, Set<String>> entry : queryParamMap.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), getParamsAsString(entry.getValue()));
        }
        return builder;
    }

    public static Uri.Builder addDateFormatQueryParam(Uri.Builder builder) {
        // Appends a second numericDates entry if the builder already got one from a map.
        return builder.appendQueryParameter("numericDates", "true");
    }

    /**
     * For ["a", "b"] this gives "a,b", and an empty iterable gives "".
     */
    public static String getParamsAsString(Iterable<String> params) {
        StringBuilder builder = new StringBuilder();
        for (String param : params) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(param);
        }
        return builder.toString();
    }

}
