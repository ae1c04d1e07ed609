package com.cytefen.android.util;

import android.content.Context;

import com.cytefen.android.AppController;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;

/**
 * LocaleConverter determines whether the device locale and the server locale differ, restricted
 * to the languages and countries this build supports.
 */
public final class LocaleConverter
{
    /**
     * Every ISO 639 language code the runtime knows. Narrowing to this build's languages happens
     * in isLocalizationAllowed.
     */
    public static final Collection<String> s_supportedLanguages = new HashSet<>(Arrays
             .asList(Locale.getISOLanguages()));

    public static final Collection<String> s_supportedCountries = new HashSet<>(Arrays
             .asList(Locale.getISOCountries()));

    /**
     * Filled lazily on first use and never reloaded. Access is unsynchronized. If loading failed,
     * the set stays empty, even English is missing, and every check returns false.
     */
    public static Collection<String> s_allowedLocalizations;

    private static final String EN = "en";

    /**
     * The Mismatch encapsulates the relevant device and server locales as a single key. When the
     * locales are the same there is no mismatch.
     */
    public static final class Mismatch
    {
        public final String m_id;

        /** Returns a Mismatch instance with the constituent locale IDs, or null if they are the same. */
        public static Mismatch fromParts(String deviceLanguage, String deviceCountry, String serverLanguage, String serverCountry)
        {
            // A difference in language alone, or in country alone, is enough to make a mismatch.
            final boolean sameLanguage = deviceLanguage.equals(serverLanguage);
            final boolean sameCountry = deviceCountry.equals(serverCountry);
            if (sameLanguage && sameCountry)
            {
                return null;
            }
            else
            {
                // Device part, then server part, e.g. device fr-CA against a server "en" with an
                // unknown country gives "fr_CA|en_".
                String id = deviceLanguage + "_" + deviceCountry + "|" + serverLanguage + "_" + serverCountry;
                return new Mismatch(id);
            }
        }

        /** Returns a reified Mismatch instance from a String. */
        public static Mismatch fromString(String serialized)
        {
            if (serialized != null)
            {
                return new Mismatch(serialized);
            }
            return null;
        }

        /**
         * Constructor used for serialization/deserialization.
         *
         * @param id the unique ID for the conversions this mismatch represents.
         */
        public Mismatch(String id)
        {
            m_id = id;
        }

        /** Returns whether or not another Mismatch instance matches this one. */
        @Override
        public boolean equals(Object o)
        {
            if (this == o)
            {
                return true;
            }

            if (!(o instanceof Mismatch))
            {
                return false;
            }

            Mismatch that = (Mismatch) o;

            // Equality and hash depend only on the ID string, so a deserialized Mismatch equals a
            // freshly built one.
            return m_id.equals(that.m_id);
        }

        /** Return the computed hash value of the underlying String ID. */
        @Override
        public int hashCode()
        {
            return m_id.hashCode();
        }

        /** Return the underlying String ID. */
        @Override
        public String toString()
        {
            return m_id;
        }
    }

    /**
     * Determine if there is a mismatch between the device's locale settings and the server's
     * locale. Languages that are not allowed in this build are replaced by "en".
     *
     * @param context a context to get necessary localization resources against.
     * @param deviceLocale the current device locale.
     * @param accountLocale the server locale.
     *
     * @return a Mismatch instance containing the locale conversion information, or null if there is none.
     */
    public static Mismatch getLocaleMismatch(Context context, Locale deviceLocale, Locale accountLocale)
    {
        String srcLanguage = deviceLocale.getLanguage();
        String srcCountry = deviceLocale.getCountry();

        // Only the device language falls back to English. The device country is kept even when it
        // is not a supported country.
        if (!isLocalizationAllowed(context, srcLanguage, srcCountry))
        {
            srcLanguage = EN;
        }

        // Server codes are first limited to ISO lists: an unknown language becomes "en" and an
        // unknown country becomes "".
        String destLanguage = restrictServerLanguage(accountLocale.getLanguage());
        String destCountry = restrictServerCountry(accountLocale.getCountry());

        if (!isLocalizationAllowed(context, destLanguage, destCountry))
        {
            destLanguage = EN;
        }

        return Mismatch.fromParts(srcLanguage, srcCountry, destLanguage, destCountry);
    }

    /** Ensure that the ISO language has a value that is in our set of supported languages. */
    public static String restrictServerLanguage(final String serverLanguage)
    {
        if (!s_supportedLanguages.contains(serverLanguage))
        {
            return EN;
        }
        return serverLanguage;
    }

    /** Ensure that the ISO country has a value that is in our set of supported countries. */
    public static String restrictServerCountry(final String serverCountry)
    {
        if (!s_supportedCountries.contains(serverCountry))
        {
            return "";
        }
        return serverCountry;
    }

    /**
     * Check whether the provided language/country is enabled in localization.properties for this APK. Note
     * that unlike the supported languages/countries above, this is an Application-level configuration.
     *
     * @param context a context to get necessary localization resources against.
     * @param language the language code.
     * @param country the country code.
     *
     * @return true if the language alone or the language with the country is allowed.
     */
    public static boolean isLocalizationAllowed(Context context, String language, String country)
    {
        Collection<String> allowedLocalizations = getAllowedLocalizations(context);
        // Builds the Android resource qualifier form, e.g. "fr" and "CA" give "fr-rCA". An empty
        // country gives just "fr".
        String l10nCode = language + (!country.isEmpty() ? "-r" + country : "");
        // An allowed bare language admits every country, so "fr" alone also covers "fr-rCA".
        return allowedLocalizations.contains(language) || allowedLocalizations.contains(l10nCode);
    }

    /**
     * Returns a collection of strings that represent languages we are allowed to support for this
     * build. The strings are language codes derived from localization.properties. Note that for
     * default languages that refer to only the language with no region code, the caller might need
     * to append "-r" + country code to refer to it -- e.g. "en" is the only valid identifier for
     * English, but "fr" might have to be "fr-rCA" to refer to french-canadian).
     *
     * @param context a context to get necessary localization resources against.
     *
     * @return a list of language and/or country pairs supported by this APK.
     */
    public static Collection<String> getAllowedLocalizations(Context context)
    {
        if (s_allowedLocalizations != null)
        {
            return s_allowedLocalizations;
        }

        s_allowedLocalizations = new HashSet<>();

        try
        {
            Properties allowedLocalizations = loadAllowedLocalizations(context);
            String allowed = allowedLocalizations.getProperty("allowedLocalizations");

            if (allowed != null)
            {
                // Entries are not trimmed, so "fr, de" stores " de", which never matches.
                String[] localizations = allowed.split(",");
                s_allowedLocalizations.addAll(Arrays.asList(localizations));
            }
            // English is always allowed
            s_allowedLocalizations.add(EN);
        }
        catch (IOException e)
        {
            AppController.getInstance().getMetricsReporter().reportException(e,
                    "Unable to load list of allowed languages - no localizations will be available");
        }
        return s_allowedLocalizations;
    }

    public static Properties loadAllowedLocalizations(Context context) throws IOException
    {
        final InputStream inputStream = context.getAssets().open("localization.properties");
        try
        {
            Properties allowedLocalizations = new Properties();
            allowedLocalizations.load(inputStream);
            return allowedLocalizations;
        }
        finally
        {
            // Closes the asset stream even when load() throws.
            inputStream.close();
        }
    }
}
