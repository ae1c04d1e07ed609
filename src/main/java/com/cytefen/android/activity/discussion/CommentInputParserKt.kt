@file:JvmName("CommentInputParserKt")

package com.cytefen.android.activity.discussion

/**
 * Returns the text to be inserted when an @mention should be added at cursor
 * [selectionFirst]. The returned string will contain the @ character and possibly a leading space
 * if there's a preceding char that isn't whitespace.
 */
fun computeAtMentionInsertionText(text: String, selectionFirst: Int): String {
    // For example, "hi" with the cursor at 2 gives " @". Cursor 0, or a cursor after whitespace,
    // gives "@".
    return if (selectionFirst > 0 && !text[selectionFirst - 1].isWhitespace()) " @" else "@"
}

/**
 * Returns the index of the last whitespace char before [position] or -1 if no
 * whitespace char was found.
 */
fun String.indexOfWhitespaceBefore(position: Int): Int {
    return substring(0, position).indexOfLast { it.isWhitespace() }
}

/**
 * Returns the index of the first whitespace char at or after [position] or -1 if no
 * whitespace char was found.
 */
fun String.indexOfWhitespaceAfter(position: Int): Int {
    return substring(position).indexOfFirst { it.isWhitespace() }.let {
        if (it != -1) {
            // Converts the index within the substring back to an index in the whole string.
            it + position
        } else {
            it
        }
    }
}

/**
 * Returns a pair of token start and end indices if the char before [position] is within a "token"
 * or null if it isn't in a token.
 * The term "token" is used loosely to represent a non-whitespace string of characters bounded by
 * whitespace with maximal length and continuous from [position] - 1. If [position] is 0 or the
 * char before [position] is whitespace, null is returned.
 *
 * @return pair of start, end of token
 */
fun getTokenIndices(text: String, position: Int): Pair<Int, Int>? {
    if (position <= 0 || text[position - 1].isWhitespace()) {
        return null
    }

    // For example, in "a bob c" with position 4 (char 'o'), whitespace falls at 1 and 5, so the
    // result is (2, 5), which is "bob".
    val tokenStart = text.indexOfWhitespaceBefore(position - 1)
    val tokenEnd = text.indexOfWhitespaceAfter(position - 1)
    val tokenStartInclusive = if (tokenStart != -1) tokenStart + 1 else 0
    val tokenEndExclusive = if (tokenEnd != -1) tokenEnd else text.length

    return tokenStartInclusive to tokenEndExclusive
}

/**
 * Returns true if a new at mention was started by inserting [changeCount] characters at
 * [changeStart]. An at mention is considered to have started if either
 *
 * 1. the inserted range is " @"
 * 2. the inserted range is an '@' symbol at the start of the text or preceded by a whitespace char
 */
fun startsNewAtMention(text: String, changeStart: Int, changeCount: Int): Boolean {
    // Requires changeStart + changeCount <= text.length. " @" counts whatever char precedes it.
    val substring = text.substring(changeStart, changeStart + changeCount)
    return substring == " @" || (substring == "@" && (changeStart == 0 || text[changeStart - 1].isWhitespace()))
}
