/*
 * Reads and writes a WorkAppData.Page as a JSON object with eleven known keys, where the key
 * iframe maps to the needsIframe property. fromJson collects each value into a local. It rejects
 * explicit nulls for non-nullable fields as they arrive and rejects missing required fields once
 * the object closes. A bit mask records whether uicontrols was supplied. If it was, the primary
 * constructor is called directly. If not, the constructor that accepts a mask is found by
 * reflection and cached in constructorRef. toJson writes every key in a fixed order.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class WorkAppData_PageJsonAdapter(
    moshi: Moshi
) : JsonAdapter<WorkAppData.Page>() {
    /**
     * The index order here fixes the numbers selectName returns in fromJson: appPageId is 0 and
     * uicontrols is 10.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("appPageId", "resourceUrl",
            "directId", "externalId", "contentType", "contentId", "label", "iframe", "pageType",
            "personaAccessDefinitions", "uicontrols")

    /**
     * This adapter is shared by appPageId and contentId, both of which are non-null longs.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
            "appPageId")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "resourceUrl")

    /**
     * This adapter is shared by directId and externalId. A null read through it is rejected in
     * fromJson.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "directId")

    private val contentTypeAdapter: JsonAdapter<WorkAppData.ContentType> =
            moshi.adapter(WorkAppData.ContentType::class.java, emptySet(), "contentType")

    /**
     * Its lookup label is the property name needsIframe, while the JSON key used in options and
     * toJson is iframe.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "needsIframe")

    private val listOfPersonaAccessDefinitionAdapter: JsonAdapter<List<WorkAppData.PersonaAccessDefinition>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            WorkAppData.PersonaAccessDefinition::class.java), emptySet(), "personaAccessDefinitions")

    private val listOfUiControlAdapter: JsonAdapter<List<WorkAppData.UiControl>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, WorkAppData.UiControl::class.java),
            emptySet(), "uicontrols")

    @Volatile
    private var constructorRef: Constructor<WorkAppData.Page>? = null

    override fun toString(): String = buildString(38) {
            append("GeneratedJsonAdapter(").append("WorkAppData.Page").append(')') }

    override fun fromJson(reader: JsonReader): WorkAppData.Page {
        var appPageId: Long? = null
        var resourceUrl: String? = null
        var directId: String? = null
        var externalId: String? = null
        var contentType: WorkAppData.ContentType? = null
        var contentId: Long? = null
        var label: String? = null
        var needsIframe: Boolean? = null
        var pageType: String? = null
        var personaAccessDefinitions: List<WorkAppData.PersonaAccessDefinition>? = null
        var uicontrols: List<WorkAppData.UiControl>? = null
        // The mask starts at -1, with every bit set, meaning every parameter tracked by the mask
        // is still missing. Bit 10 (0x400) stands for uicontrols, the eleventh constructor
        // parameter.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // On a match, selectName consumes the name and returns its index in options. A return
            // of -1 means no match, so the name is still pending and must be skipped along with
            // its value.
            when (reader.selectName(options)) {
                0 -> {
                    appPageId = longAdapter.fromJson(reader)
                    if (appPageId == null) {
                        // An explicit JSON null for a non-nullable field fails here immediately. A
                        // key that never appears is caught after endObject by missingProperty.
                        throw Util.unexpectedNull("appPageId", "appPageId", reader)
                    }
                }
                1 -> resourceUrl = nullableStringAdapter.fromJson(reader)
                2 -> {
                    directId = stringAdapter.fromJson(reader)
                    if (directId == null) {
                        throw Util.unexpectedNull("directId", "directId", reader)
                    }
                }
                3 -> {
                    externalId = stringAdapter.fromJson(reader)
                    if (externalId == null) {
                        throw Util.unexpectedNull("externalId", "externalId", reader)
                    }
                }
                4 -> {
                    contentType = contentTypeAdapter.fromJson(reader)
                    if (contentType == null) {
                        throw Util.unexpectedNull("contentType", "contentType", reader)
                    }
                }
                5 -> {
                    contentId = longAdapter.fromJson(reader)
                    if (contentId == null) {
                        throw Util.unexpectedNull("contentId", "contentId", reader)
                    }
                }
                6 -> label = nullableStringAdapter.fromJson(reader)
                // The value comes from the JSON key iframe. If the value is null or the key is
                // absent, needsIframe stays null.
                7 -> needsIframe = nullableBooleanAdapter.fromJson(reader)
                8 -> pageType = nullableStringAdapter.fromJson(reader)
                9 -> {
                    personaAccessDefinitions = listOfPersonaAccessDefinitionAdapter.fromJson(reader)
                    if (personaAccessDefinitions == null) {
                        throw Util.unexpectedNull("personaAccessDefinitions",
                            "personaAccessDefinitions", reader)
                    }
                }
                10 -> {
                    uicontrols = listOfUiControlAdapter.fromJson(reader)
                    if (uicontrols == null) {
                        throw Util.unexpectedNull("uicontrols", "uicontrols", reader)
                    }
                    // Clear the default bit of uicontrols, since it was supplied.
                    @Suppress("USELESS_CAST")
                    mask0 = mask0 and 0xfffffbff.toInt() as Int
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: a payload containing uicontrols leaves mask0 at 0xfffffbff and takes this
        // branch. A payload without it keeps -1 and goes to the reflective branch.
        if (mask0 == 0xfffffbff.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            if (appPageId == null) {
                throw Util.missingProperty("appPageId", "appPageId", reader)
            }
            if (directId == null) {
                throw Util.missingProperty("directId", "directId", reader)
            }
            if (externalId == null) {
                throw Util.missingProperty("externalId", "externalId", reader)
            }
            if (contentType == null) {
                throw Util.missingProperty("contentType", "contentType", reader)
            }
            if (contentId == null) {
                throw Util.missingProperty("contentId", "contentId", reader)
            }
            if (personaAccessDefinitions == null) {
                throw Util.missingProperty("personaAccessDefinitions", "personaAccessDefinitions", reader)
            }
            // Reaching this branch means uicontrols was read and was not null, so the cast cannot
            // fail.
            @Suppress("UNCHECKED_CAST")
            return WorkAppData.Page(
                appPageId = appPageId,
                resourceUrl = resourceUrl,
                directId = directId,
                externalId = externalId,
                contentType = contentType,
                contentId = contentId,
                label = label,
                needsIframe = needsIframe,
                pageType = pageType,
                personaAccessDefinitions = personaAccessDefinitions,
                uicontrols = uicontrols as List<WorkAppData.UiControl>
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
                (WorkAppData.Page::class.java.getDeclaredConstructor(Long::class.java, String::class.java,
                    String::class.java, String::class.java, WorkAppData.ContentType::class.java, Long::class.java,
                    String::class.java, Boolean::class.javaObjectType, String::class.java,
                    List::class.java, List::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it })
            // Each branch does its own required-field checks. Here they run after the constructor
            // lookup, so a payload missing a required field still triggers that lookup on a first
            // call.
            if (appPageId == null) {
                throw Util.missingProperty("appPageId", "appPageId", reader)
            }
            if (directId == null) {
                throw Util.missingProperty("directId", "directId", reader)
            }
            if (externalId == null) {
                throw Util.missingProperty("externalId", "externalId", reader)
            }
            if (contentType == null) {
                throw Util.missingProperty("contentType", "contentType", reader)
            }
            if (contentId == null) {
                throw Util.missingProperty("contentId", "contentId", reader)
            }
            if (personaAccessDefinitions == null) {
                throw Util.missingProperty("personaAccessDefinitions", "personaAccessDefinitions", reader)
            }
            // The arguments are the eleven fields, then the int mask, then a marker passed as
            // null. Because bit 10 is still set, Kotlin substitutes the declared default for the
            // null uicontrols argument. Absent nullable fields are passed as plain null, since
            // their mask bits are clear.
            return localConstructor.newInstance(
                appPageId,
                resourceUrl,
                directId,
                externalId,
                contentType,
                contentId,
                label,
                needsIframe,
                pageType,
                personaAccessDefinitions,
                uicontrols,
                mask0,
                null
            )
        }
    }

    /**
     * A null value throws instead of being written as JSON null. Wrapping this adapter with
     * nullSafe() handles null before this point is reached.
     */
    override fun toJson(writer: JsonWriter, value_: WorkAppData.Page?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in " + ".nullSafe() to write nullable values.")
        }
        // Every key is written, including nullable ones that hold null. Whether those nulls appear
        // in the output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("appPageId")
        longAdapter.toJson(writer, value_.appPageId)
        writer.name("resourceUrl")
        nullableStringAdapter.toJson(writer, value_.resourceUrl)
        writer.name("directId")
        stringAdapter.toJson(writer, value_.directId)
        writer.name("externalId")
        stringAdapter.toJson(writer, value_.externalId)
        writer.name("contentType")
        contentTypeAdapter.toJson(writer, value_.contentType)
        writer.name("contentId")
        longAdapter.toJson(writer, value_.contentId)
        writer.name("label")
        nullableStringAdapter.toJson(writer, value_.label)
        // The property needsIframe is written under the key iframe, which matches the key fromJson
        // reads.
        writer.name("iframe")
        nullableBooleanAdapter.toJson(writer, value_.needsIframe)
        writer.name("pageType")
        nullableStringAdapter.toJson(writer, value_.pageType)
        writer.name("personaAccessDefinitions")
        listOfPersonaAccessDefinitionAdapter.toJson(writer, value_.personaAccessDefinitions)
        writer.name("uicontrols")
        listOfUiControlAdapter.toJson(writer, value_.uicontrols)
        writer.endObject()
    }
}
