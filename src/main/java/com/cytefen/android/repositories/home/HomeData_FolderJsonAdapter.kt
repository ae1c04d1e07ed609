/*
 * Converts between a JSON object and HomeData.Folder with Moshi. fromJson matches nine optional
 * keys against options, reads each value through its field adapter and clears that key's bit in a
 * mask. A full mask uses the plain constructor; otherwise the defaults-taking constructor is found
 * once by reflection, cached in constructorRef and given the mask. Because a Folder carries a list
 * of Folders, reading and writing recurse through nested folders. toJson writes all nine keys in
 * options order.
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
public class HomeData_FolderJsonAdapter(moshi: Moshi) : JsonAdapter<HomeData.Folder>() {
	public override fun toString(): String {
		// 37 is the exact result length: 21 for the prefix, 15 for HomeData.Folder and 1 for the
		// parenthesis.
		return buildString(37) {
			append("GeneratedJsonAdapter(").append("HomeData.Folder").append(')') }
		}

	/**
	 * Cached after the first read that omits a key. Its lookup must match Folder's declared
	 * parameter types, followed by the Int mask and the marker.
	 */
	@Volatile public var constructorRef: Constructor<HomeData.Folder>? = null

	/**
	 * Nine names, so mask0 tracks nine bits. Each name's index must match its when branch and its
	 * bit constant.
	 */
	private val options: JsonReader.Options = JsonReader.Options.of(
		"favorite",
		"folders",
		"id",
		"name",
		"permalink",
		"reports",
		"sheets",
		"sights",
		"templates")

	private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
			moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(),
			"favorite")

	/**
	 * Folder lists nest this same type, so folders can hold folders as deep as the JSON goes.
	 * Moshi supplies the element adapter for Folder.
	 */
	private val nullableListOfNullableFolderAdapter: JsonAdapter<List<HomeData.Folder?>?> =
			moshi.adapter<List<HomeData.Folder?>?>(Types.newParameterizedType(List::class.java,
	    HomeData.Folder::class.java),
			emptySet(), "folders")

	/**
	 * Uses the boxed Long type, so a JSON null can arrive as a null id.
	 */
	private val nullableLongAdapter: JsonAdapter<Long?> =
			moshi.adapter<Long?>(Long::class.javaObjectType, emptySet(), "id")

	/**
	 * Shared by name and permalink, since both are nullable strings.
	 */
	private val nullableStringAdapter: JsonAdapter<String?> =
			moshi.adapter<String?>(String::class.java, emptySet(), "name")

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

	public override fun fromJson(reader: JsonReader): HomeData.Folder {
		var favorite: Boolean? = null
		var folders: List<HomeData.Folder?>? = null
		var id: Long? = null
		var name: String? = null
		var permalink: String? = null
		var reports: List<HomeData.Report?>? = null
		var sheets: List<HomeData.Sheet?>? = null
		var sights: List<HomeData.Sight?>? = null
		var templates: List<HomeData.Template?>? = null
		// Starts as all ones; each key read clears one of bits 0 to 8, in options order.
		var mask0 = -1
		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> {
					favorite = nullableBooleanAdapter.fromJson(reader)
					mask0 = mask0 and 0xfffffffe.toInt()
				}
				1 -> {
					folders = nullableListOfNullableFolderAdapter.fromJson(reader)
					mask0 = mask0 and 0xfffffffd.toInt()
				}
				2 -> {
					id = nullableLongAdapter.fromJson(reader)
					mask0 = mask0 and 0xfffffffb.toInt()
				}
				3 -> {
					name = nullableStringAdapter.fromJson(reader)
					mask0 = mask0 and 0xfffffff7.toInt()
				}
				4 -> {
					// Reuses the name adapter; only the cleared bit differs, here bit 4.
					permalink = nullableStringAdapter.fromJson(reader)
					mask0 = mask0 and 0xffffffef.toInt()
				}
				5 -> {
					reports = nullableListOfNullableReportAdapter.fromJson(reader)
					mask0 = mask0 and 0xffffffdf.toInt()
				}
				6 -> {
					sheets = nullableListOfNullableSheetAdapter.fromJson(reader)
					mask0 = mask0 and 0xffffffbf.toInt()
				}
				7 -> {
					sights = nullableListOfNullableSightAdapter.fromJson(reader)
					mask0 = mask0 and 0xffffff7f.toInt()
				}
				8 -> {
					templates = nullableListOfNullableTemplateAdapter.fromJson(reader)
					// templates is index 8, so its constant clears bit 8, the highest of the nine.
					mask0 = mask0 and 0xfffffeff.toInt()
				}
				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		// 0xfffffe00 has the nine low bits clear, so every key was present. For example, an object
		// with only id and name leaves mask0 at 0xfffffff3, and the other seven parameters take
		// their defaults.
		return if (mask0 == 0xfffffe00.toInt()) {
			// All parameters with defaults are provided.
			HomeData.Folder(
				favorite = favorite,
				folders = folders,
				id = id,
				name = name,
				permalink = permalink,
				reports = reports,
				sheets = sheets,
				sights = sights,
				templates = templates
			)
		} else {
			// Reflectively invoke the synthetic defaults constructor.
			@Suppress("UNCHECKED_CAST")
			val localConstructor: Constructor<HomeData.Folder> = this.constructorRef ?:
					HomeData.Folder::class.java.getDeclaredConstructor(Boolean::class.javaObjectType, List::class.java,
	    Long::class.javaObjectType, String::class.java, String::class.java, List::class.java,
					List::class.java, List::class.java, List::class.java, Int::class.javaPrimitiveType,
			    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
			// Arguments follow the parameter order of the looked-up constructor: the nine values,
			// then mask0, then null for the marker.
			localConstructor.newInstance(favorite, folders, id, name, permalink, reports, sheets, sights,
					templates, mask0, null)
		}
	}

	public override fun toJson(writer: JsonWriter, value_: HomeData.Folder?): Unit {
		// A null Folder is rejected; wrapping with nullSafe() is how callers write a null.
		if (value_ == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		// Keys go out in options order, and the nested folders list is written through the same
		// list adapter used for reading.
		writer.name("favorite")
		nullableBooleanAdapter.toJson(writer, value_.favorite)
		writer.name("folders")
		nullableListOfNullableFolderAdapter.toJson(writer, value_.folders)
		writer.name("id")
		nullableLongAdapter.toJson(writer, value_.id)
		writer.name("name")
		nullableStringAdapter.toJson(writer, value_.name)
		writer.name("permalink")
		nullableStringAdapter.toJson(writer, value_.permalink)
		writer.name("reports")
		nullableListOfNullableReportAdapter.toJson(writer, value_.reports)
		writer.name("sheets")
		nullableListOfNullableSheetAdapter.toJson(writer, value_.sheets)
		writer.name("sights")
		nullableListOfNullableSightAdapter.toJson(writer, value_.sights)
		writer.name("templates")
		nullableListOfNullableTemplateAdapter.toJson(writer, value_.templates)
		writer.endObject()
	}
}
