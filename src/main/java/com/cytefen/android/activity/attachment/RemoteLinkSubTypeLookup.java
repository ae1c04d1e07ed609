/*
 * Maps the four Google Docs editor MIME types to subtype labels. The key set widens the Drive
 * picker's MIME filter, and a lookup returns null for any other type.
 */
package com.cytefen.android.activity.attachment;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class RemoteLinkSubTypeLookup {
    private static final Map<String, String> s_subtypeMap;
    static {
        s_subtypeMap = new HashMap<>();
        s_subtypeMap.put("application/vnd.google-apps.document", "DOCUMENT");
        s_subtypeMap.put("application/vnd.google-apps.spreadsheet", "SPREADSHEET");
        s_subtypeMap.put("application/vnd.google-apps.presentation", "PRESENTATION");
        s_subtypeMap.put("application/vnd.google-apps.drawing", "DRAWING");
    }

    static Collection<String> getSupportedSubTypes()
    {
        // The map's key set is returned directly, not copied.
        return s_subtypeMap.keySet();
    }

    static String getSubTypeByMime(String mime)
    {
        return s_subtypeMap.get(mime);
    }
}
