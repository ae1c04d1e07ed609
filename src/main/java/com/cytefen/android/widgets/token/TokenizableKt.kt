@file:JvmName("TokenizableKt")

package com.cytefen.android.widgets.token

import java.text.Collator

/**
 * Uses the first option the collator deems equal. A different spelling returns a new token with
 * the option's text. An exact match sets this token's index, and no match returns it unchanged.
 */
internal fun FreeListToken.findMatchingToken(
    collator: Collator,
    options: Array<String?>
): FreeListToken {
    for (i in options.indices) {
        val option = options[i]
        // Null options are skipped.
        if (option != null && collator.compare(option, text) == 0) {
            if (option != text) {
                // text differs from the option, create new token with the option's text
                return FreeListToken(option, i)
            }

            // text matches exactly, tokenize with index
            index = i
            break
        }
    }
    return this
}

/**
 * Does the same as the Array overload, but for a List.
 */
internal fun FreeListToken.findMatchingToken(
    collator: Collator,
    options: List<String?>
): FreeListToken {
    for (i in options.indices) {
        val option = options[i]
        if (option != null && collator.compare(option, text) == 0) {
            if (option != text) {
                // text differs from the option, create new token with the option's text
                return FreeListToken(option, i)
            }

            // text matches exactly, tokenize with index
            index = i
            break
        }
    }
    return this
}
