/*
 * Models a JSON navigation tree for Moshi to parse: a workspace record holds lists of folders,
 * reports, sheets, sights and templates, and each Folder nests the same lists to any depth.
 */
package com.cytefen.android.repositories.home

import com.squareup.moshi.JsonClass

/**
 * The five scalar fields are non-null without defaults, so a missing or null value fails parsing,
 * while absent lists stay null.
 */
@JsonClass(generateAdapter = true)
data class HomeNavigationData(
    val id: Long,
    val name: String,
    val accessLevel: String,
    val permalink: String,
    val workspaceType: String,
    val folders: List<Folder?>? = null,
    val reports: List<Report?>? = null,
    val sheets: List<Sheet?>? = null,
    val sights: List<Sight?>? = null,
    val templates: List<Template?>? = null
) {
    /**
     * Folder refers to itself and every field is optional, so an empty JSON object parses to a
     * Folder of nulls.
     */
    @JsonClass(generateAdapter = true)
    data class Folder(
        val folders: List<Folder?>? = null,
        val id: Long? = null,
        val name: String? = null,
        val permalink: String? = null,
        val reports: List<Report?>? = null,
        val sheets: List<Sheet?>? = null,
        val sights: List<Sight?>? = null,
        val templates: List<Template?>? = null
    )

    /**
     * readOnly becomes false when the key is absent.
     */
    @JsonClass(generateAdapter = true)
    data class Report(
        val accessLevel: String? = null,
        val id: Long? = null,
        val name: String? = null,
        val permalink: String? = null,
        val readOnly: Boolean = false
    )

    @JsonClass(generateAdapter = true)
    data class Sheet(
        val accessLevel: String? = null,
        val id: Long? = null,
        val name: String? = null,
        val permalink: String? = null,
        val readOnly: Boolean = false
    )

    @JsonClass(generateAdapter = true)
    data class Sight(
        val accessLevel: String? = null,
        val id: Long? = null,
        val name: String? = null,
        val permalink: String? = null,
        val readOnly: Boolean = false
    )

    @JsonClass(generateAdapter = true)
    data class Template(
        val accessLevel: String? = null,
        val id: Long? = null,
        val name: String? = null
    )
}
