package com.cytefen.mobileshared.sheetengine.data

import com.cytefen.mobileshared.util.Hashing
import kotlin.experimental.and
import kotlin.experimental.or

/**
 * A [Hyperlink] links either to a URL or to a sheet, report or dashboard.
 */
class Hyperlink (val combinedType: Short, val cyteFenObjectId: Long, val url: String?, val isEmptyHyperlink: Boolean = false) {

    /**
     * Must be declared before pendingDeleteHyperlink, which is built from it by the no-argument
     * constructor. Otherwise it is read while still zero.
     */
    companion object {
        const val cyteFenObjectIdDefaultValue: Long = 0
        val emptyHyperlink = Hyperlink(0, 0, "", true) // A zero combinedType carries no hyperlink type; isEmptyHyperlink makes it resolve to a hyperlink type of none.
        val pendingDeleteHyperlink = Hyperlink() // internal hyperlink type 0x18 (PENDING_DELETE) with the url "PENDINGDELETE". Resolves to a hyperlink type of pending delete.
        const val urlDefaultValue = "PENDINGDELETE"
        /**
         * Matches a whole formula of the form =SYS_LINK("a", "b") and captures both quoted
         * arguments. Quoted arguments cannot contain a double quote.
         */
        internal val regex = Regex("^=SYS_LINK\\(\\s*\"([^\"]*)\"\\s*,\\s*\"([^\"]*)\"\\s*\\)$")
    }

    val hyperlinkType : HyperlinkType
        get() {
            // Empty hyperlink that was actually a zero-value should resolve to a hyperlink type of HyperlinkType.NONE.
            if (isEmptyHyperlink) {
                return HyperlinkType.NONE
            }
            return when (internalHyperlinkType) {
                InternalHyperlinkType.CYTEFEN_OBJECT -> {
                    // Extract out CytefenObjectType
                    // Then, check CytefenObjectType and map it to a HyperlinkType
                    when (cytefenObjectType) {
                        CytefenObjectType.SHEET -> HyperlinkType.SHEET
                        CytefenObjectType.REPORT -> HyperlinkType.REPORT
                        CytefenObjectType.DASHBOARD -> HyperlinkType.DASHBOARD
                    }
                }
                InternalHyperlinkType.URL -> HyperlinkType.URL
                // Pending Delete hyperlinks are actually where `url=PENDINGDELETE`
                // and therefore should resolve to a hyperlink type of PENDING_DELETE.
                InternalHyperlinkType.PENDING_DELETE -> HyperlinkType.PENDING_DELETE
            }
        }

    val isActive : Boolean
        get() {
            if (hyperlinkType == HyperlinkType.NONE) {
                return false
            }
            // A pending-delete hyperlink still has the url "PENDINGDELETE", so the url check alone
            // would count it as active.
            return (!url.isNullOrEmpty() || cyteFenObjectId != cyteFenObjectIdDefaultValue) &&
                    internalHyperlinkType != InternalHyperlinkType.PENDING_DELETE
        }

    internal val internalHyperlinkType : InternalHyperlinkType
        // internalHyperlinkType is held in bits 3 and 4 (mask 0x18) of combinedType.
        get() = InternalHyperlinkType.from(combinedType and 0x18.toShort())

    internal val cytefenObjectType : CytefenObjectType
        // cytefenObjectType is first 3 bits of combinedType.
        get() = CytefenObjectType.from(combinedType and 7.toShort())

    /**
     * ORs the object type (low 3 bits) with the internal type bits, so both decode from the one
     * combinedType.
     */
    constructor(cytefenObjectType : CytefenObjectType, cyteFenObjectId : Long, url: String?) : this((cytefenObjectType.value or InternalHyperlinkType.CYTEFEN_OBJECT.value), cyteFenObjectId, url, false)

    constructor(url: String?) : this(InternalHyperlinkType.URL.value, cyteFenObjectIdDefaultValue, url, false)

    constructor() : this(InternalHyperlinkType.PENDING_DELETE.value, cyteFenObjectIdDefaultValue, urlDefaultValue, false)

    /**
     * Object links compare only by id and other links only by url. Two object links with different
     * urls are therefore equal. isEmptyHyperlink takes no part.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Hyperlink) { return false }
        if (other.combinedType != this.combinedType) { return false }

        return if (this.internalHyperlinkType == InternalHyperlinkType.CYTEFEN_OBJECT) {
            other.cyteFenObjectId == this.cyteFenObjectId
        } else {
            other.url == this.url
        }
    }

    /**
     * Hashes exactly the fields equals compares, so equal hyperlinks get equal hashes. Keep both
     * in step.
     */
    override fun hashCode(): Int {
        return if (this.internalHyperlinkType == InternalHyperlinkType.CYTEFEN_OBJECT) {
            Hashing.combineHash(combinedType, cyteFenObjectId)
        } else {
            Hashing.combineHash(combinedType, url)
        }
    }

    override fun toString(): String {
        return "Hyperlink(combinedType=$combinedType, cyteFenObjectId=$cyteFenObjectId, url=$url, isEmptyHyperlink=$isEmptyHyperlink)"
    }
}
