/*
 * Reads and writes SettingResult as a JSON object. fromJson collects each known key into a local
 * variable, skips unknown keys, then builds the result once the object ends. name, owner and scope
 * must be present and non-null, while the five typed value fields may be absent or null. toJson
 * writes all eight keys in a fixed order, and the one Long adapter serves both valueDateTime and
 * valueLong.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SettingResultJsonAdapter(moshi: Moshi) : JsonAdapter<SettingResult>() {
	/**
	 * Positions 0 to 7 are the indexes matched in fromJson, so reordering these names means
	 * changing the when branches too.
	 */
	private val options: JsonReader.Options = JsonReader.Options.of(
		"name", "owner", "scope", "valueBoolean", "valueDateTime", "valueDouble", "valueLong", "valueString"
	)
	private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")
	private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(
		Boolean::class.javaObjectType, emptySet(), "valueBoolean"
	)
	private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(
		Long::class.javaObjectType, emptySet(), "valueDateTime"
	)
	private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(
		Double::class.javaObjectType, emptySet(), "valueDouble"
	)
	private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
		String::class.java, emptySet(), "valueString"
	)

	/**
	 * If a key repeats in the input, the later value overwrites the earlier one.
	 */
	override fun fromJson(reader: JsonReader): SettingResult {
		var name: String? = null
		var owner: String? = null
		var scope: String? = null
		var valueBoolean: Boolean? = null
		var valueDateTime: Long? = null
		var valueDouble: Double? = null
		var valueLong: Long? = null
		var valueString: String? = null
		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				// A JSON null for a required string fails at once with unexpectedNull. This is a
				// different error from the missingProperty raised below when the key never
				// appears.
				0 -> name = stringAdapter.fromJson(reader)
					?: throw Util.unexpectedNull("name", "name", reader)
				1 -> owner = stringAdapter.fromJson(reader)
					?: throw Util.unexpectedNull("owner", "owner", reader)
				2 -> scope = stringAdapter.fromJson(reader)
					?: throw Util.unexpectedNull("scope", "scope", reader)
				3 -> valueBoolean = nullableBooleanAdapter.fromJson(reader)
				4 -> valueDateTime = nullableLongAdapter.fromJson(reader)
				5 -> valueDouble = nullableDoubleAdapter.fromJson(reader)
				6 -> valueLong = nullableLongAdapter.fromJson(reader)
				7 -> valueString = nullableStringAdapter.fromJson(reader)
				-1 -> {
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		// Optional fields that were never set stay null, so a missing valueLong and an explicit
		// null valueLong give the same result.
		return SettingResult(
			name = name ?: throw Util.missingProperty("name", "name", reader),
			owner = owner ?: throw Util.missingProperty("owner", "owner", reader),
			scope = scope ?: throw Util.missingProperty("scope", "scope", reader),
			valueBoolean = valueBoolean,
			valueDateTime = valueDateTime,
			valueDouble = valueDouble,
			valueLong = valueLong,
			valueString = valueString
		)
	}

	/**
	 * Null input throws here, so callers that need nulls must wrap this adapter with nullSafe().
	 */
	override fun toJson(writer: JsonWriter, value: SettingResult?) {
		if (value == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("name")
		stringAdapter.toJson(writer, value.name)
		writer.name("owner")
		stringAdapter.toJson(writer, value.owner)
		writer.name("scope")
		stringAdapter.toJson(writer, value.scope)
		writer.name("valueBoolean")
		nullableBooleanAdapter.toJson(writer, value.valueBoolean)
		writer.name("valueDateTime")
		nullableLongAdapter.toJson(writer, value.valueDateTime)
		writer.name("valueDouble")
		nullableDoubleAdapter.toJson(writer, value.valueDouble)
		writer.name("valueLong")
		nullableLongAdapter.toJson(writer, value.valueLong)
		writer.name("valueString")
		nullableStringAdapter.toJson(writer, value.valueString)
		writer.endObject()
	}

	override fun toString(): String = "GeneratedJsonAdapter(SettingResult)"
}
