/*
 * Holds a contact column's options as one ordered list in which each entry is either a Contact or
 * a bare name String. forEachContact sends each entry to the handler for its type, and equality
 * and hashing follow the list contents.
 */
package com.cytefen.mobileshared.sheetengine.data

/**
 * Contains the options for a contact list column
 */
class ContactListOptions internal constructor(internal val options: List<Any>) {
    companion object

    /**
     * Entries that are neither String nor Contact reach neither handler.
     */
    fun forEachContact(stringHandler: (String) -> Unit, contactHandler: (Contact) -> Unit) {
        for (v in options) {
            if (v is String) stringHandler(v)
            if (v is Contact) contactHandler(v)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ContactListOptions) return false

        if (options != other.options) return false

        return true
    }

    override fun hashCode(): Int {
        return options.hashCode()
    }

    override fun toString(): String {
        return "ContactListOptions(options=$options)"
    }


}
