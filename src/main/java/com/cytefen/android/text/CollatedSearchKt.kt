package com.cytefen.android.text

import java.text.CollationElementIterator
import java.text.Collator

/**
 * Returns the text offset where the match ends, or -1 on a mismatch. Both iterators are advanced.
 */
fun match(text: CollationElementIterator, pattern: CollationElementIterator, mask: Int): Int {
    var textVal = 0
    var patternVal = 0
    // These flags hold one side in place while the other skips ignorable elements.
    var getPatternElem = true
    var getTextElem = true

    // Keeping track of character offsets can be tricky because one collation element may
    // cover multiple input characters (whereas merely tracking next/prev may repeat some
    // collation elements, but miss others). So this variable tracks the text offset before
    // the collation element last read, which is the end of the match once the pattern is consumed.
    var lastResult = -1

    while (true) {
        if (getPatternElem) {
            patternVal = pattern.next()
            patternVal = patternVal and mask
        }

        if (getTextElem) {
            // The offset is read before next() because one element may cover several characters.
            lastResult = text.offset
            textVal = text.next()
            textVal = textVal and mask
        }

        // A masked NULLORDER equals the mask: consumed entire pattern.
        if (patternVal == mask) {
            return lastResult
        }

        // Ignorable element in text.
        // Advance the text without advancing the pattern.
        if (textVal == 0) {
            getPatternElem = false
            getTextElem = true
            continue
        }

        // Skipped character in pattern, not in text.
        // Retrieve the next pattern elem but leave the current text candidate.
        if (patternVal == 0) {
            getPatternElem = true
            getTextElem = false
            continue
        }

        // A mismatch, including text running out before the pattern, fails this start position.
        if (textVal != patternVal) {
            return -1
        }

        // Match.
        getPatternElem = true
        getTextElem = true
    }
}

// Keeps the weights up to the given collator strength.
fun getMask(weight: Int): Int {
    // Collation elements hold a 16-bit primary, an 8-bit secondary and an 8-bit tertiary weight.
    // TERTIARY and IDENTICAL keep all bits.
    return when (weight) {
        Collator.PRIMARY -> 0xFFFF0000.toInt()
        Collator.SECONDARY -> 0xFFFFFF00.toInt()
        else -> -1
    }
}
