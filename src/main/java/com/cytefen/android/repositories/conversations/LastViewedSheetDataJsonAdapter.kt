/*
 * Converts LastViewedSheetData to and from a JSON object with the keys "gridRow" and "grid". Both
 * values are handled by one shared nested adapter.
 */
package com.cytefen.android.repositories.conversations

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Moshi adapter for [LastViewedSheetData].
 */
class LastViewedSheetDataJsonAdapter(moshi: Moshi) : JsonAdapter<LastViewedSheetData>() {
   /**
    * The order of these names matters: selectName returns 0 for "gridRow" and 1 for "grid", which
    * matches the branches in fromJson.
    */
   private val options: JsonReader.Options = JsonReader.Options.of("gridRow", "grid")

   private val nullableLastViewedItemsAdapter: JsonAdapter<LastViewedItems?> = moshi.adapter(LastViewedItems::class.java,
      emptySet(), "unreadRows")

   override fun toString(): String = "GeneratedJsonAdapter(${"LastViewedSheetData"})"

   override fun fromJson(reader: JsonReader): LastViewedSheetData {
      // If a key is missing from the input, its field stays null.
      var unreadRows: LastViewedItems? = null
      var unreadSheet: LastViewedItems? = null

      reader.beginObject()
      while (reader.hasNext()) {
         when (reader.selectName(options)) {
            0 -> unreadRows = nullableLastViewedItemsAdapter.fromJson(reader)
            1 -> unreadSheet = nullableLastViewedItemsAdapter.fromJson(reader)
            -1 -> {
               // Unknown keys are skipped along with their values, so extra fields in the input do
               // not stop parsing.
               reader.skipName()
               reader.skipValue()
            }
         }
      }
      reader.endObject()
      return LastViewedSheetData(
         unreadRows = unreadRows,
         unreadSheet = unreadSheet
      )
   }

   override fun toJson(writer: JsonWriter, value: LastViewedSheetData?) {
      // A null top-level value is rejected here, so callers must use nullSafe() to accept one.
      if (value == null) {
         throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      // Keys are written in the same order as the read options.
      writer.name("gridRow")
      nullableLastViewedItemsAdapter.toJson(writer, value!!.unreadRows)
      writer.name("grid")
      nullableLastViewedItemsAdapter.toJson(writer, value!!.unreadSheet)
      writer.endObject()
   }
}
