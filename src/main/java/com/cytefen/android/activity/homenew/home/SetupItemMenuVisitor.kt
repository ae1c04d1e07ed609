/*
 * Trims a context menu that already holds the full set of item actions, keeping only those that
 * fit the visited display item. Each visit method removes a fixed list of actions for that type,
 * then removes more based on the item's own permission checks (canDelete, canRename, canDuplicate,
 * canEditChildren, canCreateSheet). Types that support favorites end in
 * setupFavoriteContextMenuItem, which keeps exactly one of add or remove favorite; forms,
 * attachments, proof items and work app items lose both. Visiting a Home throws instead of editing
 * the menu.
 */
package com.cytefen.android.activity.homenew.home

import android.view.Menu

import com.cytefen.android.R
import com.cytefen.android.model.AttachmentItem
import com.cytefen.android.model.DashboardItem
import com.cytefen.android.model.Folder
import com.cytefen.android.model.Form
import com.cytefen.android.model.Home
import com.cytefen.android.model.HomeDisplayItem
import com.cytefen.android.model.ProofItem
import com.cytefen.android.model.Report
import com.cytefen.android.model.Sheet
import com.cytefen.android.model.UserTemplate
import com.cytefen.android.model.WorkAppHomeItem
import com.cytefen.android.model.Workspace

/**
 * Removes menu items that aren't available for each home display item.
 */
internal class SetupItemMenuVisitor(item: HomeDisplayItem, private val menu: Menu) : HomeDisplayItem.Visitor {

    override fun visit(item: Home) {
        // Callers must not dispatch a Home here; doing so throws IllegalStateException.
        throw IllegalStateException("Not implemented")
    }

    /**
     * Of the actions handled here, a folder keeps create sheet only when its children are
     * editable, plus one favorite toggle.
     */
    override fun visit(folder: Folder) {
        menu.removeItem(R.id.action_share_link)
        menu.removeItem(R.id.action_open_in_web)
        menu.removeItem(R.id.action_delete)
        menu.removeItem(R.id.action_move)
        menu.removeItem(R.id.action_rename)
        menu.removeItem(R.id.action_duplicate)
        if (!folder.canEditChildren()) {
            menu.removeItem(R.id.action_create_sheet)
        }
        setupFavoriteContextMenuItem(folder.isFavorite)
    }

    /**
     * Same as a folder except share link is kept for a workspace.
     */
    override fun visit(workspace: Workspace) {
        menu.removeItem(R.id.action_open_in_web)
        menu.removeItem(R.id.action_delete)
        menu.removeItem(R.id.action_move)
        menu.removeItem(R.id.action_rename)
        menu.removeItem(R.id.action_duplicate)
        if (!workspace.canEditChildren()) {
            menu.removeItem(R.id.action_create_sheet)
        }
        setupFavoriteContextMenuItem(workspace.isFavorite)
    }

    /**
     * A sheet always keeps open in web and share link; delete, rename and duplicate each survive
     * only if the sheet permits them.
     */
    override fun visit(sheet: Sheet) {
        menu.removeItem(R.id.action_create_sheet)
        menu.removeItem(R.id.action_move)
        if (!sheet.canDelete()) {
            menu.removeItem(R.id.action_delete)
        }
        if (!sheet.canRename()) {
            menu.removeItem(R.id.action_rename)
        }
        if (!sheet.canDuplicate()) {
            menu.removeItem(R.id.action_duplicate)
        }
        setupFavoriteContextMenuItem(sheet.isFavorite)
    }

    /**
     * A report keeps only open in web, share link and the favorite toggle.
     */
    override fun visit(report: Report) {
        menu.removeItem(R.id.action_create_sheet)
        menu.removeItem(R.id.action_move)
        menu.removeItem(R.id.action_delete)
        menu.removeItem(R.id.action_rename)
        menu.removeItem(R.id.action_duplicate)
        setupFavoriteContextMenuItem(report.isFavorite)
    }

    /**
     * A template keeps nothing but create sheet (when canCreateSheet passes) and the favorite
     * toggle.
     */
    override fun visit(template: UserTemplate) {
        menu.removeItem(R.id.action_open_in_web)
        menu.removeItem(R.id.action_rename)
        menu.removeItem(R.id.action_duplicate)
        menu.removeItem(R.id.action_share_link)
        menu.removeItem(R.id.action_delete)
        menu.removeItem(R.id.action_move)
        if (!template.canCreateSheet()) {
            menu.removeItem(R.id.action_create_sheet)
        }
        setupFavoriteContextMenuItem(template.isFavorite)
    }

    /**
     * A dashboard keeps share link; delete and rename depend on its permissions.
     */
    override fun visit(dashboardItem: DashboardItem) {
        menu.removeItem(R.id.action_open_in_web)
        menu.removeItem(R.id.action_create_sheet)
        menu.removeItem(R.id.action_duplicate)
        menu.removeItem(R.id.action_move)
        if (!dashboardItem.canDelete()) {
            menu.removeItem(R.id.action_delete)
        }
        if (!dashboardItem.canRename()) {
            menu.removeItem(R.id.action_rename)
        }
        setupFavoriteContextMenuItem(dashboardItem.isFavorite)
    }

    /**
     * Move is not removed for a form, and both favorite entries are, so no favorite toggle
     * appears.
     */
    override fun visit(form: Form) {
        menu.removeItem(R.id.action_open_in_web)
        menu.removeItem(R.id.action_rename)
        menu.removeItem(R.id.action_delete)
        menu.removeItem(R.id.action_duplicate)
        menu.removeItem(R.id.action_share_link)
        menu.removeItem(R.id.action_create_sheet)

        menu.removeItem(R.id.action_add_favorite)
        menu.removeItem(R.id.action_remove_favorite)
    }

    override fun visit(attachment: AttachmentItem) {
        menu.removeItem(R.id.action_open_in_web)
        menu.removeItem(R.id.action_rename)
        menu.removeItem(R.id.action_delete)
        menu.removeItem(R.id.action_duplicate)
        menu.removeItem(R.id.action_share_link)
        menu.removeItem(R.id.action_create_sheet)

        menu.removeItem(R.id.action_add_favorite)
        menu.removeItem(R.id.action_remove_favorite)
    }

    override fun visit(proofItem: ProofItem) {
        menu.removeItem(R.id.action_open_in_web)
        menu.removeItem(R.id.action_rename)
        menu.removeItem(R.id.action_delete)
        menu.removeItem(R.id.action_duplicate)
        menu.removeItem(R.id.action_share_link)
        menu.removeItem(R.id.action_create_sheet)

        menu.removeItem(R.id.action_add_favorite)
        menu.removeItem(R.id.action_remove_favorite)
    }

    override fun visit(workAppHomeItem: WorkAppHomeItem) {
        with(menu) {
            removeItem(R.id.action_open_in_web)
            removeItem(R.id.action_rename)
            removeItem(R.id.action_move)
            removeItem(R.id.action_delete)
            removeItem(R.id.action_duplicate)
            removeItem(R.id.action_share_link)
            removeItem(R.id.action_create_sheet)

            removeItem(R.id.action_add_favorite)
            removeItem(R.id.action_remove_favorite)
        }
    }

    /**
     * Keeps exactly one favorite action: remove when already a favorite, add otherwise. The !! on
     * findItem throws if the kept entry is absent, so the menu must contain both favorite ids
     * before this runs.
     */
    private fun setupFavoriteContextMenuItem(isFavorite: Boolean) {
        if (isFavorite) {
            menu.removeItem(R.id.action_add_favorite)
            menu.findItem(R.id.action_remove_favorite)!!
        } else {
            menu.findItem(R.id.action_add_favorite)!!
            menu.removeItem(R.id.action_remove_favorite)
        }
    }
}
