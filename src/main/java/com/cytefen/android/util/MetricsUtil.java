/*
 * Translates UI identifiers into metrics values. Options-menu resource ids and toolbar ActionItem
 * values become Action events, cell types become Label values, and toolbar items get an EXPANDED
 * or QAT label based on toolbar state. Every method is a stateless lookup that ends in a fallback
 * value (UNMAPPED_MENU, UNMAPPED_TOOLBAR, UNKNOWN or null) for an unrecognised input. A null cell
 * type is handled explicitly, but a null ActionItem passed to either toolbar method raises
 * NullPointerException from the switch or the ordinal call.
 */
package com.cytefen.android.util;

import androidx.annotation.Nullable;

import com.cytefen.android.activity.sheet.ActionItem;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.Label;
import com.cytefen.smsheet.ColumnType;

public final class MetricsUtil
{
    /**
     * The action a tap on an options-menu item reports; items without an action of their own report
     * UNMAPPED_MENU.
     */
    public static Action actionFromMenuId(int menuId)
    {
        // The ids are tested one after another and the first match returns, so the order only
        // matters if two ids were equal. A new menu item needs its own line here, or it reports
        // UNMAPPED_MENU.
        if (menuId == com.cytefen.android.R.id.menu_add_row) return Action.SHEET_MENU_ADD_ROW_TAPPED;
        if (menuId == com.cytefen.android.R.id.menu_attachments) return Action.SHEET_MENU_ATTACHMENTS_TAPPED;
        if (menuId == com.cytefen.android.R.id.menu_column_properties) return Action.SHEET_MENU_COLUMN_PROPERTIES_TAPPED;
        if (menuId == com.cytefen.android.R.id.menu_comment_threads) return Action.SHEET_MENU_COMMENTS_TAPPED;
        if (menuId == com.cytefen.android.R.id.menu_favorites) return Action.SHEET_MENU_FAVORITE_TAPPED;
        if (menuId == com.cytefen.android.R.id.menu_filter) return Action.SHEET_MENU_FILTER_TAPPED;
        if (menuId == com.cytefen.android.R.id.menu_forms_list) return Action.SHEET_MENU_FORMS_TAPPED;
        if (menuId == com.cytefen.android.R.id.menu_help) return Action.SHEET_MENU_HELP_TAPPED;
        // The overflow item reports that the menu was opened rather than an item tap, since
        // tapping it only reveals further items.
        if (menuId == com.cytefen.android.R.id.menu_overflow) return Action.SHEET_MENU_OPENED;
        if (menuId == com.cytefen.android.R.id.menu_proofs) return Action.SHEET_MENU_PROOFS_TAPPED;
        if (menuId == com.cytefen.android.R.id.menu_send) return Action.SHEET_MENU_SEND_TAPPED;
        if (menuId == com.cytefen.android.R.id.menu_share) return Action.SHEET_MENU_SHARE_TAPPED;
        if (menuId == com.cytefen.android.R.id.menu_sheet_summary) return Action.SHEET_MENU_SHEET_SUMMARY_TAPPED;
        if (menuId == com.cytefen.android.R.id.menu_sort) return Action.SHEET_MENU_SORT_TAPPED;
        // Any id not listed, including ids from other menus, lands here instead of failing.
        return Action.UNMAPPED_MENU;
    }

    /**
     * Map an {@link ActionItem} to the corresponding {@link com.cytefen.android.metrics.Action}
     * used for metrics events.
     */
    public static Action toolbarActionFromActionItem(ActionItem item)
    {
        // Cell and row toolbars have separate items that map to separate action families. This
        // lets metrics tell where the same command, such as indent or delete, was tapped.
        switch (item)
        {
            // Cell Actions
            case CELL_TOOLBAR_ADD_COMMENT:
                // Event names differ from item names in places: ADD_COMMENT reports ADD_COMMENTS,
                // and COMMENT_COUNT reports a VIEW_COMMENTS tap, because the count button opens
                // the existing comments.
                return Action.CELL_TOOLBAR_ADD_COMMENTS_TAPPED;
            case CELL_TOOLBAR_ADD_ATTACHMENT:
                return Action.CELL_TOOLBAR_ADD_ATTACHMENTS_TAPPED;
            case CELL_TOOLBAR_COMMENT_COUNT:
                return Action.CELL_TOOLBAR_VIEW_COMMENTS_TAPPED;
            case CELL_TOOLBAR_ATTACHMENT_COUNT:
                return Action.CELL_TOOLBAR_VIEW_ATTACHMENTS_TAPPED;
            case CELL_TOOLBAR_UPDATE_REQUEST:
                return Action.CELL_TOOLBAR_REQUEST_UPDATE_TAPPED;
            case CELL_TOOLBAR_SEND_ROW:
                return Action.CELL_TOOLBAR_SEND_ROW_TAPPED;
            case CELL_TOOLBAR_SEND_ROW_LINK:
                return Action.CELL_TOOLBAR_SEND_ROW_LINK_TAPPED;
            case CELL_TOOLBAR_CAMERA:
                // The insert-type items (camera, hyperlink, image, location, barcode) report
                // INSERT_* actions.
                return Action.CELL_TOOLBAR_INSERT_CAMERA_TAPPED;
            case CELL_TOOLBAR_HYPERLINK:
                return Action.CELL_TOOLBAR_INSERT_HYPERLINK_TAPPED;
            case CELL_TOOLBAR_IMAGE_PICKER:
                return Action.CELL_TOOLBAR_INSERT_IMAGE_TAPPED;
            case CELL_TOOLBAR_LOCATION:
                return Action.CELL_TOOLBAR_INSERT_LOCATION_TAPPED;
            case CELL_TOOLBAR_BARCODE:
                return Action.CELL_TOOLBAR_INSERT_BARCODE_TAPPED;
            case CELL_TOOLBAR_INSERT_ABOVE:
                return Action.CELL_TOOLBAR_INSERT_ABOVE_TAPPED;
            case CELL_TOOLBAR_INSERT_BELOW:
                return Action.CELL_TOOLBAR_INSERT_BELOW_TAPPED;
            case CELL_TOOLBAR_COPY:
                return Action.CELL_TOOLBAR_COPY_TAPPED;
            case CELL_TOOLBAR_PASTE:
                return Action.CELL_TOOLBAR_PASTE_TAPPED;
            case CELL_TOOLBAR_OUTDENT:
                return Action.CELL_TOOLBAR_OUTDENT_ROW_TAPPED;
            case CELL_TOOLBAR_INDENT:
                return Action.CELL_TOOLBAR_INDENT_ROW_TAPPED;
            case CELL_TOOLBAR_DELETE_ROW:
                return Action.CELL_TOOLBAR_DELETE_ROW_TAPPED;
            case CELL_TOOLBAR_CUT_ROW:
                return Action.CELL_TOOLBAR_CUT_ROW_TAPPED;
            case CELL_TOOLBAR_OPEN_PROOF:
                return Action.CELL_TOOLBAR_OPEN_PROOF_TAPPED;


            // Row Actions
            case ROW_TOOLBAR_ADD_COMMENT:
                // Row items mirror the cell items above but report ROW_TOOLBAR_* actions.
                // ROW_TOOLBAR_DELETE and ROW_TOOLBAR_CUT report DELETE_ROW and CUT_ROW.
                return Action.ROW_TOOLBAR_ADD_COMMENTS_TAPPED;
            case ROW_TOOLBAR_ADD_ATTACHMENT:
                return Action.ROW_TOOLBAR_ADD_ATTACHMENTS_TAPPED;
            case ROW_TOOLBAR_COMMENT_COUNT:
                return Action.ROW_TOOLBAR_VIEW_COMMENTS_TAPPED;
            case ROW_TOOLBAR_ATTACHMENT_COUNT:
                return Action.ROW_TOOLBAR_VIEW_ATTACHMENTS_TAPPED;
            case ROW_TOOLBAR_UPDATE_REQUEST:
                return Action.ROW_TOOLBAR_REQUEST_UPDATE_TAPPED;
            case ROW_TOOLBAR_SEND_ROW:
                return Action.ROW_TOOLBAR_SEND_ROW_TAPPED;
            case ROW_TOOLBAR_SEND_ROW_LINK:
                return Action.ROW_TOOLBAR_SEND_ROW_LINK_TAPPED;
            case ROW_TOOLBAR_INSERT_ABOVE:
                return Action.ROW_TOOLBAR_INSERT_ABOVE_TAPPED;
            case ROW_TOOLBAR_INSERT_BELOW:
                return Action.ROW_TOOLBAR_INSERT_BELOW_TAPPED;
            case ROW_TOOLBAR_OUTDENT:
                return Action.ROW_TOOLBAR_OUTDENT_ROW_TAPPED;
            case ROW_TOOLBAR_INDENT:
                return Action.ROW_TOOLBAR_INDENT_ROW_TAPPED;
            case ROW_TOOLBAR_DELETE:
                return Action.ROW_TOOLBAR_DELETE_ROW_TAPPED;
            case ROW_TOOLBAR_CUT:
                return Action.ROW_TOOLBAR_CUT_ROW_TAPPED;
            case ROW_TOOLBAR_OPEN_PROOF:
                return Action.ROW_TOOLBAR_OPEN_PROOF_TAPPED;

            // Column Actions
            case COLUMN_TOOLBAR_SORT_A_Z:
                // A-Z sorting is reported as ascending and Z-A as descending.
                return Action.COLUMN_TOOLBAR_SORT_ASCENDING_TAPPED;
            case COLUMN_TOOLBAR_SORT_Z_A:
                return Action.COLUMN_TOOLBAR_SORT_DESCENDING_TAPPED;
            case COLUMN_TOOLBAR_HIDE:
                return Action.COLUMN_TOOLBAR_HIDE_COLUMN_TAPPED;
            case COLUMN_TOOLBAR_EDIT:
                // The column edit item reports a column-properties tap.
                return Action.COLUMN_TOOLBAR_COLUMN_PROPERTIES_TAPPED;

            default:
                // Any ActionItem not listed above, including items added to the enum later,
                // reports UNMAPPED_TOOLBAR.
                return Action.UNMAPPED_TOOLBAR;
        }
    }

    /**
     * Map a {@link ColumnType.CellType} to a {@link com.cytefen.android.metrics.Label} for sending to the
     * Analytics module.
     */
    public static Label getLabelFromCellType(ColumnType.CellType cellType)
    {
        // This check is needed because switching on a null enum throws NullPointerException.
        if (cellType == null)
        {
            return Label.UNKNOWN;
        }

        switch (cellType)
        {
            case TEXT_NUMBER:
                return Label.CELL_TYPE_TEXTNUMBER;
            // Date, date-time and project-date columns share one label, so metrics do not
            // distinguish them.
            case DATE:
            case DATE_TIME:
            case PROJECT_DATE:
                return Label.CELL_TYPE_DATE;
            case PROJECT_DURATION:
                return Label.CELL_TYPE_DURATION;
            case PROJECT_PREDECESSORS:
                return Label.CELL_TYPE_PREDECESSORS;
            case CONTACT_LIST:
                return Label.CELL_TYPE_CONTACT_LIST;
            case SYMBOL:
                return Label.CELL_TYPE_SYMBOL;
            case BOOLEAN:
                return Label.CELL_TYPE_BOOLEAN;
            case FREE_LIST:
                return Label.CELL_TYPE_DROPDOWN_LIST;
        }
        // Cell types that no case handles end up here after the switch, with the same result as a
        // null type.
        return Label.UNKNOWN;
    }

    /**
     * Takes the item bound to a menu item as an argument and returns the label for its metrics event.
     *
     * @param item A value from the {@link ActionItem} enum.
     * @param expanded Whether the toolbar is expanded.
     * @return {@link Label#EXPANDED} or {@link Label#QAT} for items that are reported with a label,
     * null otherwise.
     */
    @Nullable
    public static Label toolbarActionItemToLabel(ActionItem item, boolean expanded)
    {
        // Items are matched by their position in the ActionItem enum.
        switch (item.ordinal())
        {
            // These numbers are positions in the ActionItem declaration order, not names.
            // Inserting, removing or reordering enum constants shifts which items get a label, so
            // this list must be checked whenever ActionItem changes.
            case 0:
            case 2:
            case 5:
            case 8:
            case 9:
            case 12:
            case 13:
            case 16:
            case 17:
            case 23:
            case 25:
            case 28:
            case 29:
            case 30:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
                // For example, the item at ordinal 0 yields EXPANDED when the toolbar is expanded
                // and QAT otherwise.
                return expanded ? Label.EXPANDED : Label.QAT;
        }
        // Items at any other ordinal get no label, and the caller receives null.
        return null;
    }
}
