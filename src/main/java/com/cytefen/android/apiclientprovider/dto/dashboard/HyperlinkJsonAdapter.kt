/*
 * Turns Hyperlink objects into seven-key JSON objects and back. The five Long ids share one
 * nullable Long adapter, url uses a nullable String adapter and interactionType an enum adapter,
 * all taken from Moshi at construction. fromJson fills locals while scanning keys, then calls the
 * constructor directly if interactionType was read, or else a reflected defaults constructor
 * cached in constructorRef so the default NONE applies.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class HyperlinkJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Hyperlink>() {
    /**
     * Positions here are the indices selectName returns, so branches 0 to 6 below must follow this
     * exact order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("sightId", "sheetId", "reportId", "folderId", "url", "interactionType", "workspaceId")

    /**
     * One instance serves all five Long id fields in both directions.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter<Long?>(Long::class.javaObjectType,
        emptySet(), "sightId")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
        emptySet(), "url")

    private val interactionTypeAdapter: JsonAdapter<Hyperlink.InteractionType> =
        moshi.adapter<Hyperlink.InteractionType>(Hyperlink.InteractionType::class.java,
        emptySet(), "interactionType")

    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("Hyperlink").append(')')
    }

    override fun fromJson(reader: JsonReader): Hyperlink {
      var sightId: Long? = null
      var sheetId: Long? = null
      var reportId: Long? = null
      var folderId: Long? = null
      var url: String? = null
      var interactionType: Hyperlink.InteractionType? = null
      var workspaceId: Long? = null
      var mask0 = -1
      reader.beginObject()
      while (reader.hasNext()) {
        when (reader.selectName(options)) {
          0 -> {
              // A JSON null or a missing key both leave the id null; these fields have no default,
              // so mask0 is left alone.
              val sightIdParsed = nullableLongAdapter.fromJson(reader)
              sightId = sightIdParsed
          }
          1 -> {
              val sheetIdParsed = nullableLongAdapter.fromJson(reader)
              sheetId = sheetIdParsed
          }
          2 -> {
              val reportIdParsed = nullableLongAdapter.fromJson(reader)
              reportId = reportIdParsed
          }
          3 -> {
              val folderIdParsed = nullableLongAdapter.fromJson(reader)
              folderId = folderIdParsed
          }
          4 -> {
              val urlParsed = nullableStringAdapter.fromJson(reader)
              url = urlParsed
          }
          5 -> {
              val interactionTypeParsed = interactionTypeAdapter.fromJson(reader)
              if (interactionTypeParsed != null) {
                interactionType = interactionTypeParsed
              } else {
                throw Util.unexpectedNull("interactionType", "interactionType", reader)
              }
              // interactionType is constructor parameter index 5, and -33 has every bit set except
              // 32, so this clears its bit; a repeated key clears it again with no change.
              mask0 = mask0 and -33
          }
          6 -> {
              val workspaceIdParsed = nullableLongAdapter.fromJson(reader)
              workspaceId = workspaceIdParsed
          }
          -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
          }
        }
      }
      reader.endObject()
      // 0xffffffdf equals -33, reached only when "interactionType" was present:
      // {"url":"x","interactionType":"WEB"} takes this path, while {"url":"x"} leaves mask0 at -1
      // and falls through.
      if (mask0 == 0xffffffdf.toInt()) {
        // All parameters with defaults are set, invoke the constructor directly
        return Hyperlink(
            sightId = sightId,
            sheetId = sheetId,
            reportId = reportId,
            folderId = folderId,
            url = url,
            interactionType = interactionType!!,
            workspaceId = workspaceId,
        )
      }
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<Hyperlink> = this.constructorRef ?:
          Hyperlink::class.java.getDeclaredConstructor(
          Long::class.javaObjectType,
          Long::class.javaObjectType,
          Long::class.javaObjectType,
          Long::class.javaObjectType,
          String::class.java,
          Hyperlink.InteractionType::class.java,
          Long::class.javaObjectType,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER,
      ).also { this.constructorRef = it }
      // The Int argument is mask0, whose set bit 5 makes the defaults constructor substitute NONE
      // for the null interactionType; the final null fills the marker parameter.
      return localConstructor.newInstance(
          sightId,
          sheetId,
          reportId,
          folderId,
          url,
          interactionType,
          workspaceId,
          mask0,
          null,
      )
    }

    /**
     * All seven names are written in options order, and the id and url values go to their adapters
     * even when null.
     */
    override fun toJson(writer: JsonWriter, value_: Hyperlink?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("sightId")
        nullableLongAdapter.toJson(writer, value_.sightId)
        writer.name("sheetId")
        nullableLongAdapter.toJson(writer, value_.sheetId)
        writer.name("reportId")
        nullableLongAdapter.toJson(writer, value_.reportId)
        writer.name("folderId")
        nullableLongAdapter.toJson(writer, value_.folderId)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value_.url)
        writer.name("interactionType")
        interactionTypeAdapter.toJson(writer, value_.interactionType)
        writer.name("workspaceId")
        nullableLongAdapter.toJson(writer, value_.workspaceId)
        writer.endObject()
    }

    /**
     * Filled on the first read that lacks interactionType; volatile so other threads see the
     * cached constructor.
     */
    @Volatile
    private var constructorRef: Constructor<Hyperlink>? = null
}
