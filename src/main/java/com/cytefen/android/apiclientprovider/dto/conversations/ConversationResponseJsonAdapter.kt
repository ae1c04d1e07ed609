/*
 * Converts ConversationResponse to and from JSON with Moshi, handing each field to a child adapter
 * obtained from the given Moshi. Reading stores each value in a local and clears one bit in mask0
 * for each defaulted field it meets; unknown names are skipped. If every defaulted field arrived,
 * the primary constructor is called directly. Otherwise the Kotlin default-argument constructor is
 * found by reflection, cached, and given the mask so that absent fields take their declared
 * defaults. Writing emits all seven fields in a fixed order.
 */
package com.cytefen.android.apiclientprovider.dto.conversations

import com.cytefen.android.apiclientprovider.dto.CommentData
import com.cytefen.android.apiclientprovider.dto.PersonData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ConversationResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ConversationResponse>() {
    /**
     * The order of names here fixes the indices that selectName returns below, from id at 0 to
     * createdBy at 6.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "comments",
        "commentCount", "lastCommentedAt", "lastCommentedUser", "createdBy")

    /**
     * Uses the primitive long type for id, whereas nullableLongAdapter below uses the boxed type
     * so that lastCommentedAt can be null.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "title")

    private val listOfCommentDataAdapter: JsonAdapter<List<CommentData>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, CommentData::class.java),
            emptySet(), "comments")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "commentCount")

    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "lastCommentedAt")

    /**
     * Shared by lastCommentedUser and createdBy, which have the same type.
     */
    private val nullablePersonDataAdapter: JsonAdapter<PersonData?> =
        moshi.adapter(PersonData::class.java, emptySet(), "lastCommentedUser")

    @Volatile
    private var constructorRef: Constructor<ConversationResponse>? = null

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("ConversationResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): ConversationResponse {
        // All bits start set, and each defaulted field that is seen clears its own bit, from title
        // at bit 1 to createdBy at bit 6; bit 0, for id, is never cleared.
        var mask0 = -1
        var id: Long? = null
        var title: String? = null
        var comments: List<CommentData>? = null
        // Placeholder only: if commentCount is absent its bit stays set, and the constructor
        // applies the declared default instead.
        var commentCount: Int = 0
        var lastCommentedAt: Long? = null
        var lastCommentedUser: PersonData? = null
        var createdBy: PersonData? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // id has no default, so an explicit null fails here and a missing id fails
                    // after the loop.
                    id = longAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("id", "id", reader)
                }
                1 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    // The bit is cleared even for an explicit null, which yields null, the same
                    // value as the default.
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    comments = listOfCommentDataAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("comments", "comments", reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    commentCount = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("commentCount", "commentCount", reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    lastCommentedAt = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    lastCommentedUser = nullablePersonDataAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    createdBy = nullablePersonDataAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -127 is -1 with bits 1 to 6 (0x7E) cleared, so this branch runs only when all six
        // defaulted names appeared; comments was then assigned a non-null value and the !! holds.
        // For example, a body with only id and title gives -1 and not 0x02, which is -3, so the
        // else branch runs.
        if (mask0 == -127) {
            return ConversationResponse(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                title = title,
                comments = comments!!,
                commentCount = commentCount,
                lastCommentedAt = lastCommentedAt,
                lastCommentedUser = lastCommentedUser,
                createdBy = createdBy
            )
        } else {
            // The signature is the seven field types, followed by the Int mask and the marker
            // class that Kotlin adds to constructors with default arguments.
            @Suppress("UNCHECKED_CAST") val localConstructor = constructorRef ?:
            ConversationResponse::class.java.getDeclaredConstructor(
                Long::class.javaPrimitiveType,
                String::class.java, List::class.java,
                Int::class.javaPrimitiveType,
                Long::class.javaObjectType,
                PersonData::class.java,
                PersonData::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
            // Fields whose mask bit is still set get their declared defaults, so a null comments
            // or the placeholder commentCount passed here is ignored; the final null fills the
            // marker slot.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                title,
                comments,
                commentCount,
                lastCommentedAt,
                lastCommentedUser,
                createdBy,
                mask0,
                null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: ConversationResponse?) {
        if (value_ == null) {
            // Accepts non-null values only; wrapping this adapter with nullSafe() allows nulls.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("comments")
        listOfCommentDataAdapter.toJson(writer, value_.comments)
        writer.name("commentCount")
        intAdapter.toJson(writer, value_.commentCount)
        writer.name("lastCommentedAt")
        nullableLongAdapter.toJson(writer, value_.lastCommentedAt)
        writer.name("lastCommentedUser")
        nullablePersonDataAdapter.toJson(writer, value_.lastCommentedUser)
        writer.name("createdBy")
        nullablePersonDataAdapter.toJson(writer, value_.createdBy)
        writer.endObject()
    }
}
