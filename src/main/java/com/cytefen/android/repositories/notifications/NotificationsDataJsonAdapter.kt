/*
 * Converts NotificationsData to and from a JSON object with the keys "data" and "moreAvailable",
 * passing the list and the flag to adapters obtained from the given Moshi. Reading gathers both
 * fields in any order and skips unknown keys. The object is built only after the closing brace.
 * Writing always emits both keys in a fixed order.
 */
package com.cytefen.android.repositories.notifications

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class NotificationsDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<NotificationsData>() {
  /**
   * Order matters: selectName returns 0 for "data" and 1 for "moreAvailable", which matches the
   * branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("data",
      "moreAvailable")

  /**
   * The third argument is only the name Moshi uses in error messages; the JSON key read and
   * written is still "data".
   */
  private val listOfNotificationAdapter: JsonAdapter<List<NotificationsData.Notification>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      NotificationsData.Notification::class.java), emptySet(), "notifications")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "moreAvailable")

  public override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("NotificationsData").append(')')
    }

  public override fun fromJson(reader: JsonReader): NotificationsData {
    // The nullable locals record whether each key was seen; if a key appears twice, its last value
    // wins.
    var notifications: List<NotificationsData.Notification>? = null
    var moreAvailable: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for either key throws here instead of leaving the field unset.
        0 -> notifications = listOfNotificationAdapter.fromJson(reader) ?: throw Util.unexpectedNull("notifications", "data",
            reader)
        1 -> moreAvailable = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("moreAvailable", "moreAvailable", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"data": [], "moreAvailable": false} yields an empty list with moreAvailable
    // false, while omitting either key throws missingProperty.
    return NotificationsData(
        notifications = notifications ?: throw Util.missingProperty("notifications", "data", reader),
        moreAvailable = moreAvailable ?: throw Util.missingProperty("moreAvailable", "moreAvailable", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: NotificationsData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    listOfNotificationAdapter.toJson(writer, value_.notifications)
    writer.name("moreAvailable")
    booleanAdapter.toJson(writer, value_.moreAvailable)
    writer.endObject()
  }
}
