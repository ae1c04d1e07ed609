/*
 * Converts between a JSON object and HomeData with Moshi, using one child adapter per field.
 * fromJson walks the object's keys and matches each one against options. It reads the value
 * through that field's adapter and clears one bit in a mask. When the object ends, the mask
 * decides between the plain constructor and the defaults-taking constructor, which is found by
 * reflection once and kept in constructorRef. toJson writes the seven keys back in a fixed order.
 */
package com.cytefen.android.repositories.home

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION", "MoveFunctionReferenceOutOfPowerAssertCall", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
public class HomeDataJsonAdapter(moshi: Moshi) : JsonAdapter<HomeData>() {
	public override fun toString(): String {
		// The capacity 30 is the exact length of the result: 21 characters for the prefix, 8 for
		// HomeData and 1 for the closing parenthesis.
		return buildString(30) {
			append("GeneratedJsonAdapter(").append("HomeData").append(')') }
		}

	@Volatile public var constructorRef: Constructor<HomeData>? = null

	/**
	 * Each name's position is both its index from selectName and its bit in mask0, so this order,
	 * the when branches and the bit constants must change together.
	 */
	private val options: JsonReader.Options = JsonReader.Options.of(
		"folders",
		"notifications",
		"reports",
		"sheets",
		"sights",
		"templates",
		"workspaces")

	private val nullableListOfNullableFolderAdapter: JsonAdapter<List<HomeData.Folder?>?> =
			moshi.adapter<List<HomeData.Folder?>?>(Types.newParameterizedType(List::class.java,
	    HomeData.Folder::class.java),
			emptySet(), "folders")

	private val nullableNotificationsAdapter: JsonAdapter<HomeData.Notifications?> =
			moshi.adapter<HomeData.Notifications?>(HomeData.Notifications::class.java, emptySet(),
			"notifications")

	private val nullableListOfNullableReportAdapter: JsonAdapter<List<HomeData.Report?>?> =
			moshi.adapter<List<HomeData.Report?>?>(Types.newParameterizedType(List::class.java,
	    HomeData.Report::class.java),
			emptySet(), "reports")

	private val nullableListOfNullableSheetAdapter: JsonAdapter<List<HomeData.Sheet?>?> =
			moshi.adapter<List<HomeData.Sheet?>?>(Types.newParameterizedType(List::class.java,
	    HomeData.Sheet::class.java),
			emptySet(), "sheets")

	private val nullableListOfNullableSightAdapter: JsonAdapter<List<HomeData.Sight?>?> =
			moshi.adapter<List<HomeData.Sight?>?>(Types.newParameterizedType(List::class.java,
	    HomeData.Sight::class.java),
			emptySet(), "sights")

	private val nullableListOfNullableTemplateAdapter: JsonAdapter<List<HomeData.Template?>?> =
			moshi.adapter<List<HomeData.Template?>?>(Types.newParameterizedType(List::class.java,
	    HomeData.Template::class.java),
			emptySet(), "templates")

	private val nullableListOfNullableWorkspaceAdapter: JsonAdapter<List<HomeData.Workspace?>?> =
			moshi.adapter<List<HomeData.Workspace?>?>(Types.newParameterizedType(List::class.java,
	    HomeData.Workspace::class.java),
			emptySet(), "workspaces")

	public override fun fromJson(reader: JsonReader): HomeData {
		var folders: List<HomeData.Folder?>? = null
		var notifications: HomeData.Notifications? = null
		var reports: List<HomeData.Report?>? = null
		var sheets: List<HomeData.Sheet?>? = null
		var sights: List<HomeData.Sight?>? = null
		var templates: List<HomeData.Template?>? = null
		var workspaces: List<HomeData.Workspace?>? = null
		// Starts with every bit set. Bit i is cleared once the key at index i in options is read,
		// so a bit still set marks a parameter left to its default.
		var mask0 = -1
		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> {
					folders = nullableListOfNullableFolderAdapter.fromJson(reader)
					// Clears bit 0. A key present with an explicit null still clears it, so
					// folders becomes null rather than its declared default.
					mask0 = mask0 and 0xfffffffe.toInt()
				}
				1 -> {
					notifications = nullableNotificationsAdapter.fromJson(reader)
					mask0 = mask0 and 0xfffffffd.toInt()
				}
				2 -> {
					reports = nullableListOfNullableReportAdapter.fromJson(reader)
					mask0 = mask0 and 0xfffffffb.toInt()
				}
				3 -> {
					sheets = nullableListOfNullableSheetAdapter.fromJson(reader)
					mask0 = mask0 and 0xfffffff7.toInt()
				}
				4 -> {
					sights = nullableListOfNullableSightAdapter.fromJson(reader)
					mask0 = mask0 and 0xffffffef.toInt()
				}
				5 -> {
					templates = nullableListOfNullableTemplateAdapter.fromJson(reader)
					mask0 = mask0 and 0xffffffdf.toInt()
				}
				6 -> {
					workspaces = nullableListOfNullableWorkspaceAdapter.fromJson(reader)
					mask0 = mask0 and 0xffffffbf.toInt()
				}
				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		// 0xffffff80 has exactly the low seven bits clear, meaning every key was present. For
		// example, an object with only folders and sheets leaves mask0 at 0xfffffff6, so the
		// reflective path runs with bits 1, 2, 4, 5 and 6 set, and those five parameters take
		// their defaults.
		return if (mask0 == 0xffffff80.toInt()) {
			// All parameters with defaults are provided.
			HomeData(
				folders = folders,
				notifications = notifications,
				reports = reports,
				sheets = sheets,
				sights = sights,
				templates = templates,
				workspaces = workspaces
			)
		} else {
			// Reflectively invoke the synthetic defaults constructor.
			@Suppress("UNCHECKED_CAST")
			val localConstructor: Constructor<HomeData> = this.constructorRef ?:
					HomeData::class.java.getDeclaredConstructor(List::class.java,
			    HomeData.Notifications::class.java, List::class.java, List::class.java,
					List::class.java, List::class.java, List::class.java, Int::class.javaPrimitiveType,
			    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
			// Arguments follow the getDeclaredConstructor order: the seven values, then mask0,
			// then null for the marker parameter.
			localConstructor.newInstance(folders, notifications, reports, sheets, sights, templates,
					workspaces, mask0, null)
		}
	}

	public override fun toJson(writer: JsonWriter, value_: HomeData?): Unit {
		if (value_ == null) {
			// Null is rejected instead of written; a caller that may pass null wraps this adapter
			// with nullSafe().
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		// writer.name is called for all seven keys in options order; what a null value produces is
		// left to the field adapter and the writer.
		writer.name("folders")
		nullableListOfNullableFolderAdapter.toJson(writer, value_.folders)
		writer.name("notifications")
		nullableNotificationsAdapter.toJson(writer, value_.notifications)
		writer.name("reports")
		nullableListOfNullableReportAdapter.toJson(writer, value_.reports)
		writer.name("sheets")
		nullableListOfNullableSheetAdapter.toJson(writer, value_.sheets)
		writer.name("sights")
		nullableListOfNullableSightAdapter.toJson(writer, value_.sights)
		writer.name("templates")
		nullableListOfNullableTemplateAdapter.toJson(writer, value_.templates)
		writer.name("workspaces")
		nullableListOfNullableWorkspaceAdapter.toJson(writer, value_.workspaces)
		writer.endObject()
	}
}
