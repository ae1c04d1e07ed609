package com.cytefen.android.text

import java.text.RuleBasedCollator

/**
 * Substring search that compares collation elements, so that it ignores the differences
 * below the collator's strength (e.g. case and diacritics/accents).
 *
 * The candidate and the search text are advanced through collation element by collation
 * element until a discrepancy is found; ignorable elements are skipped on either side.
 */
class CollatedSearch(private val collator: RuleBasedCollator) {
    /**
     * @param [text] the string to search
     * @param [pattern] substring of `text` to search for
     * @return start and end positions of first instance of `pattern` or null
     */
    fun findFirst(text: String, pattern: String): Result? {
        // These two iterators are reused for every start position instead of being recreated.
        val searchCollElemIter = collator.getCollationElementIterator(pattern)
        val searchTextCollElemIter = collator.getCollationElementIterator(text)

        // Drops weights finer than the collator strength, e.g. case at SECONDARY.
        val mask = getMask(collator.strength)
        // Start offsets are tried left to right, so the leftmost match wins. Empty text yields
        // null.
        for (startIndex in text.indices) {
            searchTextCollElemIter.offset = startIndex
            searchCollElemIter.reset()

            // An empty pattern matches at once, giving start == end.
            val endIndex = match(searchTextCollElemIter, searchCollElemIter, mask)
            if (endIndex >= 0) {
                return Result(startIndex, endIndex)
            }
        }

        return null
    }

    /**
     * start is inclusive; end is the text offset just past the last matched element.
     */
    class Result(
        val start: Int,
        val end: Int
    )
}
