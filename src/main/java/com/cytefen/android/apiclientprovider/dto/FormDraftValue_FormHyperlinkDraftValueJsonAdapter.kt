/*
 * Converts the hyperlink draft value, made of two required strings text and url, to and from a
 * JSON object. One String adapter serves both fields on read and on write. fromJson collects the
 * fields in any order and checks them only after endObject. toJson emits text before url.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FormDraftValue_FormHyperlinkDraftValueJsonAdapter(moshi: Moshi) : JsonAdapter<FormDraftValue.FormHyperlinkDraftValue>() {
    private val options: JsonReader.Options = JsonReader.Options.of("text","url")

    /**
     * Shared by both text and url, even though it is requested with the text field name.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "text")

    override fun toString(): String = buildString(60) {
        append("GeneratedJsonAdapter(").append("FormDraftValue.FormHyperlinkDraftValue").append(')')
    }

    override fun fromJson(reader: JsonReader): FormDraftValue.FormHyperlinkDraftValue {
        var text: String? = null
        var url: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit null text fails immediately with unexpectedNull.
                0 -> text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text",
                        reader)
                // The same null rule applies to url; the url's form is not checked here, so any
                // string is accepted.
                1 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url",
                        reader)
            }
        }
        reader.endObject()

        // text is checked first, so an object missing both keys reports text as the missing
        // property.
        return FormDraftValue.FormHyperlinkDraftValue(text ?: throw Util.missingProperty("text", "text", reader), url ?: throw Util.missingProperty("url", "url", reader))
    }

    override fun toJson(writer: JsonWriter, value_: FormDraftValue.FormHyperlinkDraftValue?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("text")
        stringAdapter.toJson(writer, value_.text)
        writer.name("url")
        stringAdapter.toJson(writer, value_.url)
        writer.endObject()
    }
}
