/*
 * Opens the main SQLite database named "cytefen", creating it on first use by copying a prebuilt
 * database from the app assets, and turns on foreign keys and write-ahead logging when it is
 * initialised. Its version is the application version with the build part replaced by the
 * "database.version" value from an assets properties file, and onUpgrade hands upgrades to
 * Upgrader. Databases opened here carry an error handler that deletes the database files on
 * corruption and terminates the app if the database is still open.
 */
package com.cytefen.android.db;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;

import com.cytefen.android.accounts.CytefenAccountManager;
import com.cytefen.android.crypto.Encryptor;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.ProcessUtil;
import com.cytefen.android.util.SoftwareVersion;
import com.cytefen.android.util.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

final class MainDBOpenHelper extends DBOpenHelper
{
    private final Encryptor m_encryptor;
    private final CytefenAccountManager m_accountManager;

    MainDBOpenHelper(final Context context, final SoftwareVersion applicationVersion, final Encryptor encryptor, final CytefenAccountManager accountManager) {
        // The packed int of the derived version goes to the base helper; a missing or non-numeric
        // property value makes Integer.parseInt throw NumberFormatException, which is not wrapped.
        super(context, "cytefen", getDatabaseVersion(context, applicationVersion).asPackedInt());
        m_encryptor = encryptor;
        m_accountManager = accountManager;
    }

    /**
     * Removes every file in the database directory whose name begins with the database name, which
     * covers the main file together with SQLite's -wal, -shm and -journal companions; failed
     * deletes are ignored.
     */
    protected void deleteDatabase() {
        final File dbFile = this.getContext().getDatabasePath(this.getName());
        final File databaseDir = dbFile.getParentFile();
        final File[] listFiles = databaseDir.listFiles();
        // listFiles() returns null when the directory does not exist or cannot be read, and then
        // nothing is deleted.
        if (listFiles != null) {
            for (File file : listFiles) {
                final String fileName = file.getName();
                if (fileName.startsWith(this.getName())) {
                    Logger.d("deleting %s", fileName);
                    Assume.resultDoesntMatter(file.delete());
                }
            }
        }
    }

    // Creates the database by copying the bundled asset copy into place.
    @Override
    protected SQLiteDatabase createRaw(final File file) {
        // mkdirs() returns false when the directory already exists, so its result is ignored.
        Assume.resultDoesntMatter(file.getParentFile().mkdirs());
        final AssetManager assetManager = this.getContext().getAssets();
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            inputStream = assetManager.open("cytefen.db");
            fileOutputStream = new FileOutputStream(file);
            // Any IOException while opening or copying is logged and turned into
            // SQLiteDiskIOException; both streams are closed afterwards whether or not the copy
            // succeeded.
            StreamUtil.copyStreams(inputStream, fileOutputStream);
        }
        catch (IOException ioe) {
            Logger.e(ioe, "Unable to copy database");
            throw new SQLiteDiskIOException("cannot copy db");
        }
        finally {
            StreamUtil.closeStreamIgnoreIOException(inputStream);
            StreamUtil.closeStreamIgnoreIOException(fileOutputStream);
        }
        return this.openExisting(file);
    }

    @Override
    SQLiteDatabase openExisting(final File file) {
        // A flags value of 0 is SQLiteDatabase.OPEN_READWRITE without CREATE_IF_NECESSARY, so the
        // file must already exist; the custom handler replaces the default corruption handling.
        return SQLiteDatabase.openDatabase(file.getPath(), null, 0, this.getErrorHandler());
    }

    @Override
    protected void onInit(final SQLiteDatabase db) throws SQLException {
        // Foreign-key enforcement and write-ahead logging are set here on each initialised
        // database; WAL is what flush() in DatabaseImpl checkpoints.
        db.setForeignKeyConstraintsEnabled(true);
        db.enableWriteAheadLogging();
    }

    @Override
    protected boolean onUpgrade(final SQLiteDatabase upgradeMe, final int oldVersion, final SQLiteDatabase systemDB) throws SQLException {
        try {
            // A new Upgrader is built for each upgrade; any exception it throws is logged and
            // reported as false instead of propagating.
            return new Upgrader(this.getContext(), m_encryptor, m_accountManager).upgrade(upgradeMe, oldVersion, systemDB);
        }
        catch (Exception e) {
            Logger.e(e, "Unable to upgrade DB");
            return false;
        }
    }

    private static SoftwareVersion getDatabaseVersion(final Context context, final SoftwareVersion applicationVersion) {
        try {
            final Properties properties = loadDbProperties(context);
            final String dbVersionString = properties.getProperty("database.version");
            final int dbVersion = Integer.parseInt(dbVersionString);
            // Keeps the application version's other parts and swaps in the database version as the
            // build.
            return applicationVersion.replaceBuild(dbVersion);
        }
        catch (IOException e) {
            throw new RuntimeException("Unable to load database properties", e);
        }
    }

    private static Properties loadDbProperties(final Context context) throws IOException {
        final AssetManager am = context.getAssets();
        // Throws IOException if the asset is missing, which getDatabaseVersion wraps in
        // RuntimeException; the stream is closed whether or not loading succeeds.
        final InputStream inputStream = am.open("database.properties");
        try {
            final Properties properties = new Properties();
            properties.load(inputStream);
            return properties;
        }
        finally {
            StreamUtil.closeStreamIgnoreIOException(inputStream);
        }
    }

    private DatabaseErrorHandler getErrorHandler() {
        return new ErrorHandler();
    }

    private final class ErrorHandler implements DatabaseErrorHandler
    {
        @Override
        public void onCorruption(final SQLiteDatabase dbObj) {
            Logger.e("Database is corrupted");
            // Files are deleted first; if the database is already closed the handler returns,
            // otherwise the application is terminated through ProcessUtil.
            MainDBOpenHelper.this.deleteDatabase();
            if (!dbObj.isOpen()) {
                return;
            }
            ProcessUtil.terminateApplication();
        }
    }
}
