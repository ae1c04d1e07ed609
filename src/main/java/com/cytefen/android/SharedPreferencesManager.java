/*
 * Keeps an in-memory copy of the app's default SharedPreferences as a set of typed Field objects,
 * each pairing a fixed key with a Serializer that reads the value from a preferences map or from
 * ContentValues and writes it to an editor. The constructor registers fields through addField,
 * which fixes their order in m_fields, then loadFields fills each cached value from one getAll
 * snapshot. Most getters read the cached value and substitute a default when it is null, while
 * setters go through setField, which updates the cache and writes to the store when the value
 * changed or a write is forced. Bulk paths walk the same field list: update applies ContentValues
 * and commits synchronously, getCursor exports non-null values, and wipeUserData clears every
 * "user." key from both cache and store.
 */
package com.cytefen.android;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.cytefen.android.crypto.Encryptor;
import com.cytefen.android.framework.providers.PermissionDisplayCountData;
import com.cytefen.android.framework.providers.SheetEngines;
import com.cytefen.android.util.EnvironmentDetails;
import com.cytefen.android.util.LocaleConverter;
import com.cytefen.mobileshared.version.SoftwareVersion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Manages shared preferences with ease and maintainability as priorities.
 *
 * Use this class instead of directly working with {@link SharedPreferences} directly for adding
 * new fields. Each field owns its own {@link Field.Serializer}, and the field serializers are
 * strongly typed. Keys are prefixed with "cytefen." or "user."; fields whose keys start with
 * "user." are cleared by {@link #wipeUserData()}.
 *
 * The constructor populates all fields by calling {@link #loadFields()}.
 */
public final class SharedPreferencesManager {
    // *** Fields ***

    public final Field<String> m_environment;
    /**
     * Each public field below is the cached handle for one stored key; callers may read m_value
     * directly, but writes that should reach disk must go through setField or an explicit save on
     * an editor.
     */
    public final Field<Uri> m_apiUrl;
    public final Field<Uri> m_workAppsApiUrl;
    public final Field<Uri> m_mockserverRedirectUrl; //used to redirect mock server requests to alternate hosts
    public final Field<Uri> m_appUrl;
    public final Field<Uri> m_webUrl;
    public final Field<Uri> m_collaborationUrl;
    public final Field<String> m_correlationId;
    public final Field<SoftwareVersion> m_apiVersion;
    public final Field<SoftwareVersion> m_lastRunVersion;
    /**
     * Persisted through the key "cytefen.trial_welcome_pages_hown"; keys are what the store
     * remembers, so renaming a key string leaves the value saved under the old one unreadable.
     */
    public final Field<Boolean> m_trialWelcomePageShown;
    //m_previousAccountName and m_previousEnvironmentName are encrypted on disk
    public final Field<String> m_previousAccountName;
    public final Field<String> m_previousEnvironmentName;
    public final Field<String> m_serverRegionName;
    public final Field<String> m_lastLoginServerRegionName;
    public final Field<String> m_ninjaServerSlotName;
    public final Field<Long> m_unreadConversationBaseTime;
    /**
     * Stored on disk as the object's toString form and rebuilt with
     * PermissionDisplayCountData.Companion.fromString by its dedicated serializer.
     */
    public final Field<PermissionDisplayCountData> m_permissionDisplayCountData;
    public final Field<Long> m_uploadDelay;
    public final Field<Long> m_loadSheetEngineDelay;
    public final Field<Boolean> m_noPlayServicesForLogin;
    public final Field<Boolean> m_enableApptentiveOnDebug;
    public final Field<String> m_lastApptentiveEnvironment;
    public final Field<Boolean> m_overrideAnalyticsEnabled;
    public final Field<Boolean> m_overrideOnboardingAvailable;
    public final Field<Boolean> m_overrideAsyncFormsEnabled;
    public final Field<Boolean> m_overrideOfflineFormsEnabled;
    public final Field<Boolean> m_overrideOfflineFormsNoRefreshThrottle;
    public final Field<Boolean> m_overrideOfflineDashboardsEnabled;
    public final Field<Boolean> m_overrideOfflineDashboardsRefreshAll;
    public final Field<Boolean> m_overrideFormValidationEnabled;
    public final Field<Boolean> m_overrideAlwaysUseWebForms;
    public final Field<Boolean> m_overrideNoAndroidAccountManager;
    public final Field<Boolean> m_overrideAlwaysShowOfflinePromo;
    public final Field<Boolean> m_overrideEnableWorkappsListView;
    public final Field<Boolean> m_continuousSaveToggleChecked;
    public final Field<Long> m_forcedUpgradeNextTimeToShow;
    /**
     * Uses a "user." key, so wipeUserData resets it to null along with the other user-scoped
     * fields.
     */
    public final Field<LocaleConverter.Mismatch> m_lastWarnLocaleMismatch;
    public final Field<Integer> m_selectedNotificationCenterTab;
    public final Field<Boolean> m_useAutoCaptureForBarcodeScan;
    public final Field<Boolean> m_useFlashForBarcodeScan;
    //Whether the app was opened from a push notification
    public final Field<Boolean> m_openFromPushNotification;
    /**
     * Unlike most fields, its getter reads the integer straight from m_impl and ignores this
     * field's cached value.
     */
    public final Field<Integer> m_sheetEngineToggle;
    /**
     * Holds a thread id as a long; getMonitoredThreadId reports 0 while nothing is stored.
     */
    public final Field<Long> m_threadMonitored;
    public final Field<Boolean> m_onboardingScreenSkippedOrPassed;
    public final Field<Long> m_lastEmptyHomeCheckTime;
    public final Field<Boolean> m_introPushNotificationLaunched;
    public final Field<Boolean> m_showRenameOnUpload;
    public final Field<Integer> m_notificationBadgeCount;
    /**
     * Stored under a "user." key, so the remembered home tab is forgotten after wipeUserData and
     * the caller's default is used again.
     */
    public final Field<Integer> m_selectedHomeTabId;


    // *** Implementation ***

    /** Holds the actual shared preferences data results */
    public final SharedPreferences m_impl;

    /** Intended to easily hold the list of all fields exposed by this class */
    public final List<Field<?>> m_fields;

    /**
     * Loads only values already stored as Boolean; a key holding, say, the String "true" reads as
     * null, so getters fall back to their defaults. Saving null removes the key instead of storing
     * anything.
     */
    public static final Field.Serializer<Boolean> s_booleanFieldSerializer = new Field.Serializer<Boolean>() {
        @Override
        public Boolean load(String key, Map<String, ?> preferences) {
            Object preference = preferences.get(key);
            return (preference instanceof Boolean)? (Boolean)preference : null;
        }

        @Override
        public Boolean load(String key, ContentValues contentValues) {
            // ContentValues.getAsBoolean also converts a String through Boolean.valueOf and a
            // Number as non-zero, so update accepts "true" or 1 for a boolean field.
            return contentValues.getAsBoolean(key);
        }

        @Override
        public void save(SharedPreferences.Editor editor, String key, Boolean value) {
            if (value != null) {
                editor.putBoolean(key, value);
            } else {
                editor.remove(key);
            }
        }
    };

    /**
     * Type check is strict: a key that holds an Integer 5 instead of a Long reads as null here,
     * not as 5L.
     */
    public static final Field.Serializer<Long> s_longFieldSerializer = new Field.Serializer<Long>() {
        @Override
        public Long load(String key, Map<String, ?> preferences) {
            Object preference = preferences.get(key);
            return (preference instanceof  Long)? (Long)preference : null;
        }

        @Override
        public Long load(String key, ContentValues contentValues) {
            // ContentValues.getAsLong converts a Number with longValue and a numeric String such
            // as "1500" to 1500L; anything unparseable yields null, which update then treats as
            // absent.
            return contentValues.getAsLong(key);
        }

        @Override
        public void save(SharedPreferences.Editor editor, String key, Long value) {
            if (value != null) {
                editor.putLong(key, value);
            } else {
                editor.remove(key);
            }
        }
    };

    /**
     * Non-String values under the key read as null. Unlike the boolean, long and int serializers,
     * save passes null straight to putString, which removes the key from the store just as remove
     * would.
     */
    public static final Field.Serializer<String> s_stringFieldSerializer = new Field.Serializer<String>() {
        @Override
        public String load(String key, Map<String, ?> preferences) {
            Object preference = preferences.get(key);
            return (preference instanceof  String)? (String)preference : null;
        }

        @Override
        public String load(String key, ContentValues contentValues) {
            // getAsString returns the toString of whatever object is stored, so a Long 42 in the
            // ContentValues becomes the string "42".
            return contentValues.getAsString(key);
        }

        @Override
        public void save(SharedPreferences.Editor editor, String key, String value) {
            editor.putString(key, value);
        }
    };

    /**
     * Same pattern as the long serializer, but only an Integer object matches the Map check; a
     * Long stored under the key reads as null.
     */
    public static final Field.Serializer<Integer> s_intFieldSerializer = new Field.Serializer<Integer>() {
        @Override
        public Integer load(String key, Map<String, ?> preferences) {
            Object preference = preferences.get(key);
            return (preference instanceof  Integer)? (Integer)preference : null;
        }

        @Override
        public Integer load(String key, ContentValues contentValues) {
            return contentValues.getAsInteger(key);
        }

        @Override
        public void save(SharedPreferences.Editor editor, String key, Integer value) {
            if (value != null) {
                editor.putInt(key, value);
            } else {
                editor.remove(key);
            }
        }
    };

    /**
     * Round-trips SoftwareVersion through its version string; the StringBasedSerializer base
     * supplies the map and ContentValues plumbing.
     */
    public static final Field.Serializer<SoftwareVersion> s_versionFieldSerializer = new StringBasedSerializer<SoftwareVersion>() {
        @Override
        public SoftwareVersion parse(@NonNull String value) {
            try {
                // Only NumberFormatException is caught; it is reported through the app's metrics
                // reporter and the field loads as null, so getLastRunVersion returns null and
                // getApiVersion returns null for unreadable data. Any other exception escapes to
                // the caller of load.
                return SoftwareVersion.Companion.fromVersionString(value);
            } catch (NumberFormatException e) {
                AppController.getInstance().getMetricsReporter().reportException(e, "Invalid data in stored %s run version", value);
                return null; // just return null for now if invalid data
            }
        }

        @Override
        public String toString(@NonNull SoftwareVersion value) {
            return value.toString();
        }
    };

    /**
     * Uri.parse does not validate its input, so any stored string loads as some Uri rather than
     * failing.
     */
    public static final Field.Serializer<Uri> s_uriFieldSerializer = new StringBasedSerializer<Uri>() {
        @Override
        public Uri parse(@NonNull String value) {
            return Uri.parse(value);
        }

        @Override
        public String toString(@NonNull Uri value) {
            return value.toString();
        }
    };

    /**
     * Converts a LocaleConverter.Mismatch to and from its string form for the "user." mismatch
     * field.
     */
    public static final Field.Serializer<LocaleConverter.Mismatch> s_localeMismatchFieldSerializer = new StringBasedSerializer<LocaleConverter.Mismatch>() {
        @Override
        public LocaleConverter.Mismatch parse(@NonNull String value) {
            return LocaleConverter.Mismatch.fromString(value);
        }

        @Override
        public String toString(@NonNull LocaleConverter.Mismatch value) {
            return value.toString();
        }
    };

    /* Custom serializer for PermissionDisplayCountData fields */
    public static final Field.Serializer<PermissionDisplayCountData> s_permissionDisplayCountDataFieldSerializer = new Field.Serializer<PermissionDisplayCountData>() {
        @Override
        public PermissionDisplayCountData load(String key, Map<String, ?> preferences) {
            // Only a String preference is passed to fromString; any other stored type, or a
            // missing key, loads as null.
            Object preference = preferences.get(key);
            if (preference instanceof String) {
                return PermissionDisplayCountData.Companion.fromString((String)preference);
            }
            return null;
        }

        @Override
        public PermissionDisplayCountData load(String key, ContentValues contentValues) {
            final String stringRep = contentValues.getAsString(key);
            // A missing key in the ContentValues yields null, which makes loadIfPresent skip this
            // field during update.
            return (stringRep != null)? PermissionDisplayCountData.Companion.fromString(stringRep) : null;
        }

        @Override
        public void save(SharedPreferences.Editor editor, String key, PermissionDisplayCountData value) {
            // A null value removes the key so that a later loadFields also sees null.
            if (value != null) {
                editor.putString(key, value.toString());
            } else {
                editor.remove(key);
            }
        }
    };

    /**
     * Creates the shared-prefs-backed preferences manager.
     *
     * Note the constructor will initially read from shared preferences to populate its internal
     * data structure.
     */
    public SharedPreferencesManager(@NonNull Context context) {
        // m_impl and m_fields must be assigned before any addField call, because addField appends
        // to m_fields and the fields are final and assigned only here.
        m_impl = PreferenceManager.getDefaultSharedPreferences(context);
        m_fields = new ArrayList<>();

        // Registration order here becomes the iteration order of m_fields, which decides row ids
        // in getCursor and the order fields are tried in update.
        m_environment = addField(new Field<>("cytefen.environment", s_stringFieldSerializer));

        m_apiUrl = addField(new Field<>("cytefen.api.base.url", s_uriFieldSerializer));
        m_workAppsApiUrl = addField(new Field<>("cytefen.api.workapps.url", s_uriFieldSerializer));
        m_mockserverRedirectUrl = addField(new Field<>("cytefen.api.mockserverRedirect.url", s_uriFieldSerializer));

        m_appUrl = addField(new Field<>("cytefen.app.base.url", s_uriFieldSerializer));
        m_webUrl = addField(new Field<>("cytefen.web.base.url", s_uriFieldSerializer));
        m_collaborationUrl = addField(new Field<>("cytefen.collaboration.url", s_uriFieldSerializer));
        // Key strings below are what sits on disk; changing one, or its prefix between "cytefen."
        // and "user.", changes what is read back and whether wipeUserData clears it.
        m_correlationId = addField(new Field<>("cytefen.test.correlationId", s_stringFieldSerializer));
        m_apiVersion = addField(new Field<>("cytefen.api.version", s_versionFieldSerializer));
        m_lastRunVersion = addField(new Field<>("cytefen.last.run.version", s_versionFieldSerializer));
        m_trialWelcomePageShown = addField(new Field<>("cytefen.trial_welcome_pages_hown", s_booleanFieldSerializer));

        // Previous account and environment fields are encrypted
        m_previousAccountName = addField(new Field<>("cytefen.previous_account_name", s_stringFieldSerializer));
        m_previousEnvironmentName = addField(new Field<>("cytefen.previous_environment_name", s_stringFieldSerializer));

        m_serverRegionName = addField(new Field<>("cytefen.server_region_name", s_stringFieldSerializer));
        m_lastLoginServerRegionName = addField(new Field<>("cytefen.last_login_server_region_name", s_stringFieldSerializer));
        m_ninjaServerSlotName = addField(new Field<>("cytefen.ninja.server.slot.name", s_stringFieldSerializer));
        m_unreadConversationBaseTime = addField(new Field<>("cytefen.unread.conversation.base.time", s_longFieldSerializer));
        m_permissionDisplayCountData = addField(new Field<>("cytefen.permissions.display_count", s_permissionDisplayCountDataFieldSerializer));

        m_uploadDelay = addField(new Field<>("cytefen.delay.upload", s_longFieldSerializer));
        m_loadSheetEngineDelay = addField(new Field<>("cytefen.delay.load_sheet_engine", s_longFieldSerializer));

        m_noPlayServicesForLogin = addField(new Field<>("cytefen.no.playservices.login", s_booleanFieldSerializer));
        m_enableApptentiveOnDebug = addField(new Field<>("cytefen.setting.enable_apptentive_on_debug", s_booleanFieldSerializer));
        m_lastApptentiveEnvironment = addField(new Field<>("cytefen.setting.last_apptentive_environment", s_stringFieldSerializer));
        m_overrideAnalyticsEnabled = addField(new Field<>("cytefen.setting.override_analytics_enabled", s_booleanFieldSerializer));
        m_overrideOnboardingAvailable = addField(new Field<>("cytefen.setting.override_onboarding_available", s_booleanFieldSerializer));
        m_overrideAsyncFormsEnabled = addField(new Field<>("cytefen.setting.override_async_forms_enabled", s_booleanFieldSerializer));
        m_overrideOfflineFormsEnabled = addField(new Field<>("cytefen.setting.override_offline_forms_enabled", s_booleanFieldSerializer));
        m_overrideOfflineFormsNoRefreshThrottle = addField(new Field<>("cytefen.setting.override_offline_forms_no_refresh_throttle", s_booleanFieldSerializer));
        m_overrideOfflineDashboardsEnabled = addField(new Field<>("cytefen.setting.override_offline_dashboards_enabled", s_booleanFieldSerializer));
        m_overrideOfflineDashboardsRefreshAll = addField(new Field<>("cytefen.setting.override_offline_dashboards_refresh_all", s_booleanFieldSerializer));
        m_overrideFormValidationEnabled = addField(new Field<>("cytefen.setting.override_form_validation_enabled", s_booleanFieldSerializer));
        m_overrideAlwaysUseWebForms = addField(new Field<>("cytefen.setting.override_always_use_web_forms", s_booleanFieldSerializer));
        m_overrideNoAndroidAccountManager = addField(new Field<>("cytefen.no.android.account.manager", s_booleanFieldSerializer));
        m_overrideAlwaysShowOfflinePromo = addField(new Field<>("cytefen.setting.override_always_show_offline_promo", s_booleanFieldSerializer));
        m_overrideEnableWorkappsListView = addField(new Field<>("cytefen.setting.override_always_enable_workapps_list_view", s_booleanFieldSerializer));

        m_continuousSaveToggleChecked = addField(new Field<>("cytefen.setting.continuous_save_toggle_checked", s_booleanFieldSerializer));
        m_forcedUpgradeNextTimeToShow = addField(new Field<>("cytefen.forced_upgrade_next_time_to_show", s_longFieldSerializer));
        // From here the keys switch to the "user." prefix, which wipeUserData matches; the two
        // "cytefen." keys mixed in below survive a wipe.
        m_lastWarnLocaleMismatch = addField(new Field<>("user.last_warn_locale_mismatch", s_localeMismatchFieldSerializer));
        m_selectedNotificationCenterTab = addField(new Field<>("user.selected_notification_center_tab", s_intFieldSerializer));
        m_useAutoCaptureForBarcodeScan = addField(new Field<>("user.use_autocapture_for_barcode_scan", s_booleanFieldSerializer));
        m_useFlashForBarcodeScan = addField(new Field<>("user.use_flash_for_barcode_scan", s_booleanFieldSerializer));
        m_openFromPushNotification = addField(new Field<>("user.open_from_push_notification", s_booleanFieldSerializer));
        m_onboardingScreenSkippedOrPassed = addField(new Field<>("user.onboarding_screen_skipped_or_passed", s_booleanFieldSerializer));
        m_lastEmptyHomeCheckTime = addField(new Field<>("user.last_empty_home_check_time", s_longFieldSerializer));
        // Keeps the "cytefen." prefix even though it sits among user-scoped fields, so it is not
        // reset by wipeUserData.
        m_introPushNotificationLaunched = addField(new Field<>("cytefen.intro_push_notification_launched", s_booleanFieldSerializer));
        m_showRenameOnUpload = addField(new Field<>("cytefen.setting.show_rename_on_upload", s_booleanFieldSerializer));
        m_notificationBadgeCount = addField(new Field<>("user.notification_badge_count", s_intFieldSerializer));
        m_selectedHomeTabId = addField(new Field<>("user.selected_home_tab_id", s_intFieldSerializer));


        // Registered after the others, so these two fields come last in m_fields and in the rows
        // of getCursor.
        m_sheetEngineToggle = addField(new Field<>("user.sheet_engine_toggle", s_intFieldSerializer));
        m_threadMonitored = addField(new Field<>("user.thread_monitored", s_longFieldSerializer));

        // Runs last so that every field registered above gets its initial value from the same
        // getAll snapshot.
        loadFields();
    }

    /**
     * Core logic for a single SharedPreferences field, shared preferences based cache
     *
     * @param <T> the type of field
     */
    public static final class Field<T> {

        /** Interface holding all permutations of serialization needed for our fields */
        public interface Serializer<T> {
            /**
             * Reads a field from a SharedPreferences getAll map; returns null when the key is
             * absent or holds an unexpected type.
             */
            T load(@NonNull String key, @NonNull Map<String,?> preferences);

            /**
             * Reads a field from incoming ContentValues; null means the key is absent or unusable,
             * which update treats as no change.
             */
            T load(@NonNull String key, @NonNull ContentValues contentValues);

            /**
             * Writes or clears the key on the editor; nothing reaches disk until the caller
             * applies or commits the editor.
             */
            void save(@NonNull SharedPreferences.Editor editor, @NonNull String key, @Nullable T value);
        }

        /** Permanent key reference to access this field against SharedPreferences instances. */
        public final @NonNull String m_key;

        /** The only mutable field held by the Field class itself. */
        public @Nullable T m_value;

        /**
         * Shared static serializers are reused by many fields, so they carry no per-field state
         * and get the key on every call.
         */
        public final @NonNull Field.Serializer<T> m_serializer;

        /**
         * Creates a new field using the provided key and serializer.
         */
        public Field(@NonNull String key, @NonNull Field.Serializer<T> serializer) {
            // No value is loaded here; m_value stays null until load, loadIfPresent or setValue
            // runs.
            m_key = key;
            m_serializer = serializer;
        }

        public @NonNull String getKey() {
            return m_key;
        }

        public @Nullable T getValue() {
            return m_value;
        }

        /**
         * Sets the value of a field.
         *
         * @return true if the value was updated and changed.
         */
        public boolean setValue(@Nullable T value) {
            // Objects.equals treats two nulls as equal, so setting null on an already-null field
            // returns false; for an Integer holding 3, setValue(3) also returns false and callers
            // then skip the write.
            if (!Objects.equals(m_value, value)) {
                m_value = value;
                return true;
            }

            return false;
        }

        /**
         * Called to load serialized data off a shared preferences map.
         */
        public void load(@NonNull Map<String,?> preferences) {
            // Unlike loadIfPresent, this overwrites unconditionally, so a key missing from the map
            // resets the cached value to null.
            m_value = m_serializer.load(m_key, preferences);
        }

        /**
         * Called to save the current field data to a shared preferences editor.  The editor can
         * then apply or commit later.
         */
        public void save(@NonNull SharedPreferences.Editor editor) {
            // Writes whatever is cached, including null, which each serializer turns into a
            // removal of the key.
            m_serializer.save(editor, m_key, m_value);
        }

        /**
         * Loads a value if the key is present in the provided content values.
         *
         * @return true if a value was present and loaded.
         */
        public boolean loadIfPresent(@NonNull ContentValues contentValues) {
            // A null result is taken as absent, so ContentValues cannot clear a field; mapping a
            // key to null leaves the cached value as it was. A present value is cached even when
            // it equals the current one, and the method still returns true.
            T value = m_serializer.load(m_key, contentValues);
            if (value != null) {
                m_value = value;
                return true;
            }
            return false;
        }
    }

    /**
     * Loads existing stored data from shared preferences to be used for all other method
     * calls of this class; usually followed by reading one or more of the exposed fields.
     */
    public void loadFields() {
        // getAll returns the store's in-memory state, which already includes edits made with
        // apply, so reloading right after a setter sees the new value.
        Map<String, ?> preferences = m_impl.getAll();
        for (Field<?> field : m_fields) {
            // Each field reloads independently; one serializer throwing, such as the version
            // parser on a non-numeric error, stops the loop for the fields after it.
            field.load(preferences);
        }
    }

    /** Wipes user data on this class and in its internal shared preferences data store. */
    public synchronized void wipeUserData() {
        // clear this class' user data
        for (Field<?> field : m_fields) {
            // First pass resets only the cache; setValue does not touch the editor, so the disk
            // side is handled by the second loop.
            String key = field.getKey();
            if (key.startsWith("user.")) {
                field.setValue(null);
            }
        }

        // clear corresponding entries in the prefs map
        SharedPreferences.Editor editor = m_impl.edit();
        // Iterates the keys actually stored, so "user." keys with no registered Field are removed
        // as well.
        for (String key : m_impl.getAll().keySet()) {
            if (key.startsWith("user.")) {
                editor.remove(key);
            }
        }
        // apply writes asynchronously, but the store's in-memory map is updated at once, so a
        // following loadFields already sees the removals.
        editor.apply();
    }

    /**
     * Returns the stored work apps API Uri, or defaultValue when none is cached; the other URL
     * getters below follow the same null check.
     */
    public synchronized Uri getWorkAppsApiUrl(Uri defaultValue) {
        Uri uri = m_workAppsApiUrl.getValue();
        if (uri != null) {
            return uri;
        }
        return defaultValue;
    }

    /**
     * An empty Uri counts as unset, so both a missing value and Uri.EMPTY give null rather than a
     * default.
     */
    public synchronized Uri getMockServerRedirectUrl() {
        Uri uri = m_mockserverRedirectUrl.getValue();
        if (uri != null && !uri.equals(Uri.EMPTY)) {
            return uri;
        }
        return null;
    }

    public synchronized EnvironmentDetails.Environment getEnvironment(EnvironmentDetails.Environment defaultValue) {
        String envString = m_environment.getValue();
        if(envString != null) {
            // valueOf throws IllegalArgumentException when the stored string is not the exact name
            // of an enum constant. Such a value falls back to defaultValue, as a null value does.
            try {
                return EnvironmentDetails.Environment.valueOf(envString);
            } catch (IllegalArgumentException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public synchronized Uri getApiUrl(Uri defaultValue) {
        Uri uri = m_apiUrl.getValue();
        if (uri != null) {
            return uri;
        }
        return defaultValue;
    }

    public synchronized Uri getAppUrl(Uri defaultValue) {
        Uri uri = m_appUrl.getValue();
        if (uri != null) {
            return uri;
        }
        return defaultValue;
    }

    public synchronized Uri getWebUrl(Uri defaultValue) {
        Uri uri = m_webUrl.getValue();
        if (uri != null) {
            return uri;
        }
        return defaultValue;
    }

    public synchronized Uri getCollaborationUrl(Uri defaultValue) {
        Uri uri = m_collaborationUrl.getValue();
        if (uri != null) {
            return uri;
        }
        return defaultValue;
    }

    /**
     * getLongField unboxes the cached Long, falling back to defaultValue when nothing is stored.
     */
    public synchronized long getUploadDelay(long defaultValue) {
        return getLongField(m_uploadDelay, defaultValue);
    }

    public synchronized long getLoadSheetEngineDelay(long defaultValue) {
        return getLongField(m_loadSheetEngineDelay, defaultValue);
    }

    /**
     * The override getters below all default to false, so an unset key means the override is off.
     */
    public synchronized boolean getNoPlayServicesForLogin() {
        return getBooleanField(m_noPlayServicesForLogin, false);
    }

    public synchronized boolean isApptentiveEnabledOnDebug() {
        return getBooleanField(m_enableApptentiveOnDebug, false);
    }

    public synchronized boolean getAnalyticsEnabledOverride() {
        return getBooleanField(m_overrideAnalyticsEnabled, false);
    }

    /**
     * May be used as an override to not use an android account manager implementation.
     */
    public synchronized boolean getDoNotUseAndroidAccountManager() {
        return getBooleanField(m_overrideNoAndroidAccountManager, false);
    }

    /**
     * Retrieve whether the continuous save toggle is checked
     */
    public synchronized boolean isContinuousSaveToggleChecked() {
        // Defaults to true, so the toggle reads as checked until a false value is stored.
        return getBooleanField(m_continuousSaveToggleChecked, true);
    }

    /**
     * Update whether the continuous save toggle is checked
     */
    public synchronized void setContinuousSaveToggleChecked(boolean toggle) {
        setField(m_continuousSaveToggleChecked, toggle);
    }

    /** Gets the user's last run version, as stored on this device. */
    public synchronized @Nullable SoftwareVersion getLastRunVersion() {
        // Null when never set or when the stored string failed to parse as a version.
        return getObjectField(m_lastRunVersion, null);
    }

    /** Updates the user's last run version */
    public synchronized void setLastRunVersion(@NonNull SoftwareVersion lastRunVersion) {
        setField(m_lastRunVersion, lastRunVersion);
    }

    /** Updates the server region name for the account we're currently logged in one */
    public synchronized void setServerRegionName(String serverRegionName) {
        // A null name is stored by removing the key, since the string serializer writes null
        // through putString.
        setField(m_serverRegionName, serverRegionName);
    }

    /** Retrieves the server region name for the account we're currently logged into */
    public synchronized String getServerRegionName() {
        // Returns the cached value as is, null when unset; no default is substituted.
        return m_serverRegionName.getValue();
    }

    /** Updates the server region name we last logged into */
    public synchronized void setLastLoginServerRegionName(String lastLoginServerRegionName) {
        setField(m_lastLoginServerRegionName, lastLoginServerRegionName);
    }

    /** Retrieves the server region name we last logged into */
    public synchronized String getLastLoginServerRegionName() {
        return m_lastLoginServerRegionName.getValue();
    }

    /** Retrieves the ninja server slot name */
    public synchronized String getNinjaServerSlotName() {
        return m_ninjaServerSlotName.getValue();
    }

    /** If coming in as a result of an notification open */
    public synchronized boolean isOpenFromPushNotification() {
        return getBooleanField(m_openFromPushNotification, false);
    }

    /** If coming in as a result of an notification open */
    public synchronized void setOpenFromPushNotification(boolean openFromPushNotification) {
        setField(m_openFromPushNotification, openFromPushNotification);
    }

    public synchronized boolean isTrialWelcomePageShown() {
        return getBooleanField(m_trialWelcomePageShown, false);
    }

    public synchronized void setTrialWelcomePageShown() {
        // Only ever sets true; nothing here resets it apart from editing the field or the store
        // directly.
        setField(m_trialWelcomePageShown, true);
    }

    public synchronized boolean isOnboardingScreenSkippedOrPassed() {
        return getBooleanField(m_onboardingScreenSkippedOrPassed, false);
    }

    public synchronized void setOnboardingScreenSkippedOrPassed(boolean skippedOrPassed) {
        setField(m_onboardingScreenSkippedOrPassed, skippedOrPassed);
    }

    /** 0 when home was never checked for being empty. */
    public synchronized long getLastEmptyHomeCheckTime() {
        // Defaults to 0 when no time has been stored.
        return getLongField(m_lastEmptyHomeCheckTime, 0L);
    }

    public synchronized void setLastEmptyHomeCheckTime(long time) {
        setField(m_lastEmptyHomeCheckTime, time);
    }

    public synchronized boolean isIntroPushNotificationLaunched() {
        return getBooleanField(m_introPushNotificationLaunched, false);
    }

    public synchronized void setIntroPushNotificationLaunched(boolean launched) {
        setField(m_introPushNotificationLaunched, launched);
    }

    public synchronized int getSelectedNotificationCenterTab(int defaultTab) {
        // The int default is boxed for getObjectField and the Integer result is unboxed on return,
        // so an unset field gives defaultTab.
        return getObjectField(m_selectedNotificationCenterTab, defaultTab);
    }

    public synchronized void setSelectedNotificationCenterTab(int tab) {
        setField(m_selectedNotificationCenterTab, tab);
    }

    /** Whether an upload first offers to rename the file; on unless turned off. */
    public synchronized boolean getShowRenameOnUpload() {
        // Defaults to true, so the rename prompt is offered until a false value is stored.
        return getBooleanField(m_showRenameOnUpload, true);
    }

    public synchronized void setShowRenameOnUploadPrompt(boolean show) {
        setField(m_showRenameOnUpload, show);
    }

    /** The unseen notification count last known, 0 until one is stored. */
    public synchronized int getNotificationBadgeCount() {
        // Because the key starts with "user.", wipeUserData drops the count and this returns 0
        // again.
        return getObjectField(m_notificationBadgeCount, 0);
    }

    public synchronized void setNotificationBadgeCount(int count) {
        setField(m_notificationBadgeCount, count);
    }

    public synchronized int getSelectedHomeTabId(int defaultTabId) {
        return getObjectField(m_selectedHomeTabId, defaultTabId);
    }

    public synchronized void setSelectedHomeTabId(int tabId) {
        setField(m_selectedHomeTabId, tabId);
    }

    public synchronized long getUnreadConversationBaseTime() {
        // Defaults to -1 rather than 0, so callers can tell an unset base time from a stored zero.
        return getLongField(m_unreadConversationBaseTime, -1L);
    }

    public synchronized void setUnreadConversationBaseTime(long baseTime) {
        setField(m_unreadConversationBaseTime, baseTime);
    }

    public synchronized int getSheetEngineToggle() {
        // Reads the store directly, so the value reflects disk rather than the cache; when the key
        // is absent it returns the ordinal of SheetEngines.CPP.
        return m_impl.getInt(m_sheetEngineToggle.getKey(),SheetEngines.CPP.ordinal());
    }

    public synchronized void setSheetEngineToggle(int value) {
        // Passes true to force a write, so the key reaches the store even when the cached value
        // already equals value, which keeps the direct read in getSheetEngineToggle in step.
        setField(m_sheetEngineToggle,value, true);
    }

    public synchronized long getMonitoredThreadId() {
        // Defaults to 0 when no thread id has been stored.
        return getLongField(m_threadMonitored,0L);
    }

    public synchronized void setMonitoredThreadId(long value) {
        setField(m_threadMonitored,value);
    }

    public synchronized PermissionDisplayCountData getPermissionDisplayCountData() {
        // A fresh PermissionDisplayCountData is built on each call while nothing is stored, and it
        // is not saved until passed to setPermissionDisplayCountData.
        return getObjectField(m_permissionDisplayCountData, new PermissionDisplayCountData());
    }

    public synchronized void setPermissionDisplayCountData(PermissionDisplayCountData value) {
        setField(m_permissionDisplayCountData, value);
    }

    public synchronized String getPreviousAccountName(Encryptor encryptor) {
        // With an Encryptor the cached string is decrypted before returning; without one the
        // stored string is returned as it is.
        final String encryptedString = m_previousAccountName.getValue();
        if (encryptor != null) {
            return encryptor.decrypt(encryptedString);
        } else {
            return encryptedString;
        }
    }

    public synchronized String getPreviousEnvironmentName(Encryptor encryptor) {
        final String encryptedString = m_previousEnvironmentName.getValue();
        if (encryptor != null) {
            return encryptor.decrypt(encryptedString);
        } else {
            return encryptedString;
        }
    }

    public synchronized void setPreviousAccountName(String previousAccountName, Encryptor encryptor) {
        // Without an Encryptor the stored value becomes null, which removes the key, so a null
        // encryptor clears the previous account name.
        String encryptedString = null;
        if (encryptor != null) {
            encryptedString = encryptor.encrypt(previousAccountName);
        }
        setField(m_previousAccountName, encryptedString);
    }

    public synchronized void setPreviousEnvironmentName(String previousEnvironmentName, Encryptor encryptor) {
        // Same rule as the account name: a null encryptor clears the stored environment name
        // instead of writing plain text.
        String encryptedString = null;
        if (encryptor != null) {
            encryptedString = encryptor.encrypt(previousEnvironmentName);
        }
        setField(m_previousEnvironmentName, encryptedString);
    }

    /** Retrieves the API version */
    public synchronized SoftwareVersion getApiVersion() {
        // Returns the cached API version, which is null when unset or unparseable.
        return m_apiVersion.getValue();
    }

    /** Clears API-related fields on SharedPreferences. */
    public synchronized void resetApiSettings(@NonNull SoftwareVersion apiVersion) {
        // One editor batches both changes; each field is saved only when setValue reports a
        // change, and nothing is written when neither changed.
        SharedPreferences.Editor editor = m_impl.edit();
        if (m_apiVersion.setValue(apiVersion)) {
            m_apiVersion.save(editor);
        }
        // Clearing the base API URL means getApiUrl falls back to the caller's default afterwards.
        if (m_apiUrl.setValue(null)) {
            m_apiUrl.save(editor);
        }
        editor.apply();
    }

    /** Clears REGION-related fields on SharedPreferences. */
    public synchronized void resetRegionSettings() {
        // Each of the five URL fields is nulled and removed from the store only if it held a
        // value; a single apply writes all removals together.
        SharedPreferences.Editor editor = m_impl.edit();

        if (m_apiUrl.setValue(null)) {
            m_apiUrl.save(editor);
        }
        if (m_appUrl.setValue(null)) {
            m_appUrl.save(editor);
        }
        if (m_collaborationUrl.setValue(null)) {
            m_collaborationUrl.save(editor);
        }
        if (m_webUrl.setValue(null)) {
            m_webUrl.save(editor);
        }
        if (m_workAppsApiUrl.setValue(null)) {
            m_workAppsApiUrl.save(editor);
        }
        editor.apply();
    }

    public synchronized String getLastApptentiveEnvironment() {
        // Null when no environment has been stored.
        return getObjectField(m_lastApptentiveEnvironment, null);
    }

    public synchronized void setLastApptentiveEnvironment(String lastApptentiveEnvironment) {
        setField(m_lastApptentiveEnvironment, lastApptentiveEnvironment);
    }

    @Nullable
    public synchronized LocaleConverter.Mismatch getLastWarnLocaleMismatch() {
        return getObjectField(m_lastWarnLocaleMismatch, null);
    }

    public synchronized void setLastWarnLocaleMismatch(LocaleConverter.Mismatch lastWarnLocaleMismatch) {
        setField(m_lastWarnLocaleMismatch, lastWarnLocaleMismatch);
    }

    public synchronized boolean getUseAutoCaptureForBarcodeScan() {
        // Defaults to true, so auto capture is on until switched off.
        return getBooleanField(m_useAutoCaptureForBarcodeScan, true);
    }

    public synchronized void setUseAutoCaptureForBarcodeScan(boolean useAutoCapture) {
        setField(m_useAutoCaptureForBarcodeScan, useAutoCapture);
    }

    public synchronized boolean getUseFlashForBarcodeScan() {
        // Defaults to false, so the flash stays off until switched on.
        return getBooleanField(m_useFlashForBarcodeScan, false);
    }

    public synchronized void setUseFlashForBarcodeScan(boolean useFlash) {
        setField(m_useFlashForBarcodeScan, useFlash);
    }

    /** Get the next time to show the forced upgrade dialog */
    public synchronized long getForcedUpgradeNextTimeToShow(long defaultValue) {
        // Returns the stored time, or defaultValue when none has been stored.
        return getLongField(m_forcedUpgradeNextTimeToShow, defaultValue);
    }

    /** Set the next time to show the forced upgrade dialog */
    public synchronized void setForcedUpgradeNextTimeToShow (long forcedUpgradeNextTimeToShow) {
        setField(m_forcedUpgradeNextTimeToShow, forcedUpgradeNextTimeToShow);
    }

    /**
     * Returns a cursor with all the non-null field values held by this class.
     */
    public Cursor getCursor() {
        // Reads the cache, not the store, and is not synchronized, so it can run alongside a
        // setter on another thread.
        final MatrixCursor matrixCursor = new MatrixCursor(new String[] { BaseColumns._ID, "key", "value" });
        int id = 0;
        for (Field<?> field : m_fields) {
            Object value = field.getValue();
            if (value != null) {
                // id counts only the non-null rows, so with two non-null fields the ids are 0 and
                // 1 wherever those fields sit in m_fields.
                matrixCursor.addRow(new Object[] {id++, field.getKey(), value});
            }
        }
        return matrixCursor;
    }

    /**
     * Updates multiple shared preferences values at once
     *
     * @param contentValues key-valued coupled changes to make
     * @return the number of fields that were updated and committed
     */
    @SuppressLint("CommitPrefEdits")
    public synchronized int update(ContentValues contentValues) {
        // only save fields present in the content values
        final SharedPreferences.Editor editor = m_impl.edit();
        // Counts fields whose key held a usable value, even if that value equals what was already
        // cached.
        int numberOfNewChanges = 0;
        for (Field<?> field : m_fields) {
            if (field.loadIfPresent(contentValues)) {
                // Saving each field onto the shared editor batches every change into the single
                // commit below.
                field.save(editor);
                ++numberOfNewChanges;
            }
        }

        // commit runs only when something changed and writes synchronously, so the count is
        // returned only if the write succeeded; with zero changes or a failed commit the result is
        // 0, though the cache keeps the loaded values.
        if (numberOfNewChanges > 0 && editor.commit()) {
            return numberOfNewChanges;
        }

        return 0;
    }

    public final <T> Field<T> addField(Field<T> field) {
        // No duplicate check: registering the same key twice would give two fields that load, save
        // and export separately.
        m_fields.add(field);
        return field;
    }

    /**
     * Sets the field value and applies it to shared preferences if the field actually changed.
     */
    public final <T> void setField(Field<T> field, T value) {
        setField(field, value, false);
    }

    /**
     * Sets the field value and applies it to shared preferences if the field changed, or
     * always when isOverwriteOldPrefsValue is true.
     */
    public final <T> void setField(Field<T> field, T value, boolean isOverwriteOldPrefsValue) {
        // setValue is evaluated first, so the cache is updated even when the write is forced by
        // isOverwriteOldPrefsValue.
        final boolean shouldWriteChanges = field.setValue(value) || isOverwriteOldPrefsValue;
        if (shouldWriteChanges) {
            SharedPreferences.Editor editor = m_impl.edit();
            field.save(editor);
            // apply updates the store's in-memory state at once and writes to disk in the
            // background, so the setter does not report write failures.
            editor.apply();
        }
    }

    /**
     * Shared unboxing helper: a null cached value yields defaultValue, so an unset long never
     * throws on unboxing.
     */
    public static long getLongField(Field<Long> field, long defaultValue) {
        Long value = field.getValue();
        if (value != null) {
            return value;
        }

        return defaultValue;
    }

    /**
     * Same fallback for booleans; callers choose per field whether unset means true or false.
     */
    public static boolean getBooleanField(Field<Boolean> field, boolean defaultValue) {
        Boolean value = field.getValue();
        if (value != null) {
            return value;
        }

        return defaultValue;
    }

    /**
     * Generic fallback used where no primitive unboxing is involved; returning a null defaultValue
     * keeps null for unset fields.
     */
    public static <T> T getObjectField(Field<T> field, T defaultValue) {
        T value = field.getValue();
        if (value != null) {
            return value;
        }

        return defaultValue;
    }

    /** A convenience base for string-based serialization for immutable objects */
    public abstract static class StringBasedSerializer<T> implements Field.Serializer<T> {
        /** A factory method responsible for instantiating a new field value from the provided string value. */
        public abstract T parse(@NonNull String value);

        /** A method to convert a field value to its string representation. */
        public abstract String toString(@NonNull T value);

        @Override
        public final T load(String key, Map<String, ?> preferences) {
            Object preference = preferences.get(key);
            // Non-String values under the key read as null without calling parse; a String always
            // goes through parse, whose result may itself be null.
            return (preference instanceof String)? parse((String)preference) : null;
        }

        @Override
        public T load(String key, ContentValues contentValues) {
            // getAsString converts any stored object via toString, so a numeric value in the
            // ContentValues is also handed to parse as text.
            final String stringRep = contentValues.getAsString(key);
            return (stringRep != null)? parse(stringRep) : null;
        }

        @Override
        public final void save(SharedPreferences.Editor editor, String key, T value) {
            // A null value passes null to putString, which removes the key from the store.
            final String stringRep = (value != null)? toString(value) : null;
            editor.putString(key, stringRep);
        }
    };
}
