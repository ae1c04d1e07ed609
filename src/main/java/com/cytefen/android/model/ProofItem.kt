/*
 * Represents a proof shown among the recents on the home screen, tied to one sheet row and a
 * request URL. It is built either from a ProofInfo, where it is marked dirty so the next save
 * persists it, or from a stored LocalBean when reloaded. Saving copies the fields into a shared
 * bean and writes it as a table row, after pruning stored proofs no longer in recents. Renaming
 * and favoriting are refused through already-failed futures.
 */
package com.cytefen.android.model

import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.db.Database
import com.cytefen.android.model.serialization.DbOperations
import com.cytefen.android.model.serialization.ProofItemSerializer
import com.cytefen.android.model.serialization.ProofItemSerializer.LocalBean
import com.cytefen.android.util.Assume
import com.cytefen.smsheet.async.CallbackFuture
import com.cytefen.smsheet.async.ImmediateFuture

class ProofItem : HomeDisplayItem {
    /**
     * Looked up through home on every access, never cached; the cast throws if the lookup yields
     * null or a non-Sheet item.
     */
    val sheet: Sheet
        get() = home.findItem(CytefenItemId(sheetId, "sheet")) as Sheet

    val sheetId: Long
    val rowId: Long
    val requestUrl: String

    override fun getDbType(): String = "proof"

    /**
     * The path runs from the recents list down to this proof's id, so proofs are found only under
     * recents.
     */
    override fun getLocator() = Locator(
            listOf(CytefenItemId.RECENTS, CytefenItemId(id, "proof")), ProofItem::class.java)

    override fun delete(): CallbackFuture<*> = home.deleteItem(this)
    /**
     * Returns a future that already holds the error instead of throwing, so callers see the
     * refusal through the usual future handling.
     */
    override fun rename(name: String) = ImmediateFuture<Void>(UnsupportedOperationException("Cannot rename proofs"))
    override fun makeFavorite(isFavorite: Boolean) =
            ImmediateFuture<Void>(UnsupportedOperationException("Cannot favorite proofs"))

    override fun isFavorite(): Boolean = false

    override fun delete(transaction: Database.Transaction, dbOperations: DbOperations) {
        dbOperations.deleteTableRow(transaction, ProofItemSerializer.TABLE_DESCRIPTOR, id)
    }

    override fun <V : HomeDisplayItem.Visitor> accept(visitor: V): V {
        visitor.visit(this)
        return visitor
    }

    /**
     * The name must be non-null (!! throws otherwise).
     */
    constructor(home: Home, info: ProofInfo) : super(home, info.id, info.name!!) {
        requestUrl = info.requestUrl
        sheetId = info.sheetId
        rowId = info.rowId
        // A freshly created proof has no stored row yet, so it is flagged dirty to be written on
        // the next save.
        isDirty = true
    }

    constructor(home: Home, bean: LocalBean) : super(home, bean.id, Assume.notNull(bean.name)) {
        sheetId = bean.sheetId
        rowId = bean.rowId
        requestUrl = bean.requestUrl!!
    }

    override fun locateItem(path: List<CytefenItemId>): Locatable? {
        // A proof is a leaf: any remaining path segment is an error.
        if (path.isNotEmpty()) throw RuntimeException("invalid path")
        return this
    }

    private fun fill(bean: LocalBean) {
        bean.id = id
        bean.name = name
        bean.requestUrl = requestUrl
        bean.sheetId = sheetId
        bean.rowId = rowId
    }

    override fun doSave(transaction: Database.Transaction, dbOperations: DbOperations) {
        // The bean is shared by every instance, so fill overwrites all its fields before packing.
        fill(s_dbSaveBean)
        // Drop stored proofs that are no longer listed in recents
        transaction.execute("DELETE FROM proofs WHERE id NOT IN (SELECT id FROM recents WHERE type = 'proof');")
        // Runs after the pruning delete, so the row written here survives even if its id is not
        // yet in recents.
        dbOperations.replaceTableRow(transaction, ProofItemSerializer.TABLE_DESCRIPTOR, s_dbSaveBean.pack(), null)
    }

    companion object {
        // Shared bean reused for every save
        private val s_dbSaveBean: LocalBean = ProofItemSerializer.LocalBean()
    }
}
