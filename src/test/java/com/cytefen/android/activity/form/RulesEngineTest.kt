package com.cytefen.android.activity.form

import com.cytefen.android.apiclientprovider.dto.FormData
import com.cytefen.android.apiclientprovider.newMoshi
import com.cytefen.android.forms.values.FormValue
import com.cytefen.android.forms.values.FormValue.FormBlank
import com.cytefen.android.forms.values.FormValue.FormString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The rules engine as the form registers and runs it: every component's logic is added, and a
 * changed value walks the fields whose rules read it, then the fields that depend on those.
 */
class RulesEngineTest {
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
           {"type": "TEXT_INPUT", "key": "followUp", "label": "Follow-up", "valueType": "STRING",
            "logic": [{"type": "SHOW_COMPONENT", "predicate": {"type": "AND", "predicates": [
              {"type": "NOT", "predicate": {"type": "IS_BLANK", "key": "reason"}}]}}]},
           {"type": "TEXT_INPUT", "key": "other", "label": "Other", "valueType": "STRING",
            "logic": [{"type": "HIDE_COMPONENT", "predicate": {"type": "AND", "predicates": [
              {"type": "IS", "key": "outcome", "value": {"type": "STRING", "value": "Fail"}}]}}]}
         ]}
        """.trimIndent()
    )!!

    private val engine = RulesEngine().apply { form.components.forEach { add(it.key, it.logic) } }
    private val values = mutableMapOf<String, FormValue>(
        "outcome" to FormBlank(), "reason" to FormBlank(false), "followUp" to FormBlank(false), "other" to FormBlank()
    )
    private val evaluated = mutableListOf<Pair<String, RulesEngine.Visibility>>()

    /** Sets a value and runs the rules the way FormFieldsController.runRules applies them. */
    private fun change(key: String, value: FormValue) {
        values[key] = value
        engine.evaluateField(key, { values[it] }) { changed, visibility ->
            evaluated += changed to visibility
            if (visibility == RulesEngine.Visibility.NoChange) return@evaluateField false
            val show = visibility == RulesEngine.Visibility.Show
            val current = values.getValue(changed)
            if (current.visible == show) return@evaluateField false
            values[changed] = current.updateVisibility(show)
            true
        }
    }

    @Test
    fun choosingFailShowsTheReasonAndFillingItShowsTheFollowUp() {
        change("outcome", FormString("Fail"))
        assertTrue(values.getValue("reason").visible)
        assertFalse(values.getValue("followUp").visible)

        change("reason", FormString("Broken seal", visible = true))
        assertTrue(values.getValue("followUp").visible)
    }

    @Test
    fun hidingAFieldHidesTheFieldsThatDependOnIt() {
        change("outcome", FormString("Fail"))
        change("reason", FormString("Broken seal", visible = true))

        change("outcome", FormString("Pass"))

        assertFalse(values.getValue("reason").visible)
        // followUp reads reason, so it is walked after reason changed and sees it hidden.
        assertFalse(values.getValue("followUp").visible)
        assertEquals(listOf("reason", "followUp"), evaluated.takeLast(2).map { it.first })
    }

    @Test
    fun onlyShowLogicDecidesVisibility() {
        change("outcome", FormString("Fail"))
        // "other" has only hide logic, which the engine does not register: its visibility stays.
        assertTrue(values.getValue("other").visible)
        assertFalse(evaluated.any { it.first == "other" })
    }
}
