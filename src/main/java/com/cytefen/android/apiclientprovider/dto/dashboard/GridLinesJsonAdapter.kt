/*
 * Reads and writes GridLines as a JSON object with one key, "lineStyle", whose value goes through
 * the LineStyle adapter from Moshi. Since lineStyle defaults to NONE in the data class, fromJson
 * records in a bit mask whether the key was seen. If it was, the public constructor is called; if
 * not, Kotlin's defaults constructor is found once by reflection, cached in constructorRef, and
 * told through the mask to apply the default.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class GridLinesJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<GridLines>() {
    /**
     * Volatile so a constructor cached by one thread is visible to others; a race only repeats the
     * lookup.
     */
    @Volatile
    private var constructorRef: Constructor<GridLines>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("lineStyle")

    private val lineStyleAdapter: JsonAdapter<GridLines.LineStyle> =
        moshi.adapter<GridLines.LineStyle>(GridLines.LineStyle::class.java,
        emptySet(), "lineStyle")

    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("GridLines").append(')')
    }

    override fun fromJson(reader: JsonReader): GridLines {
      var lineStyle: GridLines.LineStyle? = null
      var mask0 = -1
      reader.beginObject()
      while (reader.hasNext()) {
        when (reader.selectName(options)) {
          0 -> {
              val lineStyleParsed = lineStyleAdapter.fromJson(reader)
              if (lineStyleParsed != null) {
                lineStyle = lineStyleParsed
              } else {
                throw Util.unexpectedNull("lineStyle", "lineStyle", reader)
              }
              // Clears bit 0, the bit for lineStyle as the first constructor parameter, so -1
              // becomes -2, the value the check after the loop tests.
              mask0 = mask0 and 0xfffffffe.toInt()
          }
          -1 -> {
            reader.skipName()
            reader.skipValue()
          }
        }
      }
      reader.endObject()
      if (mask0 == 0xfffffffe.toInt()) {
        return GridLines(
            lineStyle = lineStyle!!,
        )
      }
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<GridLines> = this.constructorRef ?:
          GridLines::class.java.getDeclaredConstructor(
          GridLines.LineStyle::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER,
      ).also { this.constructorRef = it }
      // With the key absent mask0 is still -1, and its set bit 0 makes the defaults constructor
      // ignore the null lineStyle and use NONE.
      return localConstructor.newInstance(
          lineStyle,
          mask0,
          null,
      )
    }

    override fun toJson(writer: JsonWriter, value_: GridLines?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("lineStyle")
        lineStyleAdapter.toJson(writer, value_.lineStyle)
        writer.endObject()
    }
}
