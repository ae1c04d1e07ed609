/*
 * Parses one server form definition with the app's Moshi setup and checks how its show rules
 * evaluate against given field values. Reason shows when outcome IS Fail; note shows when done is
 * NOT checked OR visit lies within the last seven days. The helpers take a field's one rule and
 * evaluate it through a lookup built from the test's pairs, so a key the test leaves out reads as
 * null.
 */
package com.cytefen.android.forms.logic

import com.cytefen.android.apiclientprovider.dto.FormData
import com.cytefen.android.apiclientprovider.newMoshi
import com.cytefen.android.forms.values.FormValue
import com.cytefen.android.forms.values.FormValue.FormBlank
import com.cytefen.android.forms.values.FormValue.FormBoolean
import com.cytefen.android.forms.values.FormValue.FormDate
import com.cytefen.android.forms.values.FormValue.FormString
import org.joda.time.LocalDate
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The show rules of a form as the server sends them, read with the app's Moshi setup and evaluated
 * against the values the native form holds.
 */
class FormRulesTest {
    /**
     * fromJson returns a nullable result, so the assertion makes construction fail instead of
     * passing a null form on to every test.
     */
    private val form = newMoshi().adapter(FormData::class.java).fromJson(
        """
        {"name": "Site visit", "featureLevel": 1, "theme": {"type": "PLAIN"},
         "confirmation": {"type": "MESSAGE", "message": "Thanks"},
         "components": [
           {"type": "SELECT_INPUT", "key": "outcome", "label": "Outcome", "valueType": "STRING",
            "options": [{"type": "STRING", "value": "Pass"}, {"type": "STRING", "value": "Fail"}]},
           {"type": "TEXT_INPUT", "key": "reason", "label": "Reason", "valueType": "STRING",
            "logic": [{"type": "SHOW_COMPONENT", "predicate": {"type": "AND", "predicates": [
              {"type": "IS", "key": "outcome", "value": {"type": "STRING", "value": "Fail"}}]}}]},
           {"type": "CHECKBOX_INPUT", "key": "done", "label": "Done", "captionLocation": "RIGHT", "checkboxType": "CHECKBOX"},
           {"type": "DATE_INPUT", "key": "visit", "label": "Visit date"},
           {"type": "TEXT_INPUT", "key": "note", "label": "Note", "valueType": "STRING",
            "logic": [{"type": "SHOW_COMPONENT", "predicate": {"type": "OR", "predicates": [
              {"type": "NOT", "predicate": {"type": "IS_CHECKED", "key": "done"}},
              {"type": "IS_WITHIN", "key": "visit", "value": {"type": "RELATIVE_DATE_TIME", "value": {"value": -7}}}]}}]}
         ]}
        """.trimIndent()
    )!!

    /**
     * single() throws unless the field has exactly one logic entry, so a definition with none or
     * several fails here instead of evaluating the wrong rule.
     */
    private fun showRule(key: String) = form.components.first { it.key == key }.logic!!.single().rule!!

    private fun shows(key: String, vararg values: Pair<String, FormValue>): Boolean {
        val map = values.toMap()
        // evaluate receives a key lookup; a key absent from the map yields null, which the rules
        // treat like an unset field.
        return showRule(key).evaluate { map[it] }
    }

    @Test
    fun reasonShowsForTheFailOutcomeOnly() {
        // A lowercase fail still satisfies the rule's Fail, so the test expects the IS comparison
        // to ignore letter case.
        assertTrue(shows("reason", "outcome" to FormString("fail")))
        assertFalse(shows("reason", "outcome" to FormString("Pass")))
        assertFalse(shows("reason", "outcome" to FormBlank()))
        assertFalse(shows("reason"))
        // A field that its own rule hides never satisfies another field's rule.
        assertFalse(shows("reason", "outcome" to FormString("Fail", visible = false)))
    }

    @Test
    fun negationNeedsTheFieldFilledIn() {
        // Thirty days back lies outside the seven-day window, leaving the NOT branch alone to
        // decide.
        val longAgo = "visit" to FormDate(LocalDate.now().minusDays(30))
        assertTrue(shows("note", "done" to FormBoolean(false), longAgo))
        assertFalse(shows("note", "done" to FormBoolean(true), longAgo))
        assertFalse(shows("note", "done" to FormBlank(), longAgo))
    }

    @Test
    fun withinCountsBackFromTodayBothEndsIncluded() {
        val checked = "done" to FormBoolean(true)
        assertTrue(shows("note", checked, "visit" to FormDate(LocalDate.now())))
        assertTrue(shows("note", checked, "visit" to FormDate(LocalDate.now().minusDays(7))))
        assertFalse(shows("note", checked, "visit" to FormDate(LocalDate.now().minusDays(8))))
        assertFalse(shows("note", checked, "visit" to FormDate(LocalDate.now().plusDays(1))))
    }
}
