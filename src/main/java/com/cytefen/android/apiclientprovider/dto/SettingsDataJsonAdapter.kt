/*
 * Reads and writes SettingsData as a JSON object with seven optional keys. fromJson reads keys in
 * any order and skips unknown ones. It records which keys it saw in a bitmask. If all seven keys
 * are present, it calls the plain constructor. If any are missing, it calls the Kotlin synthetic
 * default-argument constructor through reflection, so the absent properties get their declared
 * defaults. toJson always writes all seven keys in a fixed order.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Locale

class SettingsDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SettingsData>() {
  /**
   * The order of these keys fixes the index that selectName returns, so the when branches 0 to 6
   * and the mask bits in fromJson must stay aligned with this list.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("newPassword",
      "acceptLicense", "userPromptedToRequestOrgInvite", "firstName", "lastName", "locale",
      "userConfigs")

  /**
   * newPassword, firstName and lastName all share this one adapter.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java, emptySet(), "newPassword")

  /**
   * acceptLicense and userPromptedToRequestOrgInvite share this adapter; javaObjectType makes it
   * work with boxed Boolean, so null is allowed.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "acceptLicense")

  private val nullableLocaleAdapter: JsonAdapter<Locale?> =
      moshi.adapter<Locale?>(Locale::class.java, emptySet(), "locale")

  private val nullableUserConfigsDataAdapter: JsonAdapter<UserConfigsData?> =
      moshi.adapter<UserConfigsData?>(UserConfigsData::class.java, emptySet(), "userConfigs")

  /**
   * The constructor is looked up the first time fromJson needs the reflective path. Volatile
   * publishes the cached value to other threads, and a race between threads only repeats the same
   * lookup.
   */
  @Volatile
  private var constructorRef: Constructor<SettingsData>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("SettingsData").append(')') }

  override fun fromJson(reader: JsonReader): SettingsData {
    var newPassword: String? = null
    var acceptLicense: Boolean? = null
    var userPromptedToRequestOrgInvite: Boolean? = null
    var firstName: String? = null
    var lastName: String? = null
    var locale: Locale? = null
    var userConfigs: UserConfigsData? = null
    // All bits start set, and reading a key clears its bit (newPassword is 0x1, up to userConfigs
    // at 0x40), so any bit still set marks a key missing from the JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        -1 -> {
          // Unknown keys are skipped together with their values.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null still clears the bit, so an explicit null replaces any default. If a key
          // appears twice, the later value overwrites the earlier one.
          newPassword = this.nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          acceptLicense = this.nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          userPromptedToRequestOrgInvite = this.nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          firstName = this.nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          lastName = this.nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          locale = this.nullableLocaleAdapter.fromJson(reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          userConfigs = this.nullableUserConfigsDataAdapter.fromJson(reader)
          mask0 = mask0 and 0x40.inv()
        }
      }
    }
    reader.endObject()
    // -128 is -1 with its seven low bits cleared, which means every key was present, so no
    // defaults are needed.
    if (mask0 == -128) {
      return SettingsData(
          newPassword = newPassword,
          acceptLicense = acceptLicense,
          userPromptedToRequestOrgInvite = userPromptedToRequestOrgInvite,
          firstName = firstName,
          lastName = lastName,
          locale = locale,
          userConfigs = userConfigs
      )
    }
    // Some key was missing. The mask tells the synthetic constructor which parameters take
    // defaults. For example, if only locale is absent, mask0 is -128 or 0x20, which is -96, and
    // locale gets its declared default.
    val localConstructorRef = this.constructorRef
        ?: SettingsData::class.java.getDeclaredConstructor(String::class.java,
        Boolean::class.javaObjectType, Boolean::class.javaObjectType, String::class.java,
        String::class.java, Locale::class.java, UserConfigsData::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructorRef.newInstance(
        newPassword,
        acceptLicense,
        userPromptedToRequestOrgInvite,
        firstName,
        lastName,
        locale,
        userConfigs,
        mask0,
        null
    )
  }

  /**
   * All seven keys are written, including null values, and each value is passed to its own
   * adapter; a null value_ is rejected.
   */
  override fun toJson(writer: JsonWriter, value_: SettingsData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("newPassword")
    this.nullableStringAdapter.toJson(writer, value_.newPassword)
    writer.name("acceptLicense")
    this.nullableBooleanAdapter.toJson(writer, value_.acceptLicense)
    writer.name("userPromptedToRequestOrgInvite")
    this.nullableBooleanAdapter.toJson(writer, value_.userPromptedToRequestOrgInvite)
    writer.name("firstName")
    this.nullableStringAdapter.toJson(writer, value_.firstName)
    writer.name("lastName")
    this.nullableStringAdapter.toJson(writer, value_.lastName)
    writer.name("locale")
    this.nullableLocaleAdapter.toJson(writer, value_.locale)
    writer.name("userConfigs")
    this.nullableUserConfigsDataAdapter.toJson(writer, value_.userConfigs)
    writer.endObject()
  }
}
