package com.cytefen.android.activity.row.view;

/**
 * Edit view for a single cell. RowView finds one by its column view-model index.
 */
public interface ICellEditView {
    boolean isTouchedInsideEdit(int x, int y);
    void switchViewType(int viewType);

    void showErrorPopup(ErrorPopup popup);
    void updateErrorPopup(ErrorPopup popup);
    void enterTextEditMode();
    void showTextInEditMode(String initialString);
    void requestCurrentViewFocus();

    /**
     * Show multi-contact dropdown list if set to true.
     * Hide multi-contact dropdown list if set to false.
     */
    void showListAutocomplete(boolean show);

    /**
     * @return True if autocomplete list was hidden, otherwise false (because it was not visible in the first place).
     */
    boolean hideListAutocomplete();

    /**
     * Stops editing the cell (with the save action). Exitting edit mode is handled by switching to
     * the readonly view.
     */
    void stopEdit();

    void clearUnparsedText();
    void tokenizeUnparsedContacts();
}
