/*
 * Each test decodes one JSON form with the FormData adapter that newMoshi builds and checks the
 * typed result. The checks cover components, the confirmation and default values chosen by their
 * type labels, the enum fallbacks, and the validity checks on logic. The shared form string is the
 * base for every test. The later tests make variants of it by text replacement, so they search for
 * its exact spelling: the closing brackets of the logic block, the featureLevel entry with its
 * comma, and the DIVIDER label. If the form text changes so that a replacement no longer matches,
 * the variant stays unchanged and those tests fail.
 */
package com.cytefen.android.apiclientprovider

import com.cytefen.android.apiclientprovider.dto.FormData
import com.cytefen.android.apiclientprovider.dto.FormData.Component
import com.cytefen.android.apiclientprovider.dto.FormData.Component.Logic.Rule
import com.squareup.moshi.JsonDataException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * A published form (GET forms/{key}) as the server sends it, read with the app's Moshi setup
 * (newMoshi): component, confirmation, default value and logic subtypes by their "type" labels,
 * the enum fallbacks, and the rules that decide whether a logic entry applies.
 */
class FormDataParsingTest {

    /**
     * JUnit runs each test method on a fresh instance, so every test builds its own adapter from a
     * fresh Moshi setup.
     */
    private val adapter = newMoshi().adapter(FormData::class.java)

    /**
     * The radio's logic nests AND, NOT and OR groups, so one parse covers every operator label
     * along with several leaf predicates. The theme type and symbolType carry labels that their
     * enums do not list, which exercises the fallbacks.
     */
    private val form = """
        {
          "name": "Intake", "description": "d", "featureLevel": 2,
          "theme": {"type": "SOMETHING_NEW", "style": {"background": {"color": "#fff"}}},
          "confirmation": {"type": "MESSAGE", "message": "Thanks", "hideFooterOnConfirmation": true},
          "components": [
            {"type": "TEXT_INPUT", "key": "t1", "hidden": true, "label": "Name", "valueType": "STRING",
             "defaultValue": {"type": "STRING", "value": "x"}},
            {"type": "CHECKBOX_INPUT", "key": "c1", "captionLocation": "LEFT", "checkboxType": "FLAG"},
            {"type": "RADIO_INPUT", "key": "r1", "options": [
               {"type": "STRING", "value": "a"},
               {"type": "CONTACT", "value": {"name": "Ann", "email": "ann@example.com"}}],
             "symbolType": "NOT_A_SYMBOL",
             "logic": [{"type": "SHOW_COMPONENT", "predicate": {"type": "AND", "predicates": [
               {"type": "IS", "key": "t1", "value": {"type": "STRING", "value": "yes"}},
               {"type": "NOT", "predicate": {"type": "IS_CHECKED", "key": "c1"}},
               {"type": "OR", "predicates": [
                 {"type": "HAS_ANY_OF", "key": "m1", "values": {"type": "STRING", "values": ["p", "q"]}},
                 {"type": "IS_WITHIN", "key": "d1", "value": {"type": "RELATIVE_DATE_TIME", "value": {"value": -3}}}
               ]}
             ]}}]},
            {"type": "CAPTCHA", "key": "cap"},
            {"type": "DIVIDER"}
          ]
        }
    """.trimIndent()

    @Test
    fun readsComponentsConfirmationAndLogicByTheirTypeLabels() {
        val data = adapter.fromJson(form)!!

        assertEquals("Intake", data.name)
        // Absent booleans take the Kotlin defaults.
        assertFalse(data.hideFooterOnForm)
        // An unknown theme type falls back to PLAIN instead of failing the form.
        assertEquals(FormData.ThemeType.PLAIN, data.theme.type)
        // The theme's style still decodes even though its type label was replaced by the fallback.
        assertEquals("#fff", data.theme.style?.background?.color)
        val confirmation = data.confirmation as FormData.Confirmation.MessageConfirmation
        assertEquals("Thanks", confirmation.message)
        // The parsed subtype reports its type as the MESSAGE constant declared on Confirmation.
        assertEquals(FormData.Confirmation.MESSAGE, confirmation.type)

        val text = data.components[0] as Component.Text
        // The JSON sends hidden: true, and the parsed component reports it through visible, which
        // is false.
        assertFalse(text.visible)
        assertEquals("x", (text.defaultValue as FormData.DefaultValue.StringValue).value)

        val checkbox = data.components[1] as Component.Checkbox
        // The checkbox sends no hidden flag, so it counts as visible.
        assertTrue(checkbox.visible)
        // The JSON label LEFT reads back as ABOVE instead of failing the form.
        assertEquals(Component.Checkbox.Location.ABOVE, checkbox.captionLocation)
        assertEquals(Component.Checkbox.Type.FLAG, checkbox.checkboxType)
        // A component with no logic key has null logic rather than an empty list, which is why the
        // radio's logic is read with !! below.
        assertNull(checkbox.logic)

        val radio = data.components[2] as Component.Radio
        // Each option is decoded by its own type label: STRING gives a StringOption, and CONTACT
        // gives a ContactOption that wraps the contact object.
        assertEquals("a", (radio.options[0] as Component.Radio.RadioOption.StringOption).value)
        assertEquals("ann@example.com",
            (radio.options[1] as Component.Radio.RadioOption.ContactOption).value.email)
        // SymbolType reads unknown values as null.
        assertNull(radio.symbolType)

        val logic = radio.logic!!.single()
        // The JSON label SHOW_COMPONENT maps to LogicType.Show.
        assertEquals(Component.Logic.LogicType.Show, logic.type)
        val and = logic.rule as Rule.OperatorRule.AndRule
        // The expected set holds t1 from the IS rule, c1 reached through the NOT, and an empty
        // string for the nested OR group. The OR's own keys m1 and d1 do not appear.
        assertEquals(setOf("t1", "c1", ""), and.keySet)
        val or = and.rules[2] as Rule.OperatorRule.OrRule
        // The relative date's nested {"value": -3} arrives as the rule's offset.
        assertEquals(-3, ((or.rules[1] as Rule.IsDateWithin).value).offset)
        // Every leaf in the tree has a non-blank key and a non-empty value, so the whole tree is
        // valid and not empty.
        assertTrue(logic.isValid())
        assertFalse(logic.isEmpty())

        // The CAPTCHA entry carries only a key and still decodes to its own subtype.
        assertTrue(data.components[3] is Component.Captcha)
        val divider = data.components[4] as Component.Divider
        // The divider JSON has no key at all, and the parsed key is the empty string.
        assertEquals("", divider.key)
        assertTrue(divider.visible)
    }

    @Test
    fun logicIsInvalidWhenAnyNestedRuleLacksData() {
        // logicOf replaces the radio's whole logic array with one HIDE_COMPONENT entry that wraps
        // the given predicate. DOT_MATCHES_ALL lets the lazy .*? span lines. It stops at the first
        // ]}}], which in the form closes the predicates list, the AND object, the logic entry and
        // the array. The inner closings come earlier but are followed by other characters, so they
        // do not match.
        fun logicOf(predicate: String) = adapter.fromJson(
            form.replace(Regex("\"logic\": \\[.*?]}}]", RegexOption.DOT_MATCHES_ALL),
                "\"logic\": [{\"type\": \"HIDE_COMPONENT\", \"predicate\": $predicate}]")
        )!!.components.filterIsInstance<Component.Radio>().single().logic!!.single()

        // A blank key, a blank value, an empty list of values and an empty group each fail.
        assertFalse(logicOf("""{"type": "OR", "predicates": [{"type": "IS_BLANK", "key": " "}]}""").isValid())
        // A value made only of spaces counts as blank, just as the key of only spaces does in the
        // case above.
        assertFalse(logicOf("""{"type": "AND", "predicates": [{"type": "CONTAINS", "key": "k",
            "value": {"type": "STRING", "value": "  "}}]}""").isValid())
        // A value list with no entries fails the check, even though the key is present.
        assertFalse(logicOf("""{"type": "AND", "predicates": [{"type": "IS_ANY_OF", "key": "k",
            "values": {"type": "STRING", "values": []}}]}""").isValid())
        // isValid and isEmpty are separate checks: an AND group with no predicates fails the first
        // and passes the second.
        val empty = logicOf("""{"type": "AND", "predicates": []}""")
        assertFalse(empty.isValid())
        assertTrue(empty.isEmpty())
        // A contact value needs a name or an email.
        assertFalse(logicOf("""{"type": "AND", "predicates": [{"type": "IS", "key": "k",
            "value": {"type": "CONTACT", "value": {"name": " ", "email": null}}}]}""").isValid())
        // An email on its own is enough, and the null name does not fail the contact.
        assertTrue(logicOf("""{"type": "AND", "predicates": [{"type": "IS", "key": "k",
            "value": {"type": "CONTACT", "value": {"name": null, "email": "a@b.c"}}}]}""").isValid())
    }

    @Test(expected = JsonDataException::class)
    fun formWithoutFeatureLevelFailsToParse() {
        // The replaced text includes the trailing comma, so the JSON stays well formed. The
        // failure therefore comes only from the missing required featureLevel.
        adapter.fromJson(form.replace("\"featureLevel\": 2,", ""))
    }

    @Test(expected = JsonDataException::class)
    fun unknownComponentTypeFailsTheWholeForm() {
        // Only the DIVIDER label changes. An unknown component label fails the whole parse, unlike
        // the unknown theme type, which falls back.
        adapter.fromJson(form.replace("\"type\": \"DIVIDER\"", "\"type\": \"SLIDER\""))
    }
}
