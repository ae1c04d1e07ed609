/*
 * Converts a WorkAppData.Manifest to and from a JSON object with sixteen named keys, using one
 * Moshi adapter per property type that the constructor obtains from the supplied Moshi. fromJson
 * reads keys in any order into local variables and records in an int mask which defaulted
 * constructor parameters were present. If all five were present, it calls the primary constructor
 * directly. Otherwise it calls, by reflection, Kotlin's defaults-aware constructor, which takes
 * the mask and fills in the absent ones. toJson writes every property back in one fixed key order.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class WorkAppData_ManifestJsonAdapter(moshi: Moshi) : JsonAdapter<WorkAppData.Manifest>() {
    /**
     * selectName returns a key's position in this list, or -1 for an unknown key, and the when
     * branches in fromJson are keyed on those positions, so reordering or inserting names here
     * means renumbering those branches too.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("appId", "appType", "directId",
        "background", "company", "description", "name", "pages", "brand", "personas", "publisherId", "status",
        "userPreferences", "version", "parentPortfolioDetails", "isMigrated")

    /**
     * Each adapter is resolved once, when the adapter is built, and reused for every read and
     * write; the last argument names the property for Moshi's error reporting.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "appId")
    private val appTypeAdapter: JsonAdapter<WorkAppData.AppType> = moshi.adapter(WorkAppData.AppType::class.java, emptySet(), "appType")
    /**
     * This uses the same String type as stringAdapter, but the optional fields read through it
     * keep whatever it returns, with no null check.
     */
    private val nullableStringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "directId")
    private val listOfPageAdapter: JsonAdapter<List<WorkAppData.Page>> = moshi.adapter(Types.newParameterizedType(
        MutableList::class.java, WorkAppData.Page::class.java), emptySet(), "pages")
    private val brandAdapter: JsonAdapter<WorkAppData.Brand> = moshi.adapter(WorkAppData.Brand::class.java, emptySet(), "brand")
    private val mapOfStringPersonaAdapter: JsonAdapter<Map<String, WorkAppData.Persona>> = moshi.adapter(
        Types.newParameterizedType(MutableMap::class.java, String::class.java, WorkAppData.Persona::class.java),
        emptySet(), "personas")
    private val nullableLongAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaObjectType, emptySet(), "publisherId")
    private val listOfUserPreferenceAdapter: JsonAdapter<List<WorkAppData.UserPreference>> = moshi.adapter(Types.newParameterizedType(
        MutableList::class.java, WorkAppData.UserPreference::class.java), emptySet(), "userPreferences")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "version")
    private val nullablePortfolioDetailsAdapter: JsonAdapter<WorkAppData.PortfolioDetails> = moshi.adapter(WorkAppData.PortfolioDetails::class.java, emptySet(), "parentPortfolioDetails")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "isMigrated")

    @Volatile
    private var constructorRef: Constructor<WorkAppData.Manifest>? = null

    /**
     * Required keys that are present but null fail at once with unexpectedNull, while required
     * keys that are absent fail after the object ends with missingProperty; a key that appears
     * twice keeps its last value.
     */
    override fun fromJson(reader: JsonReader): WorkAppData.Manifest? {
        // Each bit cleared marks a defaulted constructor parameter that was present in the JSON
        var accumulator = -1
        var appId: String? = null
        var appType: WorkAppData.AppType? = null
        var directId: String? = null
        var background: String? = null
        var company: String? = null
        var description: String? = null
        var name: String? = null
        var pages: List<WorkAppData.Page>? = null
        var brand: WorkAppData.Brand? = null
        var personas: Map<String, WorkAppData.Persona>? = null
        var publisherId: Long? = null
        var status: String? = null
        var userPreferences: List<WorkAppData.UserPreference>? = null
        var version: Int? = null
        var parentPortfolioDetails: WorkAppData.PortfolioDetails? = null
        // Unlike the other locals, this starts as false, so the direct constructor path can apply
        // !! to it even though isMigrated has a default.
        var isMigrated: Boolean? = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> appId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appId", "appId", reader)
                1 -> appType = appTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appType", "appType", reader)
                2 -> directId = nullableStringAdapter.fromJson(reader)
                3 -> background = nullableStringAdapter.fromJson(reader)
                4 -> company = nullableStringAdapter.fromJson(reader)
                5 -> description = nullableStringAdapter.fromJson(reader)
                6 -> name = nullableStringAdapter.fromJson(reader)
                7 -> {
                    pages = listOfPageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pages", "pages", reader)
                    // Bit 7 is pages' zero-based position in the constructor parameter list; the
                    // bit is cleared only after a non-null list was read.
                    accumulator = accumulator and 0xFFFFFF7F.toInt()
                }
                8 -> brand = brandAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("brand", "brand", reader)
                9 -> {
                    personas = mapOfStringPersonaAdapter.fromJson(reader) ?: throw Util.unexpectedNull("personas", "personas", reader)
                    // Bit 9 is personas' parameter position.
                    accumulator = accumulator and 0xFFFFFDFF.toInt()
                }
                10 -> publisherId = nullableLongAdapter.fromJson(reader)
                11 -> status = nullableStringAdapter.fromJson(reader)
                12 -> {
                    userPreferences = listOfUserPreferenceAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("userPreferences", "userPreferences", reader)
                    // Bit 12 is userPreferences' parameter position.
                    accumulator = accumulator and 0xFFFFEFFF.toInt()
                }
                13 -> version = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "version", reader)
                14 -> {
                    parentPortfolioDetails = nullablePortfolioDetailsAdapter.fromJson(reader)
                    // Bit 14 is cleared even when the value read is null, because an explicit null
                    // still counts as present and overrides the default.
                    accumulator = accumulator and 0xFFFFBFFF.toInt()
                }
                15 -> {
                    isMigrated = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isMigrated", "isMigrated", reader)
                    // Bit 15 is isMigrated's parameter position.
                    accumulator = accumulator and 0xFFFF7FFF.toInt()
                }
                -1 -> {
                    // An unknown key and its whole value, including nested objects, are consumed,
                    // so extra server fields do not fail the parse.
                    reader.skipName()
                    reader.skipValue()
                }

            }
        }
        reader.endObject()

        // All defaulted parameters were present, so the primary constructor can be used directly
        if (accumulator == 0xFFFF2D7F.toInt()) {
            // 0xFFFF2D7F is -1 with bits 7, 9, 12, 14 and 15 cleared, so this branch runs only
            // when pages, personas, userPreferences, parentPortfolioDetails and isMigrated were
            // all in the JSON.
            if (appId == null) throw Util.missingProperty("appId", "appId", reader)
            if (appType == null) throw Util.missingProperty("appType", "appType", reader)
            // On this path pages, personas and userPreferences are non-null, because their bits
            // are cleared only after a non-null read.
            pages =
                    @Suppress("UNCHECKED_CAST") (pages as? List<WorkAppData.Page> ?: throw NullPointerException("null cannot be cast to non-null type kotlin.collections.List<com.cytefen.android.apiclientprovider.dto.WorkAppData.Page>"))
            if (brand == null) throw Util.missingProperty("brand", "brand", reader)
            personas =
                    @Suppress("UNCHECKED_CAST") (personas as? Map<String, WorkAppData.Persona> ?: throw NullPointerException("null cannot be cast to non-null type kotlin.collections.Map<kotlin.String, com.cytefen.android.apiclientprovider.dto.WorkAppData.Persona>"))
            userPreferences =
                    @Suppress("UNCHECKED_CAST") (userPreferences as? List<WorkAppData.UserPreference> ?: throw NullPointerException("null cannot be cast to non-null type kotlin.collections.List<com.cytefen.android.apiclientprovider.dto.WorkAppData.UserPreference>"))
            if (version == null) throw Util.missingProperty("version", "version", reader)

            return WorkAppData.Manifest(
                appId = appId,
                appType = appType,
                directId = directId,
                background = background,
                company = company,
                description = description,
                name = name,
                pages = pages,
                brand = brand,
                personas = personas,
                publisherId = publisherId,
                status = status,
                userPreferences = userPreferences,
                version = version,
                parentPortfolioDetails = parentPortfolioDetails,
                isMigrated = isMigrated!!
            )
        }

        // Example: JSON with appId, appType, brand, version and pages only leaves the mask at
        // 0xFFFFFF7F, which differs from the all-present value, so this path runs. Here the
        // constructor uses defaults for personas, userPreferences, parentPortfolioDetails and
        // isMigrated.
        var localConstructor = constructorRef
        if (localConstructor == null) {
            @Suppress("UNCHECKED_CAST")
            localConstructor = WorkAppData.Manifest::class.java.getDeclaredConstructor(
                    String::class.java,
                    WorkAppData.AppType::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    MutableList::class.java,
                    WorkAppData.Brand::class.java,
                    MutableMap::class.java,
                    Long::class.javaObjectType,
                    String::class.java,
                    MutableList::class.java,
                    Int::class.javaPrimitiveType,
                    WorkAppData.PortfolioDetails::class.java,
                    Boolean::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
        }
        // The last two arguments are the presence mask, whose set bits tell the constructor which
        // parameters to default, and null for the marker parameter; values passed for defaulted
        // slots are ignored.
        val resultInstance = localConstructor.newInstance(
                appId ?: throw Util.missingProperty("appId", "appId", reader),
                appType ?: throw Util.missingProperty("appType", "appType", reader), directId, background,
                company, description, name, pages,
                brand ?: throw Util.missingProperty("brand", "brand", reader), personas, publisherId, status,
                userPreferences,
                version ?: throw Util.missingProperty("version", "version", reader), parentPortfolioDetails,
                isMigrated, accumulator, null
        )
        return resultInstance
    }

    /**
     * Every key is written on each call, whichever keys the value was originally read from.
     */
    override fun toJson(writer: JsonWriter, value_: WorkAppData.Manifest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("appId")
        stringAdapter.toJson(writer, value_.appId)
        writer.name("appType")
        appTypeAdapter.toJson(writer, value_.appType)
        writer.name("directId")
        nullableStringAdapter.toJson(writer, value_.directId)
        writer.name("background")
        nullableStringAdapter.toJson(writer, value_.background)
        writer.name("company")
        nullableStringAdapter.toJson(writer, value_.company)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("pages")
        listOfPageAdapter.toJson(writer, value_.pages)
        writer.name("brand")
        brandAdapter.toJson(writer, value_.brand)
        writer.name("personas")
        mapOfStringPersonaAdapter.toJson(writer, value_.personas)
        writer.name("publisherId")
        nullableLongAdapter.toJson(writer, value_.publisherId)
        writer.name("status")
        nullableStringAdapter.toJson(writer, value_.status)
        writer.name("userPreferences")
        listOfUserPreferenceAdapter.toJson(writer, value_.userPreferences)
        writer.name("version")
        intAdapter.toJson(writer, value_.version)
        writer.name("parentPortfolioDetails")
        nullablePortfolioDetailsAdapter.toJson(writer, value_.parentPortfolioDetails)
        writer.name("isMigrated")
        booleanAdapter.toJson(writer, value_.isMigrated)
        writer.endObject()
    }

    /**
     * The capacity 42 is exactly the 21 characters of "GeneratedJsonAdapter(", plus the 20 of
     * "WorkAppData.Manifest", plus the closing parenthesis.
     */
    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("WorkAppData.Manifest").append(')')
    }
}
