package com.cytefen.android.tokenizedinput

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import java.text.Collator

/**
 * Typing into a multi-picklist cell: FreeListTokenViewFactory turns each finished line into a token that
 * knows its option, and keeps the line still being typed as free text.
 */
class FreeListTokenizationTest {
    private val options = arrayOf("Red", "Green", "Blue")
    private val factory = FreeListTokenViewFactory(options)

    @Test
    fun finishedLinesBecomeTokensAndTheLastLineStaysFreeText() {
        val parsed = factory.createParsedTokens("Red\n\nPurple\ngre", false)

        assertEquals(listOf("Red", "Purple"), parsed.tokens.map { it.text })
        val tokens = parsed.tokens.filterIsInstance<FreeListToken>()
        assertEquals(listOf(0, null), tokens.map { it.index })
        assertEquals(listOf(true, false), tokens.map { it.isResolved })
        assertEquals("gre", parsed.freetext)
    }

    @Test
    fun aTrailingNewlineOrForcedTokenizationTokenizesTheLastLine() {
        assertEquals(listOf("Red", "Blue"), factory.createParsedTokens("Red\nBlue\n", false).tokens.map { it.text })
        // A finished line typed with spaces around an option still finds that option.
        assertEquals(listOf(2), factory.createParsedTokens(" Blue \n", false).tokens.map { (it as FreeListToken).index })
        val forced = factory.createParsedTokens("Red\nBlue", true)
        assertEquals(listOf("Red", "Blue"), forced.tokens.map { it.text })
        assertEquals("", forced.freetext)
        // One unfinished line stays free text as typed.
        val single = factory.createParsedTokens(" Bl", false)
        assertTrue(single.tokens.isEmpty())
        assertEquals(" Bl", single.freetext)
    }

    @Test
    fun findMatchingTokenMatchesOptionsUnderTheCollator() {
        val collator = Collator.getInstance().apply { strength = Collator.PRIMARY }
        val typed = FreeListToken("red", null)
        val matched = typed.findMatchingToken(collator, arrayOf(null, "Green", "Red"))
        assertEquals("Red", matched.text)
        assertEquals(2, matched.index)

        val exact = FreeListToken("Blue", null)
        assertSame(exact, exact.findMatchingToken(collator, listOf("Red", "Blue")))
        assertEquals(1, exact.index)

        val unknown = FreeListToken("Teal", null)
        assertSame(unknown, unknown.findMatchingToken(collator, options.toList()))
        assertNull(unknown.index)
        assertFalse(unknown.isResolved)
    }
}
