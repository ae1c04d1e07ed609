/*
 * Holds the grid behaviour shared by sheet screens: toolbar actions, cell copy and paste through
 * the system clipboard, the hyperlink editing dialog, toolbar preparation, and turning row taps
 * into the row editor. Nearly every action casts m_commonViewStateMachine to GridStateMachine and
 * hands the work to it, so that machine must be set before any toolbar, copy, paste or hyperlink
 * call. Copy goes from onCopyCell to makeClipData, which tags the clip with the cell's link.
 * getClipboardText and getClipboardHyperlink read that clip back. Subclasses supply the view
 * model, row menus, drag and drop, paste mode and the home action.
 */
package com.cytefen.android.activity.sheet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.common.util.BiConsumer;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.cytefen.android.R;
import com.cytefen.android.activity.proof.OpenProofActivity;
import com.cytefen.android.activity.sheet.statemachine.CommonViewStateMachine;
import com.cytefen.android.activity.sheet.statemachine.GridSelection;
import com.cytefen.android.activity.sheet.statemachine.GridStateMachine;
import com.cytefen.android.activity.sheet.view.grid.GridController;
import com.cytefen.android.activity.sheet.viewmodel.ActionRow;
import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel;
import com.cytefen.android.activity.sheet.viewmodel.EditContext;
import com.cytefen.android.activity.sheet.viewmodel.GridRow;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModelData;
import com.cytefen.android.activity.sheet.viewmodel.HeaderRow;
import com.cytefen.android.activity.sheet.viewmodel.RowViewModel;
import com.cytefen.android.activity.sheet.viewmodel.SheetViewModel;
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell;
import com.cytefen.android.framework.activity.CytefenActivity;
import com.cytefen.android.framework.model.CellValue;
import com.cytefen.android.framework.model.GridViewMode;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsScreen;
import com.cytefen.android.model.CellEditor;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.model.Proof;
import com.cytefen.android.model.StringHyperlink;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.DataValidationUtil;
import com.cytefen.android.util.EditTextUtil;
import com.cytefen.android.util.KeyboardUtil;
import com.cytefen.android.util.StringUtil;
import com.cytefen.android.util.UrlUtil;
import com.cytefen.android.ux.celldraw.ImageReference;
import com.cytefen.android.ux.dialog.FloatingMessage;
import com.cytefen.smsheet.ColumnType;
import com.cytefen.smsheet.Contact;
import com.cytefen.smsheet.DisplayValue;
import com.cytefen.smsheet.EditValue;
import com.cytefen.smsheet.Hyperlink;
import com.cytefen.smsheet.async.CallbackFactory;

/**
 * Subclasses must supply the view model, row menu handling, drag and drop, paste mode state and
 * the home action. The fields are public: some are set in the constructor and the rest through
 * setters after construction.
 */
public abstract class GridBehavior {

    /**
     * Host-screen callbacks: row editor, sorting and sending, the permission checks the toolbar
     * preparation reads, and UI surfaces for dialogs, popups and floating messages.
     */
    public interface GridBehaviorDelegate {
        void showRowEditor(boolean isNewRow, Long rowId);
        void onQuickSort(SheetViewModel sheetViewModel, int columnIndex, boolean ascending);
        void onEditColumns(SheetViewModel sheetViewModel);
        void onSend(int rowIndex);
        void onUpdateRequest(int rowIndex);
        void onSendRowLink(int rowIndex);
        boolean handleLicenseRequest(Label label);

        boolean isSelectionEditable(GridSelection selection);
        boolean isSelectionCommentable(GridSelection selection);
        boolean isConversationsAvailableFor(GridSelection selection);
        boolean rowHasProof(GridSelection selection);
        boolean isAttachmentsAvailable();

        void showDialog(Dialog dialog);
        void showNotificationPopup(CharSequence message);
        GridViewMode getCurrentModeTemp();
        FloatingMessage getFloatingMessage();
        void collapseSearchView();
    }

    public interface PasteDelegate {
        void startPasteMode(int selectionRowIndex);
    }

    public final Resources m_resources;
    public final CallbackFactory m_callbackFactory;
    /**
     * Not final and set only in the constructor; copy, validation popups and toolbar preparation
     * all call it without a null check.
     */
    public GridBehaviorDelegate m_behaviorDelegate;
    /**
     * May be null; each use in this class checks for null before saving a row's display state.
     */
    public GridController.ViewDelegate m_viewDelegate;
    public final boolean m_inWorkApp;

    /**
     * Set only by destroy(); nothing in this class reads it.
     */
    public boolean m_isDestroyed;

    public final CytefenActivity m_activity;

    /**
     * Declared as the common type, but almost every method here casts it to GridStateMachine, so
     * any other type throws ClassCastException and an unset value throws NullPointerException.
     */
    public CommonViewStateMachine m_commonViewStateMachine;
    public PasteDelegate m_pasteDelegate;

    public void setCommonViewStateMachine(CommonViewStateMachine commonViewStateMachine) {
        m_commonViewStateMachine = commonViewStateMachine;
    }

    public void setPasteDelegate(PasteDelegate delegate) {
        m_pasteDelegate = delegate;
    }

    public void setViewDelegate(GridController.ViewDelegate viewDelegate) {
        m_viewDelegate = viewDelegate;
    }

    public GridBehavior(CytefenActivity activity,
                        Resources resources,
                        GridBehaviorDelegate delegate,
                        CallbackFactory callbackFactory,
                        boolean inWorkApp) {
        m_resources = resources;
        m_activity = activity;
        m_callbackFactory = callbackFactory;
        m_behaviorDelegate = delegate;
        m_inWorkApp = inWorkApp;
    }

    public abstract GridViewModel getViewModel();

    public abstract void onPrepareRowMenu(Menu menu, int rowIdx);
    public abstract boolean onRowMenuItemSelected(int menuItemId, final int rowIdx);

    public abstract void onRowClick(ActionRow row);

    public abstract boolean onRowDropped();
    public abstract void onLongPressDragAreaOfRow(int rowPosition, RowDragHandler dragHandler);
    public abstract void updateDropTarget(final int targetRowPosition, final boolean moveUp);

    public abstract void onRowExpand(GridRow row, final boolean expand);

    /**
     * Row editing operations default to no-ops; subclasses that support cut, paste, indent,
     * insert, delete or add override them.
     */
    public void onCutRow(int rowIdx) { }
    public void cancelCutRow(MetricsEvents.ActionSource actionSource) { }
    public void onPasteBeforeRow(int insertBeforeRowIdx) { }
    public void onIndentRow(int rowIdx, final boolean outdent) { }
    public void onInsertRowAbove(int rowIdx) { }
    public void onInsertRowBelow(int rowIdx) { }
    public void onDeleteRow(int rowIdx, Runnable deleteAction) { }
    public void deleteRow(int rowIdx) { }
    public void onRowAdd() { }
    public abstract void cancelPasteMode(MetricsEvents.ActionSource actionSource);
    public abstract void columnResized(Integer columnIdx, float columnWidth);

    public abstract boolean isInPasteMode();
    public abstract boolean isPasteAboveBlocked(int rowIdx);

    /**
     * Only raises the flag; subclasses that override this should call super so the flag is still
     * set.
     */
    public void destroy() {
        m_isDestroyed = true;
    }

    public abstract int getContextMenuId();

    public abstract Runnable getHomePressedAction();

    /**
     * Get the text to paste into a grid cell.
     *
     * @see #getClipboardHyperlink()
     */
    public CharSequence getClipboardText() {
        // Returns null when there is no clipboard service or no primary clip, and for clips that
        // advertise neither plain text nor HTML.
        ClipboardManager clipboardManager = (ClipboardManager) m_activity.getActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
        if (clipboardManager != null && clipboardManager.hasPrimaryClip()) {
            ClipDescription clipDescription = clipboardManager.getPrimaryClipDescription();
            final ClipData primaryClip = clipboardManager.getPrimaryClip();
            if (primaryClip != null && clipDescription != null) {
                if (clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) ||
                        clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)) {
                    // Only the first item is read, and ClipData.Item.getText returns null for
                    // items that carry only a URI or intent, so callers must accept null.
                    return primaryClip.getItemAt(0).getText();
                }
            }
        }
        return null;
    }

    /**
     * Get the hyperlink to paste into a grid cell.
     *
     * @see #getClipboardText()
     */
    public CellHyperlink getClipboardHyperlink() {
        // The link is read from the clip description's extras under the key that makeClipData
        // writes. A clip tagged that way yields a link; a URL copied as plain text does not.
        ClipboardManager clipboardManager = (ClipboardManager) m_activity.getActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
        if (clipboardManager != null && clipboardManager.hasPrimaryClip()) {
            ClipDescription clipDescription = clipboardManager.getPrimaryClipDescription();
            if (clipDescription != null) {
                PersistableBundle extras = clipDescription.getExtras();
                if (extras != null && extras.containsKey("hyperlink_uri")) {
                    return new StringHyperlink(extras.getString("hyperlink_uri"));
                }
            }
        }
        return null;
    }

    /**
     * Tapping the row header in the state machine widens the selection from a cell to its whole
     * row.
     */
    public void expandSelectionToRow(int row) {
        ((GridStateMachine) m_commonViewStateMachine).tapRowHeader(row);
    }

    public void requestScanBarcode() {
        if (m_viewDelegate != null) {
            // The selected row's display state is saved before the state machine leaves for the
            // scanner, so the grid view can restore that row afterward.
            m_viewDelegate.saveGridDisplayStateForRow(((GridStateMachine) m_commonViewStateMachine).getSelectionRow());
        }
        ((GridStateMachine) m_commonViewStateMachine).scanBarcode();
    }

    public void requestSelectLocation() {
        if (m_viewDelegate != null) {
            m_viewDelegate.saveGridDisplayStateForRow(((GridStateMachine) m_commonViewStateMachine).getSelectionRow());
        }
        ((GridStateMachine) m_commonViewStateMachine).selectLocation();
    }

    /**
     * Photo capture and image picking are refused on validated columns, and the check itself shows
     * the popup explaining why.
     */
    public void requestTakePhoto() {
        if (showNotificationIfCannotOverrideValidation()) {
            return;
        }
        ((GridStateMachine) m_commonViewStateMachine).takePhoto();
    }

    public void requestSelectImage() {
        if (showNotificationIfCannotOverrideValidation()) {
            return;
        }
        ((GridStateMachine) m_commonViewStateMachine).selectImage();
    }

    /**
     * Returns true when the change must not proceed. A selection that is not a single cell counts
     * as blocked and shows no popup. Example: for a validated column on a row whose
     * canBypassValidation is false, the popup shows the column's validation description and the
     * method returns true. For the same column on a row that can bypass, it returns false.
     */
    public final boolean showNotificationIfCannotOverrideValidation() {
        GridSelection selection = ((GridStateMachine) m_commonViewStateMachine).getSelection();
        if (!selection.isCell()) {
            return true;
        }
        GridViewModelData data = getViewModel().getCurrentData();
        ColumnViewModel column = data.getSourceColumn(selection.y, selection.x);
        GridRow row = (GridRow) data.getRow(selection.y);
        boolean cantMakeChange = column.isValidated() && !row.canBypassValidation();
        if (cantMakeChange) {
            // Assume.notNull relies on every validated column having a validation description
            // string.
            int descriptionId = Assume.notNull(DataValidationUtil.getValidationErrorDescriptionId(column));
            m_behaviorDelegate.showNotificationPopup(m_resources.getString(descriptionId));
        }
        return cantMakeChange;
    }

    /**
     * When the subclass provides no home action, home is treated exactly as back; otherwise the
     * action goes to the state machine to run.
     */
    public boolean onHomePressed() {
        return shouldTreatHomeAsBackPress() ? ((GridStateMachine) m_commonViewStateMachine).onBackPressed()
                : ((GridStateMachine) m_commonViewStateMachine).onHomePressed(getHomePressedAction());
    }

    public final boolean shouldTreatHomeAsBackPress() {
        return getHomePressedAction() == null;
    }

    /**
     * Returns true for each action handled here and false for all others, so the caller can handle
     * those. selection.y is the row index and selection.x the column.
     */
    public boolean handleToolbarAction(ActionItem action, GridSelection selection, Label modeNameLabel) {
        switch (action) {
            default:
                return false;
            case ROW_TOOLBAR_EDIT_ROW:
            case CELL_TOOLBAR_EDIT_ROW:
                // A row edit that is already requested is not requested again, so repeated taps do
                // not open the editor twice.
                if (!((GridStateMachine) m_commonViewStateMachine).isEditRequested()) {
                    onRowEdit(selection.y);
                }
                return true;
            case CELL_TOOLBAR_OPEN_PROOF:
            case ROW_TOOLBAR_OPEN_PROOF:
                // The proof is opened in a separate activity. This action is offered only when the
                // row has a proof, because toolbar preparation removes the Open Proof item
                // otherwise.
                final GridRow gridRow = getViewModel().getCurrentData().getGridRow(selection.y - 1);
                final Proof sheet = gridRow.getProof();
                getActivity().startActivity(OpenProofActivity.Companion.getStartIntent(getActivity(), sheet.getInfo()));
                return true;
            case ROW_TOOLBAR_SEND_ROW_LINK:
            case CELL_TOOLBAR_SEND_ROW_LINK:
                m_behaviorDelegate.onSendRowLink(selection.y);
                return true;
            case CELL_TOOLBAR_CAMERA:
                requestTakePhoto();
                return true;
            case CELL_TOOLBAR_IMAGE_PICKER:
                requestSelectImage();
                return true;
            case CELL_TOOLBAR_BARCODE:
                requestScanBarcode();
                return true;
            case CELL_TOOLBAR_LOCATION:
                requestSelectLocation();
                return true;
            case CELL_TOOLBAR_HYPERLINK:
                requestEditHyperlink();
                return true;
            case CELL_TOOLBAR_COPY:
                onCopyCell();
                invalidatePasteOption();
                return true;
            case CELL_TOOLBAR_PASTE:
                onPasteCell();
                return true;
        }
    }

    /**
     * Brings the cell toolbar's Paste up to date after a copy: the toolbar is prepared again for
     * the current state, and its Paste item reads the clipboard.
     */
    public final void invalidatePasteOption() {
        ((GridStateMachine) m_commonViewStateMachine).restoreUIForCurrentState();
    }

    /**
     * Only puts the state machine into hyperlink editing; the dialog itself is built by
     * performEditHyperlink through showEditHyperlinkUi.
     */
    public final void requestEditHyperlink() {
        ((GridStateMachine) m_commonViewStateMachine).editHyperlink();
    }

    /**
     * Requires the grid to be in edit mode: without a CellEditor in the edit context it throws
     * IllegalStateException. It reads the selected cell, its current link and its text, points the
     * edit context at that cell, and then opens the dialog.
     */
    public void performEditHyperlink() {
        int rowIndex = ((GridStateMachine) m_commonViewStateMachine).getSelectionRow();
        int columnIndex = ((GridStateMachine) m_commonViewStateMachine).getSelectionColumn();

        GridViewModelData data = getViewModel().getCurrentData();
        GridRow viewModel = (GridRow) data.getRow(rowIndex);
        ColumnViewModel column = getViewModel().getCurrentData().getColumn(columnIndex);
        MainGridCell cell = (MainGridCell) viewModel.getCell(columnIndex);

        CellHyperlink hyperlink = cell.getHyperlink();
        // With no existing link, or a link with no URI, the URL field starts as an empty string,
        // and that also leaves the Save button disabled at first.
        String hyperlinkString = (hyperlink != null && hyperlink.getUri() != null) ? hyperlink.getUri().toString() : "";

        EditContext editContext = getViewModel().getEditContext();
        CellEditor cellEditor = editContext != null ? editContext.getCellEditor() : null;

        if (cellEditor == null) {
            throw new IllegalStateException("grid should be in edit mode");
        }

        String text;
        // Contact list cells take their display text from the cell's value rather than from the
        // editor's current text.
        if (column.getCellType() == ColumnType.CellType.CONTACT_LIST) {
            text = CellValue.getTextForced(cell.getValue());
        } else {
            text = cellEditor.getEditText();
        }

        // The edit context is pointed at this row and cell before the dialog opens, so the
        // dialog's callback writes through the same editor to the same cell.
        editContext.editRow(rowIndex);
        editContext.editCell(columnIndex);
        showEditHyperlinkUi(cellEditor, hyperlinkString, text, cell);
    }

    /**
     * Applies the dialog's result to the cell editor and then saves through the state machine. An
     * empty URL passes a null Hyperlink to the editor, and any non-empty URL becomes a new
     * Hyperlink pointing to it.
     */
    public final void showEditHyperlinkUi(final CellEditor cellEditor,
                                          CharSequence hyperlinkString,
                                          CharSequence text,
                                          MainGridCell cell) {
        int maxLength = cell.getMaxCharacterLength();
        showHyperlinkDialog(
            hyperlinkString,
            text,
            maxLength,
            (hyperlink, displayText) -> {
                Hyperlink mobileHyperlink = StringUtil.isEmpty(hyperlink)
                    ?
                    null
                    :
                    new Hyperlink();
                if (mobileHyperlink != null) {
                    mobileHyperlink.setToUrl(hyperlink);
                }
                // For multi-picklist cells, an unchanged display text keeps the existing
                // selections. Any edit replaces them with one entry holding the new text; for
                // example, editing the text to "Docs" gives {"Docs"}.
                if (cell.containsMultiPicklist()) {
                    // Keep the existing selections only when the display text was left unchanged
                    String[] selections = TextUtils.equals(text, displayText)
                        ?
                        CellValue.getMultiFreeList(cell.getValue())
                        :
                        null;

                    // This fallback also covers unchanged text when getMultiFreeList returns null,
                    // so the editor always receives a non-null array.
                    if (selections == null) {
                        selections = new String[] { displayText };
                    }

                    cellEditor.setPreparsedHyperlink(selections, displayText, mobileHyperlink);
                } else {
                    cellEditor.setHyperlink(displayText, mobileHyperlink);
                }
                ((GridStateMachine) m_commonViewStateMachine).save();
            }
        );
    }

    /**
     * Builds the URL and display-text dialog and reports the result through acceptUrlCallback as
     * (url, displayText). Both ways of cancelling notify the state machine. The Save button starts
     * disabled unless a link already existed, so saving with an empty URL is only possible when
     * there is a link to remove.
     */
    public final void showHyperlinkDialog(
        CharSequence hyperlinkString,
        CharSequence initialText,
        int displayTextMaxLength,
        BiConsumer<String, String> acceptUrlCallback
    ) {
        Context context = m_activity.getActivity();
        View view = LayoutInflater.from(context).inflate(R.layout.add_hyperlink_dialog, null);

        TextInputLayout hyperlinkContainer = view.findViewById(R.id.hyperlink_container);
        TextInputEditText hyperlink = view.findViewById(R.id.hyperlink);
        hyperlink.setText(hyperlinkString);
        // Puts the cursor at the end of the existing URL, or at position 0 when there is none.
        hyperlink.setSelection(hyperlinkString != null ? hyperlinkString.length() : 0);

        EditText displayText = view.findViewById(R.id.display_text);
        // Limits the display text to the cell's maximum character length.
        EditTextUtil.setMaxTextLength(displayText, displayTextMaxLength);
        displayText.setText(initialText);
        displayText.setSelection(displayText.length());

        final boolean isRemoveable = !StringUtil.isEmpty(hyperlinkString);
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setView(view);
        dialog.setTitle(m_resources.getString(R.string.add_hyperlink_dialog_title));

        // Back, touching outside the dialog and the Cancel button all call cancelEditHyperlink, so
        // the state machine leaves hyperlink editing whichever way the dialog is closed without
        // saving.
        dialog.setOnCancelListener(
            di -> {
                ((GridStateMachine) m_commonViewStateMachine).cancelEditHyperlink();
            }
        );

        dialog.setNegativeButton(
            R.string.dialog_cancel,
            (di, which) -> {
                ((GridStateMachine) m_commonViewStateMachine).cancelEditHyperlink();
            }
        );

        // The listener is null here and replaced once the dialog is shown, because AlertDialog's
        // built-in positive handler always dismisses. The custom handler can keep the dialog open
        // to show an error for an invalid URL.
        dialog.setPositiveButton(R.string.save, null);

        AlertDialog alertDialog = dialog.create();
        View.OnClickListener positiveButtonClick = click -> {
            String hyperlinkStringToAccept = hyperlink.getText() != null
                ?
                hyperlink.getText().toString().trim()
                :
                "";

            // An empty URL skips normalization and validation and is accepted as is. A non-empty
            // URL is normalized first; if it is then invalid, the error shows on the URL field and
            // the method returns without dismissing.
            if (!hyperlinkStringToAccept.isEmpty()) {
                hyperlinkStringToAccept = UrlUtil.normalizeHyperlinkUrl(hyperlinkStringToAccept);
                if (!UrlUtil.isValidHyperlinkUrl(hyperlinkStringToAccept)) {
                    hyperlinkContainer.setError(m_resources.getString(R.string.add_hyperlink_invalid_url));
                    return;
                } else {
                    acceptUrlCallback.accept(hyperlinkStringToAccept, displayText.getText().toString());
                }
            } else {
                acceptUrlCallback.accept(hyperlinkStringToAccept, displayText.getText().toString());
            }

            // The keyboard is hidden from the URL field before dismissing, so it does not stay
            // open over the grid.
            KeyboardUtil.hideKeyboardFromView(hyperlink);
            alertDialog.dismiss();
        };

        // AlertDialog buttons exist only after show(), so the Save button's state and click
        // handler are set here rather than before create().
        alertDialog.setOnShowListener(
            di -> {
                Button saveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                // Without an existing link, Save starts disabled so an empty URL cannot be saved
                // as a new link.
                saveButton.setEnabled(isRemoveable);
                saveButton.setOnClickListener(positiveButtonClick);
                KeyboardUtil.showKeyboardForView(hyperlink);
            }
        );

        hyperlink.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                hyperlinkContainer.setErrorEnabled(false);
                hyperlinkContainer.setError(null);

                // Typing clears any earlier error. Example: with no existing link, Save is
                // disabled; typing "x" enables it, and clearing the field disables it again. With
                // an existing link it stays enabled even when the field is empty, which allows the
                // link to be removed.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(isRemoveable || !StringUtil.isEmpty(s));
            }
        });

        // The screen metric is reported only after the dialog is shown.
        alertDialog.show();
        MetricsScreen.ADD_EDIT_HYPERLINK.report();
    }

    /**
     * Copy is offered only for a single non-null cell with no hyperlink and no image, holding
     * either a message or non-blank text. For example, a cell whose text is only spaces leaves
     * Copy disabled.
     */
    public boolean isCellCopyToolbarItemEnabled(GridSelection selection) {
        if (!selection.isCell()) {
            return false;
        }

        MainGridCell cell = (MainGridCell) ((GridRow) getViewModel().getCurrentData().getRow(selection.y)).getCell(selection.x);

        if (cell == null) {
            return false;
        }

        Object value = cell.getValue();
        ImageReference image = CellValue.getImage(value);
        DisplayValue.Message message = CellValue.getMessage(value);

        return cell.getHyperlink() == null &&
            image == null &&
            (message != null || !StringUtil.isBlank(CellValue.getTextForced(value)));
    }

    /**
     * Reads the clipboard each time the toolbar is prepared. Paste needs an editable selection and
     * clipboard text that is not blank, so a null or whitespace-only clip disables it.
     */
    public final boolean isCellPasteToolbarItemEnabled(GridSelection selection) {
        return m_behaviorDelegate.isSelectionEditable(selection) &&
            !StringUtil.isBlank(getClipboardText());
    }

    public final Activity getActivity() {
        return m_activity.getActivity();
    }

    public final CytefenActivity getCytefenActivity() {
        return m_activity;
    }

    /**
     * Chooses the text to copy by trying each case in order: a boolean's option label, plain text
     * for read-only cells, free-list entries joined by newlines, and finally the view model's edit
     * value. Only non-blank text reaches the clipboard, together with a "copied" message.
     */
    public final void onCopyCell() {
        int rowIdx = ((GridStateMachine) m_commonViewStateMachine).getSelectionRow();
        int columnIdx = ((GridStateMachine) m_commonViewStateMachine).getSelectionColumn();

        MainGridCell cell = (MainGridCell) ((GridRow) getViewModel().getCurrentData().getRow(rowIdx)).getCell(columnIdx);

        String copyText = "";
        // The selected cell must exist; Assume.notNull asserts it before its copy value is read.
        Object value = Assume.notNull(cell).getCopyCellValue();
        DisplayValue.Message message = CellValue.getMessage(value);

        boolean handledCopy = false;

        ColumnViewModel column = getViewModel().getCurrentData().getColumn(columnIdx);
        ColumnType.CellType cellType = column.getCellType();
        Boolean checkboxVal = CellValue.getBoolean(value);
        if (cellType == ColumnType.CellType.BOOLEAN && checkboxVal != null) {
            // A checkbox copies the column's option label: true gives options[1] and false gives
            // options[0].
            copyText = Assume.notNull(column.getOptions())[checkboxVal ? 1 : 0];
            handledCopy = true;
        } else if (!handledCopy &&
                   !m_behaviorDelegate.isSelectionEditable(((GridStateMachine) m_commonViewStateMachine).getSelection()) &&
                   message == null &&
                   cellType != ColumnType.CellType.CONTACT_LIST &&
                   cell.getGroupHeaderCellType() != DisplayValue.GroupHeaderCellType.GroupHeaderCellTypeMultiContact) {
            // Contact cells are copied from their contacts below.
            copyText = CellValue.getText(value);
            // This case applies only to non-editable selections that have no message and are not
            // contact cells; all other cells go on to the later cases.
            handledCopy = true;
        }

        // Example: a free-list value {"red", "green"} copies as "red\ngreen".
        if (!handledCopy && cellType == ColumnType.CellType.FREE_LIST && value instanceof String[]) {
            copyText = StringUtil.join((String[]) value, '\n');
            handledCopy = true;
        }

        // Editable cells, message cells and contact cells end up here. Note that getEditValue
        // takes the column index first and the row index second.
        if (!handledCopy) {
            EditValue editValue = getViewModel().getEditValue(
                ((GridStateMachine) m_commonViewStateMachine).getSelectionColumn(),
                ((GridStateMachine) m_commonViewStateMachine).getSelectionRow()
            );

            Contact[] contacts = editValue.contacts;

            // Contacts, when present, take priority over the edit text and are written with
            // Contact.createExternalFormat.
            if (contacts != null && contacts.length > 0) {
                copyText = Contact.createExternalFormat(1, contacts);
            } else {
                copyText = editValue.text;
            }
        }

        // When the text is blank, the clipboard is left unchanged and no message is shown.
        if (!StringUtil.isBlank(copyText)) {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

            if (clipboard != null) {
                // The cell's hyperlink travels with the clip so that getClipboardHyperlink can
                // recover it on paste.
                ClipData clip = makeClipData(copyText, cell.getHyperlink());
                clipboard.setPrimaryClip(clip);
                FloatingMessage floatingMessage = m_behaviorDelegate.getFloatingMessage();
                if (floatingMessage != null) {
                    floatingMessage.showActiveMessageWithTimeout(R.string.grid_message_copied, 0);
                }
            }
        }
    }

    /**
     * Creates a plain-text clip labelled with CLIP_DESCRIPTION. When a hyperlink is given, its URI
     * string is stored in the description's extras, reusing existing extras if there are any. The
     * hyperlink's URI must be non-null here.
     */
    public final ClipData makeClipData(final CharSequence displayText, final CellHyperlink hyperlink) {
        ClipData clip = ClipData.newPlainText(CLIP_DESCRIPTION, displayText);
        if (hyperlink != null) {
            PersistableBundle extras = clip.getDescription().getExtras();
            if (extras == null) {
                extras = new PersistableBundle();
            }
            extras.putString("hyperlink_uri", hyperlink.getUri().toString());
            clip.getDescription().setExtras(extras);
        }
        return clip;
    }

    /**
     * Label given to every clip created by makeClipData.
     */
    private static final String CLIP_DESCRIPTION = "grid_cell";

    /**
     * Only forwards the paste to the state machine; this method does not read the clipboard.
     */
    public final void onPasteCell() {
        ((GridStateMachine) m_commonViewStateMachine).pasteClipboardText();
    }

    /**
     * A column without a description has the description removed from its toolbar; otherwise a
     * metric is reported when a link in the description is tapped. This method always returns
     * false, as do the row and cell versions below.
     */
    public boolean onPrepareColumnToolbar(ExpandableToolbarContentsManipulator toolbar, final int columnIdx) {
        if (!getViewModel().getCurrentData().getColumn(columnIdx).hasDescription()) {
            toolbar.removeDescription();
        } else {
            toolbar.setDescriptionUrlOnClickListener(
                url ->  MetricsEvents.makeColumnDescriptionHyperlinkTapped().report()
            );
        }
        return false;
    }

    public boolean onPrepareRowToolbar(ExpandableToolbarContentsManipulator gridToolbar, final int rowIdx) {
        prepareRowToolbar(gridToolbar, m_behaviorDelegate, rowIdx);
        return false;
    }

    /**
     * The copy and paste states are worked out on the instance here, so the static
     * prepareCellToolbar does not need one.
     */
    public boolean onPrepareCellToolbar(ExpandableToolbarContentsManipulator gridToolbar, final GridSelection selection) {
        prepareCellToolbar(gridToolbar, getViewModel().getCurrentData(), m_behaviorDelegate, selection,
                isCellCopyToolbarItemEnabled(selection), isCellPasteToolbarItemEnabled(selection));
        return false;
    }

    /**
     * Static, so the cell toolbar can be prepared from just the grid data and the delegate. Items
     * are either enabled or disabled by their conditions, or removed outright.
     */
    public static void prepareCellToolbar(
        ExpandableToolbarContentsManipulator toolbar,
        GridViewModelData grid,
        GridBehaviorDelegate behaviorDelegate,
        GridSelection selection,
        boolean isCellCopyToolbarItemEnabled,
        boolean isCellPasteToolbarItemEnabled
    ) {
        GridRow row = (GridRow) grid.getRow(selection.y);
        ColumnViewModel virtualColumn = grid.getSourceColumn(selection.y, selection.x);

        behaviorDelegate.isSelectionEditable(GridSelection.forRow(selection.y));
        boolean isConversationsEnabled = behaviorDelegate.isConversationsAvailableFor(selection);
        boolean isCommentable = behaviorDelegate.isSelectionCommentable(GridSelection.forRow(selection.y));
        boolean isSelectionEditable = behaviorDelegate.isSelectionEditable(selection);
        boolean attachmentsAvailable = behaviorDelegate.isAttachmentsAvailable();
        boolean hasProof = row.rowHasProof();

        // Attachments need both a commentable row and attachments being available.
        toolbar.enableToolbarItem(ActionItem.CELL_TOOLBAR_ADD_ATTACHMENT, isCommentable && attachmentsAvailable);

        // The hyperlink and location items share the same check: an editable selection in a column
        // that can take a hyperlink.
        toolbar.enableToolbarItem(ActionItem.CELL_TOOLBAR_HYPERLINK, isSelectionEditable && virtualColumn.canAddHyperlink());
        toolbar.enableToolbarItem(ActionItem.CELL_TOOLBAR_LOCATION, isSelectionEditable && virtualColumn.canAddHyperlink());
        // The camera and image picker need an editable cell, a column that accepts images, and a
        // row with images enabled.
        toolbar.enableToolbarItem(ActionItem.CELL_TOOLBAR_CAMERA, isSelectionEditable && virtualColumn.canInputImage() && row.areImagesEnabled());
        toolbar.enableToolbarItem(ActionItem.CELL_TOOLBAR_IMAGE_PICKER, isSelectionEditable && virtualColumn.canInputImage() && row.areImagesEnabled());
        toolbar.enableToolbarItem(ActionItem.CELL_TOOLBAR_BARCODE, isSelectionEditable);

        toolbar.enableToolbarItem(ActionItem.CELL_TOOLBAR_COPY, isCellCopyToolbarItemEnabled);
        toolbar.enableToolbarItem(ActionItem.CELL_TOOLBAR_PASTE, isCellPasteToolbarItemEnabled);

        // When conversations are unavailable the comment item is removed; otherwise it stays and
        // follows whether the row can be commented on.
        if (isConversationsEnabled) {
            toolbar.enableToolbarItem(ActionItem.CELL_TOOLBAR_ADD_COMMENT, isCommentable);
        } else {
            toolbar.removeToolbarItem(ActionItem.CELL_TOOLBAR_ADD_COMMENT);
        }

        // Barcode and location are removed from every column that is not TEXT_NUMBER, even if they
        // were enabled above.
        if (!(virtualColumn.getCellType() == ColumnType.CellType.TEXT_NUMBER)) {
            toolbar.removeToolbarItem(ActionItem.CELL_TOOLBAR_BARCODE);
            toolbar.removeToolbarItem(ActionItem.CELL_TOOLBAR_LOCATION);
        }

        // The proof separator is removed together with the Open Proof item.
        if (!hasProof) {
            toolbar.removeToolbarItem(ActionItem.CELL_TOOLBAR_OPEN_PROOF);
            toolbar.removeProofSeparator();
        }
    }

    /**
     * Row version of the toolbar setup. Here the proof check goes through the delegate instead of
     * the row model.
     */
    public static void prepareRowToolbar(
        ExpandableToolbarContentsManipulator toolbar,
        GridBehaviorDelegate behaviorDelegate,
        final int rowIndex
    ) {
        boolean isConversationsEnabled = behaviorDelegate.isConversationsAvailableFor(GridSelection.forRow(rowIndex));
        boolean isCommentable = behaviorDelegate.isSelectionCommentable(GridSelection.forRow(rowIndex));
        behaviorDelegate.isSelectionEditable(GridSelection.forRow(rowIndex));
        boolean attachmentsAvailable = behaviorDelegate.isAttachmentsAvailable();

        toolbar.enableToolbarItem(ActionItem.ROW_TOOLBAR_ADD_ATTACHMENT, isCommentable && attachmentsAvailable);

        if (isConversationsEnabled) {
            toolbar.enableToolbarItem(ActionItem.ROW_TOOLBAR_ADD_COMMENT, isCommentable);
        }
        else {
            toolbar.removeToolbarItem(ActionItem.ROW_TOOLBAR_ADD_COMMENT);
        }

        if (!behaviorDelegate.rowHasProof(GridSelection.forRow(rowIndex))) {
            toolbar.removeToolbarItem(ActionItem.ROW_TOOLBAR_OPEN_PROOF);
            toolbar.removeProofSeparator();
        }
    }

    /**
     * Sends each row type to its handler: grid rows open the row editor by index, action rows go
     * to the subclass's handler, and header rows are ignored.
     */
    public final void onRowClick(RowViewModel row) {
        row.accept(new RowViewModel.Visitor() {
            @Override
            public void visit(GridRow rowView) {
                // Uses the grid row's view-model index, which is the index onRowEdit looks the row
                // up by.
                int rowIdx = rowView.getViewModelIndex();
                onRowClick(rowIdx);
            }

            @Override
            public void visit(ActionRow actionRow) {
                GridBehavior.this.onRowClick(actionRow);
            }

            @Override
            public void visit(HeaderRow headerRow) {
                // No op
            }
        });
    }

    // Any customized behavior for the GridRows -> taps pass to onRowEdit

    public final void onRowClick(int rowIdx) {
        onRowEdit(rowIdx);
    }

    /**
     * Saves the row's display state when there is a view delegate, then opens the editor for an
     * existing row (isNewRow is false), identified by the row's id rather than its index.
     */
    public final void onRowEdit(final int rowIndex) {
        if (m_viewDelegate != null) {
            m_viewDelegate.saveGridDisplayStateForRow(rowIndex);
        }

        GridRow row = (GridRow) getViewModel().getCurrentData().getRow(rowIndex);

        m_behaviorDelegate.showRowEditor(false, row.getId());
    }

    /**
     * The current mode always comes from the behaviour delegate.
     */
    public final GridViewMode getCurrentMode() {
        return m_behaviorDelegate.getCurrentModeTemp();
    }

    public final void onRefresh() {
        refreshViewModel();
    }

    /**
     * Refreshes the grid through the view model, passing the hosting activity.
     */
    public final void refreshViewModel() {
        getViewModel().refreshGrid(m_activity);
    }

}
