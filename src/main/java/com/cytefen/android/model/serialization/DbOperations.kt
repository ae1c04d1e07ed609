/*
 * Reads every row of the sheet_templates table into a SheetTemplatesLoader within a read
 * transaction. loadSheetTemplates calls init, runs the query, then calls end. Once init has
 * returned, close runs exactly once, whether the load succeeds or a step fails, and any failure is
 * rethrown.
 */
package com.cytefen.android.model.serialization

import android.database.Cursor
import com.cytefen.android.db.Database
import com.cytefen.android.db.query
import com.cytefen.android.logger.Logger

internal suspend fun loadSheetTemplates(transaction: Database.ReadTransaction, loader: DbOperations.SheetTemplatesLoader) {
    loader.init()
    try {
        Logger.d("handleCallResult/dbLoadImpl before load")
        doLoadSheetTemplates(transaction, loader)
    } catch (ex: Throwable) {
        Logger.d("handleCallResult/dbLoadImpl loader close")
        loader.close()
        throw ex
    }
    // end runs only when the load has finished; if end throws, the loader is closed before the
    // failure propagates.
    try {
        Logger.d("handleCallResult/dbLoadImpl before end")
        loader.end()
        Logger.d("handleCallResult/dbLoadImpl after end")
    } catch (ex: Throwable) {
        Logger.d("handleCallResult/dbLoadImpl loader close")
        loader.close()
        throw ex
    }
    Logger.d("handleCallResult/dbLoadImpl loader close")
    loader.close()
}

private suspend fun doLoadSheetTemplates(transaction: Database.ReadTransaction, loader: DbOperations.SheetTemplatesLoader) {
    // The anonymous QueryMultiple supplies the cursor and hands each result bean to
    // loader.addTemplate.
    query(object : SheetTemplateSerializer.QueryMultiple() {
        override fun query(): Cursor {
            return transaction.query("SELECT * FROM sheet_templates", null)
        }

        override fun processResult(bean: SheetTemplateSerializer.LocalBean) {
            loader.addTemplate(bean)
        }
    })
}
