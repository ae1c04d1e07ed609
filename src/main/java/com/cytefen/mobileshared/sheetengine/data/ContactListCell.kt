package com.cytefen.mobileshared.sheetengine.data

import com.cytefen.mobileshared.sheetengine.data.CellValue.ContactValue
import com.cytefen.mobileshared.sheetengine.data.CellValue.StringValue

/**
 * The content of a contact list cell
 *
 * @property doesAllowMultiple Whether multiple contact may be selected
 * @property suppressFriendlyName A flag to indicate whether to suppress friendly display name and show only emails
 * @property options List of contact options
 */
class ContactListCell(
    val doesAllowMultiple: Boolean,
    private val suppressFriendlyName: Boolean,
    val options: ContactListOptions
) : SheetCellType(CellType.CONTACT_LIST) {

    /**
     * Whether only the email of a contact should be displayed
     */
    var shouldDisplayEmailOnly = suppressFriendlyName
        private set

    /**
     * Supply format to be used for selecting from discrete/countable values in filter options and tabular breakdowns.
     * Can be equal to `cellValue` or else needs to have a reliable value to properly classify those values with.
     *
     *  @param cellValue Cell value
     *  @return Suitable value for use as a discrete category in charts and filters
     */
    override fun getFilterValue(cellValue: CellValue?) =
        if (suppressFriendlyName && cellValue is ContactValue) {
            // Drops the name so filter categories carry only the email when friendly names are
            // suppressed.
            ContactValue(Contact(cellValue.contact.email))
        } else cellValue

    /**
     * Retrieve the value for an option
     *
     * @param index Option index
     *
     * @return The option's value or null if the value is not valid
     */
    override fun getOption(index: Int): CellValue? {
        // Only the upper bound is checked here; an index at or past the size throws
        // IllegalArgumentException.
        if (index >= options.options.size) {
            throw IllegalArgumentException("Invalid option index")
        }

        // An option that is neither a Contact nor a String yields null.
        return when (val current = options.options[index]) {
            is Contact -> ContactValue(current)
            is String -> StringValue(current)
            else -> null
        }
    }

    /**
     * Enumerate over lanes for a card view that are relevant to this type of cell
     * @param block A block that is passed label an index for each lane
     */
    override fun enumerateCardLanes(block: (String, Int) -> Boolean) {
        // Multi-select columns provide no card lanes.
        if (doesAllowMultiple) {
            return
        }

        // The first lane is an empty label with index -1, ahead of the options. Returning false
        // from block at any point stops the enumeration.
        if (!block("", -1)) {
            return
        }

        options.options.forEachIndexed { index, value ->
            when (value) {
                is String -> if (!block(value, index)) {
                    return
                }
                is Contact -> if (!block(value.email, index)) {
                    return
                }
            }
        }
    }

    /**
     * Returns a new instance on each call, with friendly names suppressed and no options.
     */
    companion object {
        /**
         * Contact list instance for system columns
         */
        fun systemInstance(): ContactListCell = ContactListCell(false, true, ContactListOptions(listOf()))
    }
}
