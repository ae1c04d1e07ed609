/*
 * Migrates the signed-in account out of an older database layout. It loads every name/value row of
 * the old account table into a Bundle and turns the stored email and token back to plain text. It
 * then registers an Account holding the re-encrypted token with the account manager, and writes
 * the re-encrypted email into the new database's account table. Values marked with a fixed prefix
 * are encrypted; decryptFrom3_0 and encryptFrom3_0 strip and add that prefix around the Encryptor.
 */
package com.cytefen.android.db;

import android.accounts.Account;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.cytefen.android.accounts.CytefenAccountManager;
import com.cytefen.android.crypto.Encryptor;
import com.cytefen.android.logger.Logger;

/**
 * This class moves account information from a pre 3.3 database into the account manager.
 */
final class AccountUpgrader
{
    private final Encryptor m_encryptor;
    private final CytefenAccountManager m_accountManager;

    AccountUpgrader(Context context, Encryptor encryptor, CytefenAccountManager accountManager)
    {
        m_encryptor = encryptor;
        m_accountManager = accountManager;
    }

    /**
     * Returns true when migration finished or there was nothing to migrate, and false when the
     * account could not be added or any step threw.
     */
    boolean upgradeFromPre_3_3(final SQLiteDatabase db, SQLiteDatabase newDb)
    {
        Bundle userData = getUserDataFromDatabase(db);

        String email = userData.getString("email");
        // With no stored email there is no account to move, which counts as success.
        if (email == null)
        {
            return true;
        }
        email = decryptFrom3_0(m_encryptor, email);

        String password = userData.getString("token");
        // Decrypting and then encrypting means a token stored as plain text comes out prefixed and
        // encrypted, while a null token stays null.
        password = encryptFrom3_0(m_encryptor, decryptFrom3_0(m_encryptor, password));

        try
        {
            // Without a token no Account is registered, but the email row is still written to the
            // new database below.
            if (password != null)
            {
                Account account = new Account(email, "cytefen.com");

                boolean success = m_accountManager.addAccountExplicitly(account, null, null);
                // If the account manager refuses the account, the method stops before touching
                // newDb.
                if (!success)
                {
                    return false;
                }

                m_accountManager.setPassword(account, password);
                m_accountManager.setUserData(account, "email", email);
            }

            String sql = "INSERT INTO account(" + "entry_name" +
                    "," + "entry_value" + ")" +
                    " VALUES('email',?)";
            // The email is passed as a bound argument rather than spliced into the SQL text.
            newDb.execSQL(
                    sql, new Object[]{ encryptFrom3_0(m_encryptor, email) });

            return true;
        }
        catch (Exception e)
        {
            Logger.e(e, "Unable to migrate to account manager");
            return false;
        }
    }

    private Bundle getUserDataFromDatabase(final SQLiteDatabase db)
    {
        final Bundle bundle = new Bundle();

        DbUtils.query(
                new DbUtils.QueryExecutor()
                {
                    @Override
                    public Cursor query()
                    {
                        return db.query(
                                "account",
                                new String[]{ "entry_name", "entry_value" },
                                null, null, null, null, null);
                    }

                    @Override
                    public void preProcess(Cursor cursor)
                    {
                        m_keyIdx = cursor.getColumnIndexOrThrow("entry_name");
                        m_valueIdx = cursor.getColumnIndexOrThrow("entry_value");
                    }

                    @Override
                    public void processEntry(Cursor cursor)
                    {
                        String key = cursor.getString(m_keyIdx);
                        String value = cursor.getString(m_valueIdx);
                        // Rows are keyed by entry_name, so if a name appears twice the later row
                        // overwrites the earlier one.
                        bundle.putString(key, value);
                    }

                    private int m_keyIdx;
                    private int m_valueIdx;
                });

        return bundle;
    }

    private static String encryptFrom3_0(Encryptor encryptor, String value)
    {
        // Without an encryptor the value is stored as plain text, with no prefix.
        if ((value == null) || (encryptor == null))
        {
            return value;
        }

        return "\uD83D\uDCA9\uD83D\uDCA9:" + encryptor.encrypt(value);
    }

    private static String decryptFrom3_0(Encryptor encryptor, String value)
    {
        if (value == null)
        {
            return null;
        }

        // Values lacking the prefix are treated as already plain text and returned unchanged.
        if (!value.startsWith("\uD83D\uDCA9\uD83D\uDCA9:"))
        {
            return value;
        }

        if (encryptor == null)
        {
            // A prefixed value cannot be read without an encryptor, so it becomes null.
            return null;
        }

        // The prefix is five UTF-16 chars long, so substring(5) leaves only the ciphertext after
        // the colon.
        return encryptor.decrypt(value.substring(5));
    }
}
