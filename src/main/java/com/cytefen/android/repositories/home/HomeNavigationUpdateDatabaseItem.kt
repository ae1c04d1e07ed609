package com.cytefen.android.repositories.home

/**
 * The representation of a HomeNavigationData item for the home navigation database.
 */
data class HomeNavigationUpdateDatabaseItem(
    /** Resource id */
    val id: String,

    /** Item Resource Type */
    val type: String,

    /** The order of the type amongst the others in the navigation hierarchy */
    val typeOrder: Int,

    /** The type of the parent, if any */
    val parentType: String?,

    /** The id of the parent, if any */
    val parentId: String?,

    /** Access level */
    val accessLevel: String?,

    /** The name of the item */
    val name: String?,

    /** Permalink */
    val permalink: String?,

    /** Workspace Id */
    val workspaceId: String?
)
