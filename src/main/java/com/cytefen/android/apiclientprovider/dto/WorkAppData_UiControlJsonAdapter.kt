/*
 * Converts WorkAppData.UiControl to and from a JSON object with the keys data, id, directId and
 * type, where data fills the contentData property. fromJson records in a bit mask which of id and
 * directId were present. When both were, it calls the constructor directly. Otherwise it calls a
 * constructor found once by reflection, cached in constructorRef, that also takes the mask. toJson
 * writes all four keys.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class WorkAppData_UiControlJsonAdapter(moshi: Moshi) : JsonAdapter<WorkAppData.UiControl>() {
    private val options: JsonReader.Options = JsonReader.Options.of("data", "id", "directId",
            "type")
    /**
     * The last argument names the property, contentData, while the key that is read and written is
     * data.
     */
    private val nullableDataAdapter: JsonAdapter<WorkAppData.Data?> = moshi.adapter(WorkAppData.Data::class.java,
            emptySet(), "contentData")
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            emptySet(), "id")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "directId")

    /**
     * This is volatile so that a constructor cached by one thread is seen by others. It stays null
     * until the first read that lacks id or directId.
     */
    @Volatile
    private var constructorRef: Constructor<WorkAppData.UiControl>? = null

    override fun toString(): String = StringBuilder(43)
            .append("GeneratedJsonAdapter(").append("WorkAppData.UiControl")
            .append(')').toString()

    override fun fromJson(reader: JsonReader): WorkAppData.UiControl {
        var contentData: WorkAppData.Data? = null
        var id: Long? = null
        var directId: String? = null
        var type: String? = null
        reader.beginObject()
        // Each bit still set in mask0 tells the synthetic constructor to use that parameter's default.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> contentData = nullableDataAdapter.fromJson(reader)
                1 -> {
                    id = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    directId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> type = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // A mask of -7 means bits 1 and 2 were both cleared: -1 with 2.inv() gives -3, and then
        // with 4.inv() gives -7. Only in that case did every defaultable value come from the JSON,
        // so the plain constructor is enough. If only id came, mask0 is -3 and directId takes its
        // default.
        if (mask0 == -7) {
            return WorkAppData.UiControl(
                    contentData = contentData,
                    id = id,
                    directId = directId,
                    type = type)
        }
        // The parameter list is the four properties followed by the Int mask and the marker class,
        // and newInstance below passes null for the marker.
        val localConstructor: Constructor<WorkAppData.UiControl> = this.constructorRef ?:
                WorkAppData.UiControl::class.java.getDeclaredConstructor(WorkAppData.Data::class.java,Long::class.javaObjectType,String::class.java,String::class.java,Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                        .also { this.constructorRef = it }
        return localConstructor.newInstance(
                contentData,
                id,
                directId,
                type,
                mask0, null
        )
    }

    override fun toJson(writer: JsonWriter, value_: WorkAppData.UiControl?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        nullableDataAdapter.toJson(writer, value_.contentData)
        writer.name("id")
        nullableLongAdapter.toJson(writer, value_.id)
        writer.name("directId")
        nullableStringAdapter.toJson(writer, value_.directId)
        writer.name("type")
        nullableStringAdapter.toJson(writer, value_.type)
        writer.endObject()
    }
}
