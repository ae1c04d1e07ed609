package com.cytefen.android.forms

import android.app.Application
import com.cytefen.android.R
import com.cytefen.android.activity.form.RulesEngine
import com.cytefen.android.apiclientprovider.dto.FormData
import com.cytefen.android.apiclientprovider.dto.FormSubmitField
import com.cytefen.android.apiclientprovider.newMoshi
import com.cytefen.android.forms.definition.BooleanFieldDefinition
import com.cytefen.android.forms.definition.CalendarFieldDefinition
import com.cytefen.android.forms.definition.ContactFieldDefinition
import com.cytefen.android.forms.definition.FormDataFieldDefinition
import com.cytefen.android.forms.definition.FormDefinition
import com.cytefen.android.forms.definition.FormDefinitionResources
import com.cytefen.android.forms.definition.StringDropdownFieldDefinition
import com.cytefen.android.forms.definition.TextNumberFieldDefinition
import com.cytefen.android.forms.definition.toFormDefinition
import com.cytefen.android.forms.values.FormValue
import com.cytefen.android.forms.values.FormValues
import com.cytefen.android.forms.values.parseOptionIndex
import com.cytefen.android.forms.values.parseText
import com.cytefen.android.forms.values.toFormValue
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A form as the server sends it (GET internal/forms/v2/{key}), read with the app's Moshi and turned
 * into the definition the native form screens show, then filled in as FormFieldsController does.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NativeFormDefinitionTest {
    private lateinit var definition: FormDefinition
    private lateinit var values: FormValues

    @Before
    fun loadForm() {
        val json = javaClass.getResource("/forms/site_visit_form.json")!!.readText()
        val formData = newMoshi().adapter(FormData::class.java).fromJson(json)!!
        val resources = FormDefinitionResources(1, 2, 3, 4, 5, 6, 0xFFFFFFFF.toInt(), null)
        definition = formData.toFormDefinition(resources, null)
        values = definition.startingValues
        // The first pass over every data field, as FormFieldsController.createView runs it.
        definition.fieldDefinitions.filterIsInstance<FormDataFieldDefinition>().forEach { runRules(it.key) }
        values.setInitialized(true)
    }

    /** The visibility walk of FormFieldsController.runRules, without the views. */
    private fun runRules(keyChanged: String) {
        definition.rulesEngine.evaluateField(keyChanged, { values[it] }) { key, visibility ->
            if (visibility == RulesEngine.Visibility.NoChange) return@evaluateField false
            val show = visibility == RulesEngine.Visibility.Show
            val value = values[key] ?: return@evaluateField false
            if (value.visible == show) return@evaluateField false
            values[key] = value.updateVisibility(show)
            true
        }
    }

    private fun field(key: String) = definition.fieldDefinitions.first { it.key == key } as FormDataFieldDefinition

    private fun put(key: String, value: FormValue) {
        values[key] = value
        runRules(key)
    }

    @Test
    fun serverJsonBecomesFieldsWithStartingValues() {
        assertEquals("Site visit", definition.title.toString())
        assertEquals(
            listOf(
                TextNumberFieldDefinition::class, StringDropdownFieldDefinition::class, TextNumberFieldDefinition::class,
                CalendarFieldDefinition::class, BooleanFieldDefinition::class
            ),
            definition.fieldDefinitions.map { it::class }
        )
        assertEquals(listOf("Pass", "Fail"), (field("21002") as StringDropdownFieldDefinition).options)
        assertTrue(values["21001"] is FormValue.FormBlank)
        assertEquals(FormValue.FormBoolean(false), values["21005"])
        assertEquals("Visit recorded.", (definition.postSubmissionConfirmation as FormDefinition.Confirmation.Message).message)
    }

    @Test
    fun ruleShowsTheReasonOnlyWhileTheOutcomeIsFail() {
        assertFalse(values["21003"]!!.visible)

        put("21002", field("21002").parseOptionIndex(1))
        assertTrue(values["21003"]!!.visible)

        put("21002", field("21002").parseOptionIndex(0))
        assertFalse(values["21003"]!!.visible)
    }

    @Test
    fun emptyRequiredFieldGivesTheRequiredErrorUnlessTheRuleHidesIt() {
        assertEquals(R.string.native_forms_error_required_field, field("21001").checkValue(values["21001"]!!)!!.textResId)
        assertNull(field("21003").checkValue(values["21003"]!!))

        put("21002", field("21002").parseOptionIndex(1))
        assertEquals(R.string.native_forms_error_required_field, field("21003").checkValue(values["21003"]!!)!!.textResId)

        put("21001", field("21001").parseText("Dana Reyes", values["21001"]))
        assertNull(field("21001").checkValue(values["21001"]!!))
    }

    @Test
    fun filledTextDropdownDateAndCheckboxAreWhatIsSubmitted() {
        put("21001", field("21001").parseText("  Dana Reyes ", values["21001"]))
        put("21002", field("21002").parseOptionIndex(0))
        put("21004", LocalDate(2026, 12, 14).toFormValue())
        put("21005", true.toFormValue())

        val submitted = values.toFormSubmitFieldMap(definition)

        assertEquals(FormSubmitField.FormStringField("Dana Reyes"), submitted["21001"])
        assertEquals(FormSubmitField.FormStringField("Pass"), submitted["21002"])
        assertEquals(FormSubmitField.FormStringField("2026-12-14"), submitted["21004"])
        assertEquals(FormSubmitField.FormBooleanField(true), submitted["21005"])
        // The reason stays hidden for a pass and is left out; the receipt flag is always sent.
        assertFalse(submitted.containsKey("21003"))
        assertEquals(FormSubmitField.FormBooleanField(false), submitted["EMAIL_RECEIPT"])
        assertTrue(values.dirty)
    }

    @Test
    fun aContactFieldWithEmailValidationTakesAWellFormedAddressButNotOtherText() {
        val json = """{"name": "Review", "featureLevel": 1, "theme": {"type": "PLAIN"},
            "confirmation": {"type": "MESSAGE", "message": "Sent.", "hideFooterOnConfirmation": false},
            "components": [{"type": "TEXT_INPUT", "key": "31001", "label": "Reviewer", "valueType": "CONTACT",
                "validation": {"type": "EMAIL", "format": "[^@\\s]+@[^@\\s]+\\.[^@\\s]+"}}]}"""
        val resources = FormDefinitionResources(1, 2, 3, 4, 5, 6, 0xFFFFFFFF.toInt(), null)
        val reviewer = newMoshi().adapter(FormData::class.java).fromJson(json)!!.toFormDefinition(resources, null)
            .fieldDefinitions.filterIsInstance<ContactFieldDefinition>().single()

        assertNull(reviewer.checkValue(FormValue.FormString("dana.reyes@example.test")))
        assertEquals(R.string.native_forms_validation_error_email, reviewer.checkValue(FormValue.FormString("dana.reyes"))!!.textResId)
    }
}
