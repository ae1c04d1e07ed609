/*
 * Holds a multi-select cell value as listed items plus optional free text. The secondary
 * constructor pairs each value with its index in the options, or null if unlisted, and toArray and
 * toString place non-blank free text after the items.
 */
package com.cytefen.android.model

class ParsedMultiFreeList(val items: List<FreeListItem>, freeText: String?) {
    data class FreeListItem(val text: String, val index: Int?)

    val freeText: String = freeText ?: ""
    val tokens = items.map { it.text }.toTypedArray()

    constructor(
        options: Array<String>?,
        values: Array<String>?,
        freeText: String? = null
    ) : this(
        values?.map { FreeListItem(it, indexOfOption(options, it)) } ?: listOf(),
        freeText
    )

    fun toArray(): Array<String> {
        return if (freeText.isNotBlank()) {
            (items.map { it.text } + freeText).toTypedArray()
        } else {
            items.map { it.text }.toTypedArray()
        }
    }

    override fun toString(): String {
        return toDelimitedString(CellValue.SEPARATOR)
    }

    private fun toDelimitedString(delimiter: String): String {
        val stringBuilder = StringBuilder()
        if (items.isNotEmpty()) {
            items.joinTo(stringBuilder, delimiter) { it.text }
        }

        if (freeText.isNotBlank()) {
            // The delimiter goes in only when items come before the free text, so free text alone
            // gets no leading separator.
            if (items.isNotEmpty()) {
                stringBuilder.append(delimiter)
            }

            stringBuilder.append(freeText)
        }

        return stringBuilder.toString()
    }
}

fun indexOfOption(options: Array<String>?, it: String): Int? {
    val index = options?.indexOf(it)
    // A null options array gives a null index and a missing value gives -1; both come back as
    // null.
    return if (index != -1) index else null
}
