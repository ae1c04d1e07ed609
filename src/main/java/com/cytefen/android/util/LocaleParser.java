/*
 * Converts between Locale objects and the server's underscore-separated language_country strings.
 */
package com.cytefen.android.util;

import java.util.Locale;

public final class LocaleParser
{
    // parse the underscore-separated locale spec (language_country) used by the server
    public static Locale parseServerLocale(String serverLocale)
    {
        if (serverLocale == null)
        {
            return null;
        }

        // A limit of 3 keeps any variant separate: "en_US_POSIX" parses as en/US and the variant
        // is ignored, while "fr" gives country "".
        String[] parse = serverLocale.split("_", 3);
        String language = parse[0];
        String country = parse.length > 1 ? parse[1] : "";
        return new Locale(language, country, "");
    }

    public static String formatServerLocale(Locale locale)
    {
        // Locale.toString yields "en_US" for language and country.
        return locale != null ? locale.toString() : null;
    }
}
