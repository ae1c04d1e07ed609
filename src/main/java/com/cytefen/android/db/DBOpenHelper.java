/*
 * Manages one SQLite file in the app's database directory, named with a .db suffix, and hands out
 * a single cached writable handle. When no usable handle exists, init opens the existing file or
 * creates a new one. On a version mismatch it builds the upgraded content in a separate temporary
 * database through onUpgrade and then swaps it in; any failure to upgrade falls back to a fresh
 * database. Subclasses supply raw create and open, and the hooks: onInit runs on every handle
 * before use, onCreate only on empty new databases, onOpen last.
 */
package com.cytefen.android.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;

import com.cytefen.android.logger.Logger;

import java.io.File;

abstract class DBOpenHelper
{
    DBOpenHelper(Context context, String name, int version)
    {
        m_context = context;
        m_name = name + ".db";
        m_path = m_context.getDatabasePath(m_name);
        m_version = version;
    }

    /**
     * Creates and opens the database.
     */
    synchronized final SQLiteDatabase getDatabase()
    {
        // The cached handle is reused only while it is open and writable; a closed or read-only
        // one triggers a full init, and the result replaces the cached reference.
        if ((m_database != null) && m_database.isOpen() && !m_database.isReadOnly())
        {
            return m_database;
        }

        m_database = init();
        return m_database;
    }

    final Context getContext()
    {
        return m_context;
    }

    final String getName()
    {
        return m_name;
    }

    abstract SQLiteDatabase createRaw(File path);
    abstract SQLiteDatabase openExisting(File path);

    abstract void onInit(SQLiteDatabase db) throws SQLException;

    void onCreate(SQLiteDatabase db) throws SQLException
    {
    }

    abstract boolean onUpgrade(SQLiteDatabase db, int oldVersion, SQLiteDatabase newDb) throws SQLException;

    void onOpen(SQLiteDatabase db) throws SQLException
    {
    }

    private SQLiteDatabase init()
    {
        // getDatabase is synchronized but reentrant for the same thread, so a hook that calls it
        // during init would reach here; this throws instead of recursing.
        if (m_isInitializing)
        {
            throw new IllegalStateException("getDatabase called recursively");
        }

        // a newly created database has already been initialized
        boolean initialized = true;

        SQLiteDatabase db = null;
        boolean success = false;

        try
        {
            m_isInitializing = true;

            if (m_path.exists())
            {
                try
                {
                    Logger.v("Trying to open existing DB at %s", m_path.getPath());
                    db = openExisting(m_path);
                    Logger.v("Database opened successfully");
                }
                catch (SQLiteFullException sqle)
                {
                    // A full disk is rethrown, so the existing file is kept rather than deleted
                    // and re-created as happens with other open failures.
                    throw sqle;
                }
                catch (SQLException sqle)
                {
                    // If for some reason we can't open this, then delete it so it gets re-created
                    SQLiteDatabase.deleteDatabase(m_path);
                    Logger.v(sqle, "Unable to open exisitng DB");
                }
            }

            if (db == null)
            {
                Logger.d("Database does not exist, creating");
                db = create(m_path);
            }
            else
            {
                // openExisting does not run onInit, so open must run it on this handle.
                initialized = false;
                int oldVersion = db.getVersion();
                // For example, a file at version 3 with m_version 5 is upgraded into the temporary
                // file, while a file already at 5 is used as is.
                if (oldVersion != m_version)
                {
                    String tempName = m_name + "-temp.db";
                    File tempPath = m_context.getDatabasePath(tempName);

                    boolean upgraded;
                    // try-with-resources closes the temporary handle before its file is renamed or
                    // deleted, whether upgrade returns or throws.
                    try (SQLiteDatabase tempDb = createRaw(tempPath))
                    {
                        upgraded = upgrade(db, oldVersion, tempDb);
                    }
                    // The original is closed and deleted whether or not the upgrade succeeded; the
                    // upgraded temporary file, or else a newly created database, takes its place.
                    db.close();
                    db = null;

                    SQLiteDatabase.deleteDatabase(m_path);
                    if (!upgraded)
                    {
                        Logger.d("Cannot upgrade database, re-creating");
                        // The temporary file may hold partial upgrade output, so it is removed
                        // before a fresh database is created at the original path.
                        SQLiteDatabase.deleteDatabase(tempPath);
                        db = create(m_path);
                        initialized = true;
                    }
                    else
                    {
                        Logger.d("Database upgraded");
                        // Moves the main file and its side files into place, then opens a new
                        // handle on the original path; onInit runs on it in open.
                        moveDatabase(tempPath, m_path);
                        db = openExisting(m_path);
                    }
                }
            }

            open(db, initialized);
            success = true;
            return db;
        }
        finally
        {
            m_isInitializing = false;
            // After a failure the half-prepared handle is closed, and m_database keeps its old
            // value because getDatabase never gets a result to store.
            if ((db != null) && !success)
            {
                db.close();
            }
        }
    }

    private SQLiteDatabase create(File path)
    {
        Logger.d("Creating database");

        SQLiteDatabase db = createRaw(path);

        doInit(db);

        // Version 0 marks an empty database. Creating the schema and setting the version share one
        // transaction, so a failing onCreate leaves the version at 0.
        if (db.getVersion() == 0)
        {
            db.beginTransaction();
            try
            {
                doCreate(db);
                db.setVersion(m_version);
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }

        return db;
    }

    private boolean upgrade(SQLiteDatabase db, int oldVersion, SQLiteDatabase upgradeDb)
    {
        doInit(db);
        // The old database's transaction is never marked successful, so anything onUpgrade writes
        // to it is rolled back; only upgradeDb can commit.
        db.beginTransaction();
        try
        {
            doInit(upgradeDb);
            upgradeDb.beginTransaction();
            try
            {
                if (!doUpgrade(db, oldVersion, upgradeDb))
                {
                    // Returning false skips setTransactionSuccessful, so endTransaction rolls back
                    // everything written to upgradeDb.
                    return false;
                }

                upgradeDb.setVersion(m_version);
                upgradeDb.setTransactionSuccessful();
            }
            finally
            {
                upgradeDb.endTransaction();
            }
        }
        finally
        {
            db.endTransaction();
        }

        return true;
    }

    private void open(SQLiteDatabase db, boolean initialized)
    {
        // initialized is true only when create already ran onInit on this handle, so onInit runs
        // once per handle.
        if (!initialized)
        {
            doInit(db);
        }

        doOpen(db);
    }

    //
    //  Each of these methods wraps the corresponding method to log SQL exceptions
    //  before they are thrown back to the caller
    //

    private void doInit(SQLiteDatabase db)
    {
        try
        {
            onInit(db);
        }
        catch (SQLException e)
        {
            Logger.e(e, "unable to init db");
            throw e;
        }
    }

    private void doCreate(SQLiteDatabase db)
    {
        try
        {
            onCreate(db);
        }
        catch (SQLException e)
        {
            Logger.e(e, "unable to create db");
            throw e;
        }
    }

    private boolean doUpgrade(SQLiteDatabase db, int oldVersion, SQLiteDatabase upgradeDb)
    {
        try
        {
            // A database newer than this code can't be upgraded, so it is replaced
            if (oldVersion > m_version)
            {
                Logger.w("db version is higher than code, will replace");
                return false;
            }

            if (!onUpgrade(db, oldVersion, upgradeDb))
            {
                // likewise, if the version is too old to upgrade, just re-create
                Logger.w("db version is not upgradable, will replace");
                return false;
            }

            return true;
        }
        catch (SQLException e)
        {
            Logger.e(e, "unable to upgrade db");
            throw e;
        }
    }

    private void doOpen(SQLiteDatabase db)
    {
        try
        {
            onOpen(db);
        }
        catch (SQLException e)
        {
            Logger.e(e, "unable to open db");
            throw e;
        }
    }

    private static boolean moveDatabase(File src, File dest)
    {
        if ((src == null) || (dest == null))
        {
            throw new IllegalArgumentException("files must not be null");
        }

        boolean success;
        success = src.renameTo(dest);
        // success is OR-ed across the four renames, so the result is true if any one of them
        // worked; side files that do not exist simply fail to rename.
        success |= (new File(src.getPath()+"-journal")).renameTo(new File(dest.getPath()+"-journal"));
        success |= (new File(src.getPath()+"-shm")).renameTo(new File(dest.getPath()+"-shm"));
        success |= (new File(src.getPath()+"-wal")).renameTo(new File(dest.getPath()+"-wal"));
        return success;
    }

    private final Context m_context;
    private final String m_name;
    private final File m_path;
    private final int m_version;

    /**
     * Cached handle returned by getDatabase; replaced whenever init runs.
     */
    private SQLiteDatabase m_database;
    /**
     * True only while init runs; used to detect reentrant calls.
     */
    private boolean m_isInitializing;
}
