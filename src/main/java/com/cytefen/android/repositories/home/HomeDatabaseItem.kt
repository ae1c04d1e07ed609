/*
 * Turns home-screen server responses into flat lists of HomeDatabaseItem rows for the Room table
 * home_table, whose key is the pair of id and type. Each tree of workspaces, folders and leaf
 * items (sheets, reports, sights, templates) is flattened parent first. Each row points up through
 * parentId and parentType and, under a workspace, carries that workspace's id. The HomeData and
 * HomeNavigationData converters validate required fields with check, catch the
 * IllegalStateException, report it through MetricsProvider and leave out the bad item or subtree.
 * The GetFolderData and GetSolutionData converters do no such checks and give each child its
 * container's permissions instead of an access level.
 */
package com.cytefen.android.repositories.home

import androidx.room.Entity
import com.cytefen.android.apiclientprovider.dto.solutions.GetAllSolutionsData
import com.cytefen.android.apiclientprovider.dto.solutions.GetFolderData
import com.cytefen.android.apiclientprovider.dto.solutions.GetSolutionData
import com.cytefen.android.framework.model.AuthZPermission
import com.cytefen.android.framework.model.toPermissionsList
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.repositories.getAccessLevelDbStringFromPermissionSet
import com.cytefen.android.repositories.getPermalinkFromDirectId

/**
 * The key is id plus type, so a sheet and a folder with the same numeric id are separate rows,
 * while two rows with the same id and type share one key. typeOrder defaults from type through
 * toDbTypeOrder; for example, "folder" gives 1. The secondary constructor maps item-prefixed names
 * onto these properties, and a null workspaceReadOnlyStatus becomes a readOnly of false.
 */
@Entity(tableName = CACHE_ITEM_TABLE, primaryKeys = [HomeDatabaseItem.ID_COLUMN, HomeDatabaseItem.TYPE_COLUMN])
data class HomeDatabaseItem(
    val id: String,
    val type: String,
    val workspaceId: String?,
    val accessLevel: String?,
    val permissions: List<AuthZPermission>?,
    val typeOrder: Int = type.toDbTypeOrder(),
    val localItem: Boolean = false,
    val parentId: String? = null,
    val parentType: String? = null,
    val favorite: Boolean? = null,
    val readOnly: Boolean = false,
    val name: String? = null,
    val permalink: String? = null,
    val formQueryParams: String? = null,
    val availableOffline: Boolean = false
) {
    /**
     * The form the server converters below use: item-prefixed names, the workspace read-only status
     * in readOnly.
     */
    constructor(
        itemId: String,
        itemType: String,
        workspaceId: String?,
        accessLevel: String?,
        itemPermissions: List<AuthZPermission>?,
        workspaceReadOnlyStatus: Boolean? = null,
        parentId: String? = null,
        parentType: String? = null,
        favorite: Boolean? = null,
        itemTitle: String? = null,
        itemPermalink: String? = null
    ) : this(
        id = itemId,
        type = itemType,
        workspaceId = workspaceId,
        accessLevel = accessLevel,
        permissions = itemPermissions,
        parentId = parentId,
        parentType = parentType,
        favorite = favorite,
        readOnly = workspaceReadOnlyStatus ?: false,
        name = itemTitle,
        permalink = itemPermalink
    )

    /** The item's id under the name the server converters below use. */
    val itemId: String
        get() = id

    /**
     * Column names equal the property names, which Room uses for columns by default.
     * WORKSPACE_TYPE and FOLDER_TYPE equal the literal type strings the converters below write.
     */
    companion object {
        const val ID_COLUMN = "id"
        const val TYPE_COLUMN = "type"
        const val ACCESS_LEVEL_COLUMN = "accessLevel"
        const val PARENT_ID_COLUMN = "parentId"
        const val PARENT_TYPE_COLUMN = "parentType"
        const val IS_FAVORITE_COLUMN = "favorite"
        const val AVAILABLE_OFFLINE_COLUMN = "availableOffline"
        const val WORKSPACE_TYPE = "workspace"
        const val FOLDER_TYPE = "folder"
        const val USER_TYPE = "user"
    }
}

const val CACHE_ITEM_TABLE = "home_table"
const val ID_COLUMN = HomeDatabaseItem.ID_COLUMN
const val TYPE_COLUMN = HomeDatabaseItem.TYPE_COLUMN
const val PARENT_ID_COLUMN = HomeDatabaseItem.PARENT_ID_COLUMN
const val PARENT_TYPE_COLUMN = HomeDatabaseItem.PARENT_TYPE_COLUMN
const val IS_FAVORITE_COLUMN = HomeDatabaseItem.IS_FAVORITE_COLUMN
const val AVAILABLE_OFFLINE_COLUMN = HomeDatabaseItem.AVAILABLE_OFFLINE_COLUMN

/**
 * Rows come in this order: folders with their contents, then reports, sheets, sights and
 * templates, then workspaces with their contents. Items at this level get no workspaceId or
 * parent. Top-level folders use the default arguments, so each one adds its own parentless row and
 * is not treated as a top-level personal folder. Null list entries are skipped, and items that
 * fail validation are left out.
 */
fun HomeData.toDatabaseItems(metricsProvider: MetricsProvider, environmentSettingsProvider: EnvironmentSettingsProvider): List<HomeDatabaseItem> {
    return mutableListOf<HomeDatabaseItem>().apply {
        folders?.filterNotNull()?.forEach { addAll(it.toDatabaseItems(metricsProvider, environmentSettingsProvider)) }
        reports?.filterNotNull()?.forEach { addIfNotNull(it.toDatabaseItem(metricsProvider)) }
        sheets?.filterNotNull()?.forEach { addIfNotNull(it.toDatabaseItem(metricsProvider)) }
        sights?.filterNotNull()?.forEach { addIfNotNull(it.toDatabaseItem(metricsProvider)) }
        templates?.filterNotNull()?.forEach { addIfNotNull(it.toDatabaseItem(metricsProvider)) }
        // Workspaces come last; each brings its own row followed by everything inside it.
        workspaces?.filterNotNull()?.forEach { addAll(it.toDatabaseItems(metricsProvider, environmentSettingsProvider)) }
    }
}

/**
 * A missing accessLevel is reported but not fatal, and OWNER is then passed to
 * getAccessLevelDbStringFromPermissionSet instead. The row is always marked favorite and has no
 * workspace or parent. Its permalink comes from type and directId, resolved against baseWebUrl.
 */
fun GetFavoritesData.Item.toDatabaseItem(baseWebUrl: String, metricsProvider: MetricsProvider): HomeDatabaseItem {
    if (accessLevel == null) {
        // The new exception only carries a stack trace into the report; nothing throws it.
        metricsProvider.reportNonFatal(IllegalStateException(), "missing accessLevel in favorites data")
    }
    return HomeDatabaseItem(
        objectId.toString(),
        type,
        null,
        getAccessLevelDbStringFromPermissionSet(accessLevel ?: "OWNER"),
        itemPermissions = null,
        favorite = true,
        itemTitle = name,
        itemPermalink = getPermalinkFromDirectId(itemType = type, baseUrl = baseWebUrl, directId = directId)
    )
}

/**
 * Always returns a one-element list holding the workspace row. Its workspaceId is its own id, it
 * has only VIEW permission, and it has no access level.
 */
fun GetAllSolutionsData.Item.toDatabaseItems(): List<HomeDatabaseItem> {
    return buildList {
        add(
            HomeDatabaseItem(
                itemId = id.toString(),
                itemType = "workspace",
                workspaceId = id.toString(),
                accessLevel = null,
                itemPermissions = arrayListOf(AuthZPermission.VIEW),
                itemTitle = name,
                itemPermalink = permalink
            ))
    }
}

/**
 * Checks no fields; the workspace's own id doubles as its workspaceId, and readOnly stays false.
 */
fun GetWorkspaceData.Item.toDatabaseItem(): HomeDatabaseItem {
    return HomeDatabaseItem(
        id.toString(),
        "workspace",
        workspaceId = id.toString(),
        accessLevel = accessLevel,
        itemPermissions = null,
        favorite = favorite,
        itemTitle = name,
        itemPermalink = permalink
    )
}

/**
 * Ranks workspace 0, folder 1 and every other type 2. The match is exact and case-sensitive, so
 * "Folder" ranks 2. This supplies the default typeOrder of HomeDatabaseItem.
 */
fun String.toDbTypeOrder(): Int {
    return when (this) {
        "workspace" -> 0
        "folder" -> 1
        else -> 2 // Sheet, Sight, Report, Template, etc.
    }
}

/**
 * When id, name or accessLevel is missing, check throws IllegalStateException. The catch reports
 * it and returns null, so the caller's addIfNotNull drops only this report. readOnly goes in as
 * workspaceReadOnlyStatus, so a null readOnly is stored as false.
 */
private fun HomeData.Report.toDatabaseItem(metricsProvider: MetricsProvider, workspaceId: String? = null, parentId: String? = null,
                                           parentType: String? = null): HomeDatabaseItem? {
    return try {
        check(id != null)
        check(name != null)
        check(accessLevel != null)

        HomeDatabaseItem(
            itemId = id.toString(),
            itemType = "report",
            workspaceId = workspaceId,
            workspaceReadOnlyStatus = readOnly,
            accessLevel = accessLevel,
            itemPermissions = null,
            parentId = parentId,
            parentType = parentType,
            favorite = favorite,
            itemTitle = name,
            itemPermalink = permalink
        )
    } catch (e: IllegalStateException) {
        metricsProvider.reportNonFatal(e, "missing essential fields in report JSON")
        null
    }
}

/**
 * Same checks and null-on-failure rule as the report converter, stored under type "sheet"; unlike
 * the report, sight and template converters, this one is public.
 */
fun HomeData.Sheet.toDatabaseItem(metricsProvider: MetricsProvider, workspaceId: String? = null, parentId: String? = null,
                                  parentType: String? = null): HomeDatabaseItem? {
    return try {
        check(id != null)
        check(name != null)
        check(accessLevel != null)

        HomeDatabaseItem(
            itemId = id.toString(),
            itemType = "sheet",
            workspaceId = workspaceId,
            workspaceReadOnlyStatus = readOnly,
            accessLevel = accessLevel,
            itemPermissions = null,
            parentId = parentId,
            parentType = parentType,
            favorite = favorite,
            itemTitle = name,
            itemPermalink = permalink
        )
    } catch (e: IllegalStateException) {
        metricsProvider.reportNonFatal(e, "missing essential fields in sheet JSON")
        null
    }
}

/**
 * Same checks and null-on-failure rule as the report converter, stored under type "sight".
 */
private fun HomeData.Sight.toDatabaseItem(metricsProvider: MetricsProvider, workspaceId: String? = null, parentId: String? = null,
                                          parentType: String? = null): HomeDatabaseItem? {
    return try {
        check(id != null)
        check(name != null)
        check(accessLevel != null)

        HomeDatabaseItem(
            itemId = id.toString(),
            itemType = "sight",
            workspaceId = workspaceId,
            workspaceReadOnlyStatus = readOnly,
            accessLevel = accessLevel,
            itemPermissions = null,
            parentId = parentId,
            parentType = parentType,
            favorite = favorite,
            itemTitle = name,
            itemPermalink = permalink
        )
    } catch (e: IllegalStateException) {
        metricsProvider.reportNonFatal(e, "missing essential fields in dashboard JSON")
        null
    }
}

/**
 * Same checks as the report converter, but no readOnly or permalink is passed, so the row keeps
 * readOnly false and a null permalink.
 */
private fun HomeData.Template.toDatabaseItem(metricsProvider: MetricsProvider, workspaceId: String? = null, parentId: String? = null,
                                             parentType: String? = null): HomeDatabaseItem? {
    return try {
        check(id != null)
        check(name != null)
        check(accessLevel != null)

        HomeDatabaseItem(
            itemId = id.toString(),
            itemType = "template",
            workspaceId = workspaceId,
            accessLevel = accessLevel,
            itemPermissions = null,
            parentId = parentId,
            parentType = parentType,
            favorite = favorite,
            itemTitle = name
        )
    } catch (e: IllegalStateException) {
        metricsProvider.reportNonFatal(e, "missing essential fields in template JSON")
        null
    }
}

/**
 * Requires only id and name. The folder's access level comes from the workspaceAccessLevel passed
 * in, not from the folder itself.
 */
fun HomeData.Folder.toDatabaseItem(
    metricsProvider: MetricsProvider,
    workspaceId: String?,
    parentId: String?,
    parentType: String?,
    workspaceAccessLevel: String?
): HomeDatabaseItem? {
    return try {
        check(id != null)
        check(name != null)

        HomeDatabaseItem(
            itemId = id.toString(),
            itemType = "folder",
            workspaceId = workspaceId,
            accessLevel = workspaceAccessLevel ?: "OWNER", // assume owner for personal folders where workspaceAccessLevel is null
            itemPermissions = null,
            parentId = parentId,
            parentType = parentType,
            favorite = favorite,
            itemTitle = name,
            itemPermalink = permalink
        )
    } catch (e: IllegalStateException) {
        metricsProvider.reportNonFatal(e, "missing essential fields in folder JSON")
        null
    }
}

/**
 * For a top-level personal folder, children go under the personal sheets folder whose id and type
 * the provider gives. Otherwise they go under this folder's id with type "folder".
 */
fun EnvironmentSettingsProvider.getParentDetails(isTopLevelPersonalFolder: Boolean, folderId: String): Pair<String?, String?> {
    return if (isTopLevelPersonalFolder) {
        getPersonalSheetsFolderDatabaseId() to getPersonalSheetsFolderDatabaseType()
    } else {
        folderId to "folder"
    }
}

/**
 * Flattens a folder and its whole subtree: the folder row first, then sub-folders recursively,
 * then reports, sheets, sights and templates. Sub-folders are called without
 * isTopLevelPersonalFolder, so only the outermost call can skip its own row. A missing id or name
 * on this folder drops the whole subtree, while a bad child drops only itself or its own subtree.
 * Example: folder 7 holding sheet 9, with parent 3 of type workspace, gives folder 7 under 3 and
 * sheet 9 under 7 with parent type folder.
 */
fun HomeData.Folder.toDatabaseItems(
    metricsProvider: MetricsProvider,
    environmentSettingsProvider: EnvironmentSettingsProvider,
    workspaceId: String? = null,
    parentId: String? = null,
    parentType: String? = null,
    workspaceAccessLevel: String? = null,
    isTopLevelPersonalFolder: Boolean = false
): List<HomeDatabaseItem> {
    val databaseItems = mutableListOf<HomeDatabaseItem>()
    try {
        check(id != null)
        check(name != null)
        // Worked out once and reused for every child: first is the parent id, second the parent
        // type.
        val pair = environmentSettingsProvider.getParentDetails(isTopLevelPersonalFolder, id.toString())
        val currentFolderParentId = pair.first
        val currentFolderParentType = pair.second

        /** If the root folder is NOT a top level personal folder (aka already a regular, sub-folder),
         * add the item to the list before adding all other items in the folder.
         */
        if (!isTopLevelPersonalFolder) {
            // The !! cannot fail: toDatabaseItem returns null only when id or name is null, and
            // the checks above have already ruled that out.
            databaseItems.add(
                this.toDatabaseItem(metricsProvider, workspaceId, parentId, parentType, workspaceAccessLevel)!!
            )
        }

        // Child folders get workspaceId and workspaceAccessLevel unchanged, so the workspace's
        // access level is stored on every folder in the tree.
        folders?.filterNotNull()?.forEach {
            databaseItems.addAll(
                it.toDatabaseItems(metricsProvider, environmentSettingsProvider, workspaceId, currentFolderParentId, currentFolderParentType, workspaceAccessLevel)
            )
        }

        reports?.filterNotNull()?.forEach {
            databaseItems.addIfNotNull(it.toDatabaseItem(metricsProvider, workspaceId, parentId = currentFolderParentId, parentType = currentFolderParentType))
        }

        sheets?.filterNotNull()?.forEach {
            databaseItems.addIfNotNull(it.toDatabaseItem(metricsProvider, workspaceId, parentId = currentFolderParentId, parentType = currentFolderParentType))
        }

        sights?.filterNotNull()?.forEach {
            databaseItems.addIfNotNull(it.toDatabaseItem(metricsProvider, workspaceId, parentId = currentFolderParentId, parentType = currentFolderParentType))
        }

        templates?.filterNotNull()?.forEach {
            databaseItems.addIfNotNull(it.toDatabaseItem(metricsProvider, workspaceId, parentId = currentFolderParentId, parentType = currentFolderParentType))
        }
    } catch (e: IllegalStateException) {
        // Any rows already collected for this folder are discarded with it.
        metricsProvider.reportNonFatal(e, "missing essential fields in folder JSON")
        return emptyList()
    }

    return databaseItems
}

/**Convert a [GetFolderData] DTO into a list of [HomeDatabaseItem] Room entities.
 */
fun GetFolderData.toDatabaseItems(environmentSettingsProvider: EnvironmentSettingsProvider): List<HomeDatabaseItem> {
    // isTopLevelPersonalFolder is false, so this always gives the folder's own id with type
    // "folder"; the provider's personal folder values are not used.
    val parentDetails = environmentSettingsProvider.getParentDetails(isTopLevelPersonalFolder = false, folderId = id.toString())
    // A null permission set becomes an empty list, and null entries from the conversion are
    // dropped; every child below gets this same list.
    val folderItemPermissions = permissions?.toPermissionsList()?.filterNotNull() ?: emptyList()

    // Rows: the folder itself, with no parent or workspace, then child folders, sheets, reports,
    // sights and templates, each converted by Resource.toDatabaseItem into one row under this
    // folder.
    return buildList {
        // Add the folder item itself.
        add(
            HomeDatabaseItem(
                itemId = id.toString(),
                itemType = "folder",
                workspaceId = null,
                accessLevel = null,
                itemTitle = name,
                itemPermalink = permalink,
                itemPermissions = folderItemPermissions
            )
        )

        // Add all child folders as database items.
        addAll(
            folders.orEmpty().map { folder ->
                folder.toDatabaseItem(
                    itemType = "folder",
                    folderPermissions = folderItemPermissions,
                    parentType = parentDetails.second,
                    parentId = parentDetails.first
                )
            }
        )

        // Add all child sheets as database items.
        addAll(
            sheets.orEmpty().map { sheet ->
                sheet.toDatabaseItem(
                    itemType = "sheet",
                    folderPermissions = folderItemPermissions,
                    parentType = parentDetails.second,
                    parentId = parentDetails.first
                )
            }
        )

        // Add all child reports as database items.
        addAll(
            reports.orEmpty().map { report ->
                report.toDatabaseItem(
                    itemType = "report",
                    folderPermissions = folderItemPermissions,
                    parentType = parentDetails.second,
                    parentId = parentDetails.first
                )
            }
        )

        // Add all child sights as database items.
        addAll(
            sights.orEmpty().map { sight ->
                sight.toDatabaseItem(
                    itemType = "sight",
                    folderPermissions = folderItemPermissions,
                    parentType = parentDetails.second,
                    parentId = parentDetails.first
                )
            }
        )

        // Add all child templates as database items.
        addAll(
            templates.orEmpty().map { template ->
                template.toDatabaseItem(
                    itemType = "template",
                    folderPermissions = folderItemPermissions,
                    parentType = parentDetails.second,
                    parentId = parentDetails.first
                )
            }
        )
    }
}

/**
 * Checks no fields. The row takes the type string the caller passes and the container's
 * permissions, with a null access level and workspace.
 */
private fun GetFolderData.Resource.toDatabaseItem(
    itemType: String,
    folderPermissions: List<AuthZPermission>,
    parentType: String?,
    parentId: String?
): HomeDatabaseItem {
    return HomeDatabaseItem(
        itemId = id.toString(),
        itemType = itemType,
        workspaceId = null,
        accessLevel = null,
        itemTitle = name,
        itemPermalink = permalink,
        itemPermissions = folderPermissions,
        parentId = parentId,
        parentType = parentType
    )
}

/**
 * Function that extracts all home navigation database items from a [GetSolutionData] response.
 */
fun GetSolutionData.toDatabaseItems(): List<HomeDatabaseItem> {
    // Rows: the workspace first, then folders, reports, sheets, sights and templates. Each child
    // sits directly under the workspace, with the workspace id as its workspaceId and parentId,
    // and takes the workspace's permissions instead of an access level.
    val workspaceItemPermissions = permissions.toPermissionsList().filterNotNull()
    return buildList {

        /** Adding the workspace item itself as the first item in the list */
        val workspaceItem = HomeDatabaseItem(
            itemId = id.toString(),
            workspaceId = id.toString(),
            itemType = "workspace",
            accessLevel = null,
            itemTitle = name,
            itemPermalink = permalink,
            itemPermissions = workspaceItemPermissions // has the same permissions as the items inside
        )
        add(workspaceItem)

        // Each folder adds only its own row; see GetSolutionData.Folder.toDatabaseItems.
        folders.forEach { folder ->
            addAll(
                folder.toDatabaseItems(
                    workspaceId = workspaceItem.itemId,
                    workspacePermissions = workspaceItemPermissions,
                    parentId = workspaceItem.itemId,
                    parentType = "workspace"
                )
            )
        }

        addAll(
            reports.map { report ->
                report.toDatabaseItem(
                    workspaceId = workspaceItem.itemId,
                    parentId = workspaceItem.itemId,
                    parentType = "workspace",
                    workspacePermissions = workspaceItemPermissions
                )
            })

        addAll(
            sheets.map { sheet ->
                sheet.toDatabaseItem(
                    workspaceId = workspaceItem.itemId,
                    parentId = workspaceItem.itemId,
                    parentType = "workspace",
                    workspacePermissions = workspaceItemPermissions
                )
            }
        )

        // The sights list holds Dashboard entries, stored with type "sight".
        sights.forEach { dashboard ->
            add(
                dashboard.toDatabaseItem(
                    workspaceId = workspaceItem.itemId,
                    workspacePermissions = workspaceItemPermissions,
                    parentId = workspaceItem.itemId,
                    parentType = "workspace"
                )
            )
        }

        templates.forEach { template ->
            add(
                template.toDatabaseItem(
                    workspaceId = workspaceItem.itemId,
                    parentId = workspaceItem.itemId,
                    parentType = "workspace",
                    workspacePermissions = workspaceItemPermissions
                )
            )
        }
    }
}

/**
 * Builds a one-row list holding just the folder; no permalink is set, so that column stays null.
 */
private fun GetSolutionData.Folder.toDatabaseItems(
    workspaceId: String?,
    workspacePermissions: List<AuthZPermission>,
    parentId: String?,
    parentType: String?
): List<HomeDatabaseItem> {
    return buildList {
        val folderItem = HomeDatabaseItem(
            itemId = id.toString(),
            itemType = "folder",
            itemTitle = name,
            workspaceId = workspaceId,
            accessLevel = null,
            parentId = parentId,
            parentType = parentType,
            itemPermissions = workspacePermissions
        )
        add(folderItem)
    }
}

/**
 * No permalink is set for templates, so that column stays null.
 */
private fun GetSolutionData.Template.toDatabaseItem(
    workspaceId: String?,
    parentId: String?,
    parentType: String?,
    workspacePermissions: List<AuthZPermission>
): HomeDatabaseItem {
    return HomeDatabaseItem(
        itemId = id.toString(),
        itemType = "template",
        itemTitle = name,
        workspaceId = workspaceId,
        accessLevel = null,
        parentId = parentId,
        parentType = parentType,
        itemPermissions = workspacePermissions
    )
}

private fun GetSolutionData.Report.toDatabaseItem(
    workspaceId: String?,
    parentId: String?,
    parentType: String?,
    workspacePermissions: List<AuthZPermission>
): HomeDatabaseItem {
    return HomeDatabaseItem(
        itemId = id.toString(),
        itemType = "report",
        itemTitle = name,
        workspaceId = workspaceId,
        accessLevel = null,
        parentId = parentId,
        parentType = parentType,
        itemPermissions = workspacePermissions,
        itemPermalink = permalink
    )
}

private fun GetSolutionData.Sheet.toDatabaseItem(
    workspaceId: String?,
    parentId: String?,
    parentType: String?,
    workspacePermissions: List<AuthZPermission>
): HomeDatabaseItem {
    return HomeDatabaseItem(
        itemId = id.toString(),
        itemType = "sheet",
        itemTitle = name,
        workspaceId = workspaceId,
        accessLevel = null,
        parentId = parentId,
        parentType = parentType,
        itemPermissions = workspacePermissions,
        itemPermalink = permalink
    )
}

private fun GetSolutionData.Dashboard.toDatabaseItem(
    workspaceId: String?,
    workspacePermissions: List<AuthZPermission>,
    parentId: String?,
    parentType: String?
): HomeDatabaseItem {
    return HomeDatabaseItem(
        itemId = id.toString(),
        itemType = "sight",
        itemTitle = name,
        workspaceId = workspaceId,
        accessLevel = null,
        parentId = parentId,
        parentType = parentType,
        itemPermissions = workspacePermissions,
        itemPermalink = permalink
    )
}

/**
 * The workspace row comes first, then folders, reports, sheets, sights and templates. Each child
 * gets the workspace id as both workspaceId and parentId, with parent type "workspace". The
 * workspace row's readOnly stays false because none is passed. A missing id, name or accessLevel
 * drops the workspace and all its contents, and the catch returns an empty list even if rows were
 * already collected.
 */
fun HomeData.Workspace.toDatabaseItems(metricsProvider: MetricsProvider, environmentSettingsProvider: EnvironmentSettingsProvider): List<HomeDatabaseItem> {
    val databaseItems = mutableListOf<HomeDatabaseItem>()
    try {
        check(id != null)
        check(name != null)
        check(accessLevel != null)

        databaseItems.add(
            HomeDatabaseItem(
                itemId = id.toString(),
                itemType = "workspace",
                workspaceId = id.toString(),
                accessLevel = accessLevel,
                itemPermissions = null,
                favorite = favorite,
                itemTitle = name,
                itemPermalink = permalink
            )
        )

        folders?.filterNotNull()?.forEach {
            // Positional arguments are workspaceId, parentId, parentType and workspaceAccessLevel,
            // then false for isTopLevelPersonalFolder, so each folder adds its own row.
            databaseItems.addAll(it.toDatabaseItems(metricsProvider, environmentSettingsProvider, id.toString(), id.toString(), "workspace", accessLevel, false))
        }

        reports?.filterNotNull()?.forEach {
            databaseItems.addIfNotNull(it.toDatabaseItem(metricsProvider, id.toString(), id.toString(), "workspace"))
        }

        sheets?.filterNotNull()?.forEach {
            databaseItems.addIfNotNull(it.toDatabaseItem(metricsProvider, id.toString(), id.toString(), "workspace"))
        }

        sights?.filterNotNull()?.forEach {
            databaseItems.addIfNotNull(it.toDatabaseItem(metricsProvider, id.toString(), id.toString(), "workspace"))
        }

        templates?.filterNotNull()?.forEach {
            databaseItems.addIfNotNull(it.toDatabaseItem(metricsProvider, id.toString(), id.toString(), "workspace"))
        }
    } catch (e: IllegalStateException) {
        metricsProvider.reportNonFatal(e, "missing essential fields in workspace JSON")
        return emptyList()
    }

    return databaseItems
}

/**
 * Skips nulls; this is how items that failed validation are left out of the result lists.
 */
private fun <T : Any> MutableList<T>.addIfNotNull(item: T?) {
    item?.let {
        add(it)
    }
}

/**
 * Where children go depends on workspaceType, compared exactly. PERSONAL puts them under the
 * personal sheets folder from the provider. SHARED adds a workspace row first and puts them under
 * it. Any other value leaves them without a parent. Only SHARED adds a row for this node itself.
 * No top-level fields are checked, and a failing child is dropped alone.
 */
fun HomeNavigationData.toDatabaseItems(metricsProvider: MetricsProvider, environmentSettingsProvider: EnvironmentSettingsProvider): List<HomeDatabaseItem> {
    val databaseItems = mutableListOf<HomeDatabaseItem>()

    // Declared without values, so each branch below must assign all four before they are used.
    val parentId: String?
    val parentType: String?

    /* The personal sheet folder and top-level personal folder do not have workspace data,
     * so their workspaceId and workspace access level are left null.
     */

    val workspaceId: String?
    val workspaceAccessLevel: String?

    // Personal sheets folder
    if (this.workspaceType == "PERSONAL") {
        // No row is added for the personal folder itself; only its id and type are used as the
        // parent.
        parentId = environmentSettingsProvider.getPersonalSheetsFolderDatabaseId()
        parentType = environmentSettingsProvider.getPersonalSheetsFolderDatabaseType()
        workspaceId = null
        workspaceAccessLevel = null
    } else if (this.workspaceType == "SHARED") {
        // Workspace root folder
        parentId = this.id.toString()
        // For a shared workspace, its id becomes the workspaceId of every row below, and its
        // accessLevel is passed down to folders.
        workspaceId = this.id.toString()
        workspaceAccessLevel = this.accessLevel
        databaseItems.add(
            HomeDatabaseItem(
                itemId = this.id.toString(),
                itemType = "workspace",
                workspaceId = this.id.toString(),
                accessLevel = this.accessLevel,
                itemPermissions = null,
                itemTitle = name,
                itemPermalink = this.permalink
            )
        )
        parentType = "workspace"
    } else {
        // Regular folder
        parentId = null
        parentType = null
        workspaceId = null
        workspaceAccessLevel = null
    }

    // Uses the HomeNavigationData folder conversion, which always adds each folder's own row; this
    // path has no top-level personal folder case.
    this.folders?.filterNotNull()?.forEach {
        databaseItems.addAll(it.toDatabaseItems(metricsProvider, workspaceId, parentId, parentType, workspaceAccessLevel))
    }

    this.reports?.filterNotNull()?.forEach {
        databaseItems.addIfNotNull(it.toDatabaseItem(metricsProvider, workspaceId, parentId, parentType))
    }

    this.sheets?.filterNotNull()?.forEach {
        databaseItems.addIfNotNull(it.toDatabaseItem(metricsProvider, workspaceId, parentId, parentType))
    }

    this.sights?.filterNotNull()?.forEach {
        databaseItems.addIfNotNull(it.toDatabaseItem(metricsProvider, workspaceId, parentId, parentType))
    }

    this.templates?.filterNotNull()?.forEach {
        databaseItems.addIfNotNull(it.toDatabaseItem(metricsProvider, workspaceId, parentId, parentType))
    }

    return databaseItems
}

/**
 * Same checks as the HomeData leaf converters, but no favorite is passed, so navigation rows keep
 * favorite null.
 */
private fun HomeNavigationData.Report.toDatabaseItem(
    metricsProvider: MetricsProvider,
    workspaceId: String?,
    parentId: String?,
    parentType: String?
): HomeDatabaseItem? {
    return try {
        check(id != null)
        check(name != null)
        check(accessLevel != null)

        HomeDatabaseItem(
            itemId = id.toString(),
            itemType = "report",
            workspaceId = workspaceId,
            workspaceReadOnlyStatus = readOnly,
            accessLevel = accessLevel,
            itemPermissions = null,
            parentId = parentId,
            parentType = parentType,
            itemTitle = name,
            itemPermalink = permalink
        )
    } catch (e: IllegalStateException) {
        metricsProvider.reportNonFatal(e, "missing essential fields in navigation report JSON")
        null
    }
}

/**
 * Public; same checks and null-on-failure rule as the navigation report converter, stored under
 * type "sheet".
 */
fun HomeNavigationData.Sheet.toDatabaseItem(
    metricsProvider: MetricsProvider,
    workspaceId: String?,
    parentId: String?,
    parentType: String?
): HomeDatabaseItem? {
    return try {
        check(id != null)
        check(name != null)
        check(accessLevel != null)

        HomeDatabaseItem(
            itemId = id.toString(),
            itemType = "sheet",
            workspaceId = workspaceId,
            workspaceReadOnlyStatus = readOnly,
            accessLevel = accessLevel,
            itemPermissions = null,
            parentId = parentId,
            parentType = parentType,
            itemTitle = name,
            itemPermalink = permalink
        )
    } catch (e: IllegalStateException) {
        metricsProvider.reportNonFatal(e, "missing essential fields in navigation sheet JSON")
        null
    }
}

private fun HomeNavigationData.Sight.toDatabaseItem(
    metricsProvider: MetricsProvider,
    workspaceId: String?,
    parentId: String?,
    parentType: String?
): HomeDatabaseItem? {
    return try {
        check(id != null)
        check(name != null)
        check(accessLevel != null)

        HomeDatabaseItem(
            itemId = id.toString(),
            itemType = "sight",
            workspaceId = workspaceId,
            workspaceReadOnlyStatus = readOnly,
            accessLevel = accessLevel,
            itemPermissions = null,
            parentId = parentId,
            parentType = parentType,
            itemTitle = name,
            itemPermalink = permalink
        )
    } catch (e: IllegalStateException) {
        metricsProvider.reportNonFatal(e, "missing essential fields in navigation dashboard JSON")
        null
    }
}

/**
 * No readOnly, permalink or favorite is passed, so these rows keep readOnly false and null
 * permalink and favorite.
 */
private fun HomeNavigationData.Template.toDatabaseItem(
    metricsProvider: MetricsProvider,
    workspaceId: String?,
    parentId: String?,
    parentType: String?
): HomeDatabaseItem? {
    return try {
        check(id != null)
        check(name != null)
        check(accessLevel != null)

        HomeDatabaseItem(
            itemId = id.toString(),
            itemType = "template",
            workspaceId = workspaceId,
            accessLevel = accessLevel,
            itemPermissions = null,
            parentId = parentId,
            parentType = parentType,
            itemTitle = name
        )
    } catch (e: IllegalStateException) {
        metricsProvider.reportNonFatal(e, "missing essential fields in navigation template JSON")
        null
    }
}

/**
 * Requires only id and name; no favorite is passed, so folder rows from navigation data keep it
 * null.
 */
fun HomeNavigationData.Folder.toDatabaseItem(
    metricsProvider: MetricsProvider,
    workspaceId: String?,
    parentId: String?,
    parentType: String?,
    workspaceAccessLevel: String?
): HomeDatabaseItem? {
    return try {
        check(id != null)
        check(name != null)

        HomeDatabaseItem(
            itemId = id.toString(),
            itemType = "folder",
            workspaceId = workspaceId,
            accessLevel = workspaceAccessLevel ?: "OWNER", // assume owner for personal folders where workspaceAccessLevel is null
            itemPermissions = null,
            parentId = parentId,
            parentType = parentType,
            itemTitle = name,
            itemPermalink = permalink
        )
    } catch (e: IllegalStateException) {
        metricsProvider.reportNonFatal(e, "missing essential fields in navigation folder JSON")
        null
    }
}

/**
 * Always adds this folder's row first, then its sub-folders recursively, then its leaf items, each
 * child under this folder's id with type "folder". workspaceId and workspaceAccessLevel pass
 * unchanged through the whole subtree. Example: folder 4 in shared workspace 2, holding folder 5
 * with report 6, gives rows 4 under 2 (workspace), 5 under 4 (folder) and 6 under 5 (folder). A
 * missing id or name drops this folder and its subtree.
 */
fun HomeNavigationData.Folder.toDatabaseItems(
    metricsProvider: MetricsProvider,
    workspaceId: String?,
    parentId: String?,
    parentType: String?,
    workspaceAccessLevel: String?
): List<HomeDatabaseItem> {
    val databaseItems = mutableListOf<HomeDatabaseItem>()
    try {
        check(id != null)
        check(name != null)

        val folder = this
        // The !! holds because toDatabaseItem checks only id and name, which the checks above have
        // already passed.
        databaseItems.add(folder.toDatabaseItem(metricsProvider, workspaceId, parentId, parentType, workspaceAccessLevel)!!)

        folder.folders?.filterNotNull()?.forEach {
            databaseItems.addAll(it.toDatabaseItems(metricsProvider, workspaceId, folder.id.toString(), "folder", workspaceAccessLevel))
        }

        folder.reports?.filterNotNull()?.forEach {
            databaseItems.addIfNotNull(it.toDatabaseItem(metricsProvider, workspaceId, folder.id.toString(), "folder"))
        }

        folder.sheets?.filterNotNull()?.forEach {
            databaseItems.addIfNotNull(it.toDatabaseItem(metricsProvider, workspaceId, folder.id.toString(), "folder"))
        }

        folder.sights?.filterNotNull()?.forEach {
            databaseItems.addIfNotNull(it.toDatabaseItem(metricsProvider, workspaceId, folder.id.toString(), "folder"))
        }

        folder.templates?.filterNotNull()?.forEach {
            databaseItems.addIfNotNull(it.toDatabaseItem(metricsProvider, workspaceId, folder.id.toString(), "folder"))
        }
    } catch (e: IllegalStateException) {
        // Rows already collected for this folder and its children are discarded with it.
        metricsProvider.reportNonFatal(e, "missing essential fields in navigation folder JSON")
        return emptyList()
    }

    return databaseItems
}
