/*
 * Holds the app-wide services that screens work through: a queue for remote calls, a concurrent
 * queue for general work, the current server info and the current session. Construction loads
 * server info from local storage and applies its sheet-engine format, and getServerInfoFuture
 * later swaps in a fetched copy and closes the old one. The stored account name or id is read
 * after a one-time move of account rows from a legacy SQLite file into the account repository.
 * startSession then wipes that legacy table and installs a Session, which endSession removes and
 * closes.
 */
package com.cytefen.android.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.webkit.WebStorage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytefen.android.crypto.Encryptor;
import com.cytefen.android.framework.providers.SharedPreferencesProvider;
import com.cytefen.android.framework.sheetengine.SheetEngineProvider;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.model.remote.requests.CallContext;
import com.cytefen.android.model.remote.requests.LoginTypeCall;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import com.cytefen.smsheet.async.CallbackFuture;
import com.cytefen.smsheet.async.Dispatcher;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

public final class Model implements Closeable {
    public static long uploadDelay;

    public final Context m_applicationContext;
    public final CallContext m_callContext;
    public final Dispatcher.Queue m_remoteQueue;
    public final Dispatcher.Queue m_generalQueue;
    public final AtomicReference<ServerInfo> m_serverInfo;
    public final AtomicReference<Session> m_session;
    public final Collator m_collator;
    public final File m_appFileDir;
    public final Encryptor m_encryptor;
    /**
     * Set after the first getStoredAccountName or getStoredAccountUserId call completes, whether
     * or not a legacy database existed, so the migration runs at most once per Model.
     */
    public boolean accountTransferHasBeenAttempted;

    public Model(Context appContext, CallContext callContext, Encryptor encryptor, AssetManager assets, File appFileDir) {
        m_applicationContext = appContext;
        m_callContext = callContext;
        m_encryptor = encryptor;

        Dispatcher dispatcher = Dispatcher.getGlobal();
        m_remoteQueue = dispatcher.newSequentialQueue();
        m_generalQueue = dispatcher.newConcurrentQueue(Integer.MAX_VALUE);
        m_session = new AtomicReference<>();
        m_collator = Collator.getInstance();
        // PRIMARY strength makes the collator compare only base letters, so case and accent
        // differences compare equal, e.g. "a" and "Á".
        m_collator.setStrength(Collator.PRIMARY);
        m_appFileDir = appFileDir;
        // The next statement dereferences the loaded value, so a successfully built Model starts
        // with non-null server info, which getServerInfoFuture relies on when it calls
        // fetchIfNeeded.
        m_serverInfo = new AtomicReference<>(ServerInfo.loadLocal(assets, m_appFileDir, callContext.getServerUri()));
        m_serverInfo.get().setSheetEngineFormat();
    }

    public Session getSession() {
        return m_session.get();
    }

    public CallbackFuture<Iterable<AuthenticationInfo>> getLoginTypeForEmail(final String email, final Bundle extraUserInfo) {
        // Each call builds a fresh processor that appends every AuthenticationInfo the response
        // reports, in the order addInfo is called, and returns that list as the future's result; a
        // response with no entries yields an empty list.
        return m_remoteQueue.submit(new LoginTypeCall(m_callContext, email, extraUserInfo, new LoginTypeCall.ResponseProcessor<Iterable<AuthenticationInfo>>() {
            public final Collection<AuthenticationInfo> m_result = new ArrayList<>();

            @Override
            public void addInfo(@NonNull AuthenticationInfo info) {
                m_result.add(info);
            }

            @Override
            public Iterable<AuthenticationInfo> getResult() {
                return m_result;
            }
        }));
    }


    public String getStoredAccountName(@NonNull AccountInfoRepository accountInfoRepo) {
        // The first call moves legacy account data into the repository; later calls, and calls on
        // a device with no legacy file, go straight to the repository read.
        if (!accountTransferHasBeenAttempted) {
            SQLiteDatabase database = getLegacyDatabase();
            if (database != null) {
                try {
                    LegacyAccountMigrationUtil.transferLegacyAccountDataToRoom(database, accountInfoRepo, m_encryptor);
                } finally {
                    // Closed in finally so the file handle is released even when the transfer
                    // throws; in that case the flag is not set, so the next call retries the
                    // transfer.
                    database.close();
                }
            }
            accountTransferHasBeenAttempted = true;
        }

        return accountInfoRepo.getCurrentEmail();
    }

    public Long getStoredAccountUserId(@NonNull AccountInfoRepository accountInfoRepo) {
        // Same one-time migration as getStoredAccountName, sharing the same flag, so whichever of
        // the two runs first does the transfer.
        if (!accountTransferHasBeenAttempted) {
            SQLiteDatabase database = getLegacyDatabase();
            if (database != null) {
                try {
                    LegacyAccountMigrationUtil.transferLegacyAccountDataToRoom(database, accountInfoRepo, m_encryptor);
                } finally {
                    database.close();
                }
            }
            accountTransferHasBeenAttempted = true;
        }

        return accountInfoRepo.getCurrentUserId();
    }

    public final void wipeLegacyAccountTable() {
        SQLiteDatabase database = getLegacyDatabase();
        if (database != null) {
            try {
                LegacyAccountMigrationUtil.wipeLegacyAccountTable(database);
            } finally {
                database.close();
            }
        }
    }

    /**
     * Returns null when the legacy database file does not exist; otherwise the caller owns the
     * open handle and must close it, as every caller here does in a finally block.
     */
    @Nullable
    public final SQLiteDatabase getLegacyDatabase() {
        SQLiteDatabase database = null;
        File file = m_applicationContext.getDatabasePath("cytefen.db");
        if (file.exists()) {
            database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        }
        return database;
    }

    public void startSession(@NonNull AccountInfoRepository accountInfoRepo,
                             @NonNull AccountInfo accountInfo,
                             @NonNull SheetEngineProvider sheetEngineProvider,
                             @NonNull SharedPreferencesProvider sharedPreferencesProvider) {
        // A second start while a session exists is ignored, so the passed account info is not
        // written to the repository and the existing Session is kept.
        if (m_session.get() != null) {
            //Session already started. Do not proceed.
            return;
        }
        wipeLegacyAccountTable();
        // The user id is always recorded, but the email only when present, so a null email leaves
        // the previously stored email in place.
        accountInfoRepo.updateCurrentUserId(accountInfo.getId());
        if (accountInfo.getEmail() != null) {
            accountInfoRepo.updateCurrentEmail(accountInfo.getEmail());
        }
        // The session is published last, after the repository holds the new account, so getSession
        // returns non-null only once the account is stored.
        m_session.set(new Session(this, accountInfoRepo, sheetEngineProvider, sharedPreferencesProvider));
    }

    public void endSession(Context context) {
        WebStorage.getInstance().deleteAllData();
        // getAndSet(null) hands the old session to only one caller, so concurrent endSession calls
        // close it at most once; web storage is cleared even when no session was active.
        Session session = m_session.getAndSet(null);
        if (session != null) {
            session.close(context);
        }
    }

    public void wipeUserContentTables() {
        // Deletes the same file getLegacyDatabase opens, so afterwards getLegacyDatabase returns
        // null and no migration or legacy wipe is attempted.
        m_applicationContext.getDatabasePath("cytefen.db").delete();
    }

    public void revokeToken(AccountInfo accountInfo, AccountInfoRepository accountInfoRepo, Label label) {
        // The access token is sent as a bearer authorization value; any exception from the
        // repository is logged and swallowed, so callers never see a revocation failure.
        String auth = "Bearer " + accountInfo.getAccessToken();
        try {
            accountInfoRepo.revokeToken(auth, label);
        } catch (Exception e) {
            Logger.e(e, "Failed revoking token.");
        }
    }

    public CallbackFuture<SignUpResult> signUp(SignUpData data) {
        return m_remoteQueue.submit(data.makeCall(m_callContext));
    }

    public CallbackFuture<ServerInfo> getServerInfoFuture() {
        // The callback publishes the fetched ServerInfo first, applies its sheet-engine format,
        // then closes the replaced one, so a reader that takes the reference after the swap never
        // receives the closed object.
        return m_serverInfo.get().fetchIfNeeded(this, m_appFileDir, m_callContext.getServerUri(), result -> {
            ServerInfo oldServerInfo = m_serverInfo.getAndSet(result);
            result.setSheetEngineFormat();
            oldServerInfo.close();
        });
    }

    public ServerInfo getServerInfo() {
        return m_serverInfo.get();
    }

    public <T> CallbackFuture<T> asyncExecute(Callable<T> callable) {
        return m_generalQueue.submit(callable);
    }

    public <T> CallbackFuture<T> remoteExecute(Callable<T> callable) {
        return m_remoteQueue.submit(callable);
    }

    public Collator getCollator() {
        return m_collator;
    }

    public CallContext getCallContext() {
        return m_callContext;
    }

    @Override
    public void close() throws IOException {
        // Only the current server info is closed here; the Session, if any, is left to endSession.
        ServerInfo serverInfo = m_serverInfo.get();
        if (serverInfo != null) {
            serverInfo.close();
        }
    }
}
