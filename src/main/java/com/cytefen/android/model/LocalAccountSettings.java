/*
 * Holds the per-account home filter and search filter preferences and stores them as name/value
 * rows in the account table, keyed by entry_name. load reads all matching rows in one query and
 * writes the parsed values straight into the nested settings objects' fields. Keys with no row
 * keep their defaults. save opens one write transaction, and each nested object replaces its own
 * rows, with this outer instance acting as the table descriptor. The home filter uses a single
 * bitmask row, while the search filter uses three rows: scopes, location and a modified-since
 * duration.
 */
package com.cytefen.android.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cytefen.android.db.Database;
import com.cytefen.android.db.DbUtils;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.model.serialization.DbOperations;

import org.joda.time.Duration;

/**
 * represents "local" settings that are applied to the Home under the account.
 */
public final class LocalAccountSettings implements DbOperations.TableDescriptor {

    /**
     * Every flag starts off, so the stored mask is 0 until a caller replaces this object.
     */
    private FilterSettings m_filterSettings = new FilterSettings(false, false, false, false, false, false, false);

    /**
     * The default selects no scope bits, searches everywhere and sets no modified-since limit
     * (null, which is saved as "0").
     */
    private SearchFilterSettings m_searchFilterSettings = new SearchFilterSettings(0, Search.Location.EVERYWHERE, null);

    private LocalAccountSettings() {
    }

    /**
     * Filter setting for home
     */
    public static final class FilterSettings {
        /**
         * Each item type has one bit. The bit values are fixed by the constructor and getters
         * below, and they are what the home_filter_bitmask row stores, so changing them changes
         * the meaning of saved data.
         */
        private int m_criteria_bitmask;

        public FilterSettings(
                boolean filterSheet,
                boolean filterReports,
                boolean filterForms,
                boolean filterSights,
                boolean filterTemplates,
                boolean filterAttachments,
                boolean filterProofs) {

            // Bit order differs from parameter order: sights take 4 and forms take 8. With only
            // filterSheet and filterForms true, the mask is 1 | 8 = 9.
            setFlag(1, filterSheet);
            setFlag(2, filterReports);
            setFlag(4, filterSights);
            setFlag(8, filterForms);
            setFlag(16, filterTemplates);
            setFlag(32, filterAttachments);
            setFlag(64, filterProofs);
        }

        public synchronized boolean isSheetVisible() {
            return getFlagValue(1);
        }

        public synchronized boolean isReportsVisible() {
            return getFlagValue(2);
        }

        public synchronized boolean isFormsVisible() {
            return getFlagValue(8);
        }

        public synchronized boolean isSightsVisible() {
            return getFlagValue(4);
        }

        public synchronized boolean isTemplatesVisible() {
            return getFlagValue(16);
        }

        public synchronized boolean isAttachmentsVisible() {
            return getFlagValue(32);
        }

        public synchronized boolean isProofsVisible() {
            return getFlagValue(64);
        }

        /**
         * Writes a single row named home_filter_bitmask that holds the mask as decimal text, for
         * example "9", using the caller's transaction and the account table descriptor.
         */
        private void save(Session session, Database.Transaction transaction, DbOperations.TableDescriptor tableDescriptor) {
            session.getDbOperations().replaceTableRow(
                    transaction, tableDescriptor,
                    putValue("home_filter_bitmask", String.valueOf(m_criteria_bitmask)),
                    null
            );
        }

        /**
         * Sets or clears one bit and leaves the others alone; with mask 9, setFlag(8, false) gives
         * 9 & ~8 = 1.
         */
        private void setFlag(int flag, boolean isEnabled) {
            if (isEnabled) {
                m_criteria_bitmask |= flag;
            } else {
                m_criteria_bitmask &= (~flag);
            }
        }

        /**
         * Callers pass single-bit values, so the result says whether that one bit is set.
         */
        private boolean getFlagValue(int flag) {
            return (flag & m_criteria_bitmask) != 0;
        }
    }

    /**
     * Filter setting for search
     */
    public static final class SearchFilterSettings {
        /**
         * Bits come from Search.Scope.getBitmask(); 0 means no scope is selected, which
         * isAnyScopeSelected reports as false.
         */
        private int m_scopes_bitmask;
        private Search.Location m_location;
        /**
         * Null means no modified-since limit; save stores it as "0", and load turns "0" back into
         * null.
         */
        private Duration m_modifiedSince;

        public SearchFilterSettings(int scopes, Search.Location location, Duration modifiedSince) {
            m_scopes_bitmask = scopes;
            m_location = location;
            m_modifiedSince = modifiedSince;
        }

        public boolean isScopeEnabled(final Search.Scope scope) {
            return (m_scopes_bitmask & scope.getBitmask()) != 0;
        }

        public boolean isAnyScopeSelected() {
            return m_scopes_bitmask != 0;
        }

        /**
         * With mask 3 and a scope whose bitmask is 2, enabling leaves 3 and disabling gives 3 & ~2
         * = 1.
         */
        public void setIsScopeEnabled(final Search.Scope scope, boolean value) {
            if (value) {
                m_scopes_bitmask |= scope.getBitmask();
            } else {
                // Keep all bits except "scope" bits.
                m_scopes_bitmask &= ~scope.getBitmask();
            }
        }

        public void setLocation(final Search.Location location) {
            m_location = location;
        }

        public Search.Location getLocation() {
            return m_location;
        }

        public void setModifiedSinceDuration(final Duration modifiedSince) {
            m_modifiedSince = modifiedSince;
        }

        public Duration getModifiedSinceDuration() {
            return m_modifiedSince;
        }

        /**
         * Writes three rows in the caller's transaction: the scopes as decimal text, the location
         * as its getValue() string, and the duration in milliseconds. The location must be
         * non-null here because getValue() is called on it.
         */
        private void save(Session session, Database.Transaction transaction, DbOperations.TableDescriptor tableDescriptor) {
            session.getDbOperations().replaceTableRow(
                    transaction, tableDescriptor,
                    putValue("search_filter_scopes", String.valueOf(m_scopes_bitmask)),
                    null
            );
            session.getDbOperations().replaceTableRow(
                    transaction, tableDescriptor,
                    putValue("search_filter_location", getLocation().getValue()),
                    null
            );
            // A null duration is stored as "0" so the row is always written; a seven-day duration
            // would be stored as "604800000".
            if (getModifiedSinceDuration() != null) {
                session.getDbOperations().replaceTableRow(
                        transaction, tableDescriptor,
                        putValue("search_filter_modified_by", String.valueOf(getModifiedSinceDuration().getMillis())),
                        null
                );
            } else {
                session.getDbOperations().replaceTableRow(
                        transaction, tableDescriptor,
                        putValue("search_filter_modified_by", "0"),
                        null
                );
            }
        }
    }

    /**
     * Builds a fresh settings object and overwrites only the fields whose rows are found, so a
     * missing row keeps the constructor default. Private fields of the nested classes are assigned
     * directly, which the enclosing class is allowed to do.
     */
    static LocalAccountSettings load(Database.ReadTransaction tx) {

        final LocalAccountSettings into = new LocalAccountSettings();
        final FilterSettings filterInto = into.getFilterSettings();
        final SearchFilterSettings searchInto = into.getSearchFilterSettings();

        DbUtils.query(new DbUtils.QueryExecutor() {
            public Cursor query() {
                // Fetches the home filter row plus every row whose name matches the search_filter_
                // LIKE pattern.
                return tx.query("select entry_name,entry_value from account where entry_name='home_filter_bitmask' OR entry_name like 'search_filter_%'"
                        , null);
            }

            public void preProcess(Cursor cursor) {
            }

            public void processEntry(Cursor cursor) {
                String key = cursor.getString(0);
                String value = cursor.getString(1);

                switch (key) {
                    case "home_filter_bitmask":
                        int criteria_bitmask = 0;
                        try {
                            // Text that cannot be parsed is logged and replaced with 0, which
                            // hides every item type.
                            criteria_bitmask = Integer.valueOf(value);
                        } catch (NumberFormatException ex) {
                            Logger.w("filter criteria bitmask has incorrect number value %s", value);
                        }
                        filterInto.m_criteria_bitmask = criteria_bitmask;
                        break;
                    case "search_filter_scopes":
                        int search_scopes_bitmask = 0;
                        try {
                            // Same fallback as above: bad text becomes 0, meaning no scope is
                            // selected.
                            search_scopes_bitmask = Integer.valueOf(value);
                        } catch (NumberFormatException ex) {
                            Logger.w("search filter bitmask has incorrect number value %s", value);
                        }
                        searchInto.m_scopes_bitmask = search_scopes_bitmask;
                        break;
                    case "search_filter_location":
                        // Only an exact match with the personal workspace value selects it; any
                        // other text, including null, falls back to EVERYWHERE.
                        if (Search.Location.PERSONAL_WORKSPACE.getValue().equals(value)) {
                            searchInto.setLocation(Search.Location.PERSONAL_WORKSPACE);
                        } else {
                            searchInto.setLocation(Search.Location.EVERYWHERE);
                        }
                        break;
                    case "search_filter_modified_by":
                        try {
                            // "0" is the marker save writes for no limit. Other numeric text
                            // becomes a Duration of that many milliseconds, and non-numeric text
                            // also ends up as no limit.
                            if ("0".equals(value)) {
                                searchInto.setModifiedSinceDuration(null);
                            } else {
                                searchInto.setModifiedSinceDuration(new Duration(Long.valueOf(value)));
                            }
                        } catch (NumberFormatException ex) {
                            Logger.w("search filter modified has incorrect long value %s", value);
                            searchInto.setModifiedSinceDuration(null);
                        }
                        break;
                    default:
                        // Unknown keys picked up by the query are logged and otherwise ignored.
                        Logger.e("unexpected key value %s in local account settings table", key);
                }
            }
        });

        return into;
    }

    /**
     * Both nested objects write inside one transaction. setSuccessful is reached only if both
     * saves return, and end() runs in the finally block whether or not they throw.
     */
    synchronized void save(Session session) {
        Database.Transaction tx = session.getDatabase().beginWriteTransaction();
        try {
            m_filterSettings.save(session, tx, this);
            m_searchFilterSettings.save(session, tx, this);
            tx.setSuccessful();
        } finally {
            tx.end();
        }
    }

    synchronized public FilterSettings getFilterSettings() {
        return m_filterSettings;
    }

    /**
     * Replaces the whole object, so the next save writes the new object's mask.
     */
    synchronized public void setFilterSettings(FilterSettings filterSettings) {
        m_filterSettings = filterSettings;
    }

    synchronized public SearchFilterSettings getSearchFilterSettings() {
        return m_searchFilterSettings;
    }

    synchronized public void setSearchFilterSettings(SearchFilterSettings searchFilterSettings) {
        m_searchFilterSettings = searchFilterSettings;
    }

    /**
     * Builds the two-column row shape used for every entry: entry_name holds the key and
     * entry_value holds the text value.
     */
    private static ContentValues putValue(String key, String value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("entry_name", key);
        contentValues.put("entry_value", value);
        return contentValues;
    }

    @Override
    public String getTable() {
        return "account";
    }

    @Override
    public String[] getPrimaryKeyColumns() {
        // entry_name is the key, so each setting name identifies exactly one row of the account
        // table.
        return new String[]{"entry_name"};
    }
}
