/*
 * Shows a bottom-sheet editor for a single cell value, in text or numeric mode, with a title, an
 * edit box, an optional image and tool buttons. The constructor inflates the layout and snapshots
 * the constraints and child paddings for both portrait and landscape; updateLayout and setMode
 * then apply the set that fits the current orientation. Edits the user types flow from the
 * TextWatcher to the controller's cellUpdated, and the controller pushes content back through
 * setEditBarContent, setImage and the setters. A nesting counter and the m_isHandlingTextChange
 * flag keep those two directions from echoing each other. Every visibility change is written both
 * to the live child and to both constraint sets, so a later applyTo does not undo it.
 */
package com.cytefen.android.activity.sheet.view.mobile.bottomsheet.text;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.widget.TextViewCompat;

import com.cytefen.android.R;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.tokenizedinput.TokenizedInputView;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.EditTextUtil;
import com.cytefen.android.util.KeyboardUtil;
import com.cytefen.android.util.ScreenUtil;
import com.cytefen.android.widgets.AsyncImageView;

import gnu.trove.map.hash.TIntObjectHashMap;

import java.text.DecimalFormatSymbols;

/**
 * Mobile edit bar view. This view encapsulates editing logic and does not interact with other views.
 * <blockquote><pre><code>
 *   _____________________________
 *  |        Edit bar title    X  |
 *  |          Edit box           |
 *  | picture_button    ok_button |
 *  |_____________________________|
 * </code></pre></blockquote>
 */
public final class TextNumberEditModalView extends ConstraintLayout {
    /**
     * Replaces the incoming content in setEditBarContent whenever KeyboardUtil.isSingleReturn
     * reports that content as a single return.
     */
    public static final Spanned s_softReturnSpanned = KeyboardUtil.getSoftReturnSpanned();

    public enum Mode {
        TEXT,
        NUMERIC,
    }

    /**
     * This listener is shared by every symbol-bar label. Field initializers run before the
     * constructor body, so the listener already exists when initSymbolBar attaches it.
     */
    public final View.OnClickListener m_symbolClickListener = makeOnSymbolClicked();

    public final EditText m_cellText;
    /**
     * While text editing is disabled, this field takes focus instead of m_cellText. setMode gives
     * it the same input type, so the keyboard stays configured for the current mode.
     */
    public final EditText m_hiddenText;
    public final TextView m_title;
    public final View m_imageScroller;
    public final AsyncImageView m_cellImage;
    public final TextView m_textMode;
    public final TextView m_numberMode;
    public final ViewGroup m_symbolBar;
    public final View m_disabledOverlay;
    public final ImageView m_takePhoto;
    public final ImageView m_selectImage;
    public final ImageView m_scanBarcode;
    public final ImageView m_selectLocation;

    /**
     * Constraint snapshots for each orientation. Changes to the visibility of the image scroller,
     * symbol bar and disable overlay, and the position of the selected-mode marker, are mirrored
     * into both sets so that rotating keeps the state.
     */
    public final ConstraintSet m_portraitConstraints = new ConstraintSet();
    public final ConstraintSet m_landscapeConstraints = new ConstraintSet();

    /**
     * Paddings are keyed by child view id and captured from each orientation's layout.
     * updateLayout reapplies them next to the matching constraint set.
     */
    public final TIntObjectHashMap<Paddings> m_portraitPaddings = new TIntObjectHashMap<>();
    public final TIntObjectHashMap<Paddings> m_landscapePaddings = new TIntObjectHashMap<>();

    /**
     * May be null, so every callback checks it before use.
     */
    public TextNumberEditModal m_controller;
    /**
     * The constructor first sets this to NUMERIC so that its call to setMode(TEXT) is not skipped
     * by the early return on an unchanged mode.
     */
    public Mode m_mode;
    /**
     * Nesting depth of programmatic changes. Any value above zero makes afterTextChanged and
     * setEditBarContent ignore changes. Example: hideEditBar raises it to 1, the nested
     * hideImageView raises it to 2 and drops it back to 1, and the final endUpdates returns it to
     * 0.
     */
    public int m_updatingCount;
    /**
     * True only while afterTextChanged is calling the controller, so content the controller pushes
     * back through setEditBarContent during that call is dropped.
     */
    public boolean m_isHandlingTextChange;
    /**
     * Set by updateLayout; setMode reads it to choose which constraint set to apply right away.
     */
    public boolean m_isLandscape;

    public TextNumberEditModalView(Context context) {
        this(context, null);
    }

    public TextNumberEditModalView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextNumberEditModalView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Passing true attaches the inflated children directly to this ConstraintLayout, which is
        // what clone(this) and copyPaddings read from.
        LayoutInflater.from(context).inflate(R.layout.view_mobile_text_number, this, true);

        m_cellText = findViewById(R.id.cell_text);
        m_title = findViewById(R.id.title);
        m_hiddenText = findViewById(R.id.hidden_text);
        m_cellImage = findViewById(R.id.cell_image);
        // Saving is turned off for this view and for its text and image children, so the
        // framework's automatic view-state saving skips them.
        setSaveEnabled(false);
        m_cellText.setSaveEnabled(false);
        m_cellImage.setSaveEnabled(false);

        m_imageScroller = findViewById(R.id.image_scroller);
        m_textMode = findViewById(R.id.text_mode);
        m_numberMode = findViewById(R.id.number_mode);

        m_symbolBar = findViewById(R.id.symbol_bar);
        m_disabledOverlay = findViewById(R.id.disable_overlay);

        // The portrait set is cloned from the layout inflated above. The landscape layout is
        // inflated without a parent only so its constraints and paddings can be read; it is never
        // shown.
        m_portraitConstraints.clone(this);
        ConstraintLayout landscapeRoot = (ConstraintLayout)View.inflate(getContext(), R.layout.view_mobile_text_number_landscape, null);
        m_landscapeConstraints.clone(landscapeRoot);

        copyPaddings(this, m_portraitPaddings);
        copyPaddings(landscapeRoot, m_landscapePaddings);

        // This call must come after both snapshots, because it applies one of them depending on
        // the orientation.
        updateLayout();

        // The delete icon and its larger hitbox share one listener, so a tap on either triggers
        // the same action.
        View.OnClickListener onDeleteImage = makeOnDeleteImageClicked();
        findViewById(R.id.delete_image).setOnClickListener(onDeleteImage);
        findViewById(R.id.delete_image_hitbox).setOnClickListener(onDeleteImage);

        findViewById(R.id.text_mode_hitbox).setOnClickListener(makeModeButtonClickHandler(Mode.TEXT));
        findViewById(R.id.number_mode_hitbox).setOnClickListener(makeModeButtonClickHandler(Mode.NUMERIC));

        findViewById(R.id.edit_done).setOnClickListener(makeOnDoneClicked());

        m_takePhoto = findViewById(R.id.take_photo);
        m_selectImage = findViewById(R.id.select_image);
        m_scanBarcode = findViewById(R.id.scan_barcode);
        m_selectLocation = findViewById(R.id.select_location);

        // Each tool button reports its metric even when no controller is attached, then forwards
        // the tap only if a controller exists.
        m_takePhoto.setOnClickListener(view -> {
            MetricsEvents.makeUIAction(Action.EDIT_BAR_CAMERA_TAPPED).report();
            if (m_controller != null) {
                m_controller.takePhoto();
            }
        });
        m_selectImage.setOnClickListener(view -> {
            MetricsEvents.makeUIAction(Action.EDIT_BAR_GALLERY_TAPPED).report();
            if (m_controller != null) {
                m_controller.selectImage();
            }
        });
        m_scanBarcode.setOnClickListener(view -> {
            MetricsEvents.makeUIAction(Action.EDIT_BAR_BARCODE_TAPPED).report();
            if (m_controller != null) {
                m_controller.scanBarcode();
            }
        });
        m_selectLocation.setOnClickListener(view -> {
            MetricsEvents.makeUIAction(Action.EDIT_BAR_LOCATION_TAPPED).report();
            if (m_controller != null) {
                m_controller.selectLocation();
            }
        });

        // At this point m_controller is still null, so setMode styles the buttons and sets the
        // input type without notifying anyone. It reads m_isLandscape, which updateLayout has
        // already set.
        m_mode = Mode.NUMERIC;
        setMode(Mode.TEXT);

        initSymbolBar();

        // Only user edits reach the controller through this watcher; changes made inside an update
        // block are filtered out here.
        m_cellText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Changes are skipped while an update block is open or while the disabled overlay
                // covers the text box.
                if (isUpdating() || m_disabledOverlay.getVisibility() == View.VISIBLE) {
                    return;
                }

                // The flag surrounds the callback so that setEditBarContent calls made from inside
                // cellUpdated are ignored.
                m_isHandlingTextChange = true;

                if (m_cellImage.getVisibility() == VISIBLE) {
                    // text is being input but we have an outstanding image (e.g. we were editing an image cell and pasted text),
                    // so go ahead and remove the image
                    hideImageView();
                }

                if (m_controller != null) {
                    m_controller.cellUpdated(s);
                }

                m_isHandlingTextChange = false;
            }
        });

        setContentDescription(getResources().getString(R.string.mobile_view_text_number_edit_description));
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Stores the parent's state under "super" along with the current visibility;
        // onRestoreInstanceState reads both keys back.
        Bundle bundle = new Bundle();
        bundle.putParcelable("super", super.onSaveInstanceState());
        bundle.putInt("visibility", getVisibility());
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable parcelable) {
        // With no saved state, only the parent is restored and the visibility is left as it is.
        if (parcelable == null) {
            super.onRestoreInstanceState(null);
            return;
        }

        // The cast assumes the parcelable is the Bundle built by onSaveInstanceState.
        Bundle bundle = (Bundle)parcelable;
        super.onRestoreInstanceState(bundle.getParcelable("super"));

        // The restored visibility is replayed through showEditBar or hideEditBar so that focus,
        // keyboard and text follow it. Any value other than VISIBLE, whether INVISIBLE or GONE,
        // hides the bar.
        int visibility = bundle.getInt("visibility");
        if (visibility == View.VISIBLE) {
            showEditBar();
        } else {
            hideEditBar();
        }
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // The back key is caught before the IME sees it. A first ACTION_DOWN starts tracking and
        // is consumed. The matching non-cancelled ACTION_UP is passed to the controller, whose
        // boolean result is returned. Any other case, including an ACTION_UP with no controller,
        // falls through to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            KeyEvent.DispatcherState keyState = getKeyDispatcherState();
            if (keyState != null) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    keyState.startTracking(event, this);
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled() && keyState.isTracking(event)) {
                    if (m_controller != null) {
                        return m_controller.onBackPressedEventIntercepted();
                    }
                }
            }
        }

        return super.dispatchKeyEventPreIme(event);
    }

    /**
     * Sets controller for the view.
     *
     * @param controller Can be {@code null} to detach.
     */
    public void setController(TextNumberEditModal controller) {
        m_controller = controller;
    }

    public void setImageDisplayCache(AsyncImageView.ImageDisplayCache displayCache) {
        m_cellImage.configureDisplay(displayCache);
    }

    public void showEditBar() {
        // Focus is requested before the bar becomes visible and before the keyboard is asked for,
        // so showSoftInput has a focused target.
        m_cellText.requestFocus();
        setVisibility(VISIBLE);

        showKeyboard();
    }

    public void hideEditBar() {
        // The whole teardown runs inside an update block, so clearing the text and hiding the
        // image do not reach cellUpdated.
        beginUpdates();

        hideImageView();

        m_cellText.setText(null);
        m_cellText.clearFocus();

        // getSystemService may return null, so the keyboard is hidden only when a manager exists.
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        setVisibility(GONE);

        endUpdates();
    }

    public void setTitle(CharSequence titleString) {
        m_title.setText(titleString);
    }

    public void setImage(final Bitmap bitmap, boolean error, String altText, int originalWidth, int originalHeight) {
        // The image replaces the text: the text is cleared inside the update block, so the watcher
        // ignores the change, and the cursor is hidden.
        beginUpdates();

        m_cellImage.adjustImageSize(originalWidth, originalHeight);
        m_cellImage.setImageInfo(bitmap, error, altText);

        m_imageScroller.setVisibility(VISIBLE);
        m_portraitConstraints.setVisibility(R.id.image_scroller, VISIBLE);
        m_landscapeConstraints.setVisibility(R.id.image_scroller, VISIBLE);
        m_cellText.setText(null);
        m_cellText.setCursorVisible(false);

        endUpdates();
    }

    public void showKeyboard() {
        // When the text box is disabled, this view itself takes focus so the keyboard still has a
        // target.
        View focusTarget = m_cellText.isEnabled() ? m_cellText : this;
        focusTarget.requestFocus();
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(focusTarget, 0);
        }
    }

    /**
     * Maps an exact input-type value to a mode: DATETIME keeps the current mode, and every other
     * value falls to TEXT. Example: TYPE_CLASS_NUMBER | TYPE_NUMBER_FLAG_DECIMAL matches no case
     * and selects TEXT.
     */
    public void resetMode(int keyboardType) {
        switch (keyboardType) {
            case InputType.TYPE_CLASS_TEXT:
                setMode(Mode.TEXT);
                break;
            case InputType.TYPE_CLASS_NUMBER:
                setMode(Mode.NUMERIC);
                break;
            case InputType.TYPE_CLASS_DATETIME:
                // keep the current mode
                break;
            default:
                setMode(Mode.TEXT);
                break;

        }
    }

    private void hideImageView() {
        // Undoes setImage: clears the bitmap, hides the scroller in the view and in both sets, and
        // restores the cursor and focus.
        beginUpdates();

        m_cellImage.setImageBitmap(null);
        m_imageScroller.setVisibility(GONE);
        m_portraitConstraints.setVisibility(R.id.image_scroller, GONE);
        m_landscapeConstraints.setVisibility(R.id.image_scroller, GONE);
        m_cellText.setCursorVisible(true);
        m_cellText.requestFocus();

        endUpdates();
    }

    private boolean isImageViewVisible() {
        return m_imageScroller.getVisibility() == VISIBLE;
    }

    /**
     * Must be called by the owner after a configuration change, because the constraint set is
     * chosen only in updateLayout.
     */
    public void onConfigChanged() {
        updateLayout();
    }

    private void updateLayout() {
        // The assignment inside the condition records the orientation for later setMode calls.
        // Landscape gets a fixed three-line edit box and portrait gets seven lines.
        if ((m_isLandscape = ScreenUtil.isLandscape(getContext()))) {
            m_landscapeConstraints.applyTo(this);
            applyPaddings(this, m_landscapePaddings);
            m_cellText.setMaxLines(3);
            m_cellText.setLines(3);
        } else {
            m_portraitConstraints.applyTo(this);
            applyPaddings(this, m_portraitPaddings);
            m_cellText.setMaxLines(7);
            m_cellText.setLines(7);
        }
    }

    private void setMode(Mode newMode) {
        // Returns early when the mode is unchanged, so repeated taps on the same mode button do no
        // work.
        if (newMode == m_mode) {
            return;
        }

        m_mode = newMode;

        int textModeTextAppearance;
        int textModeBackgroundResource;
        int selectedModeId;
        int symbolBarVisibility;

        int numberModeTextAppearance;
        int numberModeBackgroundResource;
        int keyboardInputType;

        if (newMode == Mode.TEXT) {
            textModeTextAppearance = R.style.EditBar_Mode_TextAppearance_Selected;
            textModeBackgroundResource = R.drawable.editbar_mode_button_background_selected;

            numberModeTextAppearance = R.style.EditBar_Mode_TextAppearance;
            numberModeBackgroundResource = R.drawable.editbar_mode_button_background;
            selectedModeId = R.id.text_mode;

            symbolBarVisibility = View.GONE;
            keyboardInputType = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                    InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        } else {
            textModeTextAppearance = R.style.EditBar_Mode_TextAppearance;
            textModeBackgroundResource = R.drawable.editbar_mode_button_background;

            numberModeTextAppearance = R.style.EditBar_Mode_TextAppearance_Selected;
            numberModeBackgroundResource = R.drawable.editbar_mode_button_background_selected;
            selectedModeId = R.id.number_mode;

            symbolBarVisibility = View.VISIBLE;
            keyboardInputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE |
                    InputType.TYPE_CLASS_NUMBER;
        }

        TextViewCompat.setTextAppearance(m_textMode, textModeTextAppearance);
        m_textMode.setBackgroundResource(textModeBackgroundResource);

        TextViewCompat.setTextAppearance(m_numberMode, numberModeTextAppearance);
        m_numberMode.setBackgroundResource(numberModeBackgroundResource);

        // The current orientation's set is chosen first but applied only after both sets have been
        // edited, so a later rotation shows the same mode.
        ConstraintSet cs = m_isLandscape ? m_landscapeConstraints : m_portraitConstraints;

        m_landscapeConstraints.setVisibility(R.id.symbol_bar, symbolBarVisibility);
        m_portraitConstraints.setVisibility(R.id.symbol_bar, symbolBarVisibility);
        m_landscapeConstraints.setVisibility(R.id.symbol_bar_divider, symbolBarVisibility);
        m_portraitConstraints.setVisibility(R.id.symbol_bar_divider, symbolBarVisibility);

        // Moves the selected_mode marker so it is centered under the chosen mode button.
        m_landscapeConstraints.centerHorizontally(R.id.selected_mode, selectedModeId);
        m_portraitConstraints.centerHorizontally(R.id.selected_mode, selectedModeId);

        cs.applyTo(this);

        // setRawInputType changes only the content type of the cell text, leaving its other state
        // alone, while the hidden field gets a full setInputType.
        m_cellText.setRawInputType(keyboardInputType);
        m_hiddenText.setInputType(keyboardInputType);

        // restartInput makes the IME pick up the new type. If a TokenizedInputView has focus, its
        // children receive the type and the restart targets the view returned by
        // getDeepestFocusedChild.
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusedChild = getFocusedChild();

        if (focusedChild instanceof TokenizedInputView) {
            TokenizedInputView tokenizedInboxView = (TokenizedInputView)focusedChild;

            View deepestFocusedChild = tokenizedInboxView.getDeepestFocusedChild();
            tokenizedInboxView.setRawInputTypeOnChildren(keyboardInputType);

            if (imm != null) {
                imm.restartInput(deepestFocusedChild);
            }
        } else if (imm != null) {
            imm.restartInput(m_cellText);
        }

        // The controller is notified last, after the layout and the input type have both been
        // updated.
        if (m_controller != null) {
            m_controller.handleKeyboardModeChanged();
        }
    }

    public void setEditTextMaxLength(int maxLength) {
        EditTextUtil.setMaxTextLength(m_cellText, maxLength);
    }

    public void setTextEnabled(final boolean enable) {
        // The overlay state is mirrored into both sets. While the overlay is visible, the hidden
        // field holds focus and afterTextChanged ignores changes. The hidden field is cleared in
        // both branches.
        if (enable) {
            m_disabledOverlay.setVisibility(GONE);
            m_landscapeConstraints.setVisibility(R.id.disable_overlay, GONE);
            m_portraitConstraints.setVisibility(R.id.disable_overlay, GONE);
            m_cellText.requestFocus();
        } else {
            m_disabledOverlay.setVisibility(VISIBLE);
            m_landscapeConstraints.setVisibility(R.id.disable_overlay, VISIBLE);
            m_portraitConstraints.setVisibility(R.id.disable_overlay, VISIBLE);
            m_hiddenText.requestFocus();
        }
        m_hiddenText.setText("");
    }

    public void setImageInputButtonsEnabled(final boolean enable) {
        m_selectImage.setEnabled(enable);
        m_takePhoto.setEnabled(enable);
    }

    /**
     * The hitboxes are also toggled because they, not the labels, carry the click listeners.
     */
    public void setInputModeSwitchButtonsEnabled(final boolean enable) {
        m_numberMode.setEnabled(enable);
        m_textMode.setEnabled(enable);
        findViewById(R.id.text_mode_hitbox).setEnabled(enable);
        findViewById(R.id.number_mode_hitbox).setEnabled(enable);
    }

    public void setBarcodeEnabled(final boolean enable) {
        m_scanBarcode.setEnabled(enable);
    }

    public void setBarcodeButtonVisibility(final boolean isVisible) {
        // Hiding uses GONE rather than INVISIBLE, so the button also gives up its space in the
        // layout.
        if (isVisible) {
            m_scanBarcode.setVisibility(VISIBLE);
        } else {
            m_scanBarcode.setVisibility(GONE);
        }
    }

    public void setLocationEnabled(final boolean enable) {
        m_selectLocation.setEnabled(enable);
    }

    public void setLocationButtonVisibility(final boolean isVisible) {
        if (isVisible) {
            m_selectLocation.setVisibility(VISIBLE);
        } else {
            m_selectLocation.setVisibility(GONE);
        }
    }

    /**
     * Called by the controller to push content into the box. Content that arrives while this view
     * is itself the source of a change is dropped. editBarContent must be non-null because its
     * length is read.
     */
    public void setEditBarContent(CharSequence editBarContent) {
        if (m_isHandlingTextChange || isUpdating()) {
            // Ignore the modification if this is a change we initiated.
            return;
        }

        // hideImageView opens its own update block, so it runs before this method opens its own.
        if (isImageViewVisible()) {
            // text content replaces the displayed image
            hideImageView();
        }

        beginUpdates();

        CharSequence newContent = KeyboardUtil.isSingleReturn(editBarContent, 0, editBarContent.length())
                ? s_softReturnSpanned
                : editBarContent;

        m_cellText.setText(newContent);

        // Puts the cursor at the end; for content "12" the selection becomes 2.
        m_cellText.setSelection(Assume.notNull(m_cellText.getText()).length());
        m_cellText.setCursorVisible(true);

        endUpdates();
    }

    public void scrollToBottom() {
        // Scrolls to the top of the last line. Example: 5 lines at 40 px each gives (5 - 1) * 40 =
        // 160 px; a single line gives 0.
        int scrollAmount = (m_cellText.getLineCount() - 1) * m_cellText.getLineHeight();
        m_cellText.scrollTo(0, scrollAmount);
    }

    @NonNull
    private View.OnClickListener makeOnSymbolClicked() {
        // The cast relies on this listener being attached only to the TextViews created in
        // initSymbolBar. The label's own text is what gets inserted.
        return view -> {
            final TextView labelView = (TextView)view;
            final CharSequence insertString = labelView.getText();
            insertOrReplaceSelectionAtCursor(insertString);
            MetricsEvents.makeUIAction(Action.NUMBER_KEYBOARD_SYMBOL_USED).report();
        };
    }

    @NonNull
    private View.OnClickListener makeModeButtonClickHandler(final Mode mode) {
        // Switches the mode first and then shows the keyboard, so the keyboard opens with the new
        // input type.
        return view -> {
            setMode(mode);
            showKeyboard();
        };
    }

    @NonNull
    private View.OnClickListener makeOnDoneClicked() {
        return view -> {
            // The controller is read once into a local, so the null check and the call use the
            // same reference.
            TextNumberEditModal controller = m_controller;
            if (controller != null) {
                controller.doneButtonPressed();
            }
        };
    }

    @NonNull
    private View.OnClickListener makeOnDeleteImageClicked() {
        return view -> {
            TextNumberEditModal controller = m_controller;
            if (controller != null) {
                controller.deleteImageTapped();
            }
        };
    }

    private void initSymbolBar() {
        // Six labels, in bar order from left to right: currency, percent, plus, minus, slash and
        // decimal separator. Apart from the plus resource and "/", they come from the default
        // locale's DecimalFormatSymbols.
        String[] symbolLabels = new String[6];

        Resources resources = getResources();
        final int paddingVertical = resources.getDimensionPixelOffset(R.dimen.editbar_symbolbar_padding_vertical);
        final int paddingHorizontal = resources.getDimensionPixelOffset(R.dimen.editbar_symbolbar_padding_horizontal);

        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbolLabels[0] = symbols.getCurrencySymbol();
        symbolLabels[1] = Character.toString(symbols.getPercent());
        symbolLabels[2] = resources.getString(R.string.editbar_symbolbar_plus_sign);
        symbolLabels[3] = Character.toString(symbols.getMinusSign());
        symbolLabels[4] = "/";
        symbolLabels[5] = Character.toString(symbols.getDecimalSeparator());

        TypedArray ta = getContext().obtainStyledAttributes(new int[] {R.attr.selectableItemBackground});
        // getResourceId returns 0 when the theme does not define the attribute.
        final int symbolItemBackground = ta.getResourceId(0, 0);

        // The TypedArray is recycled in the finally block, even if building a label throws.
        try {
            for (final String label : symbolLabels) {
                TextView labelView = new TextView(getContext());
                // Width 0 with weight 1 gives each label an equal share of the bar's width.
                LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                llParams.weight = 1;
                labelView.setLayoutParams(llParams);
                labelView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
                labelView.setText(label);
                labelView.setGravity(Gravity.CENTER);
                labelView.setTextAppearance(R.style.EditBar_SymbolBar_Symbols);
                labelView.setOnClickListener(m_symbolClickListener);
                labelView.setBackgroundResource(symbolItemBackground);
                m_symbolBar.addView(labelView);
            }
        } finally {
            ta.recycle();
        }
    }

    /**
     * Each call must be paired with endUpdates; isUpdating reports whether any block is still
     * open.
     */
    private void beginUpdates() {
        m_updatingCount++;
    }

    private void endUpdates() {
        m_updatingCount--;
    }

    private boolean isUpdating() {
        return m_updatingCount > 0;
    }

    private void insertOrReplaceSelectionAtCursor(CharSequence toBeInserted) {
        // Start and end are ordered and clamped at 0, because a backward selection reverses them
        // and a missing selection reports -1. Example: start 5 and end 2 replace the range 2 to 5.
        // No update block is open here, so the insertion reaches the controller just as typing
        // would.
        final int selectionStart = Math.max(Math.min(m_cellText.getSelectionStart(), m_cellText.getSelectionEnd()), 0);
        final int selectionEnd = Math.max(Math.max(m_cellText.getSelectionStart(), m_cellText.getSelectionEnd()), 0);
        Assume.notNull(m_cellText.getText()).replace(selectionStart, selectionEnd, toBeInserted, 0, toBeInserted.length());
    }

    private void copyPaddings(final ConstraintLayout src, final TIntObjectHashMap<Paddings> dest) {
        // Entries are keyed by child id, so children that share an id share one entry, and the
        // child with the lowest index is stored last and wins.
        for (int i = src.getChildCount() - 1; i >= 0; --i) {
            View child = src.getChildAt(i);
            dest.put(child.getId(), new Paddings(child));
        }
    }

    private void applyPaddings(final ConstraintLayout layout, final TIntObjectHashMap<Paddings> paddings) {
        // Only children with a stored entry for their id are changed; the others keep their
        // current padding.
        for (int i = layout.getChildCount() - 1; i >= 0; --i) {
            View child = layout.getChildAt(i);
            Paddings data = paddings.get(child.getId());
            if (data != null) {
                data.apply(child);
            }
        }
    }

    /**
     * Immutable snapshot of a view's left, top, right and bottom padding, as opposed to its start
     * and end padding.
     */
    public static final class Paddings {
        public final int left;
        public final int top;
        public final int right;
        public final int bottom;

        public Paddings(final View src) {
            left = src.getPaddingLeft();
            top = src.getPaddingTop();
            right = src.getPaddingRight();
            bottom = src.getPaddingBottom();
        }

        public void apply(final View dest) {
            dest.setPadding(left, top, right, bottom);
        }
    }
}
