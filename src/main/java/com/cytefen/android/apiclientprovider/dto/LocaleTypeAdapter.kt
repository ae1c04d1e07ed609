/*
 * Moshi hooks that carry Locale values as server-format strings through LocaleParser, in both
 * directions.
 */
package com.cytefen.android.apiclientprovider.dto

import com.cytefen.android.util.LocaleParser
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import java.util.Locale

class LocaleTypeAdapter {
    @FromJson
    fun fromJson(reader: JsonReader): Locale? {
        return when (reader.peek()) {
            // Any non-string token, including null, is consumed and read as a null locale, so the
            // surrounding parse goes on.
            JsonReader.Token.STRING -> LocaleParser.parseServerLocale(reader.nextString())
            else -> {
                reader.skipValue()
                null
            }
        }
    }

    @ToJson
    fun toJson(writer: JsonWriter, locale: Locale?) {
        if (locale == null) {
            writer.nullValue()
        } else {
            writer.value(LocaleParser.formatServerLocale(locale))
        }
    }
}
