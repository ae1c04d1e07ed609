package com.cytefen.android.apiclientprovider.dto.dashboard

import com.squareup.moshi.JsonClass

/**
 * Class that denotes an individual workspace.
 * @param id Unique id of a workspace
 * @param name Display name of a workspace
 */
@JsonClass(generateAdapter = true)
data class Workspace(val id: Long, val name: String)
