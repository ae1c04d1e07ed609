/*
 * Drives the grid's edit bar and its floating keyboard, date and revert buttons, sitting between
 * EditBarView, GridStateMachine and a host Listener that knows the column type, clipboard,
 * permissions and how to commit. The constructor registers a keyboard-state listener, a picker
 * listener and the action handler with the state machine, and an image-load callback with
 * BitmapCache; onDestroy removes each of them. The state machine calls into m_gridActionHandler to
 * enter or exit edit mode, save, revert, paste and launch pickers, and the controller answers
 * through the state machine's handle...Response methods. setEditContext binds the CellEditor whose
 * parse, revert and discard events trigger updateUiComponents, which rebuilds the content and
 * button states. Images are requested from BitmapCache at a size that fits the display cache, and
 * later loads are accepted only when they come closer to that size.
 */
package com.cytefen.android.activity.sheet.view.grid;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GestureDetectorCompat;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.cytefen.android.R;
import com.cytefen.android.activity.location.LocationProvider;
import com.cytefen.android.activity.location.LocationUtil;
import com.cytefen.android.activity.sheet.ControllerResultReceiver;
import com.cytefen.android.activity.sheet.statemachine.GridSelection;
import com.cytefen.android.activity.sheet.statemachine.GridStateMachine;
import com.cytefen.android.activity.sheet.view.AdminShareDetails;
import com.cytefen.android.activity.sheet.viewmodel.EditContext;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel;
import com.cytefen.android.barcode.BarcodeUtil;
import com.cytefen.android.framework.activity.PermissionDescriptor;
import com.cytefen.android.framework.activity.Permitter;
import com.cytefen.android.framework.legacymvc.PersistentViewController;
import com.cytefen.android.framework.model.CellValue;
import com.cytefen.android.framework.model.LocationData;
import com.cytefen.android.framework.model.ParsedContacts;
import com.cytefen.android.framework.model.ParsedMultiFreeList;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.framework.util.ScaleType;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.metrics.firebase.SaveTrigger;
import com.cytefen.android.model.CellEditor;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.model.Session;
import com.cytefen.android.model.UploadStreamProvider;
import com.cytefen.android.tokenizedinput.ContactTokenViewFactory;
import com.cytefen.android.tokenizedinput.FreeListToken;
import com.cytefen.android.tokenizedinput.FreeListTokenViewFactory;
import com.cytefen.android.tokenizedinput.ParsedContactTokens;
import com.cytefen.android.tokenizedinput.ParsedFreeListTokens;
import com.cytefen.android.tokenizedinput.ParsedTokens;
import com.cytefen.android.tokenizedinput.TokenViewFactory;
import com.cytefen.android.tokenizedinput.Tokenizable;
import com.cytefen.android.tokenizedinput.TokenizableKt;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.CellEditorUtil;
import com.cytefen.android.util.GridErrorUtil;
import com.cytefen.android.util.LocalBitmap;
import com.cytefen.android.util.LocalId;
import com.cytefen.android.util.MetricsUtil;
import com.cytefen.android.util.ScreenUtil;
import com.cytefen.android.util.StringUtil;
import com.cytefen.android.ux.CytefenFloatingActionButton;
import com.cytefen.android.ux.celldraw.ImageReference;
import com.cytefen.android.ux.dialog.DatePickerPresenter;
import com.cytefen.android.widgets.AsyncImageView;
import com.cytefen.smsheet.Contact;
import com.cytefen.smsheet.EditValue;
import com.cytefen.smsheet.Hyperlink;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * Also a PersistentViewController: only the enabled flag is written to and read from instance
 * state, under the "editbar" bundle key.
 */
public final class EditBarController implements PersistentViewController {
    private final EditBarView m_view;

    private final GridStateMachine m_gridStateMachine;
    private final AsyncImageView.ImageDisplayCache m_imageDisplayCache;
    private final CytefenFloatingActionButton m_keyboardButton;
    private final View.OnClickListener m_enterEditClickListener;
    private final View.OnClickListener m_exitEditClickListener;
    /**
     * Host contract for column-type queries, clipboard access, permission requests, dialogs,
     * metrics inputs and committing edits; nearly every decision about which buttons show is
     * answered through it.
     */
    private final Listener m_listener;
    private final CytefenFloatingActionButton m_revertFloatingActionButton;

    private final CytefenFloatingActionButton m_dateButton;
    private final BitmapCache m_bitmapCache;
    /**
     * Held in a field so that onDestroy can remove the same instance that the constructor
     * registered.
     */
    private final GridStateMachine.OnEditBarStateChangeListener m_keyboardStateChangeListener;

    /**
     * When false, updateUi hides all three floating buttons and the edit bar. It is the only state
     * saved in onSaveInstanceState.
     */
    private boolean m_isEnabled;
    /**
     * Read at construction from the view's context and refreshed in onConfigurationChanged. It
     * hides the keyboard button while the edit bar shows in landscape and picks the orientation
     * label for the text-edited metric.
     */
    private boolean m_isLandscape;
    /**
     * Set by updateTokenViewFactory and null unless the column is a contact column or allows
     * multiple values. pasteClipboardText dereferences it only for multi-contact or multi-freelist
     * columns, and both of those allow multiple values, so it is set there.
     */
    private TokenViewFactory m_tokenViewFactory;

    private final DatePickerPresenter m_datePickerPresenter;

    /**
     * When a floating button is disabled, its touches go to this detector, and a single tap calls
     * performClick on the button through SingleTapDetectorListener.
     */
    private final GestureDetectorCompat m_keyboardFabGestureDetector;
    private final GestureDetectorCompat m_dateFabGestureDetector;

    private final Session m_session;
    /**
     * Attached later through setGridDropdownHolder and may stay null, so each reader checks it
     * first.
     */
    private GridDropdownHolder m_gridDropdownHolder;

    // Size of the image currently shown and of the last requested one.
    private int m_currentImageWidth;
    /**
     * Both pairs start at 0x0; m_imageCallback compares them to decide whether a newly loaded
     * bitmap should replace the one shown.
     */
    private int m_currentImageHeight;
    private int m_requestedImageWidth;
    private int m_requestedImageHeight;

    /**
     * BitmapCache can deliver the same image at several sizes, and this callback keeps whichever
     * one's larger side is nearest the requested larger side. Example: requested 400x300 (max 400)
     * and showing 200x150 (max 200, off by 200). A load of 800x600 (off by 400) is ignored, while
     * 450x300 (off by 50) replaces it.
     */
    private final BitmapCache.LoadCallback m_imageCallback = (imageId, width, height, scaleType) -> {
        //Keep the current image if it is closer to the originally requested size than the new one.
        int newMaxDimension = Math.max(width, height);
        // Before any image has been accepted this is 0, so the first load wins unless it is
        // further from the request than the request itself is from zero.
        int oldMaxDimension = Math.max(m_currentImageWidth, m_currentImageHeight);
        int requestedMaxDimension = Math.max(m_requestedImageWidth, m_requestedImageHeight);
        // The size check runs before the image id check, so the same comparison is made for every
        // load the cache reports.
        if (Math.abs(requestedMaxDimension - oldMaxDimension) < Math.abs(requestedMaxDimension - newMaxDimension)) {
            return;
        }

            CellEditor cellEditor = getCellEditor();
            if (cellEditor == null) {
                return;
            }
            Object cellValue = cellEditor.getCellValue();
            ImageReference image = CellValue.getImage(cellValue);
            // Loads for other image ids are dropped, as are loads arriving when no editor is bound
            // or when the cell no longer holds an image.
            if (image == null || !imageId.equals(image.imageId)) {
                return;
            }

        // The current size is recorded only for the image in the cell being edited.
        m_currentImageWidth = width;
        m_currentImageHeight = height;

        // Recomputes the target size from the original dimensions, requests the bitmap again at
        // that size and hands the result to the view, which also resets m_requested* to the same
        // target.
        setImage(imageId, image.altText, image.originalWidth, image.originalHeight);
    };

    @Nullable
    private EditContext m_editContext;
    /**
     * Each of these two flags lets its metric fire once. setEditContext clears both, so the events
     * are reported at most once per bound edit context.
     */
    private boolean m_hasEditBarTextChanged;
    private boolean m_hasTextInputWhenDisabled;

    /**
     * Registered on the bound CellEditor by setEditContext. A parse refreshes everything; a revert
     * refreshes everything while the edit bar shows and otherwise only the revert buttons; a
     * discard makes the state machine leave edit mode.
     */
    private final CellEditor.EditListener m_cellEditorEditListener = new CellEditor.EditListener() {
        @Override
        public void onParse(CellEditor editor) {
            updateUiComponents();
        }

        @Override
        public void onRevertCellChange(CellEditor cellEditor) {
            if (isEditBarShowing()) {
                updateUiComponents();
            } else {
                updateRevertButtons();
            }
        }

        @Override
        public void onDiscardChanges(CellEditor cellEditor) {
            m_gridStateMachine.exitEditMode();
        }
    };
    /**
     * True only while save() runs, because its finally block resets it on every return or throw.
     * setParsedTokens reads it to skip reporting a value change to the state machine during that
     * window.
     */
    private boolean m_isSaving;

    /**
     * Registered in the constructor and removed in onDestroy; it reacts to nothing.
     */
    private final GridStateMachine.OnPickerStateChangeListener m_pickerStateChangeListener = (state, editBarState) -> {
        // Picker state changes need no handling here.
    };

    /**
     * Called by GridStateMachine to carry out edit actions. Several methods throw
     * IllegalStateException when no CellEditor is bound, so the state machine must issue those
     * actions only after setEditContext has supplied an editor.
     */
    private final GridStateMachine.GridActionHandler m_gridActionHandler = new GridStateMachine.GridActionHandler() {
        @Override
        public void enterEditMode(int column, int row) {
            Logger.v("EIG - EditBarController anon impl of enterEditMode for column " +  column + ", row " + row + ". EditBarController's m_cellEditor is " + getCellEditor());
            // isCell is checked first, so the host is asked only for a real cell selection. A
            // non-cell selection or a refusal from the host reports failure; otherwise the state
            // machine is told the request succeeded.
            if (!new GridSelection(column, row).isCell() || !m_listener.requestEnterEditMode(column, row)) {
                //No cell is selected or the request was refused
                m_gridStateMachine.handleEnterEditModeResponseFailure();
                return;
            }

            m_gridStateMachine.handleEnterEditModeResponseOk();
        }

        @Override
        public void getContactsPermissions() {
            //Respond right away unless a permission request is pending.
            if (!m_listener.canRequestPermission(Permitter.PERMISSION_REQUEST_CONTACTS)
                    || m_listener.obtainPermissions(Permitter.PERMISSION_REQUEST_CONTACTS, null)) {
                m_gridStateMachine.handleContactsPermissionsRequestResponse();
            }
        }

        @Override
        public void exitEditMode() {
            Logger.v("EIG - EditBarController action handler called to exit edit mode");
            m_listener.requestExitEditMode();
        }

        @Override
        public void onImageRequestSuccess(@Nullable LocalBitmap image) {
            if (image != null) {
                // Goes to the outer public setImage, which wraps the bitmap under a freshly
                // generated local id before passing it to the state machine.
                EditBarController.this.setImage(image);
            }
        }

        @Override
        public void onImageRequestFailed() {
            requestImageFailed();
        }

        @Override
        public void launchBarcode() {
            // The receiver sends a scanned barcode, or a cancellation, back into the state
            // machine.
            m_listener.launchBarcode(new ControllerResultReceiver() {
                @Override
                public void receive(Barcode barcode) {
                    m_gridStateMachine.setBarcode(barcode);
                }

                @Override
                public void cancel() {
                    m_gridStateMachine.cancelRequest();
                }
            });
        }

        @Override
        public void launchLocation() {
            m_listener.launchLocation(new ControllerResultReceiver() {
                @Override
                public void receive(LocationData result) {
                    m_gridStateMachine.setLocation(result);
                }

                @Override
                public void cancel() {
                    m_gridStateMachine.cancelRequest();
                }
            }, () -> {
                CellEditor cellEditor = getCellEditor();
                if (cellEditor == null) {
                    return null;
                }

                // Update the map to point to the hyperlink, if it exists
                @Nullable CellHyperlink link = cellEditor.getCellHyperlink();
                if (link == null) {
                    return null;
                }

                return LocationUtil.convertGoogleMapsUrlToLatLng(link.getUri());
            });
        }

        @Override
        public void launchCamera() {
            m_listener.launchCamera();
        }

        @Override
        public void launchImagePicker() {
            m_listener.launchImagePicker();
        }

        @Override
        public void restoreBackgroundImageOperation() {
            m_listener.restoreBackgroundImageOperation();
        }

        @Override
        public void setImage(GridStateMachine.GridImage image) {
            CellEditor cellEditor = getCellEditor();
            if (cellEditor == null) {
                throw new IllegalStateException("cannot set image without editor");
            }

            // The editor takes the local image id, its stream provider and its size, and is then
            // marked to bypass validation, so the image value is not rejected by the parser.
            cellEditor.setLocalImage(image.getImageId(), image.getStreamProvider(), image.getWidth(), image.getHeight());
            cellEditor.setBypassValidation();
        }

        @Override
        public void setBarcode(Barcode barcode) {
            CellEditor cellEditor = getCellEditor();
            if (cellEditor == null) {
                throw new IllegalStateException("cannot parse input without editor");
            }

            // If the selection is styled INVALID or INVALID_MIXEDCONTENT, the state machine leaves
            // that state before new input is applied. setLocation, parseInput, parseInputFromPaste
            // and the date button follow the same order.
            if (isInvalidState()) {
                m_gridStateMachine.editInvalidData();
            }

            String text = BarcodeUtil.getStringValue(barcode);
            cellEditor.parseInput(text, false);
            // The state machine is told about the raw barcode string, not whatever the editor
            // parsed it into.
            m_gridStateMachine.valueChanged(text);
        }

        @Override
        public void setLocation(LocationData location) {
            CellEditor cellEditor = getCellEditor();
            if (cellEditor == null) {
                throw new IllegalStateException("cannot parse input without editor");
            }
            if (isInvalidState()) {
                m_gridStateMachine.editInvalidData();
            }
            // The cell shows the formatted latitude/longitude text and links to the location's
            // URI. Unlike the barcode path, the change is applied to the sheet right away.
            String text = location.getFormattedLatLngString();

            Hyperlink hyperlink = new Hyperlink();
            hyperlink.setToUrl(location.getUri());

            cellEditor.setHyperlink(text, hyperlink);
            cellEditor.applyChangeToSheet();

            m_gridStateMachine.valueChanged(text);
        }

        @Override
        public void toggleBoolean() {
            CellEditor cellEditor = getCellEditor();
            if (cellEditor == null) {
                throw new IllegalStateException("cannot toggle boolean without editor");
            }

            // Assume.notNull requires the cell value to be a boolean; the toggle writes the
            // opposite value and confirms it to the state machine.
            boolean checked = !Assume.notNull(CellValue.getBoolean(cellEditor.getCellValue()));
            cellEditor.setBoolean(checked);
            m_gridStateMachine.handleToggleBooleanResponseOk();
        }

        @Override
        public void pasteClipboardText() {
            CharSequence clipboardText = m_listener.getClipboardText();
            if (clipboardText == null) {
                return;
            }

            String text = clipboardText.toString();
            @Nullable CellHyperlink clipboardHyperlink = m_listener.getClipboardHyperlink();

            //Plain text pasted into multi-value contacts or multi-freelists is turned into tokens.
            if ((isMultiContactColumn() || isMultiFreeListColumn()) && clipboardHyperlink == null) {
                ParsedTokens<?> tokens = m_tokenViewFactory.createParsedTokens(text, true);
                setParsedTokens(tokens);
            } else { //Otherwise assume it is a normal text column OR we are pasting an URL from the clipboard
                parseInputFromPaste(text, clipboardHyperlink);
            }
        }

        @Override
        public void presentDatePicker() {
            m_datePickerPresenter.showPickerWithDate(getDateFromSelectedCell());
        }

        @Override
        public void revert() {
            if (getCellEditor() == null) {
                throw new IllegalStateException("should not revert without cell editor");
            }

            m_listener.revertEdits();
        }

        @Override
        public void revertUnparsedInput() {
            final CellEditor cellEditor = getCellEditor();
            if (cellEditor == null) {
                throw new IllegalStateException("should not revert without cell editor");
            }

            // If there are no parsed contacts, or their free text is blank, this is a full revert.
            // Otherwise only the unparsed free text is dropped. Example: contacts A and B plus
            // typed "bo" become tokens A and B with empty free text.
            @Nullable ParsedContacts parsedContacts = CellValue.getParsedContacts(cellEditor.getCellValue());

            if (parsedContacts == null || StringUtil.isBlank(parsedContacts.getFreetext())) {
                revert();
            } else {
                // Keep the parsed contacts and drop the unparsed free text
                ParsedTokens<?> tokens = new ParsedContactTokens(parsedContacts.getContacts().toArray(new Contact[0]), "", true);
                setParsedTokens(tokens);
            }
        }

        @Override
        public void save(boolean allowInvalidData, final boolean isForward, final Label type) {
            // Marks the save window for setParsedTokens. The finally block at the end clears it on
            // every exit, including the early INVALID_* returns and the throws.
            m_isSaving = true;
            try {
                CellEditor cellEditor = getCellEditor();
                if (cellEditor == null) {
                    Logger.w("EditBarController.save(): m_editContext is " + m_editContext);
                    throw new IllegalStateException("cannot save without editor");
                }

                // A cell holding an image is always saved, even if the parser reports it invalid.
                if (CellValue.getImage(cellEditor.getCellValue()) != null) {
                    allowInvalidData = true;
                }

                // Multi-contact input is tokenized first. If the editor then reports mixed
                // content, the save stops with INVALID_MIXEDCONTENT, and text, mode switching and
                // revert are re-enabled so the user can correct it.
                if (isMultiContactColumn()) {
                    m_view.tokenizeInput();

                    if (cellEditor.hasMixedContent()) {
                        m_view.setTextEnabled(true);
                        m_view.setInputModeSwitchButtonsEnabled(true);
                        m_view.setEditBarRevertButtonEnabled(true);
                        m_gridStateMachine.handleSaveResponse(GridStateMachine.SaveResultCode.INVALID_MIXEDCONTENT, null);
                        return;
                    }
                } else if (isContactColumn() || isMultiFreeListColumn()) {
                    // Single contact column or multi-value freelist column
                    m_view.tokenizeInput();
                }

                // Invalid parser output stops the save with INVALID_DATA unless allowInvalidData
                // was passed or forced by an image. When it goes ahead, validation is bypassed
                // only if the cell has no hyperlink.
                if (!cellEditor.isParserResultValid()) {
                    if (!allowInvalidData) {
                        // Re-enable the UI and report the invalid data to the GridStateMachine.
                        m_view.setTextEnabled(true);
                        m_view.setInputModeSwitchButtonsEnabled(true);
                        m_view.setEditBarRevertButtonEnabled(true);
                        m_gridStateMachine.handleSaveResponse(GridStateMachine.SaveResultCode.INVALID_DATA, null);
                        return;
                    }

                    if (cellEditor.getCellHyperlink() == null) {
                        cellEditor.setBypassValidation();
                    }
                }

                // m_editContext is not null here, because cellEditor was just obtained from it.
                m_editContext.removeHyperlinkIfNeeded();

                // The change is applied to the sheet before commitEdits, so the commit carries the
                // edited value.
                cellEditor.applyChangeToSheet();

                // Each commit outcome maps to one SaveResultCode: success to OK, a missing row to
                // OBJECT_NOT_FOUND, an error to FAILURE and a parsing error to FAILURE_PARSING.
                // Default error handling is turned off, so these callbacks are the only reporting.
                m_listener.commitEdits(isForward, new GridViewModel.CommitEditsListener() {
                    @Override
                    public void onSuccess(boolean gridNeedsRefresh) {
                        Label cellType = MetricsUtil.getLabelFromCellType(m_gridStateMachine.getSelectionCellType());
                        MetricsEvents.makeUIAction(Action.CELL_EDITED, cellType).report();

                        // Admin labels are added only when present, and the sheet id is added when
                        // either one is. Example: an admin id with no domain gives SHEET_ADMIN_ID
                        // and SHEET_ID.
                        AdminShareDetails adminShareDetails = new AdminShareDetails(m_listener.getOwnerId(), m_listener.getOwnerEmail());
                        Long adminId = adminShareDetails.getDeobfuscatedUserId();
                        String domain = adminShareDetails.getDomain();
                        Map<Label, Object> cellSavedLabels = new HashMap<>();
                        if (adminId != null) {
                            cellSavedLabels.put(Label.SHEET_ADMIN_ID, adminId);
                        }
                        if (domain != null) {
                            cellSavedLabels.put(Label.SHEET_ADMIN_DOMAIN, domain);
                        }
                        if (adminId != null || domain != null) {
                            cellSavedLabels.put(Label.SHEET_ID, m_listener.getSheetId());
                        }
                        MetricsEvents.makeUIAction(Action.CELL_EDIT_SAVED, type, cellSavedLabels).report();

                        // Example: 3 outbound formulas and 0 inbound links report
                        // CELL_EDIT_SAVED_FORMULA with "3" only. Zero of both reports
                        // CELL_EDIT_SAVED_NO_FORMULAS_OR_LINKS instead.
                        long numOfOutCellLinks = m_listener.getTotalNumberOfFormulas();
                        long numOfInCellLinks = m_listener.getTotalNumberOfInboundCellLinks();

                        if (numOfOutCellLinks > 0) {
                            MetricsEvents.makeUIAction(Action.CELL_EDIT_SAVED_FORMULA, String.valueOf(numOfOutCellLinks)).report();
                        }
                        if (numOfInCellLinks > 0) {
                            MetricsEvents.makeUIAction(Action.CELL_EDIT_SAVED_SHEET_LINK, String.valueOf(numOfInCellLinks)).report();
                        }
                        if (numOfInCellLinks == 0 && numOfOutCellLinks == 0) {
                            MetricsEvents.makeUIAction(Action.CELL_EDIT_SAVED_NO_FORMULAS_OR_LINKS).report();
                        }

                        if (gridNeedsRefresh) {
                            MetricsEvents.makeUIAction(Action.CELL_EDIT_SAVED_RESPONSE_DELTA).report();
                        }
                        // The UI is restored for the current state before the OK response is
                        // handled, and the grid refresh comes after both.
                        m_gridStateMachine.restoreUIForCurrentState();

                        m_gridStateMachine.handleSaveResponse(GridStateMachine.SaveResultCode.OK, null);
                        // Refresh the grid after the save response has been handled.
                        if (gridNeedsRefresh) {
                            m_gridStateMachine.refreshGrid(false, null);
                        }
                    }

                    @Override
                    public void onRowNotFound() {
                        // The error_row_not_found string is formatted with the selected row number
                        // from the state machine.
                        String msg = String.format(m_view.getContext().getString(R.string.error_row_not_found), m_gridStateMachine.getSelectionRow());
                        m_gridStateMachine.handleSaveResponse(GridStateMachine.SaveResultCode.OBJECT_NOT_FOUND, msg);
                    }

                    @Override
                    public void onHandleError(Throwable throwable) {
                        String msg = GridErrorUtil.getGridEditErrorMessage(m_view.getContext(), throwable);
                        m_gridStateMachine.handleSaveResponse(GridStateMachine.SaveResultCode.FAILURE, msg);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // Errors are reported through the handlers above.
                    }

                    @Override
                    public boolean shouldUseDefaultErrorHandling() {
                        return false;
                    }

                    @Override
                    public SaveTrigger getSaveTrigger() {
                        return SaveTrigger.CELL_EDIT;
                    }

                    @Override
                    public void onHandleParsingError(Throwable throwable) {
                        String msg = GridErrorUtil.getGridEditErrorMessage(m_view.getContext(), throwable);
                        m_gridStateMachine.handleSaveResponse(GridStateMachine.SaveResultCode.FAILURE_PARSING, msg);
                    }
                });
            } finally {
                m_isSaving = false;
            }
        }
    };

    /**
     * Wires the view to this controller, builds the image display cache from dimension resources,
     * binds the click listeners of all three floating buttons and registers with BitmapCache and
     * GridStateMachine. Each of these registrations is undone in onDestroy.
     */
    public EditBarController(final EditBarView view,
                             final GridStateMachine gridStateMachine,
                             final CytefenFloatingActionButton keyboardButton,
                             final CytefenFloatingActionButton revertFloatingActionButton,
                             final CytefenFloatingActionButton dateButton,
                             final BitmapCache bitmapCache,
                             final Listener listener,
                             final Session session) {
        m_view = view;
        m_view.setController(this);
        m_imageDisplayCache = createImageDisplayCache(view.getContext());
        m_view.setImageDisplayCache(m_imageDisplayCache);

        m_gridStateMachine = gridStateMachine;
        // updateKeyboardFab swaps between these two listeners: open while the edit bar is hidden,
        // close while it shows.
        m_enterEditClickListener = v -> m_gridStateMachine.openKeyboard();
        m_exitEditClickListener = v -> m_gridStateMachine.closeKeyboard();
        m_listener = listener;

        m_keyboardButton = keyboardButton;
        m_keyboardButton.setOnClickListener(m_enterEditClickListener);

        m_datePickerPresenter = createDatePickerPresenter(view.getContext());

        m_dateButton = dateButton;
        // A tap that arrives while the date button is disabled is reported as an exception metric
        // and ignored. Otherwise the tap is counted, any invalid state is left, and the state
        // machine handles the tap.
        m_dateButton.setOnClickListener(v -> {
            if (!isDateFabEnabled()) {
                MetricsReporter.getInstance().reportException(new IllegalStateException(), "Unexpected attempt to open DatePicker");
                return;
            }

            MetricsEvents.makeUIAction(Action.DATE_PICKER_BUTTON_TAPPED).report();
            if (isInvalidState()) {
                m_gridStateMachine.editInvalidData();
            }

            m_gridStateMachine.tapDateButton();
        });

        m_revertFloatingActionButton = revertFloatingActionButton;
        m_revertFloatingActionButton.setOnClickListener(v -> {
            MetricsEvents.makeUIAction(Action.REVERT_TAPPED, Label.SELECT_MODE).report();
            revertTapped();
        });

        // image loading
        m_bitmapCache = bitmapCache;
        m_bitmapCache.addLoadCallback(m_imageCallback);
        m_view.setBitmapCache(bitmapCache);

        // State changes are ignored while disabled; setEnabled(true) calls updateUi itself, so
        // nothing is missed.
        m_keyboardStateChangeListener = editBarState -> {
            if (m_isEnabled) {
                updateUi();
            }
        };
        gridStateMachine.addKeyboardStateChangeListener(m_keyboardStateChangeListener);

        gridStateMachine.addPickerStateChangeListener(m_pickerStateChangeListener);

        gridStateMachine.addActionHandler(m_gridActionHandler);

        m_isLandscape = ScreenUtil.isLandscape(view.getContext());

        m_keyboardFabGestureDetector = new GestureDetectorCompat(view.getContext(), new SingleTapDetectorListener(keyboardButton));
        m_dateFabGestureDetector = new GestureDetectorCompat(view.getContext(), new SingleTapDetectorListener(dateButton));

        m_session = session;
    }

    /**
     * Detaches the listener from the previous editor before replacing the context, then attaches
     * it to the new one. A null context or editor is reported as an exception metric but still
     * clears the binding. After that it resets the one-shot metric flags, rebuilds the token
     * factory for the column, refreshes the UI and resets the keyboard mode.
     */
    public void setEditContext(@Nullable EditContext editContext) {
        CellEditor cellEditor = (editContext == null ? null : editContext.getCellEditor());
        Logger.v("EIG - EditBarController.setEditContext: new editor is " + cellEditor);
        CellEditor previousEditor = getCellEditor();
        if (previousEditor != null) {
            previousEditor.removeListener(m_cellEditorEditListener);
        }
        m_editContext = editContext;
        if (cellEditor != null) {
            // Removing before adding keeps the listener from being added a second time when the
            // same editor is bound again.
            cellEditor.removeListener(m_cellEditorEditListener);
            cellEditor.addListener(m_cellEditorEditListener);
        } else {
            MetricsReporter.getInstance().reportException(new Exception(), "EIG - EditBarController.setEditContext:" +
                    " new cellEditor is null  and editContext is : " + editContext);
        }

        m_hasEditBarTextChanged = false;
        m_hasTextInputWhenDisabled = false;
        updateTokenViewFactory();
        updateUiComponents();
        setTextOrNumericMode();
    }

    /**
     * Undoes every registration made by the constructor and setEditContext, and tells the date
     * picker presenter to release its resources.
     */
    public void onDestroy() {
        m_bitmapCache.removeLoadCallback(m_imageCallback);
        m_gridStateMachine.removeKeyboardStateChangeListener(m_keyboardStateChangeListener);
        m_gridStateMachine.removePickerStateChangeListener(m_pickerStateChangeListener);
        m_gridStateMachine.removeActionHandler(m_gridActionHandler);
        m_datePickerPresenter.onDestroy();

        CellEditor cellEditor = getCellEditor();
        if (cellEditor != null) {
            cellEditor.removeListener(m_cellEditorEditListener);
        }
    }

    /**
     * Matches the key under which onSaveInstanceState nests its own bundle.
     */
    @Override
    public String getPersistenceId() {
        return "editbar";
    }

    /**
     * Only the enabled flag is saved; the edit context, images and metric flags are not. On
     * restore the flag is set without a UI refresh, so it takes effect at the next updateUi.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        Bundle editBarBundle = new Bundle();
        editBarBundle.putBoolean("isEnabled", m_isEnabled);

        bundle.putBundle("editbar", editBarBundle);
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        Bundle editBarBundle = bundle.getBundle("editbar");
        if (editBarBundle != null) {
            m_isEnabled = editBarBundle.getBoolean("isEnabled");
        }
    }

    public void setEnabled(final boolean enabled) {
        m_isEnabled = enabled;
        updateUi();
    }

    /**
     * Does nothing when the state machine cannot accept an image. Otherwise it wraps the bitmap
     * under a new LocalId and hands it to the state machine, maps that id to the file path in
     * BitmapCache, and shows it only while the edit bar is visible.
     */
    public void setImage(final LocalBitmap image) {
        if (!m_gridStateMachine.canSetImage()) {
            return;
        }

        final String localImageId = LocalId.generate();

        GridStateMachine.GridImage gridImage = new GridStateMachine.GridImage() {
            @Override
            public UploadStreamProvider getStreamProvider() {
                return image.getStreamProvider();
            }

            @Override
            public int getWidth() {
                return image.getWidth();
            }

            @Override
            public int getHeight() {
                return image.getHeight();
            }

            @Override
            public String getImageId() {
                return localImageId;
            }
        };
        m_gridStateMachine.setImage(gridImage);
        // After the override, a request for localImageId can be served from the local file, which
        // the following setImage relies on.
        m_bitmapCache.override(localImageId, image.getFilePath());

        if (isEditBarShowing()) {
            setImage(localImageId, null, image.getWidth(), image.getHeight());
        }
    }

    /**
     * Cancels the pending request so that repeated failures leave no stale request state. While
     * the edit bar shows, the keyboard is reopened after 500 ms.
     */
    private void requestImageFailed() {
        // Reset UI state, in case they attempted multiple times and failed each time
        m_gridStateMachine.cancelRequest();
        if (isEditBarShowing()) {
            // Delay reopening the keyboard
            m_view.postDelayed(m_view::showKeyboard, 500);
        }
    }

    /**
     * Returns 0 while the edit bar is hidden, even though the view keeps its measured height.
     */
    public int getHeight() {
        return isEditBarShowing() ? m_view.getHeight() : 0;
    }

    public void setGridDropdownHolder(GridDropdownHolder holder) {
        m_gridDropdownHolder = holder;
    }

    /**
     * Landscape is re-read from the application context before the view and date picker adjust,
     * and then all button states are recomputed.
     */
    public void onConfigurationChanged() {
        m_isLandscape = ScreenUtil.isLandscape(m_view.getContext().getApplicationContext());
        m_view.onConfigChanged();
        m_datePickerPresenter.onConfigChanged();
        updateUi();
    }

    public void scanBarcode() {
        m_listener.requestScanBarcode();
    }

    public void selectLocation() {
        m_listener.requestSelectLocation();
    }

    public void takePhoto() {
        m_listener.requestTakePhoto();
    }

    public void selectImage() {
        m_listener.requestSelectImage();
    }

    public void closeKeyboard() {
        m_gridStateMachine.closeKeyboard();
    }

    public void pressReturnKey() {
        m_gridStateMachine.pressReturnKey();
    }

    /**
     * The text overload re-parses as plain input, while the token overload is routed through
     * setParsedTokens.
     */
    public void cellUpdated(final CharSequence text) {
        parseInput(text.toString());
    }

    public void cellUpdated(final ParsedTokens<? extends Tokenizable> tokens) {
        setParsedTokens(tokens);
    }

    public void setDropdownTemporarilyHidden(boolean hide) {
        if (m_gridDropdownHolder != null) {
            m_gridDropdownHolder.setTemporarilyHidden(hide);
        }
    }

    /**
     * In an invalid state a tap only cancels the invalid data. Otherwise the host reverts the
     * edits and the state machine is told about it.
     */
    public void revertTapped() {

        if (isInvalidState()) {
            m_gridStateMachine.cancelInvalidData();
            return;
        }
        m_listener.revertEdits();
        m_gridStateMachine.changeReverted();
    }

    /**
     * The image is removed by parsing empty input, with the keyboard shown first so typing can
     * follow.
     */
    public void deleteImageTapped() {
        m_view.showKeyboard();
        parseInput("");
    }

    public void editBarClicked() {
        if (isInvalidState()) {
            m_gridStateMachine.editInvalidData();
        }
    }

    public void handleTextChanged() {
        if (!m_hasEditBarTextChanged) {
            Label orientationLabel = m_isLandscape ? Label.ORIENTATION_LANDSCAPE : Label.ORIENTATION_PORTRAIT;
            MetricsEvents.makeUIAction(Action.EDIT_BAR_TEXT_EDITED, orientationLabel).report();
            m_hasEditBarTextChanged = true;
        }
    }

    /**
     * The state machine is notified on every attempt, but the metric fires only once per edit
     * context.
     */
    public void handleTextInputWhenDisabled() {
        m_gridStateMachine.onTextInputWhenDisabled();

        if (!m_hasTextInputWhenDisabled) {
            MetricsEvents.makeUIAction(Action.TYPING_ATTEMPT_ON_EDIT_DISABLED).report();
            m_hasTextInputWhenDisabled = true;
        }
    }

    /**
     * Reports which keyboard mode was picked, labelled with the selected cell's type, and then
     * refreshes the buttons and content.
     */
    public void handleKeyboardModeChanged(EditBarView.Mode mode) {
        Action action = (mode == EditBarView.Mode.TEXT) ? Action.KEYBOARD_SWITCHED_TEXT
                : Action.KEYBOARD_SWITCHED_NUMERIC;
        Label label = MetricsUtil.getLabelFromCellType(m_gridStateMachine.getSelectionCellType());

        MetricsEvents.makeUIAction(action, label).report();
        updateUiComponents();
    }

    public boolean onBackPressedEventIntercepted() {
        return m_gridStateMachine.onBackPressed();
    }

    /**
     * Fits the original size inside the display cache's limits while keeping the aspect ratio.
     * Example: 2000x1000 with max width 800 and max height 400 becomes 800x400, and the height
     * check then leaves it alone. Example: 1000x3000 with max height 400 becomes 133x400. A square
     * image only reaches the second branch if it is taller than the max height.
     */
    private void setImage(final String imageId, final String altText, int originalWidth, int originalHeight) {
        int targetWidth = originalWidth;
        int targetHeight = originalHeight;

        //Scale so that edges are inside of the max image size.
        //Try to keep aspect ratio as much as possible.
        if (originalWidth > originalHeight) {
            targetWidth = Math.min(originalWidth, m_imageDisplayCache.getImageMaxWidth());
            targetHeight = (int) (originalHeight * ((double) targetWidth / originalWidth));
        }
        if (originalHeight > originalWidth || targetHeight > m_imageDisplayCache.getImageMaxHeight()) {
            targetHeight = Math.min(originalHeight, m_imageDisplayCache.getImageMaxHeight());
            targetWidth = (int) (originalWidth * ((double) targetHeight / originalHeight));
        }
        m_requestedImageWidth = targetWidth;
        m_requestedImageHeight = targetHeight;

        // The single request is bracketed as a request set, and its result's bitmap and error go
        // straight to the view. Loads that finish later are handled by m_imageCallback.
        m_bitmapCache.startRequestSet();
        BitmapCache.RequestResult result = new BitmapCache.RequestResult();
        m_bitmapCache.request(imageId, targetWidth, targetHeight, originalWidth, originalHeight, true, ScaleType.Simple, result);
        m_bitmapCache.endRequestSet();

        m_view.setImage(result.bitmap, result.error, altText, originalWidth, originalHeight);
    }


    /**
     * When disabled it hides everything and returns without refreshing the components. When
     * enabled it matches the edit bar to the state machine and then refreshes the buttons and
     * content.
     */
    private void updateUi() {
        if (!m_isEnabled) {
            m_keyboardButton.setVisibility(View.GONE);
            m_dateButton.setVisibility(View.GONE);
            m_revertFloatingActionButton.setVisibility(View.GONE);

            if (isEditBarShowing()) {
                m_view.hideEditBar();
            }

            return;
        }

        if (isEditBarShowing()) {
            m_view.showEditBar();
        } else {
            m_view.hideEditBar();
        }
        updateUiComponents();
    }

    /**
     * The floating buttons are updated on every call, but the edit bar's content and controls only
     * while enabled and showing. Text entry and mode switching stay enabled in an invalid state so
     * the user can correct the value, while barcode, location and image input need full
     * interaction.
     */
    private void updateUiComponents() {
        updateKeyboardFab();
        updateRevertButtons();
        updateDateButtonVisibility();

        if (m_isEnabled && isEditBarShowing()) {
            boolean userInteractionEnabled = isEditBarButtonsEnabled();
            boolean invalidState = isInvalidState();
            boolean buttonsEnabled = userInteractionEnabled || invalidState;

            setEditBarContent();

            m_view.setEditTextMaxLength(maxTextLength());

            m_view.setTextEnabled(buttonsEnabled);
            m_view.setBarcodeEnabled(userInteractionEnabled);
            m_view.setBarcodeButtonVisibility(isBarcodeButtonVisible());

            m_view.setLocationEnabled(userInteractionEnabled);
            m_view.setLocationButtonVisibility(isLocationButtonVisible());

            CellEditor cellEditor = getCellEditor();
            m_view.setImageInputButtonsEnabled(userInteractionEnabled && cellEditor != null && cellEditor.canInputImage());

            m_view.setInputModeSwitchButtonsEnabled(userInteractionEnabled || invalidState);
        }
    }

    private int maxTextLength() {
        return m_listener.getMaxTextLength();
    }

    /**
     * The content is chosen in a fixed order: image, parsed contacts, raw contacts, parsed
     * multi-freelist, raw multi-freelist, then text. Raw contacts are wrapped with empty free
     * text, and a raw multi-freelist is paired with the cell's freelist options.
     */
    private void setEditBarContent() {
        CellEditor cellEditor = getCellEditor();
        //Without an editor the edit bar is cleared
        if (cellEditor == null) {
            m_view.setEditBarContent("", false);
            return;
        }

        Object cellValue = cellEditor.getCellValue();
        ImageReference image = CellValue.getImage(cellValue);

        @Nullable ParsedContacts parsedContacts = CellValue.getParsedContacts(cellValue);
        @Nullable Contact[] contacts = CellValue.getContacts(cellValue);
        @Nullable ParsedMultiFreeList parsedMultiFreeList = CellValue.getParsedMultiFreeList(cellValue);
        @Nullable String[] multiFreeList = CellValue.getMultiFreeList(cellValue);

        if (image != null) {
            final String id = image.imageId;
            final String altText = image.altText;
            final int originalWidth = image.originalWidth;
            final int originalHeight = image.originalHeight;

            setImage(id, altText, originalWidth, originalHeight);
        } else if (parsedContacts != null) {
            m_view.setEditBarContent(parsedContacts);
        } else if (contacts != null) {
            m_view.setEditBarContent(new ParsedContacts(Arrays.asList(contacts), ""));
        } else if (parsedMultiFreeList != null) {
            m_view.setEditBarContent(parsedMultiFreeList);
        } else if (multiFreeList != null) {
            ParsedMultiFreeList newParsedMulti = new ParsedMultiFreeList(m_listener.getFreeListOptions(EditContext.getColumnViewModelIndex(cellEditor), EditContext.getRowViewModelIndex(cellEditor)), multiFreeList, null);
            m_view.setEditBarContent(newParsedMulti);
        } else {
            m_view.setEditBarContent(getEditBarTextForCurrentCell(cellValue), shouldTextBeFullySelected());
        }
        // Runs after each case except the one without an editor, which returns early.
        m_view.scrollToBottom();
    }


    // Editable checkmark cells show no text; read-only ones show their edit text for keyboard type 4 only
    private CharSequence getEditBarTextForCurrentCell(Object cellValue) {
        // A null value or a missing editor yields empty text. Read-only report cells without an
        // error show their display text, and all other cells show the editor's text for the user's
        // locale.
        CellEditor cellEditor = getCellEditor();
        if (cellValue == null || cellEditor == null) {
            return "";
        }
        if (CellValue.getBoolean(cellValue) != null) {
            if (m_listener.isCellEditable()) {
                return "";
            }
            EditValue value = cellEditor.getEditValue();
            return value.keyboardType == 4 ? StringUtil.makeNonNull(value.text) : "";
        }

        //read-only report cells without an error show their text
        if (m_listener.isReport() && !m_listener.isCellEditable() && CellValue.getMessage(cellValue) == null) {
            return StringUtil.makeNonNull(CellValue.getText(cellValue));
        }

        return CellEditorUtil.getEditTextForUserLocale(cellEditor);
    }

    /**
     * The hide animation returns early, so enabled state, touch handling and size are left as they
     * were while the button slides away. The show path falls through to update all three.
     */
    private void updateDateButtonVisibility() {
        if (m_dateButton.getVisibility() == View.VISIBLE && !isDateFabVisible()) {
            animateDateFabDown();
            return;
        } else if (isDateFabVisible() && m_dateButton.getVisibility() != View.VISIBLE) {
            animateDateFabUp();
        }

        m_dateButton.setEnabled(isDateFabEnabled());
        if (!isDateFabEnabled()) {
            m_dateButton.setOnTouchListenerWhenDisabled((v, me) -> m_dateFabGestureDetector.onTouchEvent(me));
        } else {
            m_dateButton.setOnTouchListenerWhenDisabled(null);
        }
        updateFabButtonSize(isEditBarShowing(), m_dateButton);
    }

    /**
     * The date button starts at the keyboard button's bottom, or the edit bar's top when the
     * keyboard button is gone, with no elevation. Over 250 ms it slides to its layout top and gets
     * its elevation back after half the time. Example: start 1000, top 800, at t=0.5 its y is 900.
     */
    private void animateDateFabUp() {
        m_dateButton.setVisibility(View.VISIBLE);

        final float fabElevation = m_view.getContext().getResources().getDimension(R.dimen.fab_elevation);

        final int startPosition;
        if (m_keyboardButton.getVisibility() == View.VISIBLE) {
            startPosition = m_keyboardButton.getBottom();
        } else {
            startPosition = m_view.getTop();
        }
        m_dateButton.setY(startPosition);
        m_dateButton.setElevation(0);
        m_dateButton.invalidate();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (m_dateButton.getElevation() == 0 && interpolatedTime > 0.5) {
                    m_dateButton.setElevation(fabElevation);
                }

                // The top is clamped at 0, so the button never slides to a negative position.
                int top = Math.max(0, m_dateButton.getTop());
                m_dateButton.setY(startPosition - (startPosition - top) * interpolatedTime);
            }
        };

        animation.setDuration(250);
        m_dateButton.startAnimation(animation);
    }

    /**
     * The button slides from its layout top to the keyboard button's top, or to the edit bar's
     * top, and its elevation is dropped after half the time. At the end it becomes GONE, which is
     * what stops updateDateButtonVisibility from animating it again.
     */
    private void animateDateFabDown() {
        final int endPosition;
        if (m_keyboardButton.getVisibility() == View.VISIBLE) {
            endPosition = m_keyboardButton.getTop();
        } else {
            endPosition = m_view.getTop();
        }

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (m_dateButton.getElevation() > 0 && interpolatedTime > 0.5f) {
                    m_dateButton.setElevation(0);
                }

                m_dateButton.setY(m_dateButton.getTop() + (endPosition - m_dateButton.getTop()) * interpolatedTime);
            }
        };
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_dateButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animation.setDuration(250);
        m_dateButton.startAnimation(animation);
    }

    /**
     * Revert is enabled when the host can revert and the user can interact or the value is
     * invalid. The floating revert button shows only while the edit bar is hidden, and also during
     * saving, when it may be disabled. Its visibility is written only when it changes.
     */
    private void updateRevertButtons() {
        boolean canRevert = canRevert();

        boolean revertEnabled = canRevert && (isUserInteractionEnabled() || isInvalidState());
        m_view.setEditBarRevertButtonEnabled(revertEnabled);

        m_revertFloatingActionButton.setEnabled(revertEnabled);
        boolean shouldShowRevert = !isEditBarShowing() && (revertEnabled || isSavingState());
        if (shouldShowRevert != (m_revertFloatingActionButton.getVisibility() == View.VISIBLE)) {
            m_revertFloatingActionButton.setVisibility(shouldShowRevert ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The icon is CHECKMARK when the edit bar shows and a revert is possible, HIDE when it shows
     * without one, and SHOW when it is hidden; the click listener follows the same split. A
     * disabled button still receives touches through the gesture detector.
     */
    private void updateKeyboardFab() {
        boolean isEditBarShowing = isEditBarShowing();
        boolean shouldShowKeyboardButton = isKeyboardFabVisible();
        boolean keyboardEnabled = isKeyboardFabEnabled();

        updateFabButtonSize(isEditBarShowing, m_keyboardButton);

        if (shouldShowKeyboardButton) {
            m_keyboardButton.setVisibility(View.VISIBLE);
        } else {
            m_keyboardButton.setVisibility(View.GONE);
        }

        updateFabContainerParams(isEditBarShowing);

        boolean canRevert = canRevert();
        if (isEditBarShowing) {
            if (canRevert) {
                KeyboardFabAction.CHECKMARK.setupButton(m_keyboardButton);
            } else {
                KeyboardFabAction.HIDE.setupButton(m_keyboardButton);
            }
        } else {
            KeyboardFabAction.SHOW.setupButton(m_keyboardButton);
        }

        View.OnClickListener clickListener = isEditBarShowing ?
                m_exitEditClickListener :
                m_enterEditClickListener;
        m_keyboardButton.setOnClickListener(clickListener);

        m_keyboardButton.setEnabled(keyboardEnabled);
        if (!keyboardEnabled) {
            m_keyboardButton.setOnTouchListenerWhenDisabled((v, me) -> m_keyboardFabGestureDetector.onTouchEvent(me));
        } else {
            m_keyboardButton.setOnTouchListenerWhenDisabled(null);
        }

        if (isEditBarShowing) {
            m_view.updateCloseKeyboardButton(canRevert);
        }
    }

    /**
     * Used for both the keyboard and date buttons: mini while the edit bar shows, normal
     * otherwise.
     */
    private void updateFabButtonSize(boolean isEditBarShowing, CytefenFloatingActionButton keyboardButton) {
        keyboardButton.setSize(isEditBarShowing ? FloatingActionButton.SIZE_MINI : FloatingActionButton.SIZE_NORMAL);
    }

    private void updateFabContainerParams(boolean isEditBarShowing) {
        // Update the FAB container so that it is anchored.
        View fabContainer = (View) m_keyboardButton.getParent();
        boolean isPortrait = ScreenUtil.isPortrait(m_keyboardButton.getContext());
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) Assume.notNull(fabContainer).getLayoutParams();
        // The container dodges bottom insets in portrait. In landscape this is overridden below
        // only while the edit bar shows.
        params.dodgeInsetEdges = isPortrait ? Gravity.BOTTOM : Gravity.NO_GRAVITY;

        ConstraintLayout.LayoutParams buttonLayoutParams = (ConstraintLayout.LayoutParams) m_keyboardButton.getLayoutParams();
        ConstraintLayout.LayoutParams dateLayoutParams = (ConstraintLayout.LayoutParams) m_dateButton.getLayoutParams();
        if (isEditBarShowing) {
            // Keyboard button compensates for the shadow in portrait mode if the edit bars are visible
            if (isPortrait) {
                // In portrait with the edit bar showing, the keyboard button gets the
                // shadow-compensating margin and the date button the normal one. In landscape only
                // the date button's margin changes, since the keyboard button is hidden there
                // while the bar shows.
                buttonLayoutParams.bottomMargin = m_view.getResources().getDimensionPixelSize(R.dimen.fab_margin_editbar_shadow_fix);
                dateLayoutParams.bottomMargin = m_view.getResources().getDimensionPixelSize(R.dimen.fab_margin);
            } else {
                // If edit bar is shown in landscape, then we offset the button to avoid overlap
                params.dodgeInsetEdges = Gravity.BOTTOM;
                // Date button compensates for the shadow in landscape mode if the edit bars are visible
                dateLayoutParams.bottomMargin = m_view.getResources().getDimensionPixelSize(R.dimen.fab_margin_editbar_shadow_fix);
            }
            // While the bar shows, the container is anchored to the top of floating_ui_container;
            // otherwise it is unanchored and both buttons get the normal margin.
            params.anchorGravity = Gravity.TOP;
            params.setAnchorId(R.id.floating_ui_container);
        } else {
            params.anchorGravity = Gravity.NO_GRAVITY;
            params.setAnchorId(View.NO_ID);
            buttonLayoutParams.bottomMargin = m_view.getResources().getDimensionPixelSize(R.dimen.fab_margin);
            dateLayoutParams.bottomMargin = m_view.getResources().getDimensionPixelSize(R.dimen.fab_margin);
        }

        // The modified parameter objects are set back on each view so the changes take effect.
        fabContainer.setLayoutParams(params);
        m_keyboardButton.setLayoutParams(buttonLayoutParams);
        m_dateButton.setLayoutParams(dateLayoutParams);
    }

    /**
     * Returns the raw contact unchanged when no dropdown holder or contacts adapter exists.
     * Otherwise it returns the adapter's match, which may be null.
     */
    @Nullable
    public Contact findMatchingContact(Contact rawContact) {
        if (m_gridDropdownHolder == null || m_gridDropdownHolder.getContactsAdapter() == null) {
            return rawContact;
        }
        return m_gridDropdownHolder.getContactsAdapter().getMatchingContact(rawContact);
    }

    /**
     * Matches against the freelist options of the edited cell using the session's collator, and
     * returns the token unchanged when no editor or options exist.
     */
    public FreeListToken findMatchingToken(FreeListToken freeListToken) {
        final CellEditor cellEditor = getCellEditor();
        if (cellEditor == null) {
            return freeListToken;
        }
        final String[] options = m_listener.getFreeListOptions(EditContext.getColumnViewModelIndex(cellEditor), EditContext.getRowViewModelIndex(cellEditor));
        if (options == null) {
            return freeListToken;
        }

        return TokenizableKt.findMatchingToken(freeListToken, m_session.getCollator(), options);
    }

    /**
     * Read from the state machine on every call, so it always reflects the current edit bar state.
     */
    public boolean isEditBarShowing() {
        return m_gridStateMachine.getEditBarState().shouldShowEditBar();
    }

    public boolean isContactColumn() {
        return m_listener.isContactColumn();
    }

    public boolean allowMultipleValues() {
        return m_listener.allowMultipleValues();
    }

    private boolean isMultiContactColumn() {
        return m_listener.allowMultipleValues() && m_listener.isContactColumn();
    }

    public boolean isMultiFreeListColumn() {
        return m_listener.allowMultipleValues() && m_listener.isFreeListColumn();
    }

    /**
     * True only in a contact column whose value holds at least one contact, parsed or raw. Parsed
     * contacts take precedence when both are present.
     */
    public boolean hasContactToken() {
        CellEditor cellEditor = getCellEditor();
        if (cellEditor == null || !isContactColumn()) {
            return false;
        }
        Object cellValue = cellEditor.getCellValue();
        @Nullable ParsedContacts parsedContacts = CellValue.getParsedContacts(cellValue);
        @Nullable Contact[] contacts = CellValue.getContacts(cellValue);

        if (parsedContacts != null) {
            return !parsedContacts.getContacts().isEmpty();
        } else if (contacts != null) {
            return contacts.length > 0;
        } else {
            return false;
        }
    }

    private boolean isKeyboardFabEnabled() {
        return m_gridStateMachine.getEditBarState().shouldEnableKeyboardOpenCloseButton();
    }

    private boolean isUserInteractionEnabled() {
        return m_gridStateMachine.getEditBarState().isUserInteractionEnabled();
    }

    private boolean isEditBarButtonsEnabled() {
        return m_gridStateMachine.getEditBarState().shouldEnableEditBarButtons();
    }

    private boolean isBarcodeButtonVisible() {
        return m_listener.isTextNumberColumn();
    }

    private boolean isLocationButtonVisible() {
        return m_listener.isTextNumberColumn() && m_listener.canAddHyperlink();
    }

    /**
     * Hidden in landscape while the edit bar shows, which is why updateFabContainerParams leaves
     * the keyboard margin alone in that case.
     */
    private boolean isKeyboardFabVisible() {
        return m_gridStateMachine.getEditBarState().shouldShowKeyboardOpenCloseButton() &&
                !(m_isLandscape && isEditBarShowing());
    }

    /**
     * Shown under the same state flag as the keyboard button, but only for date columns.
     */
    private boolean isDateFabVisible() {
        return m_gridStateMachine.getEditBarState().shouldShowKeyboardOpenCloseButton() && m_listener.isDateColumn();
    }

    /**
     * Unlike the keyboard button, the date button stays enabled in an invalid state, though only
     * for editable date cells.
     */
    private boolean isDateFabEnabled() {
        return (m_gridStateMachine.getEditBarState().shouldEnableKeyboardOpenCloseButton() || isInvalidState())
                && m_listener.isDateColumn() && m_listener.isCellEditable();
    }

    private boolean canRevert() {
        return m_listener.canRevertEdits();
    }

    private boolean shouldTextBeFullySelected() {
        // Full selection applies when the edit context supports view type 16, 32 or 8.
        return m_editContext != null && (m_editContext.supportsViewType(16) ||
                m_editContext.supportsViewType(32) ||
                m_editContext.supportsViewType(8));
    }

    @Nullable
    private CellEditor getCellEditor() {
        // Null whenever no edit context is bound; every caller handles or throws on that case.
        return m_editContext == null ? null : m_editContext.getCellEditor();
    }

    /**
     * Implemented by the host screen. Column-type queries here decide button visibility, token
     * handling and paste behaviour, and commitEdits carries out the actual save.
     */
    public interface Listener {

        String[] getFreeListOptions(int columnViewModelIndex, int rowViewModelIndex);

        void requestSelectImage();

        void requestTakePhoto();

        void revertEdits();

        int getMaxTextLength();

        void restoreBackgroundImageOperation();

        boolean isTextNumberColumn();

        boolean isContactColumn();

        boolean isFreeListColumn();

        boolean allowMultipleValues();

        boolean canRevertEdits();

        void launchBarcode(final ControllerResultReceiver receiver);

        void launchCamera();

        void launchImagePicker();

        void launchLocation(final ControllerResultReceiver receiver, final LocationProvider locationProvider);

        boolean isDateColumn();

        boolean isCellEditable();

        boolean isReport();

        CharSequence getClipboardText();

        @Nullable
        CellHyperlink getClipboardHyperlink();

        void commitEdits(final boolean isForward, final GridViewModel.CommitEditsListener commitEditsListener);

        boolean canAddHyperlink();

        void requestExitEditMode();

        boolean requestEnterEditMode(int column, int row);

        void requestShowDialog(Dialog dialog);

        void requestDismissDialog(Dialog dialog);

        boolean canRequestPermission(PermissionDescriptor permissionDescriptor);

        boolean obtainPermissions(PermissionDescriptor permissionDescriptor, Bundle bundle);

        void requestScanBarcode();

        void requestSelectLocation();

        long getOwnerId();

        @Nullable
        String getOwnerEmail();

        long getSheetId();

        long getTotalNumberOfFormulas();

        long getTotalNumberOfInboundCellLinks();

    }

    /**
     * Each value pairs the keyboard button's icon with its tooltip string, and setupButton applies
     * both.
     */
    public enum KeyboardFabAction {
        CHECKMARK(R.drawable.ic_fab_checkmark, R.string.fab_save_hide_keyboard),
        HIDE(R.drawable.ic_fab_keyboard_down, R.string.fab_hide_keyboard),
        SHOW(R.drawable.ic_fab_keyboard, R.string.fab_show_keyboard);

        private final int m_drawableId;
        private final int m_tooltipId;

        KeyboardFabAction(int drawableId, int tooltipTextID) {
            m_drawableId = drawableId;
            m_tooltipId = tooltipTextID;
        }

        public void setupButton(CytefenFloatingActionButton keyboardButton) {
            keyboardButton.setImageResource(m_drawableId);
            keyboardButton.setTooltip(keyboardButton.getContext().getString(m_tooltipId));
        }
    }

    /**
     * Both the plain invalid style and the mixed-content style count as invalid for button
     * enabling and for leaving that state before new input.
     */
    private boolean isInvalidState() {
        GridStateMachine.OnGridSelectionChangeListener.SelectionStyle selectionStyle = m_gridStateMachine.getSelectionStyle();
        return selectionStyle == GridStateMachine.OnGridSelectionChangeListener.SelectionStyle.INVALID
                || selectionStyle == GridStateMachine.OnGridSelectionChangeListener.SelectionStyle.INVALID_MIXEDCONTENT;
    }

    private boolean isSavingState() {
        return m_gridStateMachine.getSelectionStyle() == GridStateMachine.OnGridSelectionChangeListener.SelectionStyle.SAVING;
    }

    /**
     * Dialogs are shown and dismissed through the host. Picking the date already in the cell
     * counts as a cancellation, while a different date is written to the editor and the editor's
     * new edit text is reported as the changed value.
     */
    private DatePickerPresenter createDatePickerPresenter(Context activityContext) {
        return new DatePickerPresenter(activityContext, new DatePickerPresenter.Listener() {
            @Override
            public void showDialog(Dialog dialog) {
                m_listener.requestShowDialog(dialog);
            }

            @Override
            public void dismissDialog(Dialog dialog) {
                m_listener.requestDismissDialog(dialog);
            }

            @Override
            public void onDatePicked(LocalDate date) {
                if (!m_listener.isDateColumn()) {
                    MetricsReporter.getInstance().reportException(new Exception(), "Expected to be a date cell, but turned out it's " + cellType());
                    return;
                }

                LocalDate existingDate = getDateFromSelectedCell();
                // Example: the cell holds a date and the same day is picked, so compareTo returns
                // 0 and the picker is treated as cancelled without touching the editor.
                if (existingDate != null && date.compareTo(existingDate) == 0) {
                    m_gridStateMachine.datePickerCancelled();
                } else {
                    MetricsEvents.makeUIAction(Action.DATE_PICKER_DATE_SELECTED).report();
                    @Nullable CellEditor cellEditor = getCellEditor();
                    if (cellEditor == null) {
                        m_gridStateMachine.datePickerCancelled();
                        MetricsReporter.getInstance().reportException(new Exception(), "CellEditor is null when selecting date from picker");
                        return;
                    }
                    Assume.notNull(cellEditor).setDate(date);
                    m_gridStateMachine.valueChanged(cellEditor.getEditText());
                }
            }

            @Override
            public void onCancel() {
                m_gridStateMachine.datePickerCancelled();
            }
        });
    }

    /**
     * Used only in the exception message; the first matching column type wins, checked in the
     * order text, contact, freelist, date.
     */
    private String cellType() {
        if (m_listener.isTextNumberColumn()) {
            return "text";
        }
        if (m_listener.isContactColumn()) {
            return "contact";
        }
        if (m_listener.isFreeListColumn()) {
            return "freelist";
        }
        if (m_listener.isDateColumn()) {
            return "date";
        }
        return "unknown";
    }

    private LocalDate getDateFromSelectedCell() {
        CellEditor cellEditor = getCellEditor();
        // Null without an editor; otherwise the editor's text is handed to CellValue.parseDate.
        return cellEditor == null ? null : CellValue.parseDate(cellEditor.getEditText());
    }

    private void setTextOrNumericMode() {
        // Without an editor the keyboard mode is left unchanged.
        CellEditor cellEditor = getCellEditor();
        if (cellEditor == null) {
            return;
        }

        // Editors supporting view type 4 use keyboard mode 2; otherwise the cell's keyboard type is used.
        final boolean supportsViewType = Assume.notNull(m_editContext).supportsViewType(4);
        m_view.resetMode(supportsViewType ? 2 : cellEditor.getEditValue().keyboardType);
    }

    /**
     * Contact columns, single or multi, get a contact factory. Other multi-value columns get a
     * freelist factory with options for the current selection's x and y. When neither applies the
     * field is cleared but the view's factory is not replaced.
     */
    private void updateTokenViewFactory() {
        if (!m_listener.allowMultipleValues() && !m_listener.isContactColumn()) {
            m_tokenViewFactory = null;
        } else {
            TokenViewFactory factory;
            if (m_listener.isContactColumn()) {
                factory = new ContactTokenViewFactory(true);
            } else {
                factory = new FreeListTokenViewFactory(m_listener.getFreeListOptions(m_gridStateMachine.getSelection().x,
                        m_gridStateMachine.getSelection().y));
            }
            m_tokenViewFactory = factory;
            m_view.setFactory(factory);
        }
    }

    /**
     * With no editor, input is ignored outside edit mode. In edit mode it throws, and the message
     * includes the edit bar state and edit context.
     */
    private void parseInput(String text) {
        @Nullable
        CellEditor cellEditor = getCellEditor();
        if (cellEditor == null) {
            if (m_gridStateMachine.isInEditMode()) {
                String msg = String.format("cannot parse input without editor with keyboard state: %s, edit context: %s",
                        m_gridStateMachine.getEditBarState(), m_editContext);
                throw new IllegalStateException(msg);
            } else {
                return;
            }

        }

        if (isInvalidState()) { // Leave the invalid state before editing
            m_gridStateMachine.editInvalidData();
        }

        cellEditor.parseInput(text);
        m_gridStateMachine.valueChanged(text);
    }

    /**
     * A clipboard hyperlink makes the pasted text the cell's display text with the link's URI as
     * target; plain text is parsed. Either way the state machine gets the pasted text.
     */
    private void parseInputFromPaste(String text, @Nullable CellHyperlink clipboardHyperlink) {
        @Nullable
        CellEditor cellEditor = getCellEditor();
        if (cellEditor == null) {
            throw new IllegalStateException("cannot parse input without editor");
        }

        if (isInvalidState()) { // Leave the invalid state before editing
            m_gridStateMachine.editInvalidData();
        }

        if (clipboardHyperlink == null) {
            cellEditor.parseInput(text, false);
        } else {
            Hyperlink hyperlink = new Hyperlink();
            hyperlink.setToUrl(clipboardHyperlink.getUri().toString());
            cellEditor.setHyperlink(text, hyperlink);
        }

        m_gridStateMachine.valueChanged(text);
    }

    // Applies tokens from the token input to the cell editor.
    private void setParsedTokens(ParsedTokens<? extends Tokenizable> tokens) {
        @Nullable
        CellEditor cellEditor = getCellEditor();
        if (cellEditor == null) {
            if (m_gridStateMachine.isInEditMode()) {
                String msg = String.format("cannot parse input without editor with keyboard state: %s, edit context is null:%s",
                        m_gridStateMachine.getEditBarState(), (m_editContext == null));
                throw new IllegalStateException(msg);
            } else {
                return;
            }
        }

        String newInput = "";
        if (m_listener.isContactColumn()) {
            if (tokens.getTokens().isEmpty()) {
                //handles freetext only / stock value paste
                cellEditor.parseInput(tokens.getFreetext());
            } else {
                cellEditor.setParsedContacts(((ParsedContactTokens) tokens).toParsedContacts());
            }
            newInput = tokens.toString();

        } else if (m_listener.isFreeListColumn()) {
            if (tokens.getTokens().isEmpty()) {
                //handles freetext only / stock value paste
                cellEditor.parseInput(tokens.getFreetext());

            } else {
                cellEditor.setParsedMultiFreeList(((ParsedFreeListTokens) tokens).toParsedMultiFreeList());
            }
            newInput = tokens.toString();
        }

        // No value change is reported while saving
        if (!m_isSaving) {
            // Skipped during save, when tokenizing the pending input must not be reported as a
            // fresh edit.
            m_gridStateMachine.valueChanged(newInput);
        }
    }

    /**
     * Sizes the edit bar's image display between the minimum and maximum heights from the
     * dimension resources.
     */
    private AsyncImageView.ImageDisplayCache createImageDisplayCache(Context context) {
        Resources resources = context.getResources();
        int imageMinHeight = resources.getDimensionPixelSize(R.dimen.editbar_min_image_height);
        int imageMaxHeight = resources.getDimensionPixelSize(R.dimen.editbar_max_image_height);

        return new AsyncImageView.ImageDisplayCache(context, imageMinHeight, imageMaxHeight);
    }

    /**
     * Turns a single tap on a disabled floating button into performClick on that button.
     */
    private static class SingleTapDetectorListener extends GestureDetector.SimpleOnGestureListener {
        private final View m_singleTapHandler;

        SingleTapDetectorListener(View singleTapHandler) {
            m_singleTapHandler = singleTapHandler;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            m_singleTapHandler.performClick();
            return super.onSingleTapUp(e);
        }
    }
}
