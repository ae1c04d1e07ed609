/*
 * Single entry point that builds a Database from a context, software version, encryptor and
 * account manager, so callers depend only on the Database interface, not on DatabaseImpl.
 */
package com.cytefen.android.db;

import android.content.Context;

import com.cytefen.android.accounts.CytefenAccountManager;
import com.cytefen.android.crypto.Encryptor;
import com.cytefen.android.util.SoftwareVersion;

public final class DatabaseFactory
{
    public static Database create(
            Context context,
            SoftwareVersion softwareVersion,
            Encryptor encryptor,
            final CytefenAccountManager accountManager)
    {
        return new DatabaseImpl(context, softwareVersion, encryptor, accountManager);
    }
}
