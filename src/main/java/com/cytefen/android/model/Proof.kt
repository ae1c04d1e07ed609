/*
 * Represents a proof attached to a grid holder, built either from a StructuredObject token or from
 * an already parsed JSON map. Both public constructors read the same fields (version,
 * lastUpdatedAt, the updater's email and name, and type) and pass them to the private constructor.
 * Its init block derives the updating person, the proof type and a collation key on the updater's
 * name. Locators combine the grid's path with a "proof" item for the id.
 */
package com.cytefen.android.model

import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.util.CollectionsUtil
import com.cytefen.android.util.JsonUtil
import com.cytefen.smsheet.StructuredObject
import java.io.IOException
import java.text.CollationKey

class Proof private constructor(
    val holder: ProofHolder,
    val info: ProofInfo,
    val currentVersion: Int,
    val lastUpdatedAt: Long,
    private val lastUpdatedByEmail: String,
    private val lastUpdatedByName: String?,
    stringType: String
) : GridObject(), AssociatedData.Item
{
    // Email is required here as well: a null from the parser fails with NullPointerException,
    // while the name is parsed with a null fallback.
    @Throws(IOException::class)
    constructor(holder: ProofHolder, data: StructuredObject, token: Long, rowId: Long) : this(
        holder,
        ProofInfo(data, token, holder.definingSheetId, rowId),
        JsonUtil.parseIntValue("version", data, data.getMapFieldValueToken(token, "version")),
        JsonUtil.parseLongValue("lastUpdatedAt", data, data.getMapFieldValueToken(token, "lastUpdatedAt")),
        JsonUtil.parseStringValue("email", data, data.getMapFieldValueToken(data.getMapFieldValueToken(token, "lastUpdatedBy"), "email"))!!,
        JsonUtil.parseStringValue("name", data, data.getMapFieldValueToken(data.getMapFieldValueToken(token, "lastUpdatedBy"), "name"), null),
        // Type is required.
        JsonUtil.parseStringValue("type", data, data.getMapFieldValueToken(token, "type"))!!
    )

    /** The same proof from the sheet engine's parsed JSON. */
    @Throws(IOException::class)
    constructor(holder: ProofHolder, data: Map<String, Any?>, rowId: Long) : this(
        holder,
        ProofInfo(data, holder.definingSheetId, rowId),
        JsonUtil.parseIntValue("version", data),
        JsonUtil.parseLongValue("lastUpdatedAt", data),
        JsonUtil.parseStringValue("email", lastUpdatedBy(data)),
        lastUpdatedBy(data)["name"] as String?,
        JsonUtil.parseStringValue("type", data)
    )

    enum class ProofType {
        DOCUMENT,
        IMAGE,
        VIDEO,
        WORD,
        POWERPOINT,
        EXCEL,
        PDF,
        NONE
    }

    fun getGrid() = holder.grid

    override fun getId(): Long = info.id

    override fun getSheetId(): Long = holder.definingSheetId

    val locator: Locator<Proof>
        get() = Companion.getLocator(getGrid(), id)

    val lastUpdatedBy: Person
    val proofType: ProofType
    val collationKey: CollationKey
    // Only a Row holder supplies a row id; any other holder reports 0.
    override fun getRowId(): Long = when (holder) {
            is Row -> holder.id
            else -> 0
        }

    // Must stay above the init block, because Kotlin runs property initializers and init blocks in
    // order; moved below, it would still be null when init reads the collator.
    private val _session = holder.grid.session

    init {
        lastUpdatedBy = Person.createSingleUser(lastUpdatedByEmail, lastUpdatedByName)

        // Trimming and uppercasing let " image " match IMAGE, and unknown types fall back to NONE.
        val stringType = stringType.trim().uppercase()
        // Each branch compares against the constant's name; a type string of "NONE" reaches the
        // else branch with the same result.
        proofType = when {
            stringType == ProofType.IMAGE.toString() -> ProofType.IMAGE
            stringType == ProofType.DOCUMENT.toString() -> ProofType.DOCUMENT
            stringType == ProofType.VIDEO.toString() -> ProofType.VIDEO
            stringType == ProofType.WORD.toString() -> ProofType.WORD
            stringType == ProofType.POWERPOINT.toString() -> ProofType.POWERPOINT
            stringType == ProofType.EXCEL.toString() -> ProofType.EXCEL
            stringType == ProofType.PDF.toString() -> ProofType.PDF
            else -> ProofType.NONE
        }

        val collator = _session.collator
        // A null updater name collates as the empty string, so all unnamed proofs compare equal on
        // this key.
        collationKey = collator.getCollationKey(lastUpdatedByName ?: "")
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        private fun lastUpdatedBy(data: Map<String, Any?>) = data["lastUpdatedBy"] as Map<String, Any?>

        fun getLocator(grid: Grid, id: Long): Locator<Proof> {
            return Locator(getPath(grid, id), Proof::class.java)
        }

        internal fun getPath(grid: Grid, id: Long): List<CytefenItemId> {
            return CollectionsUtil.combine(grid.path, CytefenItemId(id, "proof"))
        }
    }
}
