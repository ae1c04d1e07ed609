/*
 * Represents a work app as a leaf item on the home screen. It wraps the server's WorkAppData.App
 * and can be rebuilt from a stored WorkAppSerializer.LocalBean. fill copies the app data back into
 * such a bean, and doSave writes that bean as a table row. Renaming and deleting from the UI are
 * refused, but removing the row from the database is supported. Items are found by a locator keyed
 * on the app id with the "workapp" type.
 */
package com.cytefen.android.model

import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.apiclientprovider.dto.WorkAppData
import com.cytefen.android.db.Database
import com.cytefen.android.model.serialization.DbOperations
import com.cytefen.android.model.serialization.WorkAppSerializer
import com.cytefen.android.util.parseColorOrDefault
import com.cytefen.smsheet.async.CallbackFuture
import com.cytefen.smsheet.async.ImmediateFuture

class WorkAppHomeItem(home: Home, private val _data: WorkAppData.App) : HomeLeafItem(home, home, HomeLeafItem.Bean().apply {
    /**
     * The numeric id comes from the app id's hash, so the same appId always produces the same id.
     */
    id = _data.appId.hashCode().toLong()
    name = _data.name
}) {
    // Rebuilds the app from a stored row. directId must be non-null, or the !! throws. brandColor
    // is parsed back from the "#RRGGBB" text that fill writes, and 0xffffff is used when it cannot
    // be parsed. The type is fixed to BASIC, and fields the bean does not store are null.
    internal constructor(home: Home, bean: WorkAppSerializer.LocalBean) : this(home, WorkAppData.App(bean.directId!!, bean.description, bean.name, WorkAppData.Brand(bean.appLogo, bean.appImage, bean.appIcon, parseColorOrDefault(bean.brandColor, 0xffffff)), null, WorkAppData.AppType.BASIC, null))

    // A single bean is reused for every save, so each doSave overwrites the previous contents
    // before packing.
    private val _dbSaveBean = WorkAppSerializer.LocalBean()

    val appId: String
        get() = _data.appId

    val logo: String?
        get() = _data.brand?.appLogo

    val image: String?
        get() = _data.brand?.appImage

    val color: Int?
        get() = _data.brand?.brandColor

    override fun makeFavorite(isFavorite: Boolean): CallbackFuture<*> {
        return home.makeFavorite(this, isFavorite)
    }

    val dataObjectLocator: Locator<WorkAppDataObject>
        get() = WorkAppDataObject.getLocator(_data.appId, false)

    // HomeItem
    override fun getLocator(): Locator<WorkAppHomeItem> = Companion.getLocator(_data.appId)

    override fun <V : HomeDisplayItem.Visitor> accept(visitor: V): V {
        visitor.visit(this)
        return visitor
    }

    // A leaf has no children, so only a null or empty path resolves (to this item). Any remaining
    // path segment is an error.
    override fun locateItem(path: List<CytefenItemId?>?): Locatable? {
        return if (path != null && !path.isEmpty()) throw RuntimeException("invalid path") else this
    }

    override fun rename(name: String?): CallbackFuture<*> {
        // The failure is returned as an already-completed future rather than thrown, so callers
        // see it through the usual future handling.
        return ImmediateFuture<Any?>(UnsupportedOperationException("Cannot rename workapps"))
    }

    override fun delete(): CallbackFuture<*> {
        return ImmediateFuture<Any?>(UnsupportedOperationException("Cannot delete workapps"))
    }

    override fun doSave(transaction: Database.Transaction?, dbOperations: DbOperations) {
        fill(_dbSaveBean)

        // Replace rather than insert, so saving an existing app overwrites its row instead of
        // duplicating it.
        dbOperations.replaceTableRow(transaction, WorkAppSerializer.TABLE_DESCRIPTOR, _dbSaveBean.pack(), null)
    }

    override fun delete(transaction: Database.Transaction?, dbOperations: DbOperations) {
        // The row key is the app id, the same value fill stores in directId.
        dbOperations.deleteTableRow(transaction, WorkAppSerializer.TABLE_DESCRIPTOR, appId)
    }

    @Synchronized
    fun fill(bean: WorkAppSerializer.LocalBean) {
        super.fill(bean)
        bean.directId = _data.appId
        bean.description = _data.description
        bean.name = _data.name
        bean.appLogo = _data.brand?.appLogo
        bean.appImage = _data.brand?.appImage
        // The colour is stored as uppercase hex. For example, 0x00FF00 becomes "#00FF00", and a
        // missing brand or colour stores null.
        bean.brandColor = _data.brand?.brandColor?.let { String.format("#%06X", it) }
    }

    override fun getDbType(): String = "workapp"

    companion object {
        fun getLocator(directId: String): Locator<WorkAppHomeItem> {
            // The "workapp" type here matches getDbType, so locators built from a stored directId
            // resolve to these items.
            val cytefenId = CytefenItemId(directId, "workapp")
            val paths = HomeItem.getPath(cytefenId)
            return Locator(paths, WorkAppHomeItem::class.java)
        }
    }
}
