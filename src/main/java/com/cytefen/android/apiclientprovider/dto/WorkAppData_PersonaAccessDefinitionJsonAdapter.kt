/*
 * Reads and writes a WorkAppData.PersonaAccessDefinition as a JSON object of six keys. personaId
 * and personaAccessType are required and must be non-null. The other four are nullable and stay
 * null when absent. Nested view mode, card settings and mobile-view settings are delegated to
 * adapters that Moshi resolves once, in the constructor. No mask or reflection is involved:
 * fromJson passes all six values straight to the constructor, and toJson writes all six keys back
 * in the same order.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class WorkAppData_PersonaAccessDefinitionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<WorkAppData.PersonaAccessDefinition>() {
    /**
     * The order gives selectName the indexes 0 to 5 that fromJson switches on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("personaId", "personaAccessType",
            "defaultMobileViewMode", "defaultFilterId", "cardSettings", "mobileViewSettings")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
            "personaId")

    private val personaAccessTypeAdapter: JsonAdapter<WorkAppData.PersonaAccessType> =
            moshi.adapter(WorkAppData.PersonaAccessType::class.java, emptySet(), "personaAccessType")

    private val nullableViewModeAdapter: JsonAdapter<WorkAppData.ViewMode?> =
            moshi.adapter(WorkAppData.ViewMode::class.java, emptySet(), "defaultMobileViewMode")

    /**
     * This adapter uses the boxed Long type, so defaultFilterId can read a JSON null as null. The
     * primitive longAdapter used for personaId cannot.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            emptySet(), "defaultFilterId")

    private val nullableCardSettingsAdapter: JsonAdapter<WorkAppData.CardSettings?> =
            moshi.adapter(WorkAppData.CardSettings::class.java, emptySet(), "cardSettings")

    private val nullableMobileViewSettingsAdapter: JsonAdapter<WorkAppData.MobileViewSettings?> =
            moshi.adapter(WorkAppData.MobileViewSettings::class.java, emptySet(), "mobileViewSettings")

    override fun toString(): String = buildString(57) {
            append("GeneratedJsonAdapter(").append("WorkAppData.PersonaAccessDefinition").append(')') }

    /**
     * Keys may appear in any order. A repeated key keeps the last value, and unknown keys are
     * skipped together with their values.
     */
    override fun fromJson(reader: JsonReader): WorkAppData.PersonaAccessDefinition {
        var personaId: Long? = null
        var personaAccessType: WorkAppData.PersonaAccessType? = null
        var defaultMobileViewMode: WorkAppData.ViewMode? = null
        var defaultFilterId: Long? = null
        var cardSettings: WorkAppData.CardSettings? = null
        var mobileViewSettings: WorkAppData.MobileViewSettings? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    personaId = longAdapter.fromJson(reader)
                    if (personaId == null) {
                        // An explicit JSON null for a required field fails here. A key that is
                        // absent entirely is checked after endObject.
                        throw Util.unexpectedNull("personaId", "personaId", reader)
                    }
                }
                1 -> {
                    personaAccessType = personaAccessTypeAdapter.fromJson(reader)
                    if (personaAccessType == null) {
                        throw Util.unexpectedNull("personaAccessType", "personaAccessType", reader)
                    }
                }
                2 -> defaultMobileViewMode = nullableViewModeAdapter.fromJson(reader)
                3 -> defaultFilterId = nullableLongAdapter.fromJson(reader)
                4 -> cardSettings = nullableCardSettingsAdapter.fromJson(reader)
                5 -> mobileViewSettings = nullableMobileViewSettingsAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // These checks run only once the whole object has been consumed, so a required key that
        // appears last still counts.
        if (personaId == null) {
            throw Util.missingProperty("personaId", "personaId", reader)
        }
        if (personaAccessType == null) {
            throw Util.missingProperty("personaAccessType", "personaAccessType", reader)
        }
        return WorkAppData.PersonaAccessDefinition(
            personaId = personaId,
            personaAccessType = personaAccessType,
            defaultMobileViewMode = defaultMobileViewMode,
            defaultFilterId = defaultFilterId,
            cardSettings = cardSettings,
            mobileViewSettings = mobileViewSettings
        )
    }

    /**
     * A null value throws. Callers that need to write null should use nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: WorkAppData.PersonaAccessDefinition?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in " + ".nullSafe() to write nullable values.")
        }
        // Nullable fields holding null are still given a name here. The writer may drop those
        // entries depending on its serializeNulls setting.
        writer.beginObject()
        writer.name("personaId")
        longAdapter.toJson(writer, value_.personaId)
        writer.name("personaAccessType")
        personaAccessTypeAdapter.toJson(writer, value_.personaAccessType)
        writer.name("defaultMobileViewMode")
        nullableViewModeAdapter.toJson(writer, value_.defaultMobileViewMode)
        writer.name("defaultFilterId")
        nullableLongAdapter.toJson(writer, value_.defaultFilterId)
        writer.name("cardSettings")
        nullableCardSettingsAdapter.toJson(writer, value_.cardSettings)
        writer.name("mobileViewSettings")
        nullableMobileViewSettingsAdapter.toJson(writer, value_.mobileViewSettings)
        writer.endObject()
    }
}
