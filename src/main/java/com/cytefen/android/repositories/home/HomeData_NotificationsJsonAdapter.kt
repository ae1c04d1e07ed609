/*
 * Converts between a JSON object with one optional key, unseenNotificationCount, and
 * HomeData.Notifications. fromJson reads the key if it is present and clears bit 0 of a mask. It
 * then picks either the plain constructor or the defaults constructor, which is found by
 * reflection and cached in constructorRef. toJson writes the key back and rejects a null value.
 */
package com.cytefen.android.repositories.home

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION", "MoveFunctionReferenceOutOfPowerAssertCall", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
public class HomeData_NotificationsJsonAdapter(moshi: Moshi) :
    JsonAdapter<HomeData.Notifications>() {
	public override fun toString(): String {
		// 44 is the exact length: 21 for the prefix, 22 for HomeData.Notifications and 1 for the
		// parenthesis.
		return buildString(44) {
			append("GeneratedJsonAdapter(").append("HomeData.Notifications").append(')') }
		}

	@Volatile public var constructorRef: Constructor<HomeData.Notifications>? = null

	private val options: JsonReader.Options = JsonReader.Options.of("unseenNotificationCount")

	/**
	 * Uses the boxed Int type, so a JSON null can become a null count.
	 */
	private val nullableIntAdapter: JsonAdapter<Int?> =
			moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(),
			"unseenNotificationCount")

	public override fun fromJson(reader: JsonReader): HomeData.Notifications {
		var unseenNotificationCount: Int? = null
		var mask0 = -1
		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> {
					unseenNotificationCount = nullableIntAdapter.fromJson(reader)
					mask0 = mask0 and 0xfffffffe.toInt()
				}
				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		// 0xfffffffe means the key was read, even when its value was null. An object without the
		// key, such as {}, keeps mask0 at -1, so the count takes its declared default.
		return if (mask0 == 0xfffffffe.toInt()) {
			// All parameters with defaults are provided.
			HomeData.Notifications(
				unseenNotificationCount = unseenNotificationCount
			)
		} else {
			// Reflectively invoke the synthetic defaults constructor.
			@Suppress("UNCHECKED_CAST")
			val localConstructor: Constructor<HomeData.Notifications> = this.constructorRef ?:
					HomeData.Notifications::class.java.getDeclaredConstructor(Int::class.javaObjectType, Int::class.javaPrimitiveType,
			    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
			// Passes the count, the mask and null for the marker, in the order given to
			// getDeclaredConstructor.
			localConstructor.newInstance(unseenNotificationCount, mask0, null)
		}
	}

	public override fun toJson(writer: JsonWriter, value_: HomeData.Notifications?): Unit {
		if (value_ == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("unseenNotificationCount")
		nullableIntAdapter.toJson(writer, value_.unseenNotificationCount)
		writer.endObject()
	}
}
