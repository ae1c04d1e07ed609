/*
 * Converts between JSON objects and UserConfigsData with Moshi, reading and writing 40 keys whose
 * values are nullable Booleans, Strings or Doubles. Reading matches each key against a fixed name
 * table, decodes its value with one of three shared value adapters and clears that key's bit in
 * two Int masks, while unknown keys are skipped. When every key was present the data class
 * constructor is called directly. Otherwise the Kotlin defaults constructor is looked up by
 * reflection once, cached in a volatile field, and handed the masks so unseen properties take
 * their declared defaults. Writing emits the same 40 keys in table order, and the name table, the
 * branch numbers, the mask bits and the reflective parameter list all share one order that must
 * change together.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Takes a Moshi instance only to look up the three value adapters while the adapter is built; no
 * reference to it is kept as a field.
 */
internal class UserConfigsDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UserConfigsData>() {
  /**
   * selectName returns the index of a name in this table, or -1, so each string's position here is
   * its branch number in fromJson and fixes its mask bit: index i below 32 uses bit i of mask0,
   * and index i from 32 up uses bit i minus 32 of mask1. For example defaultSheetViewTablet is
   * index 30, bit 0x40000000 of mask0, and baselinesEnabledVersion is index 32, bit 0x1 of mask1.
   * Names match exactly, so a key that differs only in case counts as unknown.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
        "reminderPushNotificationEnabled", "sharingPushNotificationEnabled",
        "conversationsSubscriptionPushNotificationEnabled", "sheetPushNotificationEnabled",
        "updateRequestPushNotificationEnabled", "mobileWorkappsListViewEnabled",
        "joinOrLicenseRequestPushNotificationEnabled", "notifyOfOwnChanges",
        "onboardingExperienceEnabled", "mobileOfflineFormsEnabled",
        "mobileOfflineDashboardsEnabled", "adminsHaveOwnerPermissions",
        "mobileUnreadConversationsEnabledVersion", "workAppsEnabledVersion",
        "asyncFormsEnabledVersion", "mobileCommenterEnabledVersion",
        "mobileFormValidationEnabledVersion", "mobileOfflineFormsEnabledVersion",
        "mobileOfflineDashboardsEnabledVersion",
        "mobilePushNotificationReplyEnabledVersion", "mobileWorkappsListViewEnabledVersion",
        "mobileWorkappsAtMentionEnabledVersion", "mobileConversationAttachmentEnabledVersion",
        "mobileConversationThreadBadgingEnabledVersion",
        "mobileAsyncAttachmentsEnabledVersion", "mobileKMMSheetEngineEnabledVersion",
        "mobilePortfolioWorkAppsEnabledVersion", "mobileKMMSheetEngineEnabledViews",
        "mobileFormDraftEnabledVersion", "mobileContinuousSaveEnabledVersion",
        "defaultSheetViewTablet", "defaultSheetViewPhone",
        "baselinesEnabledVersion", "eaCommenterPermissionEnabled",
        "reportGroupingEnabledVersion", "mobileAppDeprecationRules",
        "defaultDashboardLayoutsForPhone", "defaultDashboardLayoutsForTablet",
        "mobileSilverKingEnabled", "commentPushNotificationEnabled"
    )

  /**
   * The boxed java.lang.Boolean type lets a JSON null read as null; this one adapter serves all 15
   * Boolean properties, and the third argument names only the first of them.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
    moshi.adapter(Boolean::class.javaObjectType, emptySet(),
        "reminderPushNotificationEnabled")

  /**
   * Serves all 23 String properties; each value is kept as the string read, with no parsing or
   * checking in this class.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
    moshi.adapter(String::class.java, emptySet(),
        "mobileUnreadConversationsEnabledVersion")

  /**
   * Serves only defaultSheetViewTablet and defaultSheetViewPhone; a JSON integer such as 2 is read
   * as 2.0, and the boxed type keeps null possible.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> =
    moshi.adapter(Double::class.javaObjectType, emptySet(),
        "defaultSheetViewTablet")

  @Volatile
  private var constructorRef: Constructor<UserConfigsData>? = null

  /**
   * Capacity 37 is the exact length of the result: 21 characters for GeneratedJsonAdapter(, 15 for
   * UserConfigsData and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("UserConfigsData").append(')')
    }


  /**
   * Expects the reader at the start of an object, and neither return path yields null, so a JSON
   * null must be handled by a nullSafe wrapper. A key that appears twice keeps its last value, and
   * clearing its bit a second time changes nothing.
   */
  override fun fromJson(reader: JsonReader): UserConfigsData? {
    // All 32 bits start set, one per property at options indices 0 to 31; a set bit means the key
    // was not seen and, on the reflection path, asks the constructor for that property's default.
    var mask0 = -1
    // Only bits 0 to 7 are used, for indices 32 to 39; the other 24 bits stay set whatever the
    // input.
    var mask1 = -1
    // Must be the first reader call: a JSON null or any non-object token here makes the read fail
    // before any property is touched.
    reader.beginObject()
    // Every local starts null, so a property whose key never appears stays null here; that null is
    // never passed on the direct path, which is reached only when every key was seen.
    var reminderPushNotificationEnabled: Boolean? = null
    var sharingPushNotificationEnabled: Boolean? = null
    var conversationsSubscriptionPushNotificationEnabled: Boolean? = null
    var sheetPushNotificationEnabled: Boolean? = null
    var updateRequestPushNotificationEnabled: Boolean? = null
    var mobileWorkappsListViewEnabled: Boolean? = null
    var joinOrLicenseRequestPushNotificationEnabled: Boolean? = null
    var notifyOfOwnChanges: Boolean? = null
    var onboardingExperienceEnabled: Boolean? = null
    var mobileOfflineFormsEnabled: Boolean? = null
    var mobileOfflineDashboardsEnabled: Boolean? = null
    var adminsHaveOwnerPermissions: Boolean? = null
    var mobileUnreadConversationsEnabledVersion: String? = null
    var workAppsEnabledVersion: String? = null
    var asyncFormsEnabledVersion: String? = null
    var mobileCommenterEnabledVersion: String? = null
    var mobileFormValidationEnabledVersion: String? = null
    var mobileOfflineFormsEnabledVersion: String? = null
    var mobileOfflineDashboardsEnabledVersion: String? = null
    var mobilePushNotificationReplyEnabledVersion: String? = null
    var mobileWorkappsListViewEnabledVersion: String? = null
    var mobileWorkappsAtMentionEnabledVersion: String? = null
    var mobileConversationAttachmentEnabledVersion: String? = null
    var mobileConversationThreadBadgingEnabledVersion: String? = null
    var mobileAsyncAttachmentsEnabledVersion: String? = null
    var mobileKMMSheetEngineEnabledVersion: String? = null
    var mobilePortfolioWorkAppsEnabledVersion: String? = null
    var mobileKMMSheetEngineEnabledViews: String? = null
    var mobileFormDraftEnabledVersion: String? = null
    var mobileContinuousSaveEnabledVersion: String? = null
    var defaultSheetViewTablet: Double? = null
    var defaultSheetViewPhone: Double? = null
    var baselinesEnabledVersion: String? = null
    var eaCommenterPermissionEnabled: Boolean? = null
    var reportGroupingEnabledVersion: String? = null
    var mobileAppDeprecationRules: String? = null
    var defaultDashboardLayoutsForPhone: String? = null
    var defaultDashboardLayoutsForTablet: String? = null
    var mobileSilverKingEnabled: Boolean? = null
    var commentPushNotificationEnabled: Boolean? = null
    // Keys may arrive in any order, since each is matched by name rather than by position.
    while (reader.hasNext()) {
      // When the name matches, selectName consumes it; on -1 the name is left unread, which is why
      // the unknown branch calls skipName before skipValue.
      when (reader.selectName(options)) {
        // Each branch reads the value and then clears the bit whose position equals the branch
        // index, so branch 0 turns mask0 from -1 (0xFFFFFFFF) into -2 (0xFFFFFFFE).
        0 -> {
          reminderPushNotificationEnabled = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (0x00000001).inv()
        }
        1 -> {
          sharingPushNotificationEnabled = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (0x00000002).inv()
        }
        2 -> {
          conversationsSubscriptionPushNotificationEnabled =
              nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (0x00000004).inv()
        }
        3 -> {
          sheetPushNotificationEnabled = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (0x00000008).inv()
        }
        4 -> {
          updateRequestPushNotificationEnabled = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (0x00000010).inv()
        }
        5 -> {
          mobileWorkappsListViewEnabled = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (0x00000020).inv()
        }
        6 -> {
          joinOrLicenseRequestPushNotificationEnabled = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (0x00000040).inv()
        }
        7 -> {
          notifyOfOwnChanges = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (0x00000080).inv()
        }
        8 -> {
          onboardingExperienceEnabled = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (0x00000100).inv()
        }
        9 -> {
          mobileOfflineFormsEnabled = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (0x00000200).inv()
        }
        10 -> {
          mobileOfflineDashboardsEnabled = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (0x00000400).inv()
        }
        11 -> {
          adminsHaveOwnerPermissions = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (0x00000800).inv()
        }
        12 -> {
          // String properties begin at index 12, so this bit is 0x1000, that is, 1 shifted left 12
          // places.
          mobileUnreadConversationsEnabledVersion = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x00001000).inv()
        }
        13 -> {
          workAppsEnabledVersion = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x00002000).inv()
        }
        14 -> {
          asyncFormsEnabledVersion = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x00004000).inv()
        }
        15 -> {
          mobileCommenterEnabledVersion = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x00008000).inv()
        }
        16 -> {
          mobileFormValidationEnabledVersion = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x00010000).inv()
        }
        17 -> {
          mobileOfflineFormsEnabledVersion = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x00020000).inv()
        }
        18 -> {
          mobileOfflineDashboardsEnabledVersion = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x00040000).inv()
        }
        19 -> {
          mobilePushNotificationReplyEnabledVersion = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x00080000).inv()
        }
        20 -> {
          mobileWorkappsListViewEnabledVersion = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x00100000).inv()
        }
        21 -> {
          mobileWorkappsAtMentionEnabledVersion = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x00200000).inv()
        }
        22 -> {
          mobileConversationAttachmentEnabledVersion = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x00400000).inv()
        }
        23 -> {
          mobileConversationThreadBadgingEnabledVersion = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x00800000).inv()
        }
        24 -> {
          mobileAsyncAttachmentsEnabledVersion = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x01000000).inv()
        }
        25 -> {
          mobileKMMSheetEngineEnabledVersion = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x02000000).inv()
        }
        26 -> {
          mobilePortfolioWorkAppsEnabledVersion = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x04000000).inv()
        }
        27 -> {
          mobileKMMSheetEngineEnabledViews = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x08000000).inv()
        }
        28 -> {
          mobileFormDraftEnabledVersion = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x10000000).inv()
        }
        29 -> {
          mobileContinuousSaveEnabledVersion = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x20000000).inv()
        }
        30 -> {
          defaultSheetViewTablet = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and (0x40000000).inv()
        }
        31 -> {
          defaultSheetViewPhone = nullableDoubleAdapter.fromJson(reader)
          // 0x80000000 does not fit in an Int, so the literal is a Long; toInt() turns it into
          // Int.MIN_VALUE, whose inverse 0x7FFFFFFF clears bit 31 only.
          mask0 = mask0 and (0x80000000).toInt().inv()
        }
        // From index 32 the bits restart at 0x1 in mask1, because one Int holds only 32 flags.
        32 -> {
          baselinesEnabledVersion = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and (0x00000001).inv()
        }
        33 -> {
          eaCommenterPermissionEnabled = nullableBooleanAdapter.fromJson(reader)
          mask1 = mask1 and (0x00000002).inv()
        }
        34 -> {
          reportGroupingEnabledVersion = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and (0x00000004).inv()
        }
        35 -> {
          mobileAppDeprecationRules = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and (0x00000008).inv()
        }
        36 -> {
          defaultDashboardLayoutsForPhone = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and (0x00000010).inv()
        }
        37 -> {
          defaultDashboardLayoutsForTablet = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and (0x00000020).inv()
        }
        38 -> {
          mobileSilverKingEnabled = nullableBooleanAdapter.fromJson(reader)
          mask1 = mask1 and (0x00000040).inv()
        }
        39 -> {
          commentPushNotificationEnabled = nullableBooleanAdapter.fromJson(reader)
          mask1 = mask1 and (0x00000080).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue passes over the whole value, including any nested object or array, so an
          // unknown key with a structured value does not disturb the loop.
          reader.skipValue()
        }
      }
    }
    // Consumes the closing brace, leaving the reader just past this object for whatever token
    // follows it.
    reader.endObject()
    // The direct call is taken only when all 40 keys were seen. Fields 0–31 map to mask0 bits
    // 0–31, so all seen means mask0 == 0. Fields 32–39 map to mask1 bits 0–7, so mask1 ends as
    // 0xFFFFFF00 (-256), with its 24 unused high bits still set. A key sent as JSON null still
    // clears its bit, so the property gets null, not its declared default. Adding a field means
    // changing this constant.
    if (mask0 == 0 && mask1 == 0xFFFFFF00.toInt()) {
      // Arguments are passed by name here, so their order need not match the constructor, unlike
      // the reflective call below.
      @Suppress("_NULLABLE_TYPE_PARAMETER_IN_NULLABLE_TYPE_ARGUMENT_WARNING")
      return UserConfigsData(
        reminderPushNotificationEnabled = reminderPushNotificationEnabled,
        sharingPushNotificationEnabled = sharingPushNotificationEnabled,
        conversationsSubscriptionPushNotificationEnabled =
            conversationsSubscriptionPushNotificationEnabled,
        sheetPushNotificationEnabled = sheetPushNotificationEnabled,
        updateRequestPushNotificationEnabled = updateRequestPushNotificationEnabled,
        mobileWorkappsListViewEnabled = mobileWorkappsListViewEnabled,
        joinOrLicenseRequestPushNotificationEnabled =
            joinOrLicenseRequestPushNotificationEnabled,
        notifyOfOwnChanges = notifyOfOwnChanges,
        onboardingExperienceEnabled = onboardingExperienceEnabled,
        mobileOfflineFormsEnabled = mobileOfflineFormsEnabled,
        mobileOfflineDashboardsEnabled = mobileOfflineDashboardsEnabled,
        adminsHaveOwnerPermissions = adminsHaveOwnerPermissions,
        mobileUnreadConversationsEnabledVersion = mobileUnreadConversationsEnabledVersion,
        workAppsEnabledVersion = workAppsEnabledVersion,
        asyncFormsEnabledVersion = asyncFormsEnabledVersion,
        mobileCommenterEnabledVersion = mobileCommenterEnabledVersion,
        mobileFormValidationEnabledVersion = mobileFormValidationEnabledVersion,
        mobileOfflineFormsEnabledVersion = mobileOfflineFormsEnabledVersion,
        mobileOfflineDashboardsEnabledVersion = mobileOfflineDashboardsEnabledVersion,
        mobilePushNotificationReplyEnabledVersion = mobilePushNotificationReplyEnabledVersion,
        mobileWorkappsListViewEnabledVersion = mobileWorkappsListViewEnabledVersion,
        mobileWorkappsAtMentionEnabledVersion = mobileWorkappsAtMentionEnabledVersion,
        mobileConversationAttachmentEnabledVersion = mobileConversationAttachmentEnabledVersion,
        mobileConversationThreadBadgingEnabledVersion = mobileConversationThreadBadgingEnabledVersion,
        mobileAsyncAttachmentsEnabledVersion = mobileAsyncAttachmentsEnabledVersion,
        mobileKMMSheetEngineEnabledVersion = mobileKMMSheetEngineEnabledVersion,
        mobilePortfolioWorkAppsEnabledVersion = mobilePortfolioWorkAppsEnabledVersion,
        mobileKMMSheetEngineEnabledViews = mobileKMMSheetEngineEnabledViews,
        mobileFormDraftEnabledVersion = mobileFormDraftEnabledVersion,
        mobileContinuousSaveEnabledVersion = mobileContinuousSaveEnabledVersion,
        defaultSheetViewTablet = defaultSheetViewTablet,
        defaultSheetViewPhone = defaultSheetViewPhone,
        baselinesEnabledVersion = baselinesEnabledVersion,
        eaCommenterPermissionEnabled = eaCommenterPermissionEnabled,
        reportGroupingEnabledVersion = reportGroupingEnabledVersion,
        mobileAppDeprecationRules = mobileAppDeprecationRules,
        defaultDashboardLayoutsForPhone = defaultDashboardLayoutsForPhone,
        defaultDashboardLayoutsForTablet = defaultDashboardLayoutsForTablet,
        mobileSilverKingEnabled = mobileSilverKingEnabled,
        commentPushNotificationEnabled = commentPushNotificationEnabled
      )
    }
    // Reflection fallback when mask bits for absent constructor
    // defaults remain: the constructor carries DefaultConstructorMarker
    // per Kotlin convention, so missing fields are filled with
    // their declared default values.
    var localConstructor = constructorRef
    // The volatile field was read once into a local; the lookup runs only while nothing has been
    // stored yet.
    if (localConstructor == null) {
      // The list holds the 40 property types in declaration order, boxed so null can be passed.
      // Then comes one Int mask per 32 parameters (two here), then the marker. Adding, removing,
      // retyping or reordering a UserConfigsData constructor parameter makes this lookup throw
      // NoSuchMethodException.
      localConstructor = UserConfigsData::class.java.getDeclaredConstructor(
          Boolean::class.javaObjectType, Boolean::class.javaObjectType,
          Boolean::class.javaObjectType,
          Boolean::class.javaObjectType, Boolean::class.javaObjectType,
          Boolean::class.javaObjectType,
          Boolean::class.javaObjectType, Boolean::class.javaObjectType,
          Boolean::class.javaObjectType,
          Boolean::class.javaObjectType, Boolean::class.javaObjectType,
          Boolean::class.javaObjectType,
          String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java,
          Double::class.javaObjectType, Double::class.javaObjectType,
          String::class.java, Boolean::class.javaObjectType,
          String::class.java, String::class.java,
          String::class.java, String::class.java,
          Boolean::class.javaObjectType, Boolean::class.javaObjectType, Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER
      ).also {
        // Stored only after getDeclaredConstructor succeeds, so a failed lookup leaves the cache
        // empty and is tried again on the next read.
        constructorRef = it
      }
    }
    // Arguments must follow constructor declaration order, because reflection matches them by
    // position and cannot catch two same-typed values swapped. The masks go in as they stand: each
    // bit still set selects that property's default, and each cleared bit keeps the value read,
    // even a null. The final null fills the marker slot. For example, input holding only
    // reminderPushNotificationEnabled gives mask0 = -2, so only that property keeps its read
    // value. An exception thrown inside the constructor reaches the caller wrapped in
    // InvocationTargetException.
    return localConstructor.newInstance(
      reminderPushNotificationEnabled, sharingPushNotificationEnabled,
      conversationsSubscriptionPushNotificationEnabled,
      sheetPushNotificationEnabled,
      updateRequestPushNotificationEnabled, mobileWorkappsListViewEnabled,
      joinOrLicenseRequestPushNotificationEnabled,
      notifyOfOwnChanges, onboardingExperienceEnabled, mobileOfflineFormsEnabled,
      mobileOfflineDashboardsEnabled,adminsHaveOwnerPermissions,
      mobileUnreadConversationsEnabledVersion, workAppsEnabledVersion,
      asyncFormsEnabledVersion,
      mobileCommenterEnabledVersion, mobileFormValidationEnabledVersion,
      mobileOfflineFormsEnabledVersion, mobileOfflineDashboardsEnabledVersion,
      mobilePushNotificationReplyEnabledVersion, mobileWorkappsListViewEnabledVersion,
      mobileWorkappsAtMentionEnabledVersion, mobileConversationAttachmentEnabledVersion,
      mobileConversationThreadBadgingEnabledVersion,
      mobileAsyncAttachmentsEnabledVersion, mobileKMMSheetEngineEnabledVersion,
      mobilePortfolioWorkAppsEnabledVersion, mobileKMMSheetEngineEnabledViews,
      mobileFormDraftEnabledVersion,mobileContinuousSaveEnabledVersion,
      defaultSheetViewTablet,defaultSheetViewPhone,
      baselinesEnabledVersion,eaCommenterPermissionEnabled, reportGroupingEnabledVersion,
      mobileAppDeprecationRules, defaultDashboardLayoutsForPhone,
      defaultDashboardLayoutsForTablet, mobileSilverKingEnabled, commentPushNotificationEnabled,
      mask0, mask1, null
    )
  }

  /**
   * Writes all 40 keys in the options order whether or not their values are null; whether a null
   * value appears in the output depends on the writer's serializeNulls setting. If nulls are
   * dropped, reading the output back takes the reflection path and gives those properties their
   * declared defaults instead of null.
   */
  override fun toJson(writer: JsonWriter,
      value_: UserConfigsData?) {
    // Null is refused rather than written as JSON null, in line with fromJson, which never returns
    // null; nullSafe() is the wrapper for nullable values.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // beginObject and endObject enclose all 40 pairs; an exception from a value adapter partway
    // through leaves the writer inside an unfinished object.
    writer.beginObject()
    // Each name call must be followed by exactly one value from the matching adapter. These name
    // strings repeat the ones in options by hand, so a mismatch would write a key that fromJson
    // then skips as unknown.
    writer.name("reminderPushNotificationEnabled")
    nullableBooleanAdapter.toJson(writer, value_.reminderPushNotificationEnabled)
    writer.name("sharingPushNotificationEnabled")
    nullableBooleanAdapter.toJson(writer, value_.sharingPushNotificationEnabled)
    writer.name("conversationsSubscriptionPushNotificationEnabled")
    nullableBooleanAdapter.toJson(writer,
        value_.conversationsSubscriptionPushNotificationEnabled)
    writer.name("sheetPushNotificationEnabled")
    nullableBooleanAdapter.toJson(writer, value_.sheetPushNotificationEnabled)
    writer.name("updateRequestPushNotificationEnabled")
    nullableBooleanAdapter.toJson(writer, value_.updateRequestPushNotificationEnabled)
    writer.name("mobileWorkappsListViewEnabled")
    nullableBooleanAdapter.toJson(writer, value_.mobileWorkappsListViewEnabled)
    writer.name("joinOrLicenseRequestPushNotificationEnabled")
    nullableBooleanAdapter.toJson(writer,
        value_.joinOrLicenseRequestPushNotificationEnabled)
    writer.name("notifyOfOwnChanges")
    nullableBooleanAdapter.toJson(writer, value_.notifyOfOwnChanges)
    writer.name("onboardingExperienceEnabled")
    nullableBooleanAdapter.toJson(writer, value_.onboardingExperienceEnabled)
    writer.name("mobileOfflineFormsEnabled")
    nullableBooleanAdapter.toJson(writer, value_.mobileOfflineFormsEnabled)
    writer.name("mobileOfflineDashboardsEnabled")
    nullableBooleanAdapter.toJson(writer, value_.mobileOfflineDashboardsEnabled)
    writer.name("adminsHaveOwnerPermissions")
    nullableBooleanAdapter.toJson(writer, value_.adminsHaveOwnerPermissions)
    writer.name("mobileUnreadConversationsEnabledVersion")
    nullableStringAdapter.toJson(writer, value_.mobileUnreadConversationsEnabledVersion)
    writer.name("workAppsEnabledVersion")
    nullableStringAdapter.toJson(writer, value_.workAppsEnabledVersion)
    writer.name("asyncFormsEnabledVersion")
    nullableStringAdapter.toJson(writer, value_.asyncFormsEnabledVersion)
    writer.name("mobileCommenterEnabledVersion")
    nullableStringAdapter.toJson(writer, value_.mobileCommenterEnabledVersion)
    writer.name("mobileFormValidationEnabledVersion")
    nullableStringAdapter.toJson(writer, value_.mobileFormValidationEnabledVersion)
    writer.name("mobileOfflineFormsEnabledVersion")
    nullableStringAdapter.toJson(writer, value_.mobileOfflineFormsEnabledVersion)
    writer.name("mobileOfflineDashboardsEnabledVersion")
    nullableStringAdapter.toJson(writer, value_.mobileOfflineDashboardsEnabledVersion)
    writer.name("mobilePushNotificationReplyEnabledVersion")
    nullableStringAdapter.toJson(writer,
        value_.mobilePushNotificationReplyEnabledVersion)
    writer.name("mobileWorkappsListViewEnabledVersion")
    nullableStringAdapter.toJson(writer, value_.mobileWorkappsListViewEnabledVersion)
    writer.name("mobileWorkappsAtMentionEnabledVersion")
    nullableStringAdapter.toJson(writer, value_.mobileWorkappsAtMentionEnabledVersion)
    writer.name("mobileConversationAttachmentEnabledVersion")
    nullableStringAdapter.toJson(writer,
        value_.mobileConversationAttachmentEnabledVersion)
    writer.name("mobileConversationThreadBadgingEnabledVersion")
    nullableStringAdapter.toJson(writer,
        value_.mobileConversationThreadBadgingEnabledVersion)
    writer.name("mobileAsyncAttachmentsEnabledVersion")
    nullableStringAdapter.toJson(writer, value_.mobileAsyncAttachmentsEnabledVersion)
    writer.name("mobileKMMSheetEngineEnabledVersion")
    nullableStringAdapter.toJson(writer, value_.mobileKMMSheetEngineEnabledVersion)
    writer.name("mobilePortfolioWorkAppsEnabledVersion")
    nullableStringAdapter.toJson(writer, value_.mobilePortfolioWorkAppsEnabledVersion)
    writer.name("mobileKMMSheetEngineEnabledViews")
    nullableStringAdapter.toJson(writer, value_.mobileKMMSheetEngineEnabledViews)
    writer.name("mobileFormDraftEnabledVersion")
    nullableStringAdapter.toJson(writer, value_.mobileFormDraftEnabledVersion)
    writer.name("mobileContinuousSaveEnabledVersion")
    nullableStringAdapter.toJson(writer, value_.mobileContinuousSaveEnabledVersion)
    // Doubles are written as JSON numbers, so a whole value such as 2.0 comes out as 2.0, and NaN
    // or infinity fails unless the writer is lenient.
    writer.name("defaultSheetViewTablet")
    nullableDoubleAdapter.toJson(writer, value_.defaultSheetViewTablet)
    writer.name("defaultSheetViewPhone")
    nullableDoubleAdapter.toJson(writer, value_.defaultSheetViewPhone)
    writer.name("baselinesEnabledVersion")
    nullableStringAdapter.toJson(writer, value_.baselinesEnabledVersion)
    writer.name("eaCommenterPermissionEnabled")
    nullableBooleanAdapter.toJson(writer, value_.eaCommenterPermissionEnabled)
    writer.name("reportGroupingEnabledVersion")
    nullableStringAdapter.toJson(writer, value_.reportGroupingEnabledVersion)
    writer.name("mobileAppDeprecationRules")
    nullableStringAdapter.toJson(writer, value_.mobileAppDeprecationRules)
    writer.name("defaultDashboardLayoutsForPhone")
    nullableStringAdapter.toJson(writer, value_.defaultDashboardLayoutsForPhone)
    writer.name("defaultDashboardLayoutsForTablet")
    nullableStringAdapter.toJson(writer, value_.defaultDashboardLayoutsForTablet)
    writer.name("mobileSilverKingEnabled")
    nullableBooleanAdapter.toJson(writer, value_.mobileSilverKingEnabled)
    writer.name("commentPushNotificationEnabled")
    nullableBooleanAdapter.toJson(writer, value_.commentPushNotificationEnabled)
    // Closes the object; the key order in the output is set by this method, not by the order in
    // which keys arrived in fromJson.
    writer.endObject()
  }
}
