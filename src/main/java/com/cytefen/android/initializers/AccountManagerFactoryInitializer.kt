/*
 * Builds the AccountManagerFactory from a Context during start-up. It names the shared-preferences
 * and sheet-engine initializers as its dependencies.
 */
package com.cytefen.android.initializers

import android.content.Context
import com.cytefen.android.auth.AccountManagerFactory
import com.cytefen.android.framework.loader.Initializer

class AccountManagerFactoryInitializer : Initializer<AccountManagerFactory> {
    override fun dependencies(): List<Class<out Initializer<*>>> {
        return mutableListOf(
            SharedPreferencesInitializer::class.java,
            SheetEngineInitializer::class.java
        )
    }

    override fun create(context: Context): AccountManagerFactory {
        // Only the Context is passed; the listed dependencies are not fetched here.
        return AccountManagerFactory(context)
    }
}
