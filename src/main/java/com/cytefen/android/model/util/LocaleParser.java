package com.cytefen.android.model.util;

import java.util.Locale;

/**
 * Contains routines to parse and format locales in server format (en_US).
 * 
 */
public final class LocaleParser {
    public static Locale parseServerLocale(String locale) {
        if (locale == null) return null;
        // With a limit of 3, "en_US_POSIX" gives a language and country, and the variant is
        // dropped.
        String[] parts = locale.split("_", 3);
        return new Locale(parts[0], parts.length > 1 ? parts[1] : "", "");
    }

    public static String formatServerLocale(Locale locale) {
        // The output is Locale.toString, for example "en_US", and null stays null.
        return (locale != null) ? locale.toString() : null;
    }
}
