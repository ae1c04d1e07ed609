/*
 * Checks how TokenizedInputView, set up with a ContactTokenViewFactory and a listener tied to a
 * plain EditText, turns typed contacts into tokens. afterTextChanged receives the current free
 * text. It returns true when it has split off at least one finished contact, and that contact
 * becomes a token. The listener keeps the unfinished remainder in the EditText, counts
 * onValueChanged calls, and records the free text each change reports. JUnit builds a new instance
 * for each test, so the count starts at zero every time.
 */
package com.cytefen.android.tokenizedinput

import android.app.Application
import android.view.ContextThemeWrapper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.cytefen.smsheet.Library
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Typing into a contact field: the tokenized input with the contact token factory (as the form's
 * and the row editor's contact fields set it up) turns each finished contact into a token, keeps
 * the contact still being typed as free text, and tokenizes the rest when asked.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ContactTokenizationTest {
    /**
     * The views are created under a Material theme, so they can resolve that theme's attributes.
     */
    private val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext(),
        com.google.android.material.R.style.Theme_MaterialComponents_DayNight)
    private val input = TokenizedInputView(context, null)
    private val edit = EditText(context)
    private var changes = 0
    private var changedFreetext: String? = null

    @Before
    fun setUp() {
        Library.start(ApplicationProvider.getApplicationContext())
        input.addView(edit)
        input.setFactory(ContactTokenViewFactory(true))
        input.setListener(object : TokenizedInputView.Listener {
            override fun isMultiSelection() = true
            override fun getFreetext() = edit.text.toString()
            override fun setFreetext(text: String) = edit.setText(text)
            override fun onValueChanged(parsedTokens: ParsedTokens<out Tokenizable>) { changes++; changedFreetext = parsedTokens.freetext }
            override fun requestFreetextFocus() {}
            override fun onBackPressedWhileFocused() = false
            override fun resolveTokenizable(tokenizable: Tokenizable) = tokenizable
            override fun onEditTextFocusChanged(editText: EditText, hasFocus: Boolean) {}
            override fun onTokenFocusChanged(tokenView: View, hasFocus: Boolean) {}
        })
    }

    /**
     * Returns the current tokens as (email, name) pairs, in token order; the name is null when
     * none was typed.
     */
    private fun contacts() = (input.getContent() as ParsedContactTokens).toParsedContacts().contacts.map { it.email to it.name }

    @Test
    fun typedContactsBecomeTokensAndTheOneBeingTypedStaysFreeText() {
        // There is no separator yet, so nothing is tokenized and false is returned.
        assertFalse(input.afterTextChanged("casey.lane@example.test"))

        assertTrue(input.afterTextChanged("casey.lane@example.test, jordan.reyes@example.test"))
        assertEquals(listOf("casey.lane@example.test" to null), contacts())
        assertEquals("jordan.reyes@example.test", edit.text.toString())

        // The text passed in is only the free text, because the first contact is already a token.
        // A semicolon splits contacts just as a comma does, and the "Name <email>" form supplies
        // the name; for example, "Jordan Reyes" gives the initials "JR".
        assertTrue(input.afterTextChanged("Jordan Reyes <jordan.reyes@example.test>; rob"))
        assertEquals(listOf("casey.lane@example.test" to null, "jordan.reyes@example.test" to "Jordan Reyes"), contacts())
        assertEquals("rob", edit.text.toString())
        val jordan = input.getContent().tokens[1] as ContactToken
        assertEquals("Jordan Reyes", jordan.text)
        assertEquals("JR", jordan.avatar.initials)
        assertTrue(jordan.isResolved)

        edit.setText("robin.park@example.test")
        input.tokenizeInput()
        assertEquals("robin.park@example.test", contacts().last().first)
        assertEquals("", edit.text.toString())
        // Three changes: the two afterTextChanged calls that returned true, plus tokenizeInput.
        // The first call and the setText are not counted.
        assertEquals(3, changes)
    }

    @Test
    fun typingIntoATokenReplacesItAndReportsTheTypedText() {
        assertTrue(input.afterTextChanged("casey.lane@example.test, jo"))
        // Child 0 is the first contact's token; the EditText was added earlier but sits after the
        // tokens.
        val token = input.getChildAt(0) as TokenView
        token.requestFocus()

        // Pressing R while the token has focus removes the token and appends "r" to the free text
        // "jo".
        token.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_R))

        assertEquals(listOf<Pair<String, String?>>(), contacts())
        assertEquals("jor", edit.text.toString())
        assertEquals("jor", changedFreetext)
    }
}
