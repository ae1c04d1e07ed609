/*
 * Copies user data from an older app database into a freshly created current-schema database,
 * choosing a migration routine from the software version that produced the old file. upgrade
 * unpacks the stored version, matches it against ranges of the version constants below, and
 * dispatches to one upgradeFrom routine. Later routines often run an earlier one and then copy the
 * tables added since. Rows move through DbUtils query executors: copyTable copies rows column by
 * column by name, while the recents helpers rewrite rows by turning form ids into publish keys and
 * keeping or assigning cache indexes. For releases before 3.3, account data is handed to
 * AccountUpgrader before any table is copied.
 */
package com.cytefen.android.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.cytefen.android.accounts.CytefenAccountManager;
import com.cytefen.android.crypto.Encryptor;
import com.cytefen.android.util.SoftwareVersion;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Upgrades the database from one version to another- specifically, from across software versions.
 * Since multiple 'packed' versions exists for a given software code version, do the upgrades based
 * on the code versions.
 *
 */
final class Upgrader
{
    /**
     * Each constant pairs a major.minor.patch code version with the dbVersion it shipped with.
     * Several code versions share one dbVersion, so upgrade uses these constants as bounds of
     * code-version ranges rather than schema numbers.
     */
    private final static SoftwareVersion  VERSION_2_2_0 = new SoftwareVersion( 2, 2, 0, /* dbVersion */ 55 );
    private final static SoftwareVersion  VERSION_2_2_2 = new SoftwareVersion( 2, 2, 2, /* dbVersion */ 55 );  // yes, same db
    private final static SoftwareVersion  VERSION_2_3_0 = new SoftwareVersion( 2, 3, 0, /* dbVersion */ 59 );
    @SuppressWarnings( { "unused", "ConstantConditions" } )
    private final static SoftwareVersion  VERSION_2_4_0 = new SoftwareVersion( 2, 4, 0, /* dbVersion */ 59 );
    @SuppressWarnings( { "unused", "ConstantConditions" } )
    private final static SoftwareVersion  VERSION_2_5_0 = new SoftwareVersion( 2, 5, 0, /* dbVersion */ 62 );
    @SuppressWarnings( { "unused", "ConstantConditions" } )
    private final static SoftwareVersion  VERSION_3_0_0 = new SoftwareVersion( 3, 0, 0, /* dbVersion */ 62 );
    @SuppressWarnings( { "unused", "ConstantConditions" } )
    private final static SoftwareVersion  VERSION_3_1_0 = new SoftwareVersion( 3, 1, 0, /* dbVersion */ 63 );
    private final static SoftwareVersion  VERSION_3_2_0 = new SoftwareVersion( 3, 2, 0, /* dbVersion */ 63 );
    private final static SoftwareVersion VERSION_3_3_0 = new SoftwareVersion( 3, 3, 0, /* dbVersion */ 64 );
    private final static SoftwareVersion VERSION_3_4_0 = new SoftwareVersion( 3, 4, 0, /* dbVersion */ 65 );
    @SuppressWarnings( { "unused", "ConstantConditions" } )
    private final static SoftwareVersion VERSION_3_4_1 = new SoftwareVersion( 3, 4, 1, /* dbVersion */ 66 );
    private final static SoftwareVersion VERSION_3_5_0 = new SoftwareVersion( 3, 5, 0, /* dbVersion */ 66 );

    private final static SoftwareVersion VERSION_3_8_0 = new SoftwareVersion( 3, 8, 0, /* dbVersion */ 71 );
    @SuppressWarnings( { "unused", "ConstantConditions" } )
    private final static SoftwareVersion VERSION_4_1_1 = new SoftwareVersion( 4, 1, 1, /* dbVersion */ 71 );
    private final static SoftwareVersion VERSION_4_2_0 = new SoftwareVersion( 4, 2, 0, /* dbVersion */ 72 );
    private final static SoftwareVersion VERSION_4_3_0 = new SoftwareVersion( 4, 3, 0, /* dbVersion */ 73 );
    @SuppressWarnings( { "unused", "ConstantConditions" } )
    private final static SoftwareVersion VERSION_4_6_0 = new SoftwareVersion( 4, 6, 0, /* dbVersion */ 73 );
    @SuppressWarnings( { "unused", "ConstantConditions" } )
    private final static SoftwareVersion VERSION_4_7_0 = new SoftwareVersion( 4, 7, 0, /* dbVersion */ 75 );
    private final static SoftwareVersion VERSION_5_1_0 = new SoftwareVersion( 5, 1, 0, /* dbVersion */ 75 );
    private final static SoftwareVersion VERSION_5_2_0 = new SoftwareVersion( 5, 2, 0, /* dbVersion */ 77 );
    @SuppressWarnings( { "unused", "ConstantConditions" } )
    private final static SoftwareVersion VERSION_5_3_0 = new SoftwareVersion( 5, 3, 0, /* dbVersion */ 78 );
    private final static SoftwareVersion VERSION_6_3_0 = new SoftwareVersion( 6, 3, 0, /* dbVersion */ 78 );

    private final static SoftwareVersion VERSION_6_4_0 = new SoftwareVersion( 6, 4, 0, /* dbVersion */ 79 );
    @SuppressWarnings( { "unused", "ConstantConditions" } )
    private final static SoftwareVersion VERSION_6_4_0_3 = new SoftwareVersion( 6, 4, 0, /* dbVersion */ 80 );
    @SuppressWarnings( { "unused", "ConstantConditions" } )
    private final static SoftwareVersion VERSION_7_5_0 = new SoftwareVersion( 7, 5, 0, /* dbVersion */ 80 );
    private final static SoftwareVersion VERSION_7_6_0 = new SoftwareVersion( 7, 6, 0, /* dbVersion */ 81 );
    private final static SoftwareVersion VERSION_7_7_0 = new SoftwareVersion( 7, 7, 0, /* dbVersion */ 82 );

    // upgrades accounts via the Encryptor
    private final  AccountUpgrader m_accountUpgrader;

    /**
     * The context, encryptor and account manager are passed only to the AccountUpgrader; this
     * class keeps no other reference to them.
     */
    Upgrader( Context context, Encryptor encryptor, CytefenAccountManager accountManager )
    {
        // Used only by the two paths for releases before 3.3, which must convert account data
        // instead of copying the account table.
        m_accountUpgrader = new AccountUpgrader( context, encryptor, accountManager );
    }

    /**
     * Perform an upgrade.
     * @param from the database to upgrade from.
     * @param fromVersion the version of code used to make that database.
     * @param to the database to upgrade to - it will have been setup to the most recent released version
     * @return true if everything was upgraded properly.
     * @throws android.database.SQLException if the upgrade couldn't be performed because of a sql error.
     */
    boolean upgrade( SQLiteDatabase from, int fromVersion, SQLiteDatabase to ) throws SQLException
    {
        // upgrade to the last-release's version
        SoftwareVersion toVersion = SoftwareVersion.fromPackedInt( 134218349 );
        // The stored int is unpacked the same way as the fixed target. An exact match returns
        // false, meaning nothing was copied, which is the same result the caller gets when no path
        // matches.
        SoftwareVersion fromSoftwareVersion = SoftwareVersion.fromPackedInt( fromVersion );
        if( fromSoftwareVersion.equals( toVersion ) )
        {
            return false;  // already at the current version
        }

        // look for known upgrade paths and implement them.
        if( SoftwareVersion.isBetween( VERSION_2_2_0, VERSION_2_2_2, fromSoftwareVersion ) )
        {
            // The 2.2.x range is the only one that rebuilds recents and local_grids from columns
            // on the sheets and reports tables.
            return upgradeFromPre_2_3( from, to );
        }
        else if( SoftwareVersion.isBetween( VERSION_2_3_0, VERSION_3_2_0, fromSoftwareVersion ) )
        {
            return upgradeFrom_2_3_OrLater( from, to );
        }
        else if( fromSoftwareVersion.equals( VERSION_3_3_0 ) )
        {
            // 3.3.0 is matched by equality alone, because the 3.4 range starts right after it and
            // the 2.3 range ends at 3.2.0.
            return upgradeFrom_3_3_OrLater( from, to );
        }
        else if( SoftwareVersion.isBetween( VERSION_3_4_0, VERSION_3_5_0, fromSoftwareVersion ) )
        {
            return upgradeFrom_3_4_OrLater( from, to );
        }
        else if( SoftwareVersion.isBetween( VERSION_3_8_0, VERSION_4_2_0, fromSoftwareVersion ) )
        {
            return upgradeFrom_3_8_OrLater( from, to );
        }
        else if( SoftwareVersion.isBetween( VERSION_4_3_0, VERSION_5_1_0, fromSoftwareVersion ) )
        {
            return upgradeFrom_4_3_OrLater( from, to );
        }
        else if( SoftwareVersion.isBetween( VERSION_5_2_0, VERSION_6_3_0, fromSoftwareVersion ) )
        {
            return upgradeFrom_5_2_OrLater( from, to );
        }
        else if( SoftwareVersion.isBetween( VERSION_6_4_0, VERSION_7_6_0, fromSoftwareVersion ) )
        {
            return upgradeFrom_6_4_OrLater( from, to );
        }
        else if( fromSoftwareVersion.compareTo( VERSION_7_7_0 ) >= 0 )//anything equal to 7.7 or greater
        {
            // This uses an open-ended comparison, so any version at or above 7.7.0, including one
            // newer than the target, takes the 7.7 path.
            return upgradeFrom_7_7_OrLater( from, to );
        }

        // Reached by a version that matches none of the branches above; the caller gets false and
        // no routine runs.
        return false;  // no upgrade path
    }

    /**
     * Upgrade from 2.2.x, i.e. before 2.3.
     */
    private boolean upgradeFromPre_2_3( SQLiteDatabase from, SQLiteDatabase to )
    {
        // Account data is converted first. If that fails, this method writes nothing else and
        // reports false.
        if( !m_accountUpgrader.upgradeFromPre_3_3( from, to ) )
        {
            return false;  // failed to upgrade account information
        }

        // convert recents to the new "recents" with "isLir" and "cacheIndex" columns, sorted
        // by lastAccessed. Each query is limited to the 20 most recently accessed entries.
        SortedMap<Long, Pair<Long,String>> lastAccessedIdMap = new TreeMap<Long, Pair<Long,String>>( new Comparator<Long>()
        {
            // The comparator reverses natural order so iterating values() walks newest first.
            // Equal timestamps compare as 0, so the TreeMap keeps one entry per timestamp and a
            // later put replaces the earlier one.
            @Override
            public int compare( Long lhs, Long rhs )
            {
                // Comparing the unboxed values avoids comparing Long object identity, which != on
                // two boxed Longs would do.
                if( lhs.longValue() != rhs.longValue() ) // sort newer entries earlier
                {
                    return lhs > rhs ? -1 : 1;
                }
                return 0;
            }
        });

        DbUtils.query( new DbUtils.QueryExecutor() {

            @Override
            @SuppressLint("MissingPermission")
            public Cursor query() {
                // The inner join drops recents whose sheet no longer exists. Descending order with
                // the "20" limit keeps only the 20 newest sheet recents, so the map can hold up to
                // 40 entries once reports are added.
                return from.query( "recents INNER JOIN sheets ON recents.id = sheets.id",
                            new String[] { "recents.lastAccessed", "recents.id" }, null, null, null, null, "recents.lastAccessed DESC", "20" );
            }

            @Override
            public void preProcess( Cursor cursor ) {}

            @Override
            public void processEntry( Cursor cursor )
            {
                long lastAccessed = cursor.getLong( 0 );
                long id = cursor.getLong( 1 );
                lastAccessedIdMap.put( lastAccessed, new Pair<Long, String>( id, "sheet" ) );
             }
        });

        // Reports are read after sheets. A report with the same lastAccessed as a sheet therefore
        // replaces that sheet's entry in the map.
        DbUtils.query( new DbUtils.QueryExecutor() {

            @Override
            @SuppressLint("MissingPermission")
            public Cursor query() {
                return from.query( "recents INNER JOIN reports ON recents.id = reports.id",
                        new String[] { "recents.lastAccessed", "recents.id" }, null, null, null, null, "recents.lastAccessed DESC", "20" );
            }

            @Override
            public void preProcess( Cursor cursor ) {}

            @Override
            public void processEntry( Cursor cursor )
            {
                long lastAccessed = cursor.getLong( 0 );
                long id = cursor.getLong( 1 );
                lastAccessedIdMap.put( lastAccessed, new Pair<Long, String>( id, "report" ) );
            }
        });

        // fill the recents in the new table ordered by lastAccessed.
        ContentValues dbStorage = new ContentValues();
        // Example: a sheet at 300, a report at 200 and a sheet at 100 iterate in that order and
        // get cacheIndex 0, 1 and 2.
        int cacheIndex = 0;
        for( Pair<Long,String> idAndType : lastAccessedIdMap.values() )
        {
            // All four keys are rewritten on every pass, so the reused ContentValues carries
            // nothing over from the previous row.
            dbStorage.put( "id", idAndType.first );
            dbStorage.put( "type", idAndType.second );
            dbStorage.put( "isLir", 1 );
            dbStorage.put( "cacheIndex", cacheIndex++); // 0 based indexing
            // insertOrThrow raises SQLException on failure, which propagates out of upgrade as its
            // signature declares.
            to.insertOrThrow( "recents", null, dbStorage );
        }

        // convert "lastViewMode", "lastMobileViewFieldsToDisplay" from sheets to local_grids
        DbUtils.query( new DbUtils.QueryExecutor() {
            // One ContentValues per executor, with every key overwritten for each row before the
            // insert.
            private final ContentValues m_entry = new ContentValues();

            @Override
            @SuppressLint("MissingPermission")
            public Cursor query() {
                // Every sheet row gets a local_grids entry, not only those that appear in recents.
                return from.query( "sheets", new String[] { "id", "lastViewMode", "lastMobileViewFieldsToDisplay" },
                        null, null, null, null, null );
            }

            @Override
            public void preProcess( Cursor cursor ) {}

            @Override
            public void processEntry( Cursor cursor )
            {
                long sheetId = cursor.getLong( 0 );
                int lastViewMode = cursor.getInt( 1 );
                String lastMobileViewFieldsToDisplay = cursor.getString( 2 );
                m_entry.put( "id", sheetId );
                m_entry.put( "type", "sheet" );
                m_entry.put( "lastViewMode", lastViewMode );
                m_entry.put( "lastMobileViewFieldsToDisplay", lastMobileViewFieldsToDisplay );
                m_entry.put( "activeFilterId", 0 ); // no active filter
                to.insertOrThrow( "local_grids", null, m_entry );
            }
        });

        // convert "lastViewMode", "lastMobileViewFieldsToDisplay" from reports to local_grids
        DbUtils.query( new DbUtils.QueryExecutor() {
            private final ContentValues m_entry = new ContentValues();

            @Override
            @SuppressLint("MissingPermission")
            public Cursor query() {
                // Same conversion as for sheets, with the type set to "report". Sheet and report
                // ids share the local_grids table and are distinguished by type.
                return from.query( "reports", new String[] { "id", "lastViewMode", "lastMobileViewFieldsToDisplay" },
                        null, null, null, null, null );
            }

            @Override
            public void preProcess( Cursor cursor ) {}

            @Override
            public void processEntry( Cursor cursor ) {
                long reportId = cursor.getLong( 0 );
                int lastViewMode = cursor.getInt( 1 );
                String lastMobileViewFieldsToDisplay = cursor.getString( 2 );
                m_entry.put( "id", reportId );
                m_entry.put( "type", "report" );
                m_entry.put( "lastViewMode", lastViewMode );
                m_entry.put( "lastMobileViewFieldsToDisplay", lastMobileViewFieldsToDisplay );
                m_entry.put( "activeFilterId", 0 ); // no active filter
                to.insertOrThrow( "local_grids", null, m_entry );
            }
        });

        // searches are compatible so copy them over.
        copyTable( "searches", from, to );
        // Once the account step has passed, this path reports true. Any failure after that arrives
        // as a thrown SQLException rather than a false result.
        return true;
    }

    /**
     * Upgrade starting from a version of 2.3 or later, up to (i.e. exclusive) 3.3.
     */
    private boolean upgradeFrom_2_3_OrLater( SQLiteDatabase from, SQLiteDatabase to )
    {
        if( !m_accountUpgrader.upgradeFromPre_3_3( from, to ) )
        {
            return false;  // failed to upgrade account information
        }
        // Recents in these releases store numeric ids for every type, so the helper rewrites form
        // ids into publish keys and renumbers cacheIndex. The local_grids copy that follows drops
        // filteringEnabled.
        copyPre_3_8_Recents( from, to );

        // copy local_grids without the filteringEnabled column
        copyTable( "local_grids", from, to, Collections.singletonList( "filteringEnabled" ) );

        // searches are compatible
        copyTable( "searches", from, to );
        return true;
    }

    /**
     * Upgrade starting from 3.3, using pre-3.8 recents.
     */
    private boolean upgradeFrom_3_3_OrLater( SQLiteDatabase from, SQLiteDatabase to )
    {
        // From 3.3 on, the account table is copied directly, with no AccountUpgrader step, unlike
        // the earlier paths.
        copyPre_3_8_Recents( from, to );

        // account, local_grids and searches are compatible
        copyTable( "account", from, to );
        copyTable( "local_grids", from, to );
        copyTable( "searches", from, to );
        return true;
    }

    /**
     * Runs the full 3.3 path first, then adds forms. Each step below builds on earlier paths in
     * the same way, so a failure in the base path stops the extra copies.
     */
    private boolean upgradeFrom_3_4_OrLater( SQLiteDatabase from, SQLiteDatabase to )
    {
        if( !upgradeFrom_3_3_OrLater( from, to ) ) {
            return false;
        }
        // The four listed form columns are not copied, which leaves their values for the target
        // table to fill.
        copyTable( "forms", from, to, Arrays.asList( "_pendingDeletion", "id", "readOnly", "favorite" ) );
        return true;
    }

    /**
     * Upgrade starting from 3.8, using pre-5.2 recents.
     */
    private boolean upgradeFrom_3_8_OrLater( SQLiteDatabase from, SQLiteDatabase to )
    {
        // Recents from 3.8 onward already carry isLir, cacheIndex and residentHirIndex, so those
        // values are kept and only form ids are rewritten.
        copyPre_5_2_Recents( from, to );
        copyTable( "account", from, to );
        copyTable( "local_grids", from, to );
        copyTable( "searches", from, to );
        // forms is still copied without the same four columns as in the 3.4 path.
        copyTable( "forms", from, to, Arrays.asList( "_pendingDeletion", "id", "readOnly", "favorite" ) );
        return true;
    }

    /**
     * Adds attachments on top of the 3.8 path.
     */
    private boolean upgradeFrom_4_3_OrLater( SQLiteDatabase from, SQLiteDatabase to )
    {
        if( !upgradeFrom_3_8_OrLater( from, to ) )
        {
            return false;
        }

        // Copy all attachments
        copyTable( "attachments", from, to );
        return true;
    }

    /**
     * From 5.2 onward every listed table is copied as is, including recents. No id rewriting and
     * no account conversion take place.
     */
    private boolean upgradeFrom_5_2_OrLater( SQLiteDatabase from, SQLiteDatabase to )
    {
        copyTable( "attachments", from, to );
        copyTable( "account", from, to );
        copyTable( "local_grids", from, to );
        copyTable( "searches", from, to );
        copyTable( "forms", from, to );
        copyTable( "recents", from, to );
        return true;
    }

    /**
     * Adds proofs on top of the 5.2 copies.
     */
    private boolean upgradeFrom_6_4_OrLater(SQLiteDatabase from, SQLiteDatabase to )
    {
        if( !upgradeFrom_5_2_OrLater( from, to ) )
        {
            return false;
        }

        copyTable( "proofs", from, to );

        return true;
    }

    /**
     * Runs the 6.4 chain, which covers the 5.2 copies and proofs, then adds workapps.
     */
    private boolean upgradeFrom_7_7_OrLater(SQLiteDatabase from, SQLiteDatabase to )
    {
        if( !upgradeFrom_6_4_OrLater( from, to ) )
        {
            return false;
        }

        copyTable( "workapps", from, to );

        return true;
    }

    /**
     * Rebuilds recents newest first from the id, type and lastAccessed columns, assigning fresh
     * cache indexes.
     */
    private void copyPre_3_8_Recents( final SQLiteDatabase from, final SQLiteDatabase to )
    {
        DbUtils.query(new DbUtils.QueryExecutor() {
            private final ContentValues m_recent = new ContentValues();
            // Starts at 0 and advances only when a row is inserted, so skipped form recents leave
            // no gaps. Example: newest-first rows A, a form that is missing; B; C give B
            // cacheIndex 0 and C cacheIndex 1.
            private int m_index;

            @Override
            public Cursor query() {
                return from.query("recents", new String[] { "id", "type", "lastAccessed" },
                        null, null, null, null, "lastAccessed DESC");
            }

            @Override
            public void preProcess(Cursor cursor) {}

            @Override
            public void processEntry(Cursor cursor) {
                String type = cursor.getString(1);
                // type is set before the skip check. A skipped row leaves its type in m_recent,
                // but the next row overwrites both type and id before any insert.
                m_recent.put("type", type);
                long id = cursor.getLong(0);
                if (type.equals("form")) {
                    // Form ids are resolved against the old database's forms table, not the
                    // target.
                    String publishKey = convertPre_5_2_FormId(from, id);
                    if (publishKey == null) {
                        // Skip recents of forms that no longer exist.
                        return;
                    }
                    m_recent.put("id", publishKey );
                } else {
                    m_recent.put("id", id);
                }
                m_recent.put( "isLir", 1);  // all copied recents are 'lir'
                m_recent.put("cacheIndex", m_index++ );
                // residentHirIndex is never set on this path, so the target table supplies its
                // value.
                to.insertOrThrow( "recents", null, m_recent);
            }
        });
    }

    /**
     * Copies recents, converting numeric form ids into their string publish keys.
     * Uses the "forms" table to lookup the conversion (which may not exist).
     */
    private void copyPre_5_2_Recents( final SQLiteDatabase from, final SQLiteDatabase to )
    {
        // Unlike the pre-3.8 path, this one keeps the stored order fields and changes only the id
        // of form rows.
        DbUtils.query( new DbUtils.QueryExecutor() {
            private final ContentValues m_entry = new ContentValues();
            private int m_typeIdx;
            private int m_idIdx;
            private int m_isLirIdx;
            private int m_cacheIndexIdx;
            private int m_residentHirIndexIdx;

            @Override
            public Cursor query() {
                // Selects every column. Positions are then found by name in preProcess instead of
                // being assumed.
                return from.query( "recents", null, null, null, null, null, null );
            }

            @Override
            public void preProcess( Cursor cursor )
            {
                // Column indexes are resolved once per cursor, before any call to processEntry
                // uses them.
                m_typeIdx = cursor.getColumnIndex( "type" );
                m_idIdx = cursor.getColumnIndex("id" );
                m_isLirIdx = cursor.getColumnIndex( "isLir" );
                m_cacheIndexIdx = cursor.getColumnIndex( "cacheIndex" );
                m_residentHirIndexIdx = cursor.getColumnIndex( "residentHirIndex" );
            }

            @Override
            public void processEntry( Cursor cursor )
            {
                String type = cursor.getString( m_typeIdx );
                m_entry.put( "type", type );
                long id = cursor.getLong( m_idIdx );
                if( type.equals("form") )
                {
                    String publishKey = convertPre_5_2_FormId( from, id );
                    if( publishKey == null )
                    {
                        // Skip recents of forms that no longer exist.
                        return;
                    }
                    m_entry.put( "id", publishKey );
                }
                else
                {
                    m_entry.put( "id", id );
                }
                // isLir, cacheIndex and residentHirIndex are copied unchanged. Skipped form
                // recents can therefore leave gaps in cacheIndex here, unlike the pre-3.8 path.
                int isLir = cursor.getInt( m_isLirIdx );
                m_entry.put("isLir", isLir );
                int cacheIndex = cursor.getInt( m_cacheIndexIdx );
                m_entry.put("cacheIndex", cacheIndex );
                int residentHirIndex = cursor.getInt( m_residentHirIndexIdx );
                m_entry.put("residentHirIndex", residentHirIndex );
                to.insertOrThrow( "recents", null, m_entry );
            }
        });
    }

    /**
     * Maps a numeric form id to its publishKey in the old database. Both recents helpers treat a
     * null result as a form that no longer exists.
     */
    private String convertPre_5_2_FormId(final SQLiteDatabase from, final long id)
    {
        return DbUtils.singleItemQuery( new DbUtils.SingleItemQueryExecutor<String>() {
            @Override
            public Cursor query()
            {
                // The id is bound as a query argument in string form rather than concatenated into
                // the SQL.
                return from.rawQuery("SELECT publishKey FROM forms WHERE id=?", new String[] {Long.toString(id)});
            }

            @Override
            public String processResult(Cursor cursor) {
                // Column 0 is publishKey, the only column selected.
                return cursor.getString(0);
            }
        });
    }

    /**
     * A null ignore list means every column of the source table is copied.
     */
    private static void copyTable( final String name, final SQLiteDatabase from, final SQLiteDatabase to )
    {
        copyTable( name, from, to, null );
    }

    private static void copyTable( final String name, final SQLiteDatabase from, final SQLiteDatabase to, Collection<String> ignoreColumns  )
    {
        // A null list becomes an empty set. A HashSet keeps the per-column contains check cheap.
        final Collection<String> ignored = new HashSet<String>( ignoreColumns == null ? Collections.<String>emptyList() : ignoreColumns );
        DbUtils.query( new DbUtils.QueryExecutor() {
            private String[] m_columns;
            private final ContentValues m_entry = new ContentValues(); // reuse allocation

            @Override
            public Cursor query() {
                // Reads all rows and columns, in the source table's column order.
                return from.query( name, null, null, null, null, null, null );
            }

            @Override
            public void preProcess( Cursor cursor )
            {
                // Column names come from the source. Each non-ignored name must exist in the
                // target table, or insertOrThrow fails.
                m_columns = cursor.getColumnNames();
                for( int i = 0; i < m_columns.length; ++i )
                {
                    if( ignored.contains( m_columns[i] ) )
                    {
                        // Nulling the name, instead of removing it, keeps array positions aligned
                        // with cursor column indexes in processEntry.
                        m_columns[i] = null; // blank out the name because it's ignored.
                    }
                }
            }

            @Override
            public void processEntry( Cursor cursor )
            {
                int numColumns = m_columns.length;
                for( int i = 0; i < numColumns; ++i )
                {
                    if( m_columns[i] != null ) // nulls are ignore columns.
                    {
                        // Blobs are copied as bytes. Every other type is read with getString, so
                        // numbers arrive as text and the target column's SQLite affinity decides
                        // how they are stored, while a NULL field yields null.
                        if( cursor.getType( i ) == Cursor.FIELD_TYPE_BLOB )
                        {
                            m_entry.put( m_columns[i], cursor.getBlob( i ) );
                        }
                        else
                        {
                            m_entry.put( m_columns[i], cursor.getString( i ) );
                        }
                    }
                }
                // Each row puts the same set of column names, so the reused ContentValues is fully
                // overwritten without being cleared.
                to.insertOrThrow( name, null, m_entry );
            }
        });
    }

}
