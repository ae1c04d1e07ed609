/*
 * Converts ProfileData to and from JSON with Moshi, handing each of the sixteen properties to a
 * nested adapter that is obtained once from the Moshi instance when this adapter is built.
 * fromJson matches each name to an index in options and clears that index's bit in a mask. It then
 * calls the primary constructor if all sixteen names appeared, or otherwise a reflective defaults
 * constructor that is cached in constructorRef. toJson writes the sixteen names in the same order
 * as options.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Locale

class ProfileDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ProfileData>() {
  /**
   * The position of each name here is the index that selectName returns, which picks the when
   * branch in fromJson and the bit cleared in mask0, so reordering or inserting names must be
   * matched in both places.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
        "serverSyncTimestampMs", "email",
        "alternateEmails", "firstName", "lastName",
        "accountType", "locale", "timeZone", "id",
        "maxUploadSizeInBytes", "userFlags", "org",
        "profileImage", "userConfigs", "discoverableOrganizations",
        "paymentInfo")

  /**
   * Long::class.javaObjectType gives the boxed type so a JSON null can be held; this one instance
   * also serves id and maxUploadSizeInBytes, and the name argument is only the first of those
   * properties.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> =
            moshi.adapter(Long::class.javaObjectType, emptySet(), "serverSyncTimestampMs")

  /**
   * Shared by email, firstName, lastName, accountType and timeZone.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "email")

  /**
   * Types.newParameterizedType builds the full List<AlternateEmail> type, so Moshi decodes each
   * element as AlternateEmail instead of a generic map.
   */
  private val nullableListOfAlternateEmailAdapter: JsonAdapter<List<AlternateEmail>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, AlternateEmail::class.java),
                    emptySet(), "alternateEmails")

  private val nullableLocaleAdapter: JsonAdapter<Locale?> =
            moshi.adapter(Locale::class.java, emptySet(), "locale")

  private val nullableUserFlagsAdapter: JsonAdapter<UserFlags?> =
            moshi.adapter(UserFlags::class.java, emptySet(), "userFlags")

  private val nullableOrgDataAdapter: JsonAdapter<OrgData?> =
            moshi.adapter(OrgData::class.java, emptySet(), "org")

  private val nullableProfileImageDataAdapter: JsonAdapter<ProfileImageData?> =
            moshi.adapter(ProfileImageData::class.java, emptySet(), "profileImage")

  private val nullableUserConfigsDataAdapter: JsonAdapter<UserConfigsData?> =
            moshi.adapter(UserConfigsData::class.java, emptySet(), "userConfigs")

  private val nullableListOfOrganizationAdapter: JsonAdapter<List<Organization>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Organization::class.java),
                    emptySet(), "discoverableOrganizations")

  private val nullablePaymentInfoAdapter: JsonAdapter<PaymentInfo?> =
            moshi.adapter(PaymentInfo::class.java, emptySet(), "paymentInfo")

  @Volatile
  private var constructorRef: Constructor<ProfileData>? = null

  /**
   * Capacity 33 is the exact length of the result: 21 characters for the prefix, 11 for the class
   * name and 1 for the parenthesis.
   */
  override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("ProfileData").append(')')
      }

  /**
   * Every local starts as null, so whether a null came from the JSON or from absence is tracked
   * only by mask0.
   */
  override fun fromJson(reader: JsonReader): ProfileData {
    var serverSyncTimestampMs: Long? = null
        var email: String? = null
        var alternateEmails: List<AlternateEmail>? = null
        var firstName: String? = null
        var lastName: String? = null
        var accountType: String? = null
        var locale: Locale? = null
        var timeZone: String? = null
        var id: Long? = null
        var maxUploadSizeInBytes: Long? = null
        var userFlags: UserFlags? = null
        var org: OrgData? = null
        var profileImage: ProfileImageData? = null
        var userConfigs: UserConfigsData? = null
        var discoverableOrganizations: List<Organization>? = null
        var paymentInfo: PaymentInfo? = null
        // A cleared bit marks a property that was present in the JSON
        var mask0 = -1
        reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
                0 -> {
                  serverSyncTimestampMs = nullableLongAdapter.fromJson(reader)
                  // The bit is cleared even when the JSON value is null, so an explicit null
                  // counts as present and is passed through rather than replaced by the default.
                  mask0 = mask0 and (1 shl 0).inv()
                }
                1 -> {
                  email = nullableStringAdapter.fromJson(reader)
                  mask0 = mask0 and (1 shl 1).inv()
                }
                2 -> {
                  alternateEmails = nullableListOfAlternateEmailAdapter.fromJson(reader)
                  mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> {
                  firstName = nullableStringAdapter.fromJson(reader)
                  mask0 = mask0 and (1 shl 3).inv()
                }
                4 -> {
                  lastName = nullableStringAdapter.fromJson(reader)
                  mask0 = mask0 and (1 shl 4).inv()
                }
                5 -> {
                  accountType = nullableStringAdapter.fromJson(reader)
                  mask0 = mask0 and (1 shl 5).inv()
                }
                6 -> {
                  locale = nullableLocaleAdapter.fromJson(reader)
                  mask0 = mask0 and (1 shl 6).inv()
                }
                7 -> {
                  timeZone = nullableStringAdapter.fromJson(reader)
                  mask0 = mask0 and (1 shl 7).inv()
                }
                8 -> {
                  id = nullableLongAdapter.fromJson(reader)
                  mask0 = mask0 and (1 shl 8).inv()
                }
                9 -> {
                  maxUploadSizeInBytes = nullableLongAdapter.fromJson(reader)
                  mask0 = mask0 and (1 shl 9).inv()
                }
                10 -> {
                  userFlags = nullableUserFlagsAdapter.fromJson(reader)
                  mask0 = mask0 and (1 shl 10).inv()
                }
                11 -> {
                  org = nullableOrgDataAdapter.fromJson(reader)
                  mask0 = mask0 and (1 shl 11).inv()
                }
                12 -> {
                  profileImage = nullableProfileImageDataAdapter.fromJson(reader)
                  mask0 = mask0 and (1 shl 12).inv()
                }
                13 -> {
                  userConfigs = nullableUserConfigsDataAdapter.fromJson(reader)
                  mask0 = mask0 and (1 shl 13).inv()
                }
                14 -> {
                  discoverableOrganizations = nullableListOfOrganizationAdapter.fromJson(reader)
                  mask0 = mask0 and (1 shl 14).inv()
                }
                15 -> {
                  paymentInfo = nullablePaymentInfoAdapter.fromJson(reader)
                  mask0 = mask0 and (1 shl 15).inv()
                }
                -1 -> {
          // Names not in options are skipped together with their values, so extra fields in the
          // payload do not cause a failure.
          reader.skipName()
          reader.skipValue()
        }
      }
        }
        reader.endObject()
        // -65536 is 0xFFFF0000, meaning that all of the low sixteen bits were cleared and every
        // property appeared; if only paymentInfo is missing, bit 15 stays set, mask0 is -32768,
        // and the defaults path is taken.
        if (mask0 == -65536) {
          return ProfileData(
          serverSyncTimestampMs = serverSyncTimestampMs,
          email = email,
          alternateEmails = alternateEmails,
          firstName = firstName,
          lastName = lastName,
          accountType = accountType,
          locale = locale,
          timeZone = timeZone,
          id = id,
          maxUploadSizeInBytes = maxUploadSizeInBytes,
          userFlags = userFlags,
          org = org,
          profileImage = profileImage,
          userConfigs = userConfigs,
          discoverableOrganizations = discoverableOrganizations,
          paymentInfo = paymentInfo
        )
        }
        // Missing properties fall back to their defaults via the synthetic constructor
        val localConstructor: Constructor<ProfileData> = this.constructorRef
            ?: ProfileData::class.java.getDeclaredConstructor(
                Long::class.javaObjectType, String::class.java, List::class.java,
                String::class.java, String::class.java, String::class.java,
                Locale::class.java, String::class.java, Long::class.javaObjectType,
                Long::class.javaObjectType, UserFlags::class.java, OrgData::class.java,
                ProfileImageData::class.java, UserConfigsData::class.java, List::class.java,
                PaymentInfo::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Arguments follow the declared parameter order, then the mask as the Int parameter, then
        // null for the marker parameter; for each set bit, Kotlin's defaults constructor ignores
        // the passed null and uses that parameter's declared default.
        return localConstructor.newInstance(
        serverSyncTimestampMs,
        email,
        alternateEmails,
        firstName,
        lastName,
        accountType,
        locale,
        timeZone,
        id,
        maxUploadSizeInBytes,
        userFlags,
        org,
        profileImage,
        userConfigs,
        discoverableOrganizations,
        paymentInfo,
        mask0,
        null
      )
  }

  /**
   * A null ProfileData throws instead of writing JSON null; callers that need null support wrap
   * this adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: ProfileData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All sixteen names are always written, even for null properties; whether a name paired
        // with null actually appears in the output depends on the writer's null-serialization
        // setting.
        writer.beginObject()
        writer.name("serverSyncTimestampMs")
        nullableLongAdapter.toJson(writer, value_.serverSyncTimestampMs)
        writer.name("email")
        nullableStringAdapter.toJson(writer, value_.email)
        writer.name("alternateEmails")
        nullableListOfAlternateEmailAdapter.toJson(writer, value_.alternateEmails)
        writer.name("firstName")
        nullableStringAdapter.toJson(writer, value_.firstName)
        writer.name("lastName")
        nullableStringAdapter.toJson(writer, value_.lastName)
        writer.name("accountType")
        nullableStringAdapter.toJson(writer, value_.accountType)
        writer.name("locale")
        nullableLocaleAdapter.toJson(writer, value_.locale)
        writer.name("timeZone")
        nullableStringAdapter.toJson(writer, value_.timeZone)
        writer.name("id")
        nullableLongAdapter.toJson(writer, value_.id)
        writer.name("maxUploadSizeInBytes")
        nullableLongAdapter.toJson(writer, value_.maxUploadSizeInBytes)
        writer.name("userFlags")
        nullableUserFlagsAdapter.toJson(writer, value_.userFlags)
        writer.name("org")
        nullableOrgDataAdapter.toJson(writer, value_.org)
        writer.name("profileImage")
        nullableProfileImageDataAdapter.toJson(writer, value_.profileImage)
        writer.name("userConfigs")
        nullableUserConfigsDataAdapter.toJson(writer, value_.userConfigs)
        writer.name("discoverableOrganizations")
        nullableListOfOrganizationAdapter.toJson(writer, value_.discoverableOrganizations)
        writer.name("paymentInfo")
        nullablePaymentInfoAdapter.toJson(writer, value_.paymentInfo)
        writer.endObject()
  }
}
