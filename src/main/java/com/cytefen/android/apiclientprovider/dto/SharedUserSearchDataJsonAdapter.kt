/*
 * Reads and writes SharedUserSearchData as a JSON object with the keys name, email and
 * profileImage. fromJson accepts the keys in any order and skips unknown ones. It passes whatever
 * it collected straight to the plain constructor, so a missing key just leaves that property null
 * and no presence mask is needed. toJson always writes all three keys in a fixed order and rejects
 * a null instance.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SharedUserSearchDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SharedUserSearchData>() {
  /**
   * The index of each key here must match the when branches 0 to 2 in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "email",
      "profileImage")

  /**
   * name and email share this adapter.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java, emptySet(), "name")

  private val nullableProfileImageDataAdapter: JsonAdapter<ProfileImageData?> =
      moshi.adapter<ProfileImageData?>(ProfileImageData::class.java, emptySet(), "profileImage")

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("SharedUserSearchData").append(')') }

  override fun fromJson(reader: JsonReader): SharedUserSearchData {
    var name: String? = null
    var email: String? = null
    var profileImage: ProfileImageData? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // If a key appears twice, the last value wins; a JSON null gives null.
        0 -> name = this.nullableStringAdapter.fromJson(reader)
        1 -> email = this.nullableStringAdapter.fromJson(reader)
        2 -> profileImage = this.nullableProfileImageDataAdapter.fromJson(reader)
      }
    }
    reader.endObject()
    return SharedUserSearchData(
        name = name,
        email = email,
        profileImage = profileImage
    )
  }

  /**
   * All three keys are written even when their values are null.
   */
  override fun toJson(writer: JsonWriter, value_: SharedUserSearchData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    this.nullableStringAdapter.toJson(writer, value_.name)
    writer.name("email")
    this.nullableStringAdapter.toJson(writer, value_.email)
    writer.name("profileImage")
    this.nullableProfileImageDataAdapter.toJson(writer, value_.profileImage)
    writer.endObject()
  }
}
