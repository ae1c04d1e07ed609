/*
 * Models the response for one solution: the solution's own fields plus typed lists of what it
 * contains, each nested class annotated so Moshi can supply a JSON adapter for it. Folders,
 * dashboards, reports, sheets and templates share one shape: a Long id, a name and a non-null
 * permalink.
 */
package com.cytefen.android.apiclientprovider.dto.solutions

import com.squareup.moshi.JsonClass

/**
 * One solution (workspace) as `solutions/{solutionId}` returns it: its own id, name, permalink and
 * permissions, and the items directly inside it. Only collections may be absent.
 */
@JsonClass(generateAdapter = true)
data class GetSolutionData(
    val id: Long,
    val name: String,
    val permalink: String,
    val permissions: List<String>,
    val folders: List<Folder>,
    val collections: List<Collection>?,
    val sights: List<Dashboard>,
    val reports: List<Report>,
    val sheets: List<Sheet>,
    val templates: List<Template>
) {
    @JsonClass(generateAdapter = true)
    data class Folder(val id: Long, val name: String, val permalink: String)

    /**
     * Unlike the other nested types, a collection has a String id, no permalink, its own
     * permissions and the String id of its solution.
     */
    @JsonClass(generateAdapter = true)
    data class Collection(
        val id: String,
        val name: String,
        val permissions: List<String>,
        val solutionId: String
    )

    /**
     * Held in the sights list of the enclosing class.
     */
    @JsonClass(generateAdapter = true)
    data class Dashboard(val id: Long, val name: String, val permalink: String)

    @JsonClass(generateAdapter = true)
    data class Report(val id: Long, val name: String, val permalink: String)

    @JsonClass(generateAdapter = true)
    data class Sheet(val id: Long, val name: String, val permalink: String)

    @JsonClass(generateAdapter = true)
    data class Template(val id: Long, val name: String, val permalink: String)
}
