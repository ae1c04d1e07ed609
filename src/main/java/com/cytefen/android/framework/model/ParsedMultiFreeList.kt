package com.cytefen.android.framework.model

class ParsedMultiFreeList(val items: List<FreeListItem>, freeText: String?) {
    /**
     * A null freeText becomes "", so the blank checks below never see null.
     */
    val freeText: String = freeText ?: ""
    val tokens: Array<String> = items.map { it.text }.toTypedArray()

    /**
     * Create a parsed list of MFL items from a list of [options] and their corresponding [values]
     */
    constructor(options: Array<String>?, values: Array<String>?, freeText: String? = null): this (
        items = values?.map {
            // The index is null when options is null or the value is not among them; null values
            // give an empty item list.
            FreeListItem(it, indexOfOption(options, it))
        } ?: listOf(),
        freeText = freeText
    )

    fun toArray(): Array<String> {
        val allItems = items.map { it.text }

        return if (freeText.isNotBlank())
            (allItems + freeText).toTypedArray()
        else
            allItems.toTypedArray()
    }

    override fun toString(): String {
        return toDelimitedString(CellValue.SEPARATOR)
    }

    fun toDelimitedString(delimiter: String): String {
        val sb = StringBuilder()
        if (items.isNotEmpty()) {
            items.joinTo(sb, separator = delimiter) { it.text }
        }

        // Whitespace-only freetext is dropped. The delimiter goes in only after items, e.g. with
        // "; " the result is "a; b; x" or just "x".
        if (freeText.isNotBlank()) {
            if (items.isNotEmpty()) {
                sb.append(delimiter)
            }

            sb.append(freeText)
        }

        return sb.toString()
    }

    data class FreeListItem(val text: String, val index: Int?)
}

/**
 * Index of [it] in [options], or null if there are no options or no match
 */
fun indexOfOption(options: Array<String>?, it: String): Int? =
    options?.indexOf(it)?.takeIf { i -> i != -1 }
