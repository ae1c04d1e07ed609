/*
 * Converts a User to and from a JSON object whose keys match its fourteen properties. Each value
 * goes through a Moshi adapter of the matching type, and these adapters are fetched once in the
 * constructor. fromJson reads keys in any order into local variables. It rejects an explicit null
 * at once and an absent key only after the object closes. It then builds the User with its
 * ordinary constructor when admin was present, or through a cached reflective constructor call
 * with a bit mask so that the class's own default fills admin. toJson writes every property in the
 * same key order as options.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

internal class UserJsonAdapter(moshi: Moshi) : JsonAdapter<User>() {
  /**
   * Key names in the order selectName indexes them, from "id" at 0 to "status" at 13, matching the
   * branches of fromJson; built once and reused for every read.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id",
      "admin",
      "customWelcomeScreenViewed",
      "email",
      "firstName",
      "groupAdmin",
      "lastLogin",
      "lastName",
      "licensedSheetCreator",
      "name",
      "profileImage",
      "resourceViewer",
      "sheetCount",
      "status")

  /**
   * Each adapter serves every property of its type; for example, booleanAdapter reads admin,
   * groupAdmin, licensedSheetCreator and resourceViewer. The trailing name only labels the lookup
   * in error messages.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "admin")

  /**
   * Requires the Moshi instance to supply an adapter for Date, which is used for both
   * customWelcomeScreenViewed and lastLogin.
   */
  private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
      "customWelcomeScreenViewed")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "email")

  private val imageAdapter: JsonAdapter<Image> = moshi.adapter(Image::class.java, emptySet(),
      "profileImage")

  private val statusAdapter: JsonAdapter<User.Status> = moshi.adapter(User.Status::class.java,
      emptySet(), "status")

  /**
   * Caches the reflective constructor lookup made in fromJson. It is volatile so that a thread
   * storing it publishes the reference to other threads; two racing threads may both do the
   * lookup, which only repeats equal work.
   */
  @Volatile
  private var constructorRef: Constructor<User>? = null

  /**
   * Capacity 26 is the exact result length: 21 prefix characters, 4 for the type name and 1 for
   * the closing parenthesis.
   */
  override fun toString(): String {
    return StringBuilder(26).append("GeneratedJsonAdapter(").append("User").append(')').toString()
  }

  @SuppressWarnings("JavadocReference")
  override fun fromJson(reader: JsonReader): User {
    // Bit i stands for constructor parameter i and starts set, meaning "use the default". Only bit
    // 1, for admin, is ever cleared in this method.
    var mask0: Int = 0xffffffff.toInt()
    var id: Long? = null
    // Starts as false rather than null because the reflective path passes it into a primitive
    // boolean slot, where null cannot be unboxed. When the key is absent, this false is ignored in
    // favour of the constructor's default because bit 1 stays set.
    var admin: Boolean? = false
    var customWelcomeScreenViewed: Date? = null
    var email: String? = null
    var firstName: String? = null
    var groupAdmin: Boolean? = null
    var lastLogin: Date? = null
    var lastName: String? = null
    var licensedSheetCreator: Boolean? = null
    var name: String? = null
    var profileImage: Image? = null
    var resourceViewer: Boolean? = null
    var sheetCount: Long? = null
    var status: User.Status? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, or -1 for an unknown key. A key seen twice
      // is read twice, and the later value wins.
      when (reader.selectName(options)) {
        0 -> {
          id = longAdapter.fromJson(reader)
          if (id == null) {
            // A JSON null for a non-null property fails here, with the reader's path, instead of
            // being reported later as a missing property.
            throw Util.unexpectedNull("id", "id", reader)
          }
        }
        1 -> {
          admin = booleanAdapter.fromJson(reader)
          if (admin == null) {
            throw Util.unexpectedNull("admin", "admin", reader)
          }
          // Records that admin came from the input: 0xffffffff and 0xfffffffd leaves 0xfffffffd.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          customWelcomeScreenViewed = dateAdapter.fromJson(reader)
          if (customWelcomeScreenViewed == null) {
            throw Util.unexpectedNull("customWelcomeScreenViewed",
                    "customWelcomeScreenViewed", reader)
          }
        }
        3 -> {
          email = stringAdapter.fromJson(reader)
          if (email == null) {
            throw Util.unexpectedNull("email", "email", reader)
          }
        }
        4 -> {
          firstName = stringAdapter.fromJson(reader)
          if (firstName == null) {
            throw Util.unexpectedNull("firstName", "firstName", reader)
          }
        }
        5 -> {
          groupAdmin = booleanAdapter.fromJson(reader)
          if (groupAdmin == null) {
            throw Util.unexpectedNull("groupAdmin", "groupAdmin", reader)
          }
        }
        6 -> {
          lastLogin = dateAdapter.fromJson(reader)
          if (lastLogin == null) {
            throw Util.unexpectedNull("lastLogin", "lastLogin", reader)
          }
        }
        7 -> {
          lastName = stringAdapter.fromJson(reader)
          if (lastName == null) {
            throw Util.unexpectedNull("lastName", "lastName", reader)
          }
        }
        8 -> {
          licensedSheetCreator = booleanAdapter.fromJson(reader)
          if (licensedSheetCreator == null) {
            throw Util.unexpectedNull("licensedSheetCreator", "licensedSheetCreator", reader)
          }
        }
        9 -> {
          name = stringAdapter.fromJson(reader)
          if (name == null) {
            throw Util.unexpectedNull("name", "name", reader)
          }
        }
        10 -> {
          profileImage = imageAdapter.fromJson(reader)
          if (profileImage == null) {
            throw Util.unexpectedNull("profileImage", "profileImage", reader)
          }
        }
        11 -> {
          resourceViewer = booleanAdapter.fromJson(reader)
          if (resourceViewer == null) {
            throw Util.unexpectedNull("resourceViewer", "resourceViewer", reader)
          }
        }
        12 -> {
          sheetCount = longAdapter.fromJson(reader)
          if (sheetCount == null) {
            throw Util.unexpectedNull("sheetCount", "sheetCount", reader)
          }
        }
        13 -> {
          status = statusAdapter.fromJson(reader)
          if (status == null) {
            throw Util.unexpectedNull("status", "status", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Drops an unknown key with its whole value, including nested objects or arrays, so that
          // extra fields in the input do not fail the parse and the loop stays on the next key.
          reader.skipValue()
        }
      }
    }
    // Required properties are checked only after the whole object is consumed, so the first absent
    // one in parameter order, starting with id, is the one reported.
    reader.endObject()
    // Equals 0xfffffffd only when bit 1 was cleared, that is, when admin was present. Then every
    // argument is known, so the ordinary constructor is called without reflection and the cast of
    // admin cannot see null. Otherwise the mask is still 0xffffffff and control takes the
    // reflective branch.
    if (mask0 == 0xfffffffd.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      // id, admin, customWelcomeScreenViewed, email, firstName, groupAdmin, lastLogin, lastName,
      // licensedSheetCreator, name, profileImage, resourceViewer, sheetCount, status
      return User(
          id ?: throw Util.missingProperty("id", "id", reader),
          admin as Boolean,
          customWelcomeScreenViewed ?: throw Util.missingProperty("customWelcomeScreenViewed",
              "customWelcomeScreenViewed", reader),
          email ?: throw Util.missingProperty("email", "email", reader),
          firstName ?: throw Util.missingProperty("firstName", "firstName", reader),
          groupAdmin ?: throw Util.missingProperty("groupAdmin", "groupAdmin", reader),
          lastLogin ?: throw Util.missingProperty("lastLogin", "lastLogin", reader),
          lastName ?: throw Util.missingProperty("lastName", "lastName", reader),
          licensedSheetCreator ?: throw Util.missingProperty("licensedSheetCreator",
              "licensedSheetCreator", reader),
          name ?: throw Util.missingProperty("name", "name", reader),
          profileImage ?: throw Util.missingProperty("profileImage", "profileImage", reader),
          resourceViewer ?: throw Util.missingProperty("resourceViewer", "resourceViewer", reader),
          sheetCount ?: throw Util.missingProperty("sheetCount", "sheetCount", reader),
          status ?: throw Util.missingProperty("status", "status", reader)
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      var localConstructor: Constructor<User>? = constructorRef
      if (localConstructor == null) {
        // Looks up a constructor taking the fourteen property types, then an Int mask and the
        // marker type. Long and Boolean here are the primitive classes, so this list must stay in
        // step with User's parameters, or getDeclaredConstructor throws NoSuchMethodException.
        localConstructor = User::class.java.getDeclaredConstructor(Long::class.java,
                Boolean::class.java, Date::class.java, String::class.java, String::class.java,
                Boolean::class.java, Date::class.java, String::class.java, Boolean::class.java,
                String::class.java, Image::class.java, Boolean::class.java, Long::class.java,
                User.Status::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER)
        // Stored so later reads skip the lookup. The call below passes mask0, still 0xffffffff, so
        // the constructor replaces the false in admin with its own default, and it passes null for
        // the marker parameter.
        constructorRef = localConstructor
      }
      // id, admin, customWelcomeScreenViewed, email, firstName, groupAdmin, lastLogin, lastName,
      // licensedSheetCreator, name, profileImage, resourceViewer, sheetCount, status
      return localConstructor.newInstance(id ?: throw Util.missingProperty("id", "id", reader),
              admin, customWelcomeScreenViewed ?: throw Util.missingProperty(
              "customWelcomeScreenViewed", "customWelcomeScreenViewed", reader),
              email ?: throw Util.missingProperty("email", "email", reader),
              firstName ?: throw Util.missingProperty("firstName", "firstName", reader),
              groupAdmin ?: throw Util.missingProperty("groupAdmin", "groupAdmin", reader),
              lastLogin ?: throw Util.missingProperty("lastLogin", "lastLogin", reader),
              lastName ?: throw Util.missingProperty("lastName", "lastName", reader),
              licensedSheetCreator ?: throw Util.missingProperty("licensedSheetCreator",
                      "licensedSheetCreator", reader),
              name ?: throw Util.missingProperty("name", "name", reader),
              profileImage ?: throw Util.missingProperty("profileImage", "profileImage", reader),
              resourceViewer ?: throw Util.missingProperty("resourceViewer", "resourceViewer",
                      reader),
              sheetCount ?: throw Util.missingProperty("sheetCount", "sheetCount", reader),
              status ?: throw Util.missingProperty("status", "status", reader), mask0, null)
    }
  }

  /**
   * Writes all fourteen keys in a fixed order, passing each value to the same adapter used for
   * reading, so dates come out in whatever form the Moshi Date adapter produces.
   */
  override fun toJson(writer: JsonWriter, value_: User?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("admin")
    booleanAdapter.toJson(writer, value_.admin)
    writer.name("customWelcomeScreenViewed")
    dateAdapter.toJson(writer, value_.customWelcomeScreenViewed)
    writer.name("email")
    stringAdapter.toJson(writer, value_.email)
    writer.name("firstName")
    stringAdapter.toJson(writer, value_.firstName)
    writer.name("groupAdmin")
    booleanAdapter.toJson(writer, value_.groupAdmin)
    writer.name("lastLogin")
    dateAdapter.toJson(writer, value_.lastLogin)
    writer.name("lastName")
    stringAdapter.toJson(writer, value_.lastName)
    writer.name("licensedSheetCreator")
    booleanAdapter.toJson(writer, value_.licensedSheetCreator)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("profileImage")
    imageAdapter.toJson(writer, value_.profileImage)
    writer.name("resourceViewer")
    booleanAdapter.toJson(writer, value_.resourceViewer)
    writer.name("sheetCount")
    longAdapter.toJson(writer, value_.sheetCount)
    writer.name("status")
    statusAdapter.toJson(writer, value_.status)
    writer.endObject()
  }
}
