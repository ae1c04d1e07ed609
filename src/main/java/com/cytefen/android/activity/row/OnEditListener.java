package com.cytefen.android.activity.row;

import android.view.View;

import com.cytefen.android.framework.model.ParsedContacts;
import com.cytefen.android.framework.model.ParsedMultiFreeList;
import com.cytefen.android.model.CellEditor;
import com.cytefen.android.model.CellHyperlink;

import java.text.Collator;

import org.joda.time.LocalDate;

/**
 * Callbacks through which a row's cell views drive cell editing. Most methods identify the cell by
 * its column view-model index.
 */
public interface OnEditListener {
    boolean prepareForEdit(int columnViewModelIndex);
    void stopEdit(int columnViewModelIndex);
    void setParsedMultiFreeList(ParsedMultiFreeList parsedMultiFreeList);
    void setParsedContacts(ParsedContacts parsedContacts);
    void setPreParsedBoolean(boolean boolVal);
    void setPreParsedDate(LocalDate localDate);
    void setPreParsedContact(String token, String email);

    void onViewOnlyCellClicked();
    void onTappedDatePick(LocalDate initialDate);
    void onTappedLink(CellHyperlink cellHyperlink);
    void onTappedToShowEditModeMenu(int columnViewModelIndex, int viewModelIndex, View cellView);

    boolean canShowEditModeMenu(int viewModelIndex, int columnViewModelIndex);
    boolean canShowOverFlowMenu();

    /**
     * Called whenever a cell requests keyboard focus.
     *
     * @param columnViewModelIndex The index of the cell requesting keyboard focus.
     */
    void autocompleteFocusGained(int columnViewModelIndex);

    /**
     * Called whenever the cell is either scrolled into view or first loaded.
     *
     * @param columnViewModelIndex The index of the cell that was loaded/scrolled into view.
     */
    void onViewDisplayed(int columnViewModelIndex);

    /**
     * Called as the user enters text on a keyboard.
     *
     * @param text The text that will be parsed.
     */
    void parseInput(String text);

    /**
     * Called whenever the cell has changed views (e.g. from single select to drop down list).
     *
     * @param columnViewModelIndex The index of the cell that is changing views.
     */
    void onCellViewChanged(int columnViewModelIndex);

    String getEditValue(int columnViewModelIndex);

    CellEditor getCellEditorForColumn(int columnViewModelIndex);
    Collator getCollator();

    /**
     * @param viewModelIndex The index of the picklist item to set.
     * @param on True if selected. False otherwise.
     */
    void setPicklistOption(int viewModelIndex, boolean on);

    /**
     * viewType is boxed so that null can be stored. This mirrors getSelectedViewType, which
     * returns null when a cell has no custom single-select view.
     */
    void setSelectedViewType(Integer viewType, int columnViewModelIndex);

    /**
     * @return null if there is no custom view in single select list for a given index
     */
    Integer getSelectedViewType(int columnViewModelIndex);

    /**
     * editNumber is handed back together with the permission request. shouldAbandonContactEdit
     * then reports whether that edit was dropped.
     */
    boolean requestContactsPermission(int editNumber);

    /**
     * Indicates whether the edit that requested contact permission, should be abandoned
     * @return true if was abandoned, otherwise false
     */
    boolean shouldAbandonContactEdit();

    /**
     * get rid of edit fragment as in stop edit mode
     */
    void onRequestContactEdit();

    void onDismissCellEditModeMenu();

    /**
     * @return true if the activity is in the process of being destroyed. Good
     * for not accessing the activity after destruction.
     */
    boolean isDestroyed();

    /**
     * Reports whether the cell being edited currently holds an error.
     */
    boolean hasCellEditError();
}
