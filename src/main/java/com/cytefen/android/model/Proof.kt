package com.cytefen.android.model

import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.util.CollectionsUtil
import com.cytefen.android.util.JsonUtil
import com.cytefen.smsheet.StructuredObject
import java.io.IOException
import java.text.CollationKey

class Proof
@Throws(IOException::class)
constructor(
    val holder: ProofHolder,
    data: StructuredObject,
    token: Long,
    rowId: Long
) : GridObject(), AssociatedData.Item
{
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

    val info = ProofInfo(data, token, holder.definingSheetId, rowId)

    override fun getId(): Long = info.id

    override fun getSheetId(): Long = holder.definingSheetId

    val locator: Locator<Proof>
        get() = Companion.getLocator(getGrid(), id)

    val currentVersion = JsonUtil.parseIntValue("version", data, data.getMapFieldValueToken(token, "version"))
    val lastUpdatedAt = JsonUtil.parseLongValue("lastUpdatedAt", data, data.getMapFieldValueToken(token, "lastUpdatedAt"))
    private val lastUpdatedByEmail: String
    private val lastUpdatedByName: String?
    val lastUpdatedBy: Person
    val proofType: ProofType
    val collationKey: CollationKey
    // A holder that is not a Row gives a row id of 0.
    override fun getRowId(): Long = when (holder) {
            is Row -> holder.id
            else -> 0
        }

    private val _session = holder.grid.session

    init {
        val userToken = data.getMapFieldValueToken(token, "lastUpdatedBy")
        val email = data.getMapFieldValueToken(userToken, "email")
        // Email is required; a missing value throws here and fails construction.
        lastUpdatedByEmail = JsonUtil.parseStringValue("email", data, email)!!
        val name = data.getMapFieldValueToken(userToken, "name")
        // Name is optional and may stay null.
        lastUpdatedByName = JsonUtil.parseStringValue("name", data, name, null)
        lastUpdatedBy = Person.createSingleUser(lastUpdatedByEmail, lastUpdatedByName)

        val type = data.getMapFieldValueToken(token, "type")
        // Type is required; trimming and uppercasing let " image " match IMAGE, and unknown types
        // fall back to NONE.
        val stringType = JsonUtil.parseStringValue("type", data, type)!!.trim().uppercase()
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
        // A missing name is collated as the empty string, so these proofs sort together.
        collationKey = collator.getCollationKey(lastUpdatedByName ?: "")
    }

    companion object {
        fun getLocator(grid: Grid, id: Long): Locator<Proof> {
            return Locator(getPath(grid, id), Proof::class.java)
        }

        internal fun getPath(grid: Grid, id: Long): List<CytefenItemId> {
            // The proof path is the grid path plus one proof item.
            return CollectionsUtil.combine(grid.path, CytefenItemId(id, "proof"))
        }
    }
}
