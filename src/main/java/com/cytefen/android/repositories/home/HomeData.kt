/*
 * Models a home payload for Moshi, which generates a JSON adapter for each annotated class at
 * build time. Workspaces and folders are containers: each holds folders plus lists of reports,
 * sheets, sights and templates. Folders can nest to any depth. Almost every field is nullable with
 * a null default, so a missing key decodes to null instead of failing.
 */
package com.cytefen.android.repositories.home

import com.squareup.moshi.JsonClass

/**
 * Each list may contain null elements as well as being null itself. For example, an array like
 * [{...}, null] decodes with a null entry that callers must skip.
 */
@JsonClass(generateAdapter = true)
data class HomeData(val folders : List<Folder?>? = null,
                    val notifications: Notifications? = null,
                    val reports: List<Report?>? = null,
                    val sheets: List<Sheet?>? = null,
                    val sights: List<Sight?>? = null,
                    val templates: List<Template?>? = null,
                    val workspaces: List<Workspace?>? = null) {

    /**
     * Folder refers to itself through folders, so the generated adapter decodes nested folders
     * recursively.
     */
    @JsonClass(generateAdapter = true)
    data class Folder(
        val favorite: Boolean? = null,
        val folders: List<Folder?>? = null,
        val id: Long? = null,
        val name: String? = null,
        val permalink: String? = null,
        val reports: List<Report?>? = null,
        val sheets: List<Sheet?>? = null,
        val sights: List<Sight?>? = null,
        val templates: List<Template?>? = null
    )

    @JsonClass(generateAdapter = true)
    data class Notifications(
        val unseenNotificationCount: Int? = null
    )

    /**
     * readOnly is the one non-nullable field here. A missing key yields false, but an explicit
     * JSON null makes the generated adapter throw. Sheet and Sight use the same shape.
     */
    @JsonClass(generateAdapter = true)
    data class Report(
        val accessLevel: String? = null,
        val favorite: Boolean? = null,
        val id: Long? = null,
        val name: String? = null,
        val permalink: String? = null,
        val readOnly: Boolean = false
    )

    @JsonClass(generateAdapter = true)
    data class Sheet(
        val accessLevel: String? = null,
        val favorite: Boolean? = null,
        val id: Long? = null,
        val name: String? = null,
        val permalink: String? = null,
        val readOnly: Boolean = false
    )

    @JsonClass(generateAdapter = true)
    data class Sight(
        val accessLevel: String? = null,
        val favorite: Boolean? = null,
        val id: Long? = null,
        val name: String? = null,
        val permalink: String? = null,
        val readOnly: Boolean = false
    )

    /**
     * Unlike the other item types, Template has no permalink or readOnly. Any such keys in the
     * JSON are skipped when decoding.
     */
    @JsonClass(generateAdapter = true)
    data class Template(
        val accessLevel: String? = null,
        val favorite: Boolean? = null,
        val id: Long? = null,
        val name: String? = null
    )

    /**
     * Workspace holds the same lists as Folder and adds accessLevel.
     */
    @JsonClass(generateAdapter = true)
    data class Workspace(
        val accessLevel: String? = null,
        val favorite: Boolean? = null,
        val folders: List<Folder?>? = null,
        val id: Long? = null,
        val name: String? = null,
        val permalink: String? = null,
        val reports: List<Report?>? = null,
        val sheets: List<Sheet?>? = null,
        val sights: List<Sight?>? = null,
        val templates: List<Template?>? = null
    )
}
