package com.cytefen.android.activity.sheet.view.grid;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.StyleRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.widget.TextViewCompat;

import com.cytefen.android.R;
import com.cytefen.android.framework.model.ParsedContacts;
import com.cytefen.android.framework.model.ParsedMultiFreeList;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.tokenizedinput.ContactToken;
import com.cytefen.android.tokenizedinput.FreeListToken;
import com.cytefen.android.tokenizedinput.ParsedContactTokens;
import com.cytefen.android.tokenizedinput.ParsedFreeListTokens;
import com.cytefen.android.tokenizedinput.ParsedTokens;
import com.cytefen.android.tokenizedinput.TokenViewFactory;
import com.cytefen.android.tokenizedinput.Tokenizable;
import com.cytefen.android.tokenizedinput.TokenizedInputView;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.EditTextUtil;
import com.cytefen.android.util.KeyboardUtil;
import com.cytefen.android.util.ScreenUtil;
import com.cytefen.android.view.MultipleTouchDelegate;
import com.cytefen.android.widgets.AsyncImageView;
import com.cytefen.android.widgets.BoundedScrollView;
import com.cytefen.smsheet.Contact;

import gnu.trove.map.hash.TIntObjectHashMap;

import java.text.DecimalFormatSymbols;

/**
 * Cytefen view for edit bar that is shown at the bottom of the screen while users compose text in the grid.
 */
public final class EditBarView extends ConstraintLayout {

    /**
     * The input filter recognises this spanned, so inserting it adds a line break instead of being
     * treated as a return key press.
     */
    public static final Spanned s_softReturnSpanned = KeyboardUtil.getSoftReturnSpanned();

    /**
     * Inserts the symbol of the tapped TextView in the symbol bar at the cursor.
     */
    public final View.OnClickListener m_symbolClickListener = v -> {
        insertOrReplaceSelectionAtCursor(((TextView)v).getText());
        MetricsEvents.makeUIAction(Action.NUMBER_KEYBOARD_SYMBOL_USED).report();
    };

    /**
     * Used to handle requests for actions related to a {@link EditBarView}.
     */
    public EditBarController m_controller;

    /**
     * Display for the image thumbnails
     */
    public final AsyncImageView m_cellImage;

    /**
     * EditText underneath the {@link TokenizedInputView}.
     */
    public final EditBarEditText m_cellText;

    /**
     * ScrollView inside which the {@link TokenizedInputView} lives.
     */
    public final BoundedScrollView m_tokenedInputScrollView;

    /**
     * Editor for tokenizable types.
     */
    public final TokenizedInputView m_tokenizedInput;

    /**
     * Hidden view whose purpose is to capture focus while the whole edit bar is disabled.
     */
    public final EditText m_hiddenText;

    /**
     * Scroller inside which the {@link AsyncImageView} (used for showing image thumbnails) lives.
     */
    public final View m_imageScroller;

    /**
     * The button used for reverting changes to the cell.
     */
    public final ImageView m_editBarRevertButton;

    /**
     * Displays the text mode button text.
     */
    public final TextView m_textMode;

    /**
     * Displays the numeric mode button text.
     */
    public final TextView m_numberMode;

    /**
     * Symbol bar container for number mode. Symbols are added to this container via the {@link #initSymbolBar()} method.
     */
    public final ViewGroup m_symbolBar;

    /**
     * Disable overlay view that lies on top of this.
     */
    public final View m_disabledOverlay;

    /**
     * The button that activates the "take photo" feature.
     */
    public final ImageView m_takePhoto;

    /**
     * The button that activates the "select image" feature.
     */
    public final ImageView m_selectImage;

    /**
     * The button that activates the "scan barcode" feature.
     */
    public final ImageView m_scanBarcode;

    /**
     * The button that activates the location selector
     */
    public final ImageView m_selectLocation;

    /**
     * Editbar button for multiple lines.
     */
    public final ImageView m_softReturn;

    /**
     * Button that closes the keyboard.
     */
    public final ImageView m_closeKeyboard;

    /**
     * Elevation to apply when the revert button is enabled.
     */
    public final float m_revertElevation;

    /**
     * Elevation to apply when the revert button is disabled.
     */
    public final float m_revertDisabledElevation;

    /**
     * Whether this view is in landscape or not.
     */
    public boolean m_isLandscape;

    /**
     * Keeps track of nested update calls.
     */
    public int m_updatingCount;

    public final ConstraintSet m_portraitConstraints;
    public final ConstraintSet m_landscapeConstraints;
    public final TIntObjectHashMap<Paddings> m_portraitPaddings;
    public final TIntObjectHashMap<Paddings> m_landscapePaddings;

    /**
     * Indicates whether we're currently in text or numeric keypad mode.
     */
    public Mode m_mode;

    /**
     * Is the callback for {@link TextWatcher#afterTextChanged(Editable)} being handled.
     * <p>
     * Updates to the text view within this callback must be ignored. Otherwise, the model will be updated circularly.
     */
    public boolean m_isHandlingTextChange;

    /**
     * Whether the return key was pressed.
     * Set by the input filter when a single return is typed, so that the following text change is handled
     * as a return key press.
     */
    public boolean m_returnKeyPressed;

    /**
     * Custom hit target area for the revert button
     */
    public final MultipleTouchDelegate m_touchDelegate;

    /**
     * Indicates which mode is currently selected.
     */
    public enum Mode {
        /**
         * Text mode.
         */
        TEXT,
        /**
         * Numeric mode.
         */
        NUMERIC
    }

    /**
     * Constructor
     *
     * @param context The {@link Context} in which this view is being created.
     */
    public EditBarView(Context context) {
        this(context, null);
    }

    /**
     * Constructor
     *
     * @param context The {@link Context} in which this view is being created.
     * @param attrs   The XML attributes.
     */
    public EditBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor
     *
     * @param context      The {@link Context} in which this view is being created.
     * @param attrs        The XML attributes.
     * @param defStyleAttr The default style to apply to this view. If 0, no style will be applied (beyond
     *                     what is included in the theme.). This may either be an attribute resource,
     *                     whose value will be retrieved from the current theme,
     *                     or an explicit style resource.
     */
    public EditBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        m_portraitConstraints = new ConstraintSet();
        m_landscapeConstraints = new ConstraintSet();
        m_portraitPaddings = new TIntObjectHashMap<>();
        m_landscapePaddings = new TIntObjectHashMap<>();

        LayoutInflater.from(context).inflate(R.layout.view_editbar, this, true);

        m_cellText = findViewById(R.id.cell_text);
        m_tokenedInputScrollView = findViewById(R.id.input_scrollview);
        m_tokenizedInput = findViewById(R.id.tokenized_input);
        m_hiddenText = findViewById(R.id.hidden_text);
        m_cellImage = findViewById(R.id.cell_image);
        // Disable state saving for view restoration support. Android will restore the views for us on orientation changes
        // using their ids, which can cause the contents of the text views to be sometimes misplaced, or other
        // side effects like duplicate tokens.
        setSaveEnabled(false);
        // With saving off, restoring the cell value after rotation is left to the controller.
        m_cellText.setSaveEnabled(false);
        m_cellImage.setSaveEnabled(false);

        m_imageScroller = findViewById(R.id.image_scroller);
        m_editBarRevertButton = findViewById(R.id.revert);
        m_textMode = findViewById(R.id.text_mode);
        m_numberMode = findViewById(R.id.number_mode);
        m_symbolBar = findViewById(R.id.symbol_bar);
        m_disabledOverlay = findViewById(R.id.disable_overlay);

        // This captures the portrait constraints from the layout just inflated into this view. It
        // must run before any setVisibility on the set and before updateLayout applies the
        // landscape set.
        m_portraitConstraints.clone(this);

        // The landscape layout is inflated detached, with a null root, only to read its
        // constraints and paddings; it is never shown. Its view ids must match view_editbar,
        // because both sets and padding maps are applied to this view's children by id.
        ConstraintLayout inflatedView = ((ConstraintLayout)View.inflate(getContext(), R.layout.view_editbar_landscape, null));
        m_landscapeConstraints.clone(inflatedView);

        // Paddings are captured before updateLayout runs, so portrait values are not overwritten
        // by landscape ones when starting in landscape.
        copyPaddings(this, m_portraitPaddings);
        copyPaddings(inflatedView, m_landscapePaddings);

        // m_isLandscape is set here and read by setMode when choosing which constraint set to
        // apply, so this must precede the first setMode call.
        updateLayout();

        View.OnClickListener removeOnclick = v -> {
            if (m_controller != null) {
                m_controller.deleteImageTapped();
            }
        };

        // The delete image button and its hit box share the same click listener.
        findViewById(R.id.delete_image).setOnClickListener(removeOnclick);
        findViewById(R.id.delete_image_hitbox).setOnClickListener(removeOnclick);

        // Hit boxes should forward to the owning text input mode.
        // Text Mode hit box
        View textModeHitBox = findViewById(R.id.text_mode_hitbox);
        textModeHitBox.setOnClickListener(view -> {
            if (m_controller != null) {
                m_controller.editBarClicked();
            }

            // The controller hears about the click before the mode changes, so
            // handleKeyboardModeChanged comes after editBarClicked.
            setMode(Mode.TEXT);
            showKeyboard();
        });

        // Numeric Mode Hit Box
        View numberModeHitbox = findViewById(R.id.number_mode_hitbox);
        numberModeHitbox.setOnClickListener(view -> {
            if (m_controller != null) {
                m_controller.editBarClicked();
            }

            setMode(Mode.NUMERIC);
            showKeyboard();
        });

        m_takePhoto = findViewById(R.id.take_photo);
        m_selectImage = findViewById(R.id.select_image);
        m_scanBarcode = findViewById(R.id.scan_barcode);
        m_selectLocation = findViewById(R.id.select_location);
        m_softReturn = findViewById(R.id.soft_return);
        m_closeKeyboard = findViewById(R.id.close_keyboard);

        m_takePhoto.setOnClickListener((l) -> {
            MetricsEvents.makeUIAction(Action.EDIT_BAR_CAMERA_TAPPED).report();

            if (m_controller != null) {
                m_controller.takePhoto();
            }
        });

        m_selectImage.setOnClickListener((l) -> {
            MetricsEvents.makeUIAction(Action.EDIT_BAR_GALLERY_TAPPED).report();

            if (m_controller != null) {
                m_controller.selectImage();
            }
        });

        m_editBarRevertButton.setOnClickListener(v -> {

            MetricsEvents.makeUIAction(Action.REVERT_TAPPED, Label.EDIT_MODE).report();

            if (m_controller != null) {
                m_controller.revertTapped();
            }
        });

        m_scanBarcode.setOnClickListener((l) -> {
            MetricsEvents.makeUIAction(Action.EDIT_BAR_BARCODE_TAPPED).report();

            if (m_controller != null) {
                m_controller.scanBarcode();
            }
        });

        m_selectLocation.setOnClickListener((l) -> {
            MetricsEvents.makeUIAction(Action.EDIT_BAR_LOCATION_TAPPED).report();

            if (m_controller != null) {
                m_controller.selectLocation();
            }
        });

        m_softReturn.setOnClickListener((l) -> {
            MetricsEvents.makeUIAction(Action.EDIT_BAR_LINE_BREAK_TAPPED).report();

            insertOrReplaceSelectionAtCursor(s_softReturnSpanned);
        });

        m_closeKeyboard.setOnClickListener((l) -> {
            if (m_controller != null) {
                m_controller.closeKeyboard();
            }
        });

        final Resources res = context.getResources();
        m_revertElevation = res.getDimension(R.dimen.editbar_revert_button_elevation);
        m_revertDisabledElevation = res.getDimension(R.dimen.editbar_revert_button_disabled_elevation);

        // setMode() is a noop if the current mode is the same as the requested mode,
        // so start from numeric to make the UI update for text mode.
        m_mode = Mode.NUMERIC;
        // This also calls restartInput and handleKeyboardModeChanged. The controller is still null
        // at this point, so only the view state changes.
        setMode(Mode.TEXT);

        initSymbolBar();

        m_cellText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Text changes made inside beginUpdates/endUpdates, or while the disabled overlay
                // is showing, never reach the controller. This keeps programmatic setText calls
                // from being reported back as user edits.
                if (!isUpdating() && m_disabledOverlay.getVisibility() != View.VISIBLE) {
                    // This stays true for the whole callback, so a setEditBarContent call made by
                    // the controller in response is ignored instead of rewriting the text
                    // mid-change.
                    m_isHandlingTextChange = true;
                    if (m_cellImage.getVisibility() == View.VISIBLE) {
                        hideImageView();
                    }

                    if (m_controller != null) {

                        // The controller is always told a change happened first. After that,
                        // exactly one path runs: the return-key path, the tokenized path or the
                        // plain cellUpdated path.
                        m_controller.handleTextChanged();
                        // Handle when the return key is pressed:
                        if (m_returnKeyPressed) {
                            // Let the handle do the work for us.
                            handleReturnKeyPressed();
                        } else if (isTokenizedCellType()) {
                            // When the tokenized input's afterTextChanged returns true, nothing is
                            // reported from here. Only a false result sends the tokenized content
                            // to the controller.
                            if (!m_tokenizedInput.hasFactory()) {
                                MetricsReporter.getInstance().reportException(new IllegalStateException(), "Factory is unexpectedly null");
                            } else if (!m_tokenizedInput.afterTextChanged(s.toString())) {
                                m_controller.cellUpdated(m_tokenizedInput.getContent());
                            }
                        } else {
                            m_controller.cellUpdated(s);
                        }
                    }

                    // Both flags are cleared only when a change was actually handled. A return
                    // flagged during an ignored change stays set until the next handled one.
                    m_returnKeyPressed = false;
                    m_isHandlingTextChange = false;
                }
            }
        });

        m_cellText.setOnClickListener(v -> {
            if (m_controller != null) {
                m_controller.editBarClicked();
            }
        });

        // GO, DONE or an Enter key down become a return press. NEXT and PREVIOUS are consumed so
        // focus does not move out of the edit bar.
        m_cellText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO ||
                    actionId == EditorInfo.IME_ACTION_DONE ||
                    (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                            event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                if (m_controller != null) {
                    m_controller.pressReturnKey();
                }
                return true; // We want to control what gets done here.
            } else if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_PREVIOUS) {
                return true; // We want to control what gets done here.
            }
            return false; // Let the system handle it.
        });

        m_tokenizedInput.setListener(new TokenizedInputView.Listener() {
            @Override
            public boolean isMultiSelection() {
                return m_controller != null && m_controller.allowMultipleValues();
            }

            @Override
            public void requestFreetextFocus() {
                m_cellText.requestFocus();
                KeyboardUtil.showKeyboardForView(m_cellText);
                m_cellText.setSelection(Assume.notNull(m_cellText.getText()).length());
            }

            @Override
            public void setFreetext(String text) {
                m_cellText.setText(text);
                m_cellText.setSelection(Assume.notNull(m_cellText.getText()).length());
            }

            @Override
            public String getFreetext() {
                return Assume.notNull(m_cellText.getText()).toString();
            }

            @Override
            public void onValueChanged(ParsedTokens<? extends Tokenizable> value) {
                if (m_controller != null) {
                    m_controller.cellUpdated(value);
                }
            }

            @Override
            public void onTokenFocusChanged(View token, boolean hasFocus) {
                if (m_controller != null) {
                    // Hide the dropdown while a token of a multi-value cell has focus
                    m_controller.setDropdownTemporarilyHidden(m_controller.allowMultipleValues() && hasFocus);
                }
            }

            @Override
            public Tokenizable resolveTokenizable(Tokenizable rawTokenizable) {
                class TokenizableResolver implements Tokenizable.Visitor {
                    public Tokenizable tokenizable;

                    @Override
                    public void visit(FreeListToken token) {
                        tokenizable = m_controller.findMatchingToken(token);
                    }

                    @Override
                    public void visit(ContactToken token) {
                        if (m_controller != null) {
                            Contact contact = token.getContact();
                            Contact matchingContact = m_controller.findMatchingContact(contact);
                            // The original token is reused when the controller returns the same
                            // contact instance. Otherwise a new token wraps the matched contact
                            // and keeps the small-image flag.
                            if (matchingContact == contact) {
                                tokenizable = token;
                            } else {
                                tokenizable = new ContactToken(matchingContact, token.getUseSmallImage());
                            }
                        } else {
                            tokenizable = token;
                        }
                    }
                }

                // accept hands back the visitor, so the resolved value is read from its field
                // directly.
                return rawTokenizable.accept(new TokenizableResolver()).tokenizable;
            }

            @Override
            public void onReturnKeyPressedOnToken() {
                handleReturnKeyPressed();
            }

            @Override
            public boolean onBackPressedWhileFocused() {
                // Back while a token has focus is never consumed here.
                return false;
            }

            @Override
            public void onEditTextFocusChanged(EditText textView, boolean hasFocus) {
            }
        });

        // Returning null keeps the typed text unchanged. A lone return that is neither the
        // soft-return spanned nor part of a paste is replaced by a single space and flagged, so
        // afterTextChanged treats it as a return key press rather than as content.
        m_cellText.setFilters(new InputFilter[]{
                (source, start, end, dest, dstart, dend) -> {
                    // If we are already handling a text change, do not mess with changes that we made.
                    if (isUpdating()) {
                        return null;
                    } else if (KeyboardUtil.isSingleReturn(source, start, end) && !KeyboardUtil.isSoftReturnSpanned(source) && !m_cellText.isPasting()) {
                        m_returnKeyPressed = true;
                        // Filter out the return key click.
                        return " ";
                    }
                    return null;
                }
        });

        // Only insertions count (end > start), so deletions in the hidden field are ignored. The
        // typed text itself is kept, and setTextEnabled clears it on every call.
        m_hiddenText.setFilters(new InputFilter[]{
                (source, start, end, dest, dstart, dend) -> {
                    // When an edit to hidden text is detected, tell the controller to handle the input.
                    if (m_controller != null && end > start) {
                        m_controller.handleTextInputWhenDisabled();
                    }
                    return null;
                }
        });

        setClickable(true);
        // A tap anywhere on the bar that no child handles counts as an edit bar click.
        setOnClickListener(view -> {
            if (m_controller != null) {
                m_controller.editBarClicked();
            }
        });

        // Replace android default touch delegate with a more complex one that tracks multiple touch areas at once
        // So we can set a special hit target for the revert button and still support touching other regions of the editbar
        m_touchDelegate = new MultipleTouchDelegate(this);
        // Add additional padding around the outside of the revert button.
        m_touchDelegate.addExpandedHitBox(m_editBarRevertButton,
                res.getDimensionPixelSize(R.dimen.editbar_revert_hitbox_left),
                res.getDimensionPixelSize(R.dimen.editbar_revert_hitbox_top),
                res.getDimensionPixelSize(R.dimen.editbar_revert_hitbox_right),
                res.getDimensionPixelSize(R.dimen.editbar_revert_hitbox_bottom));

        // The delegate covers the expanded revert hit box while other touches on the bar still
        // work.
        setTouchDelegate(m_touchDelegate);
    }

    /**
     * For contact columns, pending free text is turned into tokens and reported before
     * pressReturnKey. This way the controller sees the last typed contact when it acts on the
     * return.
     */
    public final void handleReturnKeyPressed() {
        if (m_controller == null) {
            return;
        }

        if (m_controller.isContactColumn()) {
            m_tokenizedInput.tokenizeInput();
            m_controller.cellUpdated(m_tokenizedInput.getContent());
        }

        m_controller.pressReturnKey();
    }

    /**
     * Child views have state saving disabled, so only the visibility and the superclass state are
     * stored, under the keys "super" and "visibility".
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();

        bundle.putParcelable("super", super.onSaveInstanceState());
        bundle.putInt("visibility", getVisibility());

        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state == null) {
            super.onRestoreInstanceState(null);
            return;
        }

        // The state is assumed to be the Bundle built by onSaveInstanceState.
        Bundle bundle = (Bundle)state;
        super.onRestoreInstanceState(bundle.getParcelable("super"));

        // Restoring goes through showEditBar or hideEditBar, so the keyboard is shown or hidden
        // and, when hidden, the text is cleared.
        if (bundle.getInt("visibility") == VISIBLE) {
            showEditBar();
        } else {
            hideEditBar();
        }
    }

    /**
     * Back is handled before the IME sees it. The first ACTION_DOWN (repeat count 0) starts
     * tracking and is consumed. The matching, uncancelled ACTION_UP lets the controller decide
     * whether it is consumed. Repeated downs, or any back event without a controller, fall through
     * to super.
     */
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            KeyEvent.DispatcherState state = getKeyDispatcherState();
            if (state != null) {
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                    state.startTracking(event, this);
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP
                        && !event.isCanceled() && state.isTracking(event)) {
                    if (m_controller != null) {
                        return m_controller.onBackPressedEventIntercepted();
                    }
                }
            }
        }

        return super.dispatchKeyEventPreIme(event);
    }

    /**
     * Update the layout of the edit bar when the orientation changes.
     */
    public void onConfigChanged() {
        // Button bounds change with the new constraints, so the expanded revert hit box must be
        // recomputed.
        updateLayout();
        m_touchDelegate.invalidate();
    }

    /**
     * {@link #m_controller} setter.
     *
     * @param controller The {@link EditBarController} for this view to send requests to.
     */
    public void setController(EditBarController controller) {
        m_controller = controller;
    }

    /**
     * Set the cache to use for image views
     *
     * @param cache The cache to use
     */
    public void setImageDisplayCache(AsyncImageView.ImageDisplayCache cache) {
        m_cellImage.configureDisplay(cache);
    }

    /**
     * Set the display cache to use for user icons
     *
     * @param cache The cache to use
     */
    public void setBitmapCache(BitmapCache cache) {
        m_tokenizedInput.setBitmapCache(cache);
    }

    public void setFactory(TokenViewFactory factory) {
        m_tokenizedInput.setFactory(factory);
    }

    /**
     * Show the view.
     */
    public void showEditBar() {
        // Focus is requested before the bar becomes visible, so the keyboard opens for the cell
        // text.
        m_cellText.requestFocus();
        setVisibility(View.VISIBLE);
        showKeyboard();
    }

    /**
     * Hide the view. And hide the keyboard associated with it.
     */
    public void hideEditBar() {
        // Updates are opened so that clearing the text does not reach the controller. The nested
        // hideImageView raises the counter to 2 and back, ending at 0 here.
        beginUpdates();
        hideImageView();
        m_cellText.setText(null);
        m_cellText.clearFocus();
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(EditBarView.this.getWindowToken(), 0);
        }
        setVisibility(View.GONE);
        endUpdates();
    }

    /**
     * Update the local image thumbnail display on the edit bar
     *
     * @param bitmap         the new image to display
     * @param error          Whether the image failed to load
     * @param altText        Alternative text of the image
     * @param originalWidth  Original width of the image
     * @param originalHeight Original height of the image
     */
    public void setImage(final Bitmap bitmap, boolean error, String altText, int originalWidth, int originalHeight) {
        // Visibility is also written into both constraint sets; otherwise the next applyTo after a
        // rotation or mode change would restore the old visibility. The text is cleared inside
        // updates, so the controller is not told of an edit.
        beginUpdates();
        m_cellImage.adjustImageSize(originalWidth, originalHeight);
        m_cellImage.setImageInfo(bitmap, error, altText);
        m_imageScroller.setVisibility(View.VISIBLE);
        m_portraitConstraints.setVisibility(R.id.image_scroller, VISIBLE);
        m_landscapeConstraints.setVisibility(R.id.image_scroller, VISIBLE);
        m_cellText.setText(null);
        // The cursor stays hidden while the image is shown; hideImageView makes it visible again.
        m_cellText.setCursorVisible(false);
        if (m_controller != null && m_controller.isEditBarShowing()) {
            m_tokenizedInput.removeAllTokens();
            showKeyboard();
        }
        endUpdates();
    }

    public void showKeyboard() {
        View view;
        // When the cell text is disabled, focus and the keyboard request go to this view instead.
        if (m_cellText.isEnabled()) {
            view = m_cellText;
        } else {
            view = this;
        }

        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * Sets the edit bar revert button
     *
     * @param enabled true/false if the revert button is to be enabled/disabled
     */
    public void setEditBarRevertButtonEnabled(final boolean enabled) {
        // Elevation drops when the revert button is disabled, so it does not cast a shadow.
        m_editBarRevertButton.setElevation(enabled ? m_revertElevation : m_revertDisabledElevation);
        m_editBarRevertButton.setEnabled(enabled);
    }

    /**
     * Update the keyboard close button based on the presence of a cell change.
     * @param hasChange {@code true} to use the checkmark image, {@code false} to use the keyboard-down image.
     */
    public void updateCloseKeyboardButton(final boolean hasChange) {
        m_closeKeyboard.setImageResource(hasChange ? R.drawable.ic_edit_checkmark : R.drawable.ic_edit_keyboard_down);
    }

    /**
     * Reset the mode of the text box based on the "inputType" passed in.
     * @param inputType The input type should be a constant within the {@link android.text.InputType} constants.
     */
    public void resetMode(int inputType) {
        // The whole value is compared, so a class combined with flags matches no case. For
        // example, TYPE_CLASS_NUMBER | TYPE_NUMBER_FLAG_DECIMAL falls to the default and selects
        // TEXT. DATETIME keeps whichever mode is current.
        switch (inputType) {
            case InputType.TYPE_CLASS_TEXT:
                setMode(Mode.TEXT);
                break;
            case InputType.TYPE_CLASS_NUMBER:
                setMode(Mode.NUMERIC);
                break;
            case InputType.TYPE_CLASS_DATETIME:
                // Keep the current mode
                break;
            default:
                setMode(Mode.TEXT);
                break;
        }
    }

    /**
     * Hide the image thumbnail display.
     */
    public final void hideImageView() {
        beginUpdates();
        m_cellImage.setImageBitmap(null);
        m_imageScroller.setVisibility(View.GONE);
        m_portraitConstraints.setVisibility(R.id.image_scroller, GONE);
        m_landscapeConstraints.setVisibility(R.id.image_scroller, GONE);
        m_cellText.setCursorVisible(true);
        m_cellText.requestFocus();
        endUpdates();
    }

    /**
     * Whether the image thumbnail display is currently shown.
     *
     * @return {@code true} if the image thumbnail is visible
     */
    public final boolean isImageViewVisible() {
        return m_imageScroller.getVisibility() == View.VISIBLE;
    }

    /**
     * ConstraintSet.applyTo does not carry padding, so the paddings captured for each orientation
     * are reapplied after the constraints.
     */
    public final void updateLayout() {
        m_isLandscape = ScreenUtil.isLandscape(getContext());
        if (m_isLandscape) {
            m_landscapeConstraints.applyTo(this);
            m_tokenedInputScrollView.setMaxHeight(getResources().getDimensionPixelOffset(R.dimen.editbar_scrollview_max_height_landscape));
            m_tokenizedInput.setVerticalRowDividerSpacing(getResources().getDimensionPixelOffset(R.dimen.editbar_contact_token_landscape_vertical_spacing));
            applyPaddings(this, m_landscapePaddings);
        } else {
            m_tokenedInputScrollView.setMaxHeight(getResources().getDimensionPixelOffset(R.dimen.editbar_scrollview_max_height));
            m_portraitConstraints.applyTo(this);
            m_tokenizedInput.setVerticalRowDividerSpacing(getResources().getDimensionPixelOffset(R.dimen.contact_token_vertical_spacing));
            applyPaddings(this, m_portraitPaddings);
        }
    }

    /**
     * Alters mode of the text box between NORMAL and NUMERIC mode.
     *
     * @param toMode the {@link Mode} we are setting the view to.
     */
    private void setMode(final Mode toMode) {
        // Requesting the current mode is a no-op, so nothing below runs and the controller is not
        // notified.
        if (toMode == m_mode) {
            return;
        }

        m_mode = toMode;
        int toVisibility;
        Mode textMode = Mode.TEXT;
        @IdRes int selectedModeId;
        @DrawableRes int textAgenda;
        @DrawableRes int numberAgenda;
        @StyleRes int textStyle;
        @StyleRes int numberStyle;
        int newInputType;

        if (toMode == textMode) {
            selectedModeId = R.id.text_mode;
            toVisibility = View.GONE;
            numberAgenda = R.drawable.editbar_mode_button_background;
            textAgenda = R.drawable.editbar_mode_button_background_selected;
            numberStyle = R.style.EditBar_Mode_TextAppearance;
            textStyle = R.style.EditBar_Mode_TextAppearance_Selected;
            // Both modes keep TYPE_TEXT_FLAG_MULTI_LINE; only the input class differs.
            newInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        } else {
            toVisibility = View.VISIBLE;
            selectedModeId = R.id.number_mode;
            textAgenda = R.drawable.editbar_mode_button_background;
            numberAgenda = R.drawable.editbar_mode_button_background_selected;
            textStyle = R.style.EditBar_Mode_TextAppearance;
            numberStyle = R.style.EditBar_Mode_TextAppearance_Selected;
            newInputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }

        TextViewCompat.setTextAppearance(m_textMode, textStyle);
        m_textMode.setBackgroundResource(textAgenda);
        TextViewCompat.setTextAppearance(m_numberMode, numberStyle);
        m_numberMode.setBackgroundResource(numberAgenda);

        // Only the set for the current orientation is applied now. Both sets are still edited so
        // that a later updateLayout shows the same symbol bar state.
        ConstraintSet affectedConstraintSet = m_isLandscape ? m_landscapeConstraints : m_portraitConstraints;
        // Required to hide the symbol bar when coming back from the number mode to the text mode
        m_landscapeConstraints.setVisibility(R.id.symbol_bar, toVisibility);
        m_portraitConstraints.setVisibility(R.id.symbol_bar, toVisibility);

        // Required to show the symbol bar divider if the layout is changed to the orientation with symbol bar visible
        m_landscapeConstraints.setVisibility(R.id.symbol_bar_divider, toVisibility);
        m_portraitConstraints.setVisibility(R.id.symbol_bar_divider, toVisibility);

        m_landscapeConstraints.centerHorizontally(R.id.selected_mode, selectedModeId);
        m_portraitConstraints.centerHorizontally(R.id.selected_mode, selectedModeId);
        affectedConstraintSet.applyTo(this);

        // restartInput makes the IME pick up the new input type. When the tokenized input holds
        // focus, its children get the type and the deepest focused child is restarted; otherwise
        // the cell text is restarted.
        m_cellText.setRawInputType(newInputType);
        m_hiddenText.setInputType(newInputType);

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusedChild = getFocusedChild();
        if (focusedChild instanceof TokenizedInputView) {
            TokenizedInputView tokenizedInputView = (TokenizedInputView) focusedChild;
            View deepFocus = tokenizedInputView.getDeepestFocusedChild();
            tokenizedInputView.setRawInputTypeOnChildren(newInputType);
            if (imm != null) {
                imm.restartInput(deepFocus);
            }
        } else {
            if (imm != null) {
                imm.restartInput(m_cellText);
            }
        }

        if (m_controller != null) {
            m_controller.handleKeyboardModeChanged(m_mode);
        }
    }

    /**
     * Sets the maximum number of allowed characters in the text field.
     *
     * @param maxLength the max amount of characters allowed in the text field.
     */
    public void setEditTextMaxLength(int maxLength) {
        EditTextUtil.setMaxTextLength(m_cellText, maxLength);
    }

    /**
     * Enable/disable the editing of the text associated with this view.
     *
     * @param enabled {@code true} if text is allowed to be edit
     */
    public void setTextEnabled(final boolean enabled) {
        // When disabled, focus moves to the hidden field so keystrokes reach its filter, which
        // reports them through handleTextInputWhenDisabled. The overlay visibility is written into
        // both constraint sets so that rotation keeps it.
        if (enabled) {
            m_disabledOverlay.setVisibility(View.GONE);
            m_landscapeConstraints.setVisibility(R.id.disable_overlay, View.GONE);
            m_portraitConstraints.setVisibility(R.id.disable_overlay, View.GONE);
            m_cellText.requestFocus();
        } else {
            m_disabledOverlay.setVisibility(View.VISIBLE);
            m_landscapeConstraints.setVisibility(R.id.disable_overlay, View.VISIBLE);
            m_portraitConstraints.setVisibility(R.id.disable_overlay, View.VISIBLE);
            m_hiddenText.requestFocus();
        }
        m_hiddenText.setText("");

        // Soft return is enabled only when text is enabled, a controller is set and there is no
        // contact token.
        m_softReturn.setEnabled(enabled ? shouldEnableSoftReturn() : false);
    }

    /**
     * Enable/disable the image input buttons associated with this view.
     *
     * @param enabled {@code true} if we are to enable the image input buttons
     */
    public void setImageInputButtonsEnabled(final boolean enabled) {
        m_selectImage.setEnabled(enabled);
        m_takePhoto.setEnabled(enabled);
    }

    /**
     * Enable/disable the input mode switch buttons associated with this view.
     *
     * @param enabled {@code true} if we are to enable the input mode switch buttons
     */
    public void setInputModeSwitchButtonsEnabled(final boolean enabled) {
        m_numberMode.setEnabled(enabled);
        m_textMode.setEnabled(enabled);
        findViewById(R.id.text_mode_hitbox).setEnabled(enabled);
        findViewById(R.id.number_mode_hitbox).setEnabled(enabled);
    }

    /**
     * Enable/disable the barcode button associated with this view.
     *
     * @param enabled {@code true} if we are to enable the barcode button
     */
    public void setBarcodeEnabled(final boolean enabled) {
        m_scanBarcode.setEnabled(enabled);
    }

    public void setBarcodeButtonVisibility(final boolean isVisible) {
        if (isVisible) {
            m_scanBarcode.setVisibility(View.VISIBLE);
        } else {
            m_scanBarcode.setVisibility(View.GONE);
        }
    }

    public void setLocationEnabled(final boolean enabled) {
        m_selectLocation.setEnabled(enabled);
    }

    public void setLocationButtonVisibility(final boolean isVisible) {
        if (isVisible) {
            m_selectLocation.setVisibility(View.VISIBLE);
        } else {
            m_selectLocation.setVisibility(View.GONE);
        }
    }

    /**
     * Update the content of the edit bar with a new cell value.
     *
     * @param newText                     The new value of the cell being edited.
     * @param shouldTextBeFullySelected   Whether the text should be selected.
     */
    public void setEditBarContent(CharSequence newText, boolean shouldTextBeFullySelected) {
        // This is ignored while a user text change is being handled or another update is open, so
        // model-to-view updates cannot loop back through the text watcher.
        if (!m_isHandlingTextChange && !isUpdating()) {

            // If the image is displayed, we need to hide it.
            if (isImageViewVisible()) {
                // hideImageView opens and closes its own update, so it is called before this
                // method's beginUpdates.
                hideImageView();
            }

            beginUpdates();

            // A bare single return is stored as the soft-return spanned, the same value the soft
            // return button inserts. newText must not be null, since its length is read here.
            if (KeyboardUtil.isSingleReturn(newText, 0, newText.length())) {
                newText = s_softReturnSpanned;
            }
            m_tokenizedInput.setContent(newText, shouldTextBeFullySelected);
            endUpdates();
        }
    }

    /**
     * Update the content of the edit bar with a new cell value.
     */
    public void setEditBarContent(ParsedContacts tokens) {
        if (!m_isHandlingTextChange && !isUpdating()) {

            // If the image is displayed, we need to hide it.
            if (isImageViewVisible()) {
                hideImageView();
            }

            beginUpdates();
            m_tokenizedInput.setContent(new ParsedContactTokens(tokens, true));
            // The caret goes to the end of the free text after loading tokens.
            m_cellText.setSelection(Assume.notNull(m_cellText.getText()).length());
            m_cellText.setCursorVisible(true);
            endUpdates();
        }
    }

    /**
     * Update the content of the edit bar with a new cell value.
     */
    public void setEditBarContent(ParsedMultiFreeList tokens) {
        if (!m_isHandlingTextChange && !isUpdating()) {

            // If the image is displayed, we need to hide it.
            if (isImageViewVisible()) {
                hideImageView();
            }

            beginUpdates();
            m_tokenizedInput.setContent(new ParsedFreeListTokens(tokens));
            m_cellText.setSelection(Assume.notNull(m_cellText.getText()).length());
            m_cellText.setCursorVisible(true);
            endUpdates();
        }
    }

    /**
     * Whether or not the current column is a tokenized cell type.
     *
     * @return {@code true} if is tokenized, {@code false} otherwise.
     */
    public boolean isTokenizedCellType() {
        // This is false when no controller is set. Only contact and multi-free-list columns count
        // as tokenized.
        return m_controller != null &&
                (m_controller.isContactColumn() || m_controller.isMultiFreeListColumn());
    }

    public void scrollToBottom() {
        // The scroll is posted so it runs after pending layout, once the new content height is
        // known.
        post(m_tokenedInputScrollView::scrollToBottom);
    }

    public void tokenizeInput() {
        m_tokenizedInput.tokenizeInput();
    }

    /**
     * Initializes the symbol bar with a TextView for each of the currency, percent, plus, minus, slash and
     * decimal separator symbols. For each TextView the OnClickListener for the symbols is set,
     * the layout parameters of the TextView are set, the padding of the TextView is set, the text of the TextView is
     * set, the gravity of the TextView is set, and the TextAppearance of the TextView is set.
     */
    public final void initSymbolBar() {
        final String[] symbols = new String[6];

        final Resources resources = getResources();
        int verticalPadding = resources.getDimensionPixelOffset(R.dimen.editbar_symbolbar_padding_vertical);
        int horizontalPadding = resources.getDimensionPixelOffset(R.dimen.editbar_symbolbar_padding_horizontal);

        // Currency, percent, minus and decimal separator follow the default locale, for example
        // "," as the decimal separator in many European locales. Plus comes from a string
        // resource, and the slash is fixed.
        DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols();

        symbols[0] = formatSymbols.getCurrencySymbol();
        symbols[1] = Character.toString(formatSymbols.getPercent());
        symbols[2] = resources.getString(R.string.editbar_symbolbar_plus_sign);
        symbols[3] = Character.toString(formatSymbols.getMinusSign());
        symbols[4] = "/";
        symbols[5] = Character.toString(formatSymbols.getDecimalSeparator());

        // The TypedArray must be recycled, which is why it is released in the finally block. A
        // missing attribute yields 0, meaning no background.
        TypedArray a = getContext().obtainStyledAttributes(new int[]{R.attr.selectableItemBackground});
        int selectableItemBackground = a.getResourceId(0, 0);
        try {

            for (int i = 0; i < 6; ++i) {
                TextView symbol = new TextView(getContext());

                // Zero width with weight 1 gives each of the six symbols an equal share of the
                // bar's width.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.weight = 1.0f;
                symbol.setLayoutParams(params);
                symbol.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                symbol.setText(symbols[i]);
                symbol.setGravity(Gravity.CENTER);
                symbol.setTextAppearance(R.style.EditBar_SymbolBar_Symbols);
                symbol.setOnClickListener(m_symbolClickListener);
                symbol.setBackgroundResource(selectableItemBackground);

                m_symbolBar.addView(symbol);
            }
        } finally {
            a.recycle();
        }
    }

    /**
     * This is a nesting counter: every beginUpdates needs a matching endUpdates. An unmatched
     * begin leaves isUpdating true and silences all later text changes and filters.
     */
    public final void beginUpdates() {
        ++m_updatingCount;
    }

    public final void endUpdates() {
        --m_updatingCount;
    }

    public final boolean isUpdating() {
        return m_updatingCount > 0;
    }

    public final void insertOrReplaceSelectionAtCursor(CharSequence source) {
        // A selection index of -1 (no selection) is clamped to 0, so the text is inserted at the
        // start. The inserted text still passes through the input filter.
        int start = Math.max(Math.min(m_cellText.getSelectionStart(), m_cellText.getSelectionEnd()), 0);
        int end = Math.max(Math.max(m_cellText.getSelectionStart(), m_cellText.getSelectionEnd()), 0);
        Assume.notNull(m_cellText.getText()).replace(start, end, source, 0, source.length());
    }

    /**
     * This is false without a controller, or once any contact token exists.
     */
    public final boolean shouldEnableSoftReturn() {
        return m_controller != null && !m_controller.hasContactToken();
    }

    /**
     * Only direct children are recorded, keyed by view id; nested views keep their own paddings.
     */
    public final void copyPaddings(final ConstraintLayout source, final TIntObjectHashMap<Paddings> output) {
        for (int i = source.getChildCount() - 1; i >= 0; --i) {
            final View element = source.getChildAt(i);
            output.put(element.getId(), new Paddings(element));
        }
    }

    /**
     * Children with no recorded entry keep their current padding.
     */
    public final void applyPaddings(final ConstraintLayout layout, final TIntObjectHashMap<Paddings> paddings) {
        for (int i = layout.getChildCount() - 1; i >= 0; --i) {
            final View element = layout.getChildAt(i);
            final Paddings paddingsOnElement = paddings.get(element.getId());
            if (paddingsOnElement != null) {
                paddingsOnElement.apply(element);
            }
        }
    }

    /**
     * This is a snapshot of left/top/right/bottom padding taken at construction. Start and end
     * padding are not tracked.
     */
    public static final class Paddings {
        public final int left;
        public final int top;
        public final int right;
        public final int bottom;

        public Paddings(final View view) {
            left = view.getPaddingLeft();
            top = view.getPaddingTop();
            right = view.getPaddingRight();
            bottom = view.getPaddingBottom();
        }

        public void apply(final View view) {
            view.setPadding(left, top, right, bottom);
        }
    }
}
