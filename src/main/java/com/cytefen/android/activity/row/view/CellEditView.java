/*
 * Hosts the editor for one cell of a row. set() snapshots the cell and column into a Data object
 * and picks a view type: either the choice the listener has stored or the column's default. It
 * then initialises every child view the column supports and flips a ViewFlipper to the child for
 * that type. Input from the text watcher, the tokenized input, the dropdowns, the spinner, the
 * checkbox and the date picker goes to the OnEditListener, and each path first calls
 * prepareViewForEdit so that a CellEditor exists and this view hears its parses. Parse results
 * come back through m_cellEditorEditListener and rewrite the tokenized input, and
 * m_shouldIgnoreTextChangeHandling stops the two directions from triggering each other. Lock
 * state, links and the overflow button are recomputed whenever set() or changeTemporaryLock runs.
 */
package com.cytefen.android.activity.row.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import com.cytefen.android.AppController;
import com.cytefen.android.R;
import com.cytefen.android.activity.row.OnEditListener;
import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel;
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell;
import com.cytefen.android.contacts.model.ContactInfo;
import com.cytefen.android.dropdownpicker.CellEditStringDropdownAdapter;
import com.cytefen.android.dropdownpicker.ContactListSettings;
import com.cytefen.android.dropdownpicker.ContactsDropdownTextAdapter;
import com.cytefen.android.dropdownpicker.DropdownAdapter;
import com.cytefen.android.dropdownpicker.OnContactSelectListener;
import com.cytefen.android.dropdownpicker.OnOptionSelectListener;
import com.cytefen.android.framework.model.CellValue;
import com.cytefen.android.framework.model.ParsedContacts;
import com.cytefen.android.framework.model.ParsedMultiFreeList;
import com.cytefen.android.framework.providers.UserSettingsProvider;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.framework.util.ScaleType;
import com.cytefen.android.model.CellEditor;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.model.Session;
import com.cytefen.android.repositories.contacts.ContactsRepository;
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository;
import com.cytefen.android.tokenizedinput.ContactToken;
import com.cytefen.android.tokenizedinput.ContactTokenViewFactory;
import com.cytefen.android.tokenizedinput.FreeListToken;
import com.cytefen.android.tokenizedinput.FreeListTokenViewFactory;
import com.cytefen.android.tokenizedinput.ParsedContactTokens;
import com.cytefen.android.tokenizedinput.ParsedFreeListTokens;
import com.cytefen.android.tokenizedinput.ParsedTokens;
import com.cytefen.android.tokenizedinput.SingleFreeListTokenViewFactory;
import com.cytefen.android.tokenizedinput.TokenViewFactory;
import com.cytefen.android.tokenizedinput.Tokenizable;
import com.cytefen.android.tokenizedinput.TokenizableKt;
import com.cytefen.android.tokenizedinput.TokenizedInputView;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.CellEditorUtil;
import com.cytefen.android.util.ContactUtil;
import com.cytefen.android.util.EditTextUtil;
import com.cytefen.android.util.KeyboardUtil;
import com.cytefen.android.util.StringUtil;
import com.cytefen.android.util.TouchUtil;
import com.cytefen.android.util.ViewUtil;
import com.cytefen.android.ux.celldraw.CellFormatter;
import com.cytefen.android.ux.celldraw.ImageReference;
import com.cytefen.android.ux.text.AutoCompleteTextView;
import com.cytefen.android.widgets.AsyncImageView;
import com.cytefen.android.widgets.ReselectionSpinner;
import com.cytefen.smsheet.Contact;
import com.cytefen.smsheet.Linkifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * onFinishInflate must run before set(), because set() and most methods read m_inflatedChildren.
 * configImageView must run before an image cell is bound, because Data.getBitmap sizes images from
 * m_imageMaxWidth and m_imageMaxHeight, which stay 0 until then. m_data is replaced wholesale on
 * every set(), so every listener reads the current cell through m_data rather than holding its own
 * copy.
 */
public class CellEditView extends LinearLayout implements ICellEditView
{
    /** Callback for updating the cell when it loses focus. */
    public interface OnCellEditListener
    {
        /** Notify the listener that the cell should be refreshed. */
        void refreshCell();
    }

    /** Wrapper for the custom views in the cell. */
    private final class InflatedChildren
    {
        // values that can change depending on the SwitchableView.  These can be null.
        private final TextCellEditOnTouch editOnTouchTextView;

        /**
         * The tokenized input and the autocomplete text view are shared by view types 8 and 16.
         * initContactsView and initFreeListView both configure them, and the free-list setup runs
         * after the contacts setup when a column supports both.
         */
        private final TokenizedInputView  tokenizedInputView;
        private final AutoCompleteTextView autocompleteEditText;

        /**
         * Used for view type 32. Its OnItemChosenListener is attached only in displaySpinner, so
         * that the selection set earlier in updateSpinner is not reported as a user edit.
         */
        private final ReselectionSpinner spinner;

        private final CheckBox checkBox;

        private final DatePickerView dateTextView;

        // values that are mostly static
        private final ImageView overflowMenuButton;
        /**
         * Switches between the children by position: 0 is text, 1 is tokenized input, 2 is
         * checkbox, 3 is spinner, 4 is date and 5 is image, as the display* methods select them.
         */
        private final ViewFlipper viewSwitcher;
        private final AsyncImageView imageView;

        /**
         * Looks up every child by id, so it can only run after the layout has been inflated into
         * this view. onFinishInflate constructs it once, and the same instance is reused across
         * every set().
         */
        private InflatedChildren()
        {
            viewSwitcher = (ViewFlipper)findViewById(R.id.view_switcher);

            overflowMenuButton = (ImageView)findViewById(R.id.keyboard_switcher);

            editOnTouchTextView = (TextCellEditOnTouch)findViewById(R.id.textCell);

            tokenizedInputView = (TokenizedInputView) findViewById(R.id.tokenized_input);
            autocompleteEditText = (AutoCompleteTextView)findViewById(R.id.autocomplete_edit_text);

            spinner = (ReselectionSpinner)findViewById(R.id.spinner);

            checkBox = (CheckBox)findViewById(R.id.checkbox);

            imageView = (AsyncImageView)findViewById(R.id.image_view);

            dateTextView = (DatePickerView)findViewById(R.id.date_textView);
        }

        /**
         * Detaches the listeners before clearing any value. Otherwise the clearing calls would be
         * reported as edits to the cell that was bound before.
         */
        public void reset()
        {
            editOnTouchTextView.setOnItemClickListener(null);
            // The watcher is removed before setText below, so that clearing the text does not
            // reach afterTextChanged and call parseInput with an empty string.
            editOnTouchTextView.removeTextChangedListener(m_textWatcher);
            editOnTouchTextView.setDisplayedChild(0);
            editOnTouchTextView.setAdapter(null);
            editOnTouchTextView.getEditView().activateDefaultState();

            editOnTouchTextView.setText(null, null);

            // The same watcher is also attached to the autocomplete view by
            // initMultiSelectionView, so it is removed here before that view's text is reset.
            autocompleteEditText.removeTextChangedListener(m_textWatcher);
            autocompleteEditText.setAdapter(null);
            autocompleteEditText.setText("", true);

            tokenizedInputView.removeAllTokens();

            dateTextView.setTextForDate(null);

            // The spinner and checkbox listeners are nulled before setChecked(false). Otherwise
            // m_onCheckedChangeListener would send setPreParsedBoolean(false) for the previous
            // cell.
            spinner.setOnItemChosenListener(null);
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(false);

            imageView.clearImageInfo();
        }
    }

    /** Wrap a bitmap and the cell info for it. */
    protected static class ImageBitmapInfo
    {
        /**
         * bitmap is null when the image reference already carries an error. In that case only the
         * reference, with its error flag and alt text, reaches the image view.
         */
        protected final Bitmap bitmap;
        protected final ImageReference imageReference;

        public ImageBitmapInfo(Bitmap bitmap, ImageReference imageReference)
        {
            this.bitmap = bitmap;
            this.imageReference = imageReference;
        }
    }

    /** Wraps a CellHyperlink and its displayText. */
    protected static final class LinkData
    {
        /**
         * link is the cell's own hyperlink, and text is the display text it was attached to.
         * updateTextView compares the current text with this to decide whether the link still
         * applies.
         */
        public final CellHyperlink link;
        public final String text;

        public LinkData(CellHyperlink link, String text)
        {
            this.link = link;
            this.text = text;
        }
    }

    /** Holds the cell and column data for the current edit. */
    private final class Data
    {
        /**
         * Every final field is read from the cell or the arguments once, in the constructor. A
         * fresh Data is built on every set(), so nothing from a previous cell leaks into the new
         * one.
         */
        protected final int columnViewModelIndex;
        protected final ColumnViewModel columnViewModel;
        protected final Object value;
        protected final LocalDate date;
        protected final boolean shouldLinkify;
        /**
         * Combines the cell's own editability with the row and sheet flag passed in. isLocked also
         * ORs in isTemporarilyLocked, which is the only lock input that can change after
         * construction.
         */
        protected final boolean isEditable;
        protected final BitmapCache bitmapCache;
        protected final UserSettingsProvider userSettingsProvider;
        protected final ContactsRepository contactsRepository;
        protected final ContactsSearchRepository contactsSearchRepository;
        protected final OnEditListener onEditListener;
        protected final OnCellEditListener cellEditListener;
        /**
         * Applied both to the plain edit view in initTextView and to the autocomplete view in
         * initMultiSelectionView through EditTextUtil.setMaxTextLength.
         */
        protected final int maxTextLength;
        protected final LinkData linkData;
        protected final ContactListSettings contactListSettings;
        /**
         * A single request result per Data, filled in place by bitmapCache.request on each
         * getBitmap call.
         */
        protected final BitmapCache.RequestResult m_requestResult;

        /**
         * Starts as the cell's hyperlink. Unlike linkData it is mutable: updateTextView sets it to
         * null when the text no longer matches, and applyCellLink's click handler reads it at
         * click time.
         */
        protected CellHyperlink cellHyperlink;

        /**
         * Non-null only when the column supports view type 8. The contact dropdown adapter
         * receives this same list object, and ContactSelectListener and onValueChanged mutate it
         * in place.
         */
        protected List<Contact> selectedContacts;
        /**
         * Non-null only when the column does not support type 8 but supports type 16 with multiple
         * values, because of the else-if below. The option listener and
         * updateFreeListSelectedOptions add to it and remove from it.
         */
        protected List<String> selectedOptions;

        /**
         * The only Data field that changeTemporaryLock rewrites. isLocked reads it on each call.
         */
        protected boolean isTemporarilyLocked;

        /**
         * Builds the snapshot for one edit. Contacts and selected options are copied into new
         * ArrayLists, so the listeners can toggle entries without touching arrays returned by
         * CellValue.
         */
        protected Data(int columnIndex, ColumnViewModel columnViewModel,
                       MainGridCell cell, boolean isRowAndSheetEditable, BitmapCache bitmapCache, UserSettingsProvider userSettingsProvider,
                       ContactsRepository contactsRepository, ContactsSearchRepository contactsSearchRepository,
                       boolean isTemporarilyLocked,
                       OnEditListener onEditListener, OnCellEditListener cellEditListener)
        {
            columnViewModelIndex = columnIndex;
            this.columnViewModel = columnViewModel;

            value = cell.getValue();
            date = cell.getDate();
            shouldLinkify = cell.shouldLinkify();
            isEditable = cell.isEditable() && isRowAndSheetEditable;

            this.bitmapCache = bitmapCache;
            this.userSettingsProvider = userSettingsProvider;
            this.contactsRepository = contactsRepository;
            this.contactsSearchRepository = contactsSearchRepository;
            this.isTemporarilyLocked = isTemporarilyLocked;
            this.onEditListener = onEditListener;
            this.cellEditListener = cellEditListener;

            maxTextLength = cell.getMaxCharacterLength();

            CellHyperlink hyperlink = cell.getHyperlink();
            // linkData exists only when the cell has a hyperlink. It pairs the hyperlink with the
            // cell text shown at bind time.
            linkData = hyperlink != null ? new LinkData(hyperlink, cell.getText()) : null;
            cellHyperlink = hyperlink;

            contactListSettings = new ContactListSettings(
                    columnViewModel.isValidated(),
                    columnViewModel.allowsMultipleValues(),
                    bitmapCache);

            // Contacts take precedence. A column supporting both type 8 and type 16 gets only
            // selectedContacts, and selectedOptions stays null.
            if (columnViewModel.supportsViewType(8))
            {
                selectedContacts = new ArrayList<>();
                Contact[] contacts = CellValue.getContacts(value);
                if (null != contacts)
                {
                    selectedContacts.addAll(Arrays.asList(contacts));
                }
            }
            else if (columnViewModel.supportsViewType(16) && columnViewModel.allowsMultipleValues())
            {
                String[] multiFreeList = CellValue.getMultiFreeList(value);
                // fall back to the parsed multi free list
                if (null == multiFreeList && null != CellValue.getParsedMultiFreeList(value))
                {
                    multiFreeList = Assume.notNull(CellValue.getParsedMultiFreeList(value)).toArray();
                }

                if (null != multiFreeList)
                {
                    // A plain list value wins over the parsed one. If neither exists, an empty
                    // list is created, so the option toggling code can always call contains, add
                    // and remove on it.
                    selectedOptions = new ArrayList<>(Arrays.asList(multiFreeList));
                }
                else
                {
                    selectedOptions = new ArrayList<>();
                }
            }

            m_requestResult = new BitmapCache.RequestResult();
        }

        /**
         * Returns null when the value holds no image. For an image that has already failed, it
         * returns info without a bitmap and skips the cache. Otherwise it requests a bitmap scaled
         * to fit the maximum box while keeping the aspect ratio, and copies the request's error
         * flag back onto the reference.
         */
        private ImageBitmapInfo getBitmap()
        {
            ImageBitmapInfo result = null;
            ImageReference imageReference = CellValue.getImage(value);
            if (imageReference != null)
            {
                if (imageReference.error)
                {
                    m_requestResult.error = true;
                    result = new ImageBitmapInfo(null, imageReference);
                }
                else
                {
                    // startRequestSet and endRequestSet bracket the single request. The finally
                    // block ensures the set is closed even if sizing or the request throws.
                    bitmapCache.startRequestSet();
                    try
                    {
                        // Fits width first, then height. For an 800x600 original in a 400x200 box:
                        // the width is 400 and the height is 400*0.75=300. That exceeds 200, so
                        // the height becomes 200 and the width becomes (int)(200*800/600)=266.
                        int displayWidth = Math.min(imageReference.originalWidth, m_imageMaxWidth);
                        int displayHeight = (int)(displayWidth * ((double)imageReference.originalHeight / imageReference.originalWidth));
                        if(displayHeight > m_imageMaxHeight)
                        {
                            displayHeight = m_imageMaxHeight;
                            displayWidth = (int)(displayHeight * ((double)imageReference.originalWidth / imageReference.originalHeight));
                        }

                        bitmapCache.request(imageReference.imageId, displayWidth, displayHeight, imageReference.originalWidth, imageReference.originalHeight, true, ScaleType.Simple, m_requestResult);
                    }
                    finally
                    {
                        bitmapCache.endRequestSet();
                    }

                    // The error flag is written back onto the shared ImageReference, so a later
                    // call sees imageReference.error and takes the no-bitmap branch without asking
                    // the cache again.
                    imageReference.error = m_requestResult.error;

                    result = new ImageBitmapInfo(m_requestResult.bitmap, imageReference);
                }
            }
            return result;
        }
    }

    /** Dropdown listener for contact selection. */
    private final class ContactSelectListener implements OnContactSelectListener
    {
        /**
         * Handles a contact picked from the dropdown. It bails out when nothing is bound,
         * dismisses the dropdown when the listener says to abandon the contact edit, and stops
         * when no editor can be prepared. prepareViewForEdit must succeed before any contact is
         * reported.
         */
        @Override
        public void onContactSelected(ContactInfo contact)
        {
            if(m_data == null || m_inflatedChildren == null)
            {
                return;
            }
            else if (m_data.onEditListener.shouldAbandonContactEdit())
            {
                m_inflatedChildren.autocompleteEditText.dismissDropDown();
                return;
            }
            else if (!prepareViewForEdit())
            {
                return;
            }

            final boolean hasNoEmail = TextUtils.isEmpty(contact.email);

            // In multi-select mode, a contact with an email is toggled in selectedContacts and the
            // whole list is sent as parsed contacts with empty free text. A contact without an
            // email leaves the selection as it is and passes its name as the unparsed remainder.
            if (m_data.contactListSettings.getAllowMultipleSelections() && null != m_data.selectedContacts)
            {
                if (hasNoEmail)
                {
                    m_data.onEditListener.setParsedContacts(new ParsedContacts(m_data.selectedContacts, StringUtil.makeNonNull(contact.name)));
                    m_inflatedChildren.autocompleteEditText.dismissDropDown();
                }
                else
                {
                    final Contact newContact = ContactUtil.makeNewContact(contact.name, contact.email);
                    // Toggle semantics: picking a contact already in the list removes it. Whether
                    // two contacts match depends on Contact's equality, applied to the new
                    // instance built from the name and email.
                    if (m_data.selectedContacts.contains(newContact))
                    {
                        m_data.selectedContacts.remove(newContact);
                    }
                    else
                    {
                        m_data.selectedContacts.add(newContact);
                    }
                    m_data.onEditListener.setParsedContacts(new ParsedContacts(m_data.selectedContacts, ""));
                }
                // After the selection changes, the dropdown's require-email flag is recomputed and
                // the popup is refreshed if it is open.
                updateMultiContactDropdownOptions();
            }
            else
            {
                // In single-select mode, a contact with an email is handed over already parsed.
                // Without an email, only the name goes through parseInput. The dropdown is closed
                // in both cases.
                if (!hasNoEmail)
                {
                    m_data.onEditListener.setPreParsedContact(contact.email, contact.name);
                }
                else
                {
                    m_data.onEditListener.parseInput(StringUtil.makeNonNull(contact.name));
                }
                m_inflatedChildren.autocompleteEditText.dismissDropDown();
            }
        }
    }

    private final View.OnTouchListener m_onTouchListener = new View.OnTouchListener()
    {
        // Shared by the text views, the checkbox and the spinner. It always returns false so the
        // touch still reaches the view. On ACTION_UP it closes the edit-mode menu, unless the
        // listener is already destroyed.
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            final Data data = Assume.notNull(m_data);
            if (data.onEditListener.isDestroyed())
            {
                return false;
            }

            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                data.onEditListener.onDismissCellEditModeMenu();
            }
            return false;
        }
    };

    private final TextWatcher m_textWatcher = new TextWatcher()
    {
        // Turns typing into parse calls, and the path depends on m_viewType. Types 8 and 16 feed
        // the text to the tokenized input first. Every other type relinkifies the text view and
        // passes the raw string to parseInput.
        public void afterTextChanged(Editable s)
        {
            final Data data = Assume.notNull(m_data);
            if (data.onEditListener.isDestroyed())
            {
                return;
            }
            else if (m_shouldIgnoreTextChangeHandling)
            {
                return;
            }
            else if (!prepareViewForEdit())
            {
                return;
            }

            InflatedChildren inflatedChildren = Assume.notNull(m_inflatedChildren);

            if (m_viewType == 8)
            {
                // The flag is raised before tokenizing because tokenizedInput.afterTextChanged can
                // change the text and would otherwise re-enter this watcher. It is lowered again
                // at the end of this branch.
                m_shouldIgnoreTextChangeHandling = true;
                final TokenizedInputView tokenizedInput = m_inflatedChildren.tokenizedInputView;
                final boolean allowMultipleSelections = data.contactListSettings.getAllowMultipleSelections();
                final boolean didTokenize = tokenizedInput.afterTextChanged(s.toString());
                final ParsedContactTokens parsedTokens = (ParsedContactTokens) (Object) tokenizedInput.getContent();
                // When tokenizing consumed the text, the tokenized input reports the change itself
                // through onValueChanged, so nothing is sent here. When it did not, multi-select,
                // or single-select with tokens already present, sends the token set. A
                // single-select field with no tokens sends the raw text.
                if (!didTokenize)
                {
                    if (allowMultipleSelections || !parsedTokens.getTokens().isEmpty())
                    {
                        data.onEditListener.setParsedContacts(parsedTokens.toParsedContacts());
                    }
                    else
                    {
                        data.onEditListener.parseInput(s.toString());
                    }
                }
                m_shouldIgnoreTextChangeHandling = false;
            }
            else if (m_viewType == 16)
            {
                m_shouldIgnoreTextChangeHandling = true;
                final TokenizedInputView tokenizedInput = m_inflatedChildren.tokenizedInputView;
                final boolean didTokenize = tokenizedInput.afterTextChanged(s.toString());
                // Multi-value free lists send the tokens' interchange string, so earlier tokens
                // are kept along with the typed text. Single-value lists send only the typed
                // string.
                if(!didTokenize)
                {
                    if (data.columnViewModel.allowsMultipleValues())
                    {
                        final ParsedFreeListTokens parsedTokens = (ParsedFreeListTokens) (Object) tokenizedInput.getContent();
                        data.onEditListener.parseInput(parsedTokens.externalInterchangeValue());
                    }
                    else
                    {
                        data.onEditListener.parseInput(s.toString());
                    }
                }
                m_shouldIgnoreTextChangeHandling = false;
            }
            else
            {
                TextCellEditOnTouch inputTextView = inflatedChildren.editOnTouchTextView;

                // Links are recomputed on every keystroke, and the movement method is switched so
                // that link clicks only work while the text contains a link.
                linkifyText(m_data, s);
                applyMovementMethod(inputTextView, m_data, inputTextView.getText());

                // Typing clears the visible error state before the new text is parsed. The parse
                // result can set the error again.
                if (data.onEditListener.hasCellEditError())
                {
                    inputTextView.getEditView().activateDefaultState();
                }

                data.onEditListener.parseInput(s.toString());
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            // This space intentionally left blank
        }

        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // This space intentionally left blank
        }
    };

    private final GestureDetector.SimpleOnGestureListener m_onGestureListener = new GestureDetector.SimpleOnGestureListener()
    {
        // For view types 8 and 16 on an unlocked cell, a tap inside the flipper's width asks for a
        // contact edit, and a tap between tokens also opens or closes the dropdown. Focus then
        // moves to the last child if nothing inside is focused, and the keyboard is shown. Every
        // other tap is reported as a view-only click before the default handling.
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            if ((m_viewType == 8 || m_viewType == 16)
                    && m_inflatedChildren != null && m_data != null && !isLocked(m_data))
            {
                // Taps on the overflow button are left to that button's own click listener.
                if (ViewUtil.isPointInChildView(m_inflatedChildren.overflowMenuButton, (int)e.getX(), (int)e.getY()))
                {
                    return false;
                }

                // Converts the tap to the flipper's coordinates, because isPointInAnyToken tests
                // positions inside the tokenized input rather than inside this row.
                final int x = (int)e.getX() - m_inflatedChildren.viewSwitcher.getLeft();
                final int y = (int)e.getY() - m_inflatedChildren.viewSwitcher.getTop();

                if (ViewUtil.isPointInChildViewWidthwise(m_inflatedChildren.viewSwitcher, (int)e.getX()))
                {
                    m_data.onEditListener.onRequestContactEdit();
                    if (!m_inflatedChildren.tokenizedInputView.isPointInAnyToken(x, y))
                    {
                        onCellNonTokenAreaClicked();
                    }
                }
                // If a token or the free-text field already has focus, the tap leaves focus where
                // it is and does not reopen the keyboard.
                if (m_inflatedChildren.tokenizedInputView.getDeepestFocusedChild() != null)
                {
                    return false;
                }
                m_inflatedChildren.tokenizedInputView.requestLastVisibleChildFocus();
                final View focusedChild = m_inflatedChildren.tokenizedInputView.getDeepestFocusedChild();
                if(focusedChild != null)
                {
                    KeyboardUtil.showKeyboardForView(focusedChild);
                }
                return true;
            }
            else
            {
                m_data.onEditListener.onViewOnlyCellClicked();
            }
            return super.onSingleTapConfirmed(e);
        }
    };

    // Cached for re-use
    private SpannableStringBuilder m_editSpannable;

    /**
     * Holds the cell's display text for the display view, reused across binds the same way as
     * m_editSpannable.
     */
    private SpannableStringBuilder m_spannable;

    /**
     * The view type currently shown. set() takes it from the listener's stored choice or the
     * column default, and displayView updates it. Most handlers branch on it.
     */
    private int m_viewType;

    private Data m_data;
    private InflatedChildren m_inflatedChildren;
    /**
     * Non-null only after a contacts column has been initialised. resetViews unregisters its
     * observer and drops it before each new bind.
     */
    private ContactsDropdownTextAdapter m_contactsDropdownAdapter;
    private int m_imageMaxWidth;
    private int m_imageMaxHeight;

    /**
     * Set for 100 ms after the autocomplete popup is dismissed. During that window
     * onCellNonTokenAreaClicked neither dismisses nor reopens the popup.
     */
    private boolean m_skipShowPopup;
    /**
     * Set by enterTextEditMode. onWindowFocusChanged clears it once the keyboard has been posted
     * for the focused autocomplete view, which defers the keyboard until the window has focus.
     */
    private boolean m_shouldShowKeyboard;
    private boolean m_shouldIgnoreTextChangeHandling;

    /**
     * Attached only to the text cell view in onFinishInflate. On focus loss for view type 1
     * without an edit error, it asks the owner to refresh the cell. On focus gain in the edit
     * view, it replaces the text with the editor's unparsed text, relinkified.
     */
    private final View.OnFocusChangeListener m_onFocusChangeListener = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View view, boolean hasFocus)
        {
            if (m_data == null || m_data.onEditListener.isDestroyed())
            {
                return;
            }

            if (!hasFocus)
            {
                // Don't refresh the cell while it has an edit error.
                if (!m_data.onEditListener.hasCellEditError() && m_viewType == 1)
                {
                    m_data.cellEditListener.refreshCell();
                }
            }
            else if (view instanceof CellEditTextView)
            {
                // suppress text change handling while the text is replaced
                m_shouldIgnoreTextChangeHandling = true;
                // Passing true makes getEditText fall back to the listener's edit value when no
                // CellEditor exists yet. Gaining focus therefore always shows editable text, and
                // the text is not left unchanged when an editor is missing.
                final String unparsedText = getEditText(true);
                if(unparsedText != null)
                {
                    final Editable text = new SpannableStringBuilder();
                    text.append(unparsedText);
                    linkifyText(m_data, text);
                    ((CellEditTextView) view).setText(text);
                }
                m_shouldIgnoreTextChangeHandling = false;
            }
        }
    };

    private final ReselectionSpinner.OnItemChosenListener m_onItemChosenListener = new ReselectionSpinner.OnItemChosenListener()
    {
        // Runs when the user picks a spinner row. If no editor can be prepared it returns false
        // without applying the choice. Otherwise focus moves to the spinner and setSpinnerOption
        // maps the row to either a cleared value or a picklist index.
        @Override
        public boolean onItemChosen(AdapterView<?> adapterView, View view, int position, long id, Object selectedItem)
        {
            Data data = Assume.notNull(m_data);

            if(!prepareViewForEdit())
            {
                return false;
            }

            adapterView.requestFocusFromTouch();
            setSpinnerOption(data, position);
            return true;
        }
    };

    private final CompoundButton.OnCheckedChangeListener m_onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        // Only reports a boolean once an editor exists. Listeners are attached in displayCheckBox
        // and removed in reset, so programmatic setChecked calls during binding never get here.
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
        {
            final Data data = Assume.notNull(m_data);
            if (!prepareViewForEdit())
            {
                return;
            }
            compoundButton.requestFocusFromTouch();
            data.onEditListener.setPreParsedBoolean(isChecked);
        }
    };

    private final CellEditor.EditListener m_cellEditorEditListener = new CellEditor.EditListener()
    {
        // Called when the CellEditor finishes a parse. It pushes the parsed value back into the
        // tokenized input for view types 8 and 16 so the tokens match the model. It does nothing
        // for other types, before inflation, or while this view is itself writing text.
        @Override
        public void onParse(CellEditor cellEditor)
        {
            if (m_inflatedChildren == null)
            {
                return;
            }
            else if (m_shouldIgnoreTextChangeHandling)
            {
                return;
            }

            if (m_viewType == 8)
            {
                m_shouldIgnoreTextChangeHandling = true;
                final Object cellValue = cellEditor.getCellValue();

                // Parsed contacts are preferred, then plain contacts with empty free text, then
                // raw text as untokenized content. If none of these exist, the tokens are left
                // unchanged.
                ParsedContacts parsedContacts = CellValue.getParsedContacts(cellValue);
                Contact[] contacts = CellValue.getContacts(cellValue);

                if (null != parsedContacts)
                {
                    m_inflatedChildren.tokenizedInputView.setContent(new ParsedContactTokens(parsedContacts, true));
                }
                else if (null != contacts)
                {
                    m_inflatedChildren.tokenizedInputView.setContent(new ParsedContactTokens(contacts, "", true));
                }
                else
                {
                    String text = CellValue.getText(cellValue);
                    if (null != text)
                    {
                        m_inflatedChildren.tokenizedInputView.setContent(new ParsedContactTokens(text, false, true));
                    }
                }
                m_shouldIgnoreTextChangeHandling = false;
            }
            else if (m_viewType == 16 && m_data.columnViewModel.allowsMultipleValues())
            {
                m_shouldIgnoreTextChangeHandling = true;
                final Object cellValue = cellEditor.getCellValue();
                m_inflatedChildren.tokenizedInputView.setContent(getParsedFreeListTokensFromValue(m_data.columnViewModel.getOptions(), cellValue));
                m_shouldIgnoreTextChangeHandling = false;
            }
            else if (m_viewType == 16)
            {
                m_shouldIgnoreTextChangeHandling = true;
                final Object cellValue = cellEditor.getCellValue();
                final String unparsedText = CellValue.getText(cellValue);
                if (null != unparsedText)
                {
                    m_inflatedChildren.tokenizedInputView.setContent(unparsedText, false);
                }
                m_shouldIgnoreTextChangeHandling = false;
            }
        }
    };

    private OnOptionSelectListener m_onOptionSelectListener = new OnOptionSelectListener()
    {
        // Called with an index into the column's options. For multi-value columns it toggles that
        // option in selectedOptions and sends the whole list. Single-value columns set the
        // picklist option and hide the keyboard.
        @Override
        public void onOptionSelected(int selectedIndex)
        {
            if (m_data == null || m_inflatedChildren == null)
            {
                return;
            }
            else if(!prepareViewForEdit())
            {
                return;
            }
            final ColumnViewModel columnViewModel = m_data.columnViewModel;
            if(columnViewModel.allowsMultipleValues())
            {
                // selectedIndex must be a valid index into getOptions(). With options
                // {"A","B","C"}, picking 1 toggles "B": the list becomes [.., "B"] if it was
                // absent and drops it if present.
                final String option = columnViewModel.getOptions()[selectedIndex];
                if (m_data.selectedOptions.contains(option))
                {
                    m_data.selectedOptions.remove(option);
                }
                else
                {
                    m_data.selectedOptions.add(option);
                }
                // The whole selection is sent each time as a ParsedMultiFreeList with the full
                // option set, so the listener receives the complete state rather than a
                // difference.
                m_data.onEditListener.setParsedMultiFreeList(new ParsedMultiFreeList(columnViewModel.getOptions(), m_data.selectedOptions.toArray(new String[0]), null));
                updateMultiFreeListDropdownOptions();
            }
            else
            {
                m_data.onEditListener.setPicklistOption(selectedIndex, true);

                // Hide keyboard
                KeyboardUtil.hideKeyboardFromView(m_inflatedChildren.editOnTouchTextView);
            }

        }
    };

    /**
     * Created once in init and fed every intercepted touch, so taps on child views still reach
     * m_onGestureListener.
     */
    private GestureDetector m_gestureDetector;

    public CellEditView(Context context)
    {
        super(context);
        init();
    }

    @SuppressWarnings("WeakerAccess")
    public CellEditView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    /**
     * Returning true here would take the rest of the gesture away from the children. The gesture
     * detector's own result decides, otherwise the LinearLayout default applies.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (m_gestureDetector.onTouchEvent(ev))
        {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private void init()
    {
        // The layout is inflated into this view itself. The layout params are then filled in
        // (match parent width, wrap content height) only when none were given, so params set by a
        // parent are kept.
        inflate(this.getContext(), R.layout.widget_cell_edit, this);

        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null)
        {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        setLayoutParams(params);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(Math.round(getResources().getDimension(R.dimen.row_line_minimum_height)));
        // With a weight sum of 1, the flipper's weight is a fraction of the row width. onMeasure
        // relies on this when it scales the available width by that weight.
        setWeightSum(1);
        setBackgroundColor(getResources().getColor(R.color.row_editor_cell_background, null));

        m_gestureDetector = new GestureDetector(getContext(), m_onGestureListener);
    }

    /** Get the column ViewModel index for the cell. */
    @SuppressWarnings("WeakerAccess")
    public int getColumnViewModelIndex()
    {
        // Returns -1 until set() has been called.
        return m_data == null ? -1 : m_data.columnViewModelIndex;
    }

    /** Get the id of the inner AutoCompleteTextView. */
    @SuppressWarnings("WeakerAccess")
    public String getAutoCompleteTextViewId()
    {
        // Builds an identity string for the inner autocomplete view from its identity hash. It
        // returns the literal text "null" when the children are not inflated yet.
        return m_inflatedChildren == null ? "null" : Long.toString(System.identityHashCode(m_inflatedChildren.autocompleteEditText));
    }

    /** Set up the view with the info from a cell and column. */
    public void set(int columnViewModelIndex, int rowViewModelIndex, ColumnViewModel columnViewModel, MainGridCell cell,
                    boolean isRowAndSheetEditable, BitmapCache bitmapCache, UserSettingsProvider userSettingsProvider,
                    ContactsRepository contactsRepository, ContactsSearchRepository contactsSearchRepository,
                    boolean isTemporarilyLocked,
                    OnEditListener onEditListener, OnCellEditListener cellEditListener)
    {
        // Order matters. The views are reset before the new Data replaces the old one, so any
        // listener fired during reset still sees the previous cell. m_viewType is settled before
        // initAllViews, because initImageView and the lock helpers read it. displayView runs last
        // with userInitiated=false, so no value is written back.
        InflatedChildren inflatedChildren = Assume.notNull(m_inflatedChildren);
        resetViews(inflatedChildren);
        m_data = new Data(columnViewModelIndex, columnViewModel, cell, isRowAndSheetEditable, bitmapCache, userSettingsProvider,
                contactsRepository, contactsSearchRepository, isTemporarilyLocked, onEditListener, cellEditListener);

        setContentDescription(getResources().getString(R.string.edit_row_field_container, rowViewModelIndex, columnViewModelIndex));

        // A non-null value means the user picked a non-default view type for this column earlier.
        // displayView stores that choice, so it survives rebinding.
        Integer selectedViewType = m_data.onEditListener.getSelectedViewType(columnViewModelIndex);
        if (selectedViewType != null)
        {
            m_viewType = selectedViewType;
        }
        else
        {
            m_viewType = columnViewModel.getDefaultViewTypeForValue(m_data.value, m_data.date != null);
        }
        updateOverflowButtonState(inflatedChildren, m_data);
        initAllViews(inflatedChildren, m_data);
        displayView(m_viewType, false);
    }

    /** Set the typeface of the view. */
    public void setTypeface(Typeface typeface)
    {
        InflatedChildren inflatedChildren = Assume.notNull(m_inflatedChildren);
        inflatedChildren.checkBox.setTypeface(typeface);
        inflatedChildren.editOnTouchTextView.setTypeface(typeface);
        inflatedChildren.dateTextView.setTypeface(typeface);
    }

    /** Config the image view with dimensions. */
    public void configImageView(AsyncImageView.ImageDisplayCache imageCache)
    {
        // Stores the maximum image box used by Data.getBitmap. Without this call both limits stay
        // 0.
        Assume.notNull(m_inflatedChildren).imageView.configureDisplay(imageCache);
        m_imageMaxWidth = imageCache.getImageMaxWidth();
        m_imageMaxHeight = imageCache.getImageMaxHeight();
    }

    @Override
    public void switchViewType(int viewType)
    {
        // Reached from the user switching view type, so userInitiated=true. displayView then also
        // writes the current value in the new form, for example as a boolean or a picklist index.
        displayView(viewType, true);
    }

    /** See if an X-Y is within the view. */
    public boolean isTouchedInsideEdit(int xPosition, int yPosition)
    {
        // Coordinates are tested against this whole row view, not just the active child.
        return TouchUtil.isPointInsideView(xPosition, yPosition, this);
    }

    /** See if the text has any sort of links in it. */
    @SuppressWarnings("WeakerAccess")
    public static boolean containsLink(CharSequence text)
    {
        // True only when Linkifier finds at least one link with the given mask. A null result
        // counts as no links.
        ArrayList<Linkifier.LinkSpec> links = Linkifier.getLinks(text, 7);
        return links != null && !links.isEmpty();
    }

    /** Show an ErrorPopup for the cell. */
    @Override
    public void showErrorPopup(final ErrorPopup errorPopup)
    {
        errorPopup.showToCellEditView(this);
    }

    /** Update an error popup for this cell. */
    @Override
    public void updateErrorPopup(final ErrorPopup errorPopup)
    {
        errorPopup.update(this);
    }

    /** Show the initial string for editing the text. */
    @Override
    public void showTextInEditMode(String initialString)
    {
        // Forces view type 1, loads the given string into the edit view and switches to editing.
        // switchViewType runs first, so the text set here is not replaced by updateTextView's
        // refresh.
        InflatedChildren inflatedChildren = Assume.notNull(m_inflatedChildren);

        // default view type
        switchViewType(1);

        Assume.notNull(inflatedChildren.editOnTouchTextView);
        inflatedChildren.editOnTouchTextView.getEditView().setText(initialString);
        inflatedChildren.editOnTouchTextView.switchToEdit();
    }

    /** Start the process of editing this view. */
    @Override
    public void enterTextEditMode()
    {
        // Multi-value free lists only need focus on the autocomplete field. Every other type first
        // switches the text cell into edit mode and arms m_shouldShowKeyboard, so the keyboard
        // appears once the window has focus.
        final InflatedChildren inflatedChildren = Assume.notNull(m_inflatedChildren);
        if (m_viewType == 16 && m_data != null && m_data.columnViewModel.allowsMultipleValues())
        {
            inflatedChildren.autocompleteEditText.requestFocus();
        }
        else
        {
            inflatedChildren.editOnTouchTextView.switchToEdit();
            inflatedChildren.autocompleteEditText.requestFocus();
            m_shouldShowKeyboard = true;
        }
    }

    /**
     * The keyboard is shown only when the window has focus and the autocomplete field holds focus.
     * Posting delays it until after the current focus pass, and the flag is cleared only once it
     * has been shown, so a later focus change can still show it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (hasWindowFocus() && m_shouldShowKeyboard)
        {
            InflatedChildren inflatedChildren = Assume.notNull(m_inflatedChildren);
            if (inflatedChildren.autocompleteEditText.isFocused())
            {
                inflatedChildren.autocompleteEditText.post(() -> KeyboardUtil.showKeyboardForView(m_inflatedChildren.autocompleteEditText));
                m_shouldShowKeyboard = false;
            }
        }
    }

    /** Show the list autocomplete dropdown. */
    @Override
    public void showListAutocomplete(boolean allowFiltering)
    {
        // Does nothing before set() or while the listener says to abandon the contact edit. It
        // applies only to view types 8 and 16. allowFiltering chooses between a filtered dropdown
        // and the full list.
        if(m_data == null || m_data.onEditListener.shouldAbandonContactEdit())
        {
            return;
        }

        InflatedChildren inflatedChildren = Assume.notNull(m_inflatedChildren);

        if (m_viewType == 8 || m_viewType == 16)
        {
            if (allowFiltering)
            {
                inflatedChildren.autocompleteEditText.showDropDown();
            }
            else
            {
                inflatedChildren.autocompleteEditText.showCompletionPopupWithoutFilter();
            }
        }
    }

    /** Hide list autocomplete and return true if a list has been autocompleting. */
    @Override
    public boolean hideListAutocomplete()
    {
        // Always dismisses the dropdown for types 8 and 16 but reports whether it had been
        // showing. onBackPressedWhileFocused uses that result to consume the back key only when it
        // actually closed a popup.
        InflatedChildren inflatedChildren = Assume.notNull(m_inflatedChildren);

        if (m_viewType == 8 || m_viewType == 16)
        {
            final boolean wasShowing = inflatedChildren.autocompleteEditText.isPopupShowing();
            inflatedChildren.autocompleteEditText.dismissDropDown();
            return wasShowing;
        }
        return false;
    }

    /** Have the last visible inner edittext have focus. */
    @Override
    public void requestCurrentViewFocus()
    {
        // Focusing the last visible child puts the cursor after the existing tokens. Other view
        // types are left unchanged.
        if (m_inflatedChildren == null)
        {
            return;
        }
        if (m_viewType == 8 || m_viewType == 16)
        {
            m_inflatedChildren.tokenizedInputView.requestLastVisibleChildFocus();
        }
    }

    /** Clear the unparsed text from the autocomplete text view. */
    @Override
    public void clearUnparsedText()
    {
        // Calls setText without the extra argument used in reset, so the text watcher attached to
        // this view sees the clear.
        if (m_inflatedChildren == null)
        {
            return;
        }
        m_inflatedChildren.autocompleteEditText.setText("");
    }

    /** Tokenize any unparsed contacts. */
    @Override
    public void tokenizeUnparsedContacts()
    {
        // Tokenizes whatever free text is pending in the tokenized input. Unlike
        // tokenizeInputOnReturnKey it does not raise m_shouldIgnoreTextChangeHandling.
        if (m_inflatedChildren == null)
        {
            return;
        }
        m_inflatedChildren.tokenizedInputView.tokenizeInput();
    }

    /** Stop the edit. */
    @Override
    public void stopEdit()
    {
        // The parse listener is removed before stopEdit is forwarded. Parses that happen while the
        // edit closes therefore no longer rewrite the tokenized input.
        CellEditor cellEditor = getCellEditor();
        if (null != cellEditor)
        {
            cellEditor.removeListener(m_cellEditorEditListener);
        }

        if (m_data != null && !m_data.onEditListener.isDestroyed())
        {
            m_data.onEditListener.stopEdit(m_data.columnViewModelIndex);
        }
    }

    // standard View overrides //

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Skipped in the layout editor preview. Otherwise the current child is measured at the
        // flipper's weighted share of the width, and the flipper's height is pinned to it before
        // the normal pass. For example, a 1000 px width, 20 px padding on each side and weight 0.8
        // give (int)(960*0.8)=768 px.
        if (!isInEditMode())
        {
            InflatedChildren inflatedChildren = Assume.notNull(m_inflatedChildren);
            final int availableWidth = View.MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
            final float weight = ((LinearLayout.LayoutParams)inflatedChildren.viewSwitcher.getLayoutParams()).weight;
            final int width = (int)(availableWidth * weight);
            final int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.getMode(widthMeasureSpec));
            View child = inflatedChildren.viewSwitcher.getCurrentView();

            child.measure(widthSpec, heightMeasureSpec);
            int height = child.getMeasuredHeight();
            inflatedChildren.viewSwitcher.getLayoutParams().height = height;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Any size change, such as a row reflow or the keyboard appearing, closes the edit-mode menu
     * so it does not stay anchored to an old position.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        if (m_data != null && !m_data.onEditListener.isDestroyed())
        {
            m_data.onEditListener.onDismissCellEditModeMenu();
        }
    }

    /**
     * Builds the child wrapper and wires the listeners that stay the same across binds. The image
     * tap opens the same edit-mode menu as the overflow button, anchored on that button, but only
     * when canShowOverflowMenu allows it.
     */
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        m_inflatedChildren = new InflatedChildren();
        m_inflatedChildren.editOnTouchTextView.setOnFocusChangeListener(m_onFocusChangeListener);
        m_inflatedChildren.imageView.setOnClickListener(v-> {
            Data data = Assume.notNull(m_data);
            if (canShowOverflowMenu(data))
            {
                m_inflatedChildren.imageView.requestFocusFromTouch();
                data.onEditListener.onTappedToShowEditModeMenu(data.columnViewModelIndex, m_viewType, m_inflatedChildren.overflowMenuButton);
            }
        });
    }

    // initializing methods //

    private boolean canShowOverflowMenu(Data data)
    {
        // Every condition must hold: the cell is unlocked, the listener allows the overflow menu,
        // the listener is not destroyed, and the edit-mode menu is allowed for this column and the
        // current view type.
        return !isLocked(data) && data.onEditListener.canShowOverFlowMenu() && !data.onEditListener.isDestroyed() && data.onEditListener.canShowEditModeMenu(data.columnViewModelIndex, m_viewType);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the button keeps its space and the row layout does not
     * shift when the lock state changes. The click listener captures the Data passed in, and set()
     * and changeTemporaryLock call this again for each Data.
     */
    private void updateOverflowButtonState(final InflatedChildren inflatedChildren, final Data data)
    {
        if (canShowOverflowMenu(data))
        {
            inflatedChildren.overflowMenuButton.setVisibility(View.VISIBLE);
            inflatedChildren.overflowMenuButton.setOnClickListener(v-> {
                if (!data.onEditListener.isDestroyed())
                {
                    data.onEditListener.onTappedToShowEditModeMenu(data.columnViewModelIndex, m_viewType, inflatedChildren.overflowMenuButton);
                }
            });
        }
        else
        {
            inflatedChildren.overflowMenuButton.setVisibility(View.INVISIBLE);
        }
    }

    // lock handling methods //

    private boolean isLocked(Data data)
    {
        // A cell is locked if it was not editable at bind time or if a temporary lock is on. Only
        // the second part can change later.
        return !data.isEditable || data.isTemporarilyLocked;
    }

    /**
     * Applies only to view types 1 and 8. When unlocking a shown view, it re-picks the movement
     * method from the editor's text, falling back to the displayed text when no editor exists.
     */
    private void changeLockOnTextView(TextCellEditOnTouch editOnTouchTextView, Data data, boolean isLocked)
    {
        if(m_viewType != 1 && m_viewType != 8)
        {
            return;
        }
        final boolean enabled = !isLocked;
        editOnTouchTextView.setEditEnabled(enabled);
        if (enabled && editOnTouchTextView.isShown())
        {
            CharSequence editText = getEditText(false);
            editText = editText == null ? editOnTouchTextView.getDisplayView().getText() : editText;
            applyMovementMethod(editOnTouchTextView, data, editText);
        }
    }

    /**
     * Uses link movement only for non-empty text that has either the cell hyperlink or a link
     * found by Linkifier. Otherwise it uses arrow-key movement, so links are not clickable in
     * plain text.
     */
    private void applyMovementMethod(TextCellEditOnTouch editOnTouchTextView, Data data, CharSequence editText)
    {
        if (editText.length() != 0 && (data.cellHyperlink != null || containsLink(editText)))
        {
            editOnTouchTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        else
        {
            editOnTouchTextView.setMovementMethod(ArrowKeyMovementMethod.getInstance());
        }
    }

    /**
     * Same rule as the overload for the text cell, applied to the autocomplete free-text field
     * from setFreetext.
     */
    private void applyMovementMethod(AutoCompleteTextView autoCompleteTextView, Data data, CharSequence editText)
    {
        if (editText.length() != 0 && (data.cellHyperlink != null || containsLink(editText)))
        {
            autoCompleteTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        else
        {
            autoCompleteTextView.setMovementMethod(ArrowKeyMovementMethod.getInstance());
        }
    }

    /**
     * Skipped for view types other than 8 and 16 and while the input is not shown. In those cases
     * the enabled state set in initMultiSelectionView stays until the next bind.
     */
    private void changeLockOnTokenizedView(TokenizedInputView tokenizedInputView, boolean isLocked)
    {
        if(m_viewType != 8 && m_viewType != 16)
        {
            return;
        }
        if(!tokenizedInputView.isShown())
        {
            return;
        }
        tokenizedInputView.setEnabled(!isLocked);
    }

    /** changes the enabledness of the views */
    public void changeTemporaryLock(boolean isTemporarilyLocked)
    {
        // Does nothing before set() or when the lock value has not changed. Otherwise it records
        // the new value and refreshes the overflow button, text view and tokenized view.
        if(m_data == null)
        {
            return;
        }
        InflatedChildren inflatedChildren = Assume.notNull(m_inflatedChildren);
        if(isTemporarilyLocked == m_data.isTemporarilyLocked)
        {
            return;
        }
        m_data.isTemporarilyLocked = isTemporarilyLocked;
        final boolean isLocked = isLocked(m_data);
        updateOverflowButtonState(inflatedChildren, m_data);
        changeLockOnTextView(inflatedChildren.editOnTouchTextView, m_data, isLocked);
        changeLockOnTokenizedView(inflatedChildren.tokenizedInputView, isLocked);
        // Because of the else-if chain, only the first of date, checkbox, then spinner or free
        // list that the column supports gets its enabled state updated.
        if (m_data.columnViewModel.supportsViewType(4))
        {
            inflatedChildren.dateTextView.setSingleTapEnabled(!isLocked);
        }
        else if (m_data.columnViewModel.supportsViewType(2))
        {
            inflatedChildren.checkBox.setEnabled(!isLocked);
        }
        else if (m_data.columnViewModel.supportsViewType(16) || m_data.columnViewModel.supportsViewType(32))
        {
            inflatedChildren.spinner.setEnabled(!isLocked);
        }
    }

    /** Inits all the cell views. */
    private void initAllViews(InflatedChildren inflatedChildren, Data data)
    {
        // The image and text views are always set up. The others are set up only for the types the
        // column supports, so switching view type later can show any of them without rebuilding.
        initImageView(inflatedChildren.imageView, data);
        initTextView(inflatedChildren.editOnTouchTextView, data);
        if (data.columnViewModel.supportsViewType(4))
        {
            initDateTextView(inflatedChildren.dateTextView, data);
        }

        if (data.columnViewModel.supportsViewType(8))
        {
            initContactsView(inflatedChildren.tokenizedInputView, inflatedChildren.autocompleteEditText, data);
        }

        if (data.columnViewModel.supportsViewType(16))
        {
            initFreeListView(inflatedChildren.tokenizedInputView, inflatedChildren.autocompleteEditText, data);
        }

        if (data.columnViewModel.supportsViewType(2))
        {
            initCheckbox(inflatedChildren.checkBox, data);
        }

        if (data.columnViewModel.supportsViewType(32))
        {
            initSpinner(inflatedChildren.spinner, data);
        }

        // Runs last, because in the error state it switches the text cell into edit mode after all
        // content has been loaded.
        initError(inflatedChildren.editOnTouchTextView, data);
    }

    /** Set the bitmap and image info on the image view. */
    private void initImageView(AsyncImageView imageView, Data data)
    {
        // m_viewType already holds the new type because set() assigns it before initAllViews. The
        // bitmap is therefore fetched only when the cell opens directly as an image, and any other
        // case clears the image.
        if(m_viewType == 64)
        {
            ImageBitmapInfo bitmapInfo = data.getBitmap();
            if(bitmapInfo != null)
            {
                ImageReference imageReference = bitmapInfo.imageReference;
                imageView.adjustImageSize(imageReference.originalWidth, imageReference.originalHeight);
                imageView.setImageInfo(bitmapInfo.bitmap, imageReference.error, imageReference.altText);
                return;
            }
        }

        imageView.clearImageInfo();
    }

    /**
     * Fills two reused builders: the cell's display text and, when a CellEditor exists, the
     * editor's own text. Both are linkified, and a link in either one turns on link movement.
     */
    private void initTextView(TextCellEditOnTouch editOnTouchTextView, Data data)
    {
        if (m_spannable == null)
        {
            m_spannable = new SpannableStringBuilder();
        }

        if (m_editSpannable == null)
        {
            m_editSpannable = new SpannableStringBuilder();
        }

        // The builders persist between binds, so they must be cleared before appending. Otherwise
        // the previous cell's text and spans would remain.
        m_spannable.clear();
        m_editSpannable.clear();

        editOnTouchTextView.setEditEnabled(!isLocked(data));
        editOnTouchTextView.getEditView().activateDefaultState();

        String text = CellValue.getText(data.value);
        if (text == null)
        {
            text = "";
        }

        m_spannable.append(text);

        String editText = getEditText(false);
        if (editText != null)
        {
            m_editSpannable.append(editText);
        }

        boolean hasLink = linkifyText(data, m_spannable);
        final boolean editHasLink = linkifyText(data, m_editSpannable);
        hasLink = editHasLink || hasLink;

        // Turns off the platform's automatic link detection, so the only links are the spans added
        // by linkifyText.
        editOnTouchTextView.setAutoLinkMask(0);
        editOnTouchTextView.setMovementMethod(hasLink ? LinkMovementMethod.getInstance() : ArrowKeyMovementMethod.getInstance());
        // detach the watcher so that setting the text isn't handled as an edit
        editOnTouchTextView.removeTextChangedListener(m_textWatcher);
        editOnTouchTextView.setText(m_spannable, m_editSpannable);
        editOnTouchTextView.setLinksClickable(true);
        editOnTouchTextView.setOnTouchListener(m_onTouchListener);
        editOnTouchTextView.getEditView().setOnTouchListener(m_onTouchListener);
        // The watcher is attached again only after both texts are in place, so the setText above
        // is never parsed as an edit.
        editOnTouchTextView.addTextChangedListener(m_textWatcher);

        EditTextUtil.setMaxTextLength(editOnTouchTextView.getEditView(), data.maxTextLength);
    }

    /**
     * The cell's own hyperlink takes priority and covers the whole text. Detected links are added
     * only when there is no hyperlink and the cell asks for linkifying. The result is true when
     * either kind was applied.
     */
    private boolean linkifyText(Data data, Spannable spannable)
    {
        boolean hasLink;
        if (data.cellHyperlink != null)
        {
            applyCellLink(spannable);
            hasLink = true;
        }
        else if (data.shouldLinkify && CellFormatter.addLinks(spannable))
        {
            hasLink = true;
        }
        else
        {
            hasLink = false;
        }
        return hasLink;
    }

    private void initContactsView(TokenizedInputView tokenizedInputView, AutoCompleteTextView autoCompleteTextView, Data data)
    {
        Session session = Assume.notNull(AppController.getInstance().getModel().getSession());
        // The adapter receives Data's selectedContacts list object, the same one the selection
        // listeners change in place. Selections made through tokens or the dropdown are made on
        // that shared list.
        m_contactsDropdownAdapter = new ContactsDropdownTextAdapter(
               getContext(), data.userSettingsProvider, data.contactsRepository, data.contactsSearchRepository, data.columnViewModel.getContactListOptions(),
                    data.selectedContacts, data.contactListSettings, new ContactSelectListener());

        ParsedContacts parsedContacts = CellValue.getParsedContacts(data.value);

        ParsedContactTokens parsedTokens;
        // Without pre-parsed contacts, tokens are built from the contact array plus the cell text,
        // with a null text made non-null. Otherwise the parsed contacts are used as they are.
        if (parsedContacts == null)
        {
            String text = CellValue.getText(data.value);
            Contact[] contacts = CellValue.getContacts(data.value);
            parsedTokens = new ParsedContactTokens(contacts, StringUtil.makeNonNull(text), true);
        }
        else
        {
            parsedTokens = new ParsedContactTokens(parsedContacts, true);
        }

        ContactTokenViewFactory viewFactory = new ContactTokenViewFactory(true);
        initMultiSelectionView(tokenizedInputView, autoCompleteTextView, data, m_contactsDropdownAdapter,
                parsedTokens, viewFactory);
    }

    private void initFreeListView(TokenizedInputView tokenizedInputView, AutoCompleteTextView autoCompleteTextView, Data data)
    {
        ColumnViewModel columnViewModel = data.columnViewModel;
        String[] options = columnViewModel.getOptions();

        TokenViewFactory viewFactory;
        ParsedTokens<? extends Tokenizable> parsedTokens;

        int[] images = columnViewModel.getImages();
        List<Integer> imageList = new ArrayList<>();
        if (null != images)
        {
            for (int image : images)
            {
                imageList.add(image);
            }
        }

        // The option list is never null for the adapter: missing options become an empty list. The
        // selection list is passed only for multi-value columns, so the single-value adapter has
        // no selection to show.
        CellEditStringDropdownAdapter freeListAdapter = new CellEditStringDropdownAdapter(getContext(),
                                options == null ? Collections.<String>emptyList() : Arrays.asList(options),
                                imageList,
                                false, columnViewModel.allowsMultipleValues(),
                                columnViewModel.allowsMultipleValues() ? data.selectedOptions : null,
                                m_onOptionSelectListener);

        if (columnViewModel.allowsMultipleValues())
        {
            parsedTokens = getParsedFreeListTokensFromValue(options, data.value);
            viewFactory = new FreeListTokenViewFactory(options);
        }
        else
        {
            // Single-value lists show the editor's text when an edit is in progress and the cell
            // text otherwise. If neither exists, parsedTokens stays null and
            // initMultiSelectionView leaves the input content alone.
            String freeText = getEditText(false);
            if (freeText == null)
            {
                freeText = CellValue.getText(data.value);
            }
            if(freeText != null)
            {
                parsedTokens = new ParsedFreeListTokens(freeText, false, options);
            }
            else
            {
                parsedTokens = null;
            }
            viewFactory = new SingleFreeListTokenViewFactory(options);
        }

        initMultiSelectionView(tokenizedInputView, autoCompleteTextView, data, freeListAdapter, parsedTokens, viewFactory);
    }

    /**
     * Precedence: a parsed multi free list is used directly. Otherwise, when the cell has a
     * hyperlink or a plain list value exists, tokens are built from the list plus the cell text.
     * Otherwise the text alone, or an empty string, is parsed against the options.
     */
    private ParsedFreeListTokens getParsedFreeListTokensFromValue(String[] options, Object value)
    {
        final ParsedFreeListTokens parsedTokens;
        ParsedMultiFreeList parsedMultiFreeList = CellValue.getParsedMultiFreeList(value);
        if (parsedMultiFreeList == null)
        {
            String text = CellValue.getText(value);
            String[] multiFreeList = CellValue.getMultiFreeList(value);

            if (m_data != null && m_data.cellHyperlink != null)
            {
                parsedTokens = new ParsedFreeListTokens(multiFreeList, options, StringUtil.makeNonNull(text));
            }
            else if (multiFreeList != null)
            {
                parsedTokens = new ParsedFreeListTokens(multiFreeList, options, StringUtil.makeNonNull(text));
            }
            else
            {
                parsedTokens = new ParsedFreeListTokens(text != null ? text : "", true, options);
            }
        }
        else
        {
            parsedTokens = new ParsedFreeListTokens(parsedMultiFreeList);
        }
        return parsedTokens;
    }

    /**
     * Wires the shared tokenized input and autocomplete field for a contact or free-list column.
     * It sets the factory and callbacks, loads the initial tokens, and attaches the adapter, text
     * watcher, dismiss and key listeners to the field.
     */
    private void initMultiSelectionView(TokenizedInputView tokenizedInputView, final AutoCompleteTextView editText,
                                        final Data data, DropdownAdapter adapter,ParsedTokens<? extends Tokenizable> inputTokens,
                                        TokenViewFactory viewFactory)
    {
        tokenizedInputView.setBitmapCache(data.bitmapCache);
        tokenizedInputView.setFactory(viewFactory);
        tokenizedInputView.setListener(new TokenizedInputView.Listener()
        {
            @Override
            public boolean isMultiSelection()
            {
                return data.columnViewModel.allowsMultipleValues();
            }

            @Override
            public void onValueChanged(final ParsedTokens<? extends Tokenizable> parsedTokens)
            {
                // Token changes only reach the model once an editor exists. When none can be
                // prepared, the change is dropped here.
                if(!prepareViewForEdit())
                {
                    return;
                }
                parsedTokens.accept(new ParsedTokens.Visitor()
                {
                    @Override
                    public void visit(ParsedContactTokens parsedTokens)
                    {
                        // The selection list is replaced with exactly the tokenized contacts, so
                        // removing a token also deselects it. The dropdown is updated before the
                        // listener is told.
                        ParsedContacts parsed = parsedTokens.toParsedContacts();
                        Assume.notNull(data.selectedContacts);
                        data.selectedContacts.clear();
                        data.selectedContacts.addAll(parsed.getContacts());

                        updateMultiContactDropdownOptions();
                        data.onEditListener.setParsedContacts(parsed);
                    }

                    @Override
                    public void visit(ParsedFreeListTokens parsedTokens)
                    {
                        if (data.columnViewModel.allowsMultipleValues())
                        {
                            Assume.notNull(data.selectedOptions);
                            updateFreeListSelectedOptions(data, parsedTokens);
                            updateMultiFreeListDropdownOptions();
                            data.onEditListener.parseInput(parsedTokens.externalInterchangeValue());
                        }
                        else
                        {
                            // Single-value lists send the first token's text when a token exists
                            // and the free text otherwise. Any extra tokens are not sent.
                            String freeText = parsedTokens.getTokens().isEmpty()
                                    ? parsedTokens.getFreetext()
                                    : parsedTokens.getTokens().get(0).getText();
                            data.onEditListener.parseInput(freeText);
                        }
                    }
                });

            }

            @Override
            public void onTokenFocusChanged(View tokenView, boolean hasFocus)
            {
                // When a token gains focus, multi-select closes the dropdown and single-select
                // opens it.
                if(hasFocus)
                {
                    if (isMultiSelection())
                    {
                        editText.dismissDropDown();
                    }
                    else
                    {
                        editText.showDropDown();
                    }
                }
            }

            @Override
            public void onEditTextFocusChanged(EditText editText, boolean hasFocus)
            {

            }

            @Override
            public void onReturnKeyPressedOnToken()
            {

            }

            @Override
            public String getFreetext()
            {
                return Assume.notNull(editText.getText()).toString();
            }

            @Override
            public void setFreetext(String freetext)
            {
                // The free text is relinkified and its movement method updated before it is set.
                // The cursor is then moved to the end, so typing continues after the restored
                // text.
                SpannableStringBuilder spannable = new SpannableStringBuilder(freetext);

                if (m_data != null)
                {
                    linkifyText(m_data, spannable);
                    applyMovementMethod(editText, m_data, spannable);
                }

                editText.setText(spannable);
                editText.setSelection(Assume.notNull(editText.getText()).length());
            }

            @Override
            public void requestFreetextFocus()
            {
                // Posted so the focus request runs after the tokenized input finishes its current
                // change.
                post(() -> editText.requestFocus());
            }

            @Override
            public Tokenizable resolveTokenizable(Tokenizable token)
            {
                // Swaps a typed token for a known one. Free-list tokens are matched against the
                // column options with the listener's collator. Contact tokens are kept when the
                // dropdown returns the same contact instance, and otherwise rebuilt around the
                // dropdown's contact with the same image size.
                class TokenResolver implements Tokenizable.Visitor
                {
                    private Tokenizable tokenizable;

                    @Override
                    public void visit(FreeListToken token)
                    {
                        tokenizable = findMatchingToken(token);
                    }

                    @Override
                    public void visit(ContactToken contactToken)
                    {
                        // prefer the dropdown's matching contact
                        final Contact resolvedContact = m_contactsDropdownAdapter.getMatchingContact(contactToken.getContact());
                        if(resolvedContact == contactToken.getContact())
                        {
                            tokenizable = contactToken;
                        }
                        else
                        {
                            tokenizable = new ContactToken(resolvedContact, contactToken.getUseSmallImage());
                        }
                    }
                }
                TokenResolver tokenResolver = new TokenResolver();
                token.accept(tokenResolver);
                return tokenResolver.tokenizable;
            }

            @Override
            public boolean onBackPressedWhileFocused()
            {
                return hideListAutocomplete();
            }
        });

        if (inputTokens != null)
        {
            // A single-value input without tokens shows its text as plain free text rather than as
            // a token set.
            if(!data.columnViewModel.allowsMultipleValues() && inputTokens.getTokens().isEmpty())
            {
                tokenizedInputView.setContent(inputTokens.getFreetext(), false);
            }
            else
            {
                tokenizedInputView.setContent(inputTokens, false);
            }
        }

        // Set after the content is loaded, so loading works even for locked cells.
        tokenizedInputView.setEnabled(!isLocked(data));

        EditTextUtil.setMaxTextLength(editText, data.maxTextLength);
        // The dropdown is anchored to this whole row and spans the full screen width, not the
        // narrower free-text field.
        editText.setDropDownAnchorView(this);
        editText.setDropDownWidth(getResources().getDisplayMetrics().widthPixels);
        editText.setAdapter(adapter);
        editText.addTextChangedListener(m_textWatcher);
        editText.setOnDismissListener(() -> {
            // briefly suppress re-showing the popup after it is dismissed
            m_skipShowPopup = true;
            editText.postDelayed(() -> m_skipShowPopup = false, 100);
        });
        // Only the ENTER key-down is handled. Returning true consumes it when there was text to
        // tokenize. Every other key returns false and is handled normally.
        editText.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN)
            {
                switch (keyCode)
                {
                    case KeyEvent.KEYCODE_ENTER:
                        return tokenizeInputOnReturnKey();
                }
            }

            return false;
        });
    }

    /**
     * Returns false, leaving the key unhandled, when nothing is bound, the view type is not 8 or
     * 16, or the free text is blank. Otherwise it tokenizes with text handling suppressed, so the
     * watcher does not parse the text a second time.
     */
    private boolean tokenizeInputOnReturnKey()
    {
        if(m_data == null || m_inflatedChildren == null)
        {
            return false;
        }
        if(m_viewType != 8 && m_viewType != 16)
        {
            return false;
        }
        final TokenizedInputView tokenizedInputView = m_inflatedChildren.tokenizedInputView;
        Editable editable = m_inflatedChildren.autocompleteEditText.getText();
        String freetext = editable == null ? null : editable.toString();
        if(StringUtil.isBlank(freetext))
        {
            return false;
        }
        m_shouldIgnoreTextChangeHandling = true;
        tokenizedInputView.tokenizeInput();
        m_shouldIgnoreTextChangeHandling = false;
        return true;
    }

    private void onCellNonTokenAreaClicked()
    {
        if (m_data == null || m_data.onEditListener.isDestroyed() || m_inflatedChildren == null)
        {
            return;
        }
        // Contact cells need the contacts permission granted and no edit error. Other types only
        // need no edit error. The permission check runs first, so a request may be shown even when
        // an error then stops the dropdown.
        boolean hasPermissionOrUnnecessary = m_viewType == 8
            ? m_data.onEditListener.requestContactsPermission(m_data.columnViewModelIndex) && !m_data.onEditListener.hasCellEditError()
            : !m_data.onEditListener.hasCellEditError();

        if (!hasPermissionOrUnnecessary)
        {
            return;
        }

        // Toggles the dropdown: a tap closes an open popup and otherwise reports that autocomplete
        // gained focus. A reopen is skipped within 100 ms of a dismissal.
        if (m_inflatedChildren.autocompleteEditText.isPopupShowing())
        {
            m_inflatedChildren.autocompleteEditText.dismissDropDown();
        }
        else if (!m_skipShowPopup)
        {
            m_data.onEditListener.autocompleteFocusGained(m_data.columnViewModelIndex);
        }
    }

    private void initCheckbox(CheckBox checkBox, Data data)
    {
        // A missing boolean counts as unchecked.
        Boolean value = CellValue.getBoolean(data.value);
        boolean isSelected = value != null ? value : false;
        checkBox.setSelected(isSelected);
        checkBox.setEnabled(!isLocked(data));
        checkBox.setButtonTintList(null);
        StateListDrawable states = new StateListDrawable();
        // The column must supply at least two images: index 1 is drawn when checked and index 0
        // otherwise. The checked state is added first because the list picks the first matching
        // state, and the wildcard matches every state.
        int[] images = Assume.notNull(data.columnViewModel.getImages());
        states.addState(new int[]{android.R.attr.state_checked}, ContextCompat.getDrawable(getContext(), images[1]));
        states.addState(StateSet.WILD_CARD, ContextCompat.getDrawable(getContext(), images[0]));
        checkBox.setButtonDrawable(states);
        // No change listener is attached yet, because reset removed it and displayCheckBox
        // attaches it. Setting the state here is therefore not reported as an edit.
        checkBox.setChecked(isSelected);
        checkBox.setOnTouchListener(m_onTouchListener);
    }

    private void initSpinner(ReselectionSpinner spinner, Data data)
    {
        spinner.setEnabled(!isLocked(data));
        spinner.setOnTouchListener(m_onTouchListener);

        String[] options = data.columnViewModel.getOptions();
        int[] images = data.columnViewModel.getImages();
        List<Integer> imageList = new ArrayList<>();
        if (null != images)
        {
            for (int image : images)
            {
                imageList.add(image);
            }
        }

        CellEditStringDropdownAdapter freeListAdapter;
        freeListAdapter = new CellEditStringDropdownAdapter(getContext(),
                            options == null ? Collections.<String>emptyList() : Arrays.asList(options),
                            imageList, true, false, null, null);
        spinner.setAdapter(freeListAdapter);
        // Only a starting selection. updateSpinner sets the real one when type 32 is displayed,
        // before displaySpinner attaches the chosen listener.
        spinner.setSelection(-1);
    }

    private FreeListToken findMatchingToken(FreeListToken token)
    {
        String [] options = m_data.columnViewModel.getOptions();
        // Without options the token is returned as is. Otherwise matching is left to the shared
        // helper, using the listener's collator to compare against the options.
        return options == null ? token : TokenizableKt.findMatchingToken(token, m_data.onEditListener.getCollator(), options);
    }

    private void initDateTextView(DatePickerView datePickerView, final Data data)
    {
        // Locked cells show the disabled picker icon. Unlocked cells keep the icon set by the
        // view.
        final boolean isLocked = isLocked(data);
        if (isLocked)
        {
            datePickerView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_row_edit_date_picker_disabled, 0);
        }
        datePickerView.set(isLocked, new DatePickerView.Listener()
        {
            @Override
            public void onDateClicked()
            {
                // The edit-mode menu is dismissed before the edit check, so a tap closes the menu
                // even when no editor can be prepared and the picker does not open.
                data.onEditListener.onDismissCellEditModeMenu();
                if (!prepareViewForEdit())
                {
                    return;
                }
                data.onEditListener.onTappedDatePick(data.date);
            }

            @Override
            public CharSequence linkify(CharSequence displayedText)
            {
                // When a link is found, a space is appended after linkifying. For a whole-text
                // cell link, whose span end is exclusive, that final space falls outside the link.
                SpannableStringBuilder builder = new SpannableStringBuilder(displayedText);
                boolean hasLink = linkifyText(data, builder);
                if (hasLink)
                {
                    builder.append(" ");
                    datePickerView.setMovementMethod(new LinkMovementMethod());
                }
                else
                {
                    datePickerView.setMovementMethod(new ArrowKeyMovementMethod());
                }
                return builder;
            }
        });
    }

    public void initError(TextCellEditOnTouch inputTextView, Data data)
    {
        // An existing edit error puts the edit view in its error state and switches it into edit
        // mode, so the bad input stays visible. Otherwise the default state is restored.
        if (data.onEditListener.hasCellEditError())
        {
            inputTextView.getEditView().activateErrorState();
            inputTextView.switchToEdit();
        }
        else
        {
            inputTextView.getEditView().activateDefaultState();
        }
    }

    /** Reset the views. */
    private void resetViews(InflatedChildren inflatedChildren)
    {
        // The contact adapter's observer is unregistered and the reference dropped, so the old
        // adapter stops receiving updates after the cell changes.
        inflatedChildren.reset();
        if (null != m_contactsDropdownAdapter)
        {
            m_contactsDropdownAdapter.unregisterObserver();
            m_contactsDropdownAdapter = null;
        }
    }

    /** Display the desired view. */
    private void displayView(int viewType, boolean userInitiated)
    {
        // Shows one child for viewType and records the type. When userInitiated, it also writes
        // the current value in the new form: text, picklist index, boolean or date. Types 8, 16
        // and 64 write nothing. The listener is told the view is shown on a later frame.
        final Data data = Assume.notNull(m_data);
        if (data.onEditListener.isDestroyed())
        {
            return;
        }
        final InflatedChildren inflatedChildren = Assume.notNull(m_inflatedChildren);

        boolean isDefaultViewType = viewType == data.columnViewModel.getDefaultViewTypeForValue(data.value, data.date != null);
        // Only a non-default choice is stored with the listener; a default one clears it. set()
        // reads it back through getSelectedViewType, so the user's choice survives rebinding.
        data.onEditListener.setSelectedViewType(isDefaultViewType ? null : viewType, data.columnViewModelIndex);

        // Set before the switch, because updateTextView and the handlers that run during the
        // update read m_viewType.
        m_viewType = viewType;

        switch (viewType)
        {
            case 1:
                updateTextView(inflatedChildren.editOnTouchTextView, data);
                displayEditText(inflatedChildren, userInitiated);
                if (userInitiated)
                {
                    // getEditText(false) does not create an editor, so this path relies on one
                    // already existing when the user switches to text.
                    data.onEditListener.parseInput(Assume.notNull(getEditText(false)));
                }
                break;
            case 32:
                updateSpinner(inflatedChildren.spinner, data);
                displaySpinner(inflatedChildren, userInitiated);
                if (userInitiated)
                {
                    final int spinnerIndex = inflatedChildren.spinner.getSelectedItemPosition();
                    // The index currently shown in the spinner is applied, so switching to the
                    // spinner immediately commits its shown option or clears the value.
                    setSpinnerOption(data, spinnerIndex);
                }
                break;
            case 16:
            case 8:
                displayAutoComplete(inflatedChildren);
                break;
            case 2:
                updateCheckbox(inflatedChildren.checkBox, data);
                displayCheckBox(inflatedChildren, userInitiated);
                if (userInitiated)
                {
                    data.onEditListener.setPreParsedBoolean(inflatedChildren.checkBox.isChecked());
                }
                break;
            case 64:
                displayImage(inflatedChildren, userInitiated);
                break;
            case 4:
                updateDateTextView(inflatedChildren.dateTextView, data);
                displayDateTextView(inflatedChildren, userInitiated);
                if (userInitiated)
                {
                    LocalDate date;
                    // Without editor text, or when the text does not parse as a date, an empty
                    // string goes through parseInput. A parsed date is sent pre-parsed.
                    String dateString = getEditText(false);
                    if (dateString == null)
                    {
                        date = null;
                    }
                    else
                    {
                        date = CellValue.parseDate(dateString);
                    }

                    if (null != date)
                    {
                        data.onEditListener.setPreParsedDate(date);
                    }
                    else
                    {
                        data.onEditListener.parseInput("");
                    }
                }
                break;
        }

        // Posted so the listener hears about the display after this layout pass. Destruction is
        // checked again because the listener may have been torn down before the post runs.
        post(()->{
            if (!data.onEditListener.isDestroyed())
            {
                data.onEditListener.onViewDisplayed(data.columnViewModelIndex);
            }
        });
    }

    private void displayDateTextView(InflatedChildren inflatedChildren, boolean userInitiated)
    {
        // Child 4 is the date view. Only user-driven switches take focus and hide the keyboard, so
        // an initial bind does not move focus.
        inflatedChildren.viewSwitcher.setDisplayedChild(4);
        if (userInitiated)
        {
            inflatedChildren.dateTextView.requestFocusFromTouch();
            // Hide keyboard
            KeyboardUtil.hideKeyboardFromView(inflatedChildren.editOnTouchTextView);
        }
    }

    private void displaySpinner(InflatedChildren inflatedChildren, boolean userInitiated)
    {
        // The listener is attached before the spinner is shown and after updateSpinner, so only
        // later choices are reported.
        inflatedChildren.spinner.setOnItemChosenListener(m_onItemChosenListener);
        inflatedChildren.viewSwitcher.setDisplayedChild(3);
        if (userInitiated)
        {
            inflatedChildren.spinner.requestFocusFromTouch();
            // Hide keyboard
            KeyboardUtil.hideKeyboardFromView(inflatedChildren.editOnTouchTextView);
        }
    }

    private void displayCheckBox(InflatedChildren inflatedChildren, boolean userInitiated)
    {
        // The listener is attached after updateCheckbox has set the state, so the bound value is
        // not reported back.
        inflatedChildren.checkBox.setOnCheckedChangeListener(m_onCheckedChangeListener);
        inflatedChildren.viewSwitcher.setDisplayedChild(2);
        if (userInitiated)
        {
            inflatedChildren.checkBox.requestFocusFromTouch();
            // Hide keyboard
            KeyboardUtil.hideKeyboardFromView(inflatedChildren.editOnTouchTextView);
        }
    }

    private void displayImage(InflatedChildren inflatedChildren, boolean userInitiated)
    {
        inflatedChildren.viewSwitcher.setDisplayedChild(5);
        if (userInitiated)
        {
            // Hide keyboard
            KeyboardUtil.hideKeyboardFromView(inflatedChildren.editOnTouchTextView);
        }
    }

    private void displayEditText(InflatedChildren inflatedChildren, boolean userInitiated)
    {
        // A user-driven switch to text enters edit mode and selects all, so the next keystroke
        // replaces the whole value.
        inflatedChildren.viewSwitcher.setDisplayedChild(0);
        if (userInitiated)
        {
            inflatedChildren.editOnTouchTextView.switchToEdit();
            inflatedChildren.editOnTouchTextView.selectAll();
        }
    }

    private void displayAutoComplete(InflatedChildren inflatedChildren)
    {
        // Types 8 and 16 share child 1. Content and listeners were set by initMultiSelectionView
        // during set().
        inflatedChildren.viewSwitcher.setDisplayedChild(1);
    }

    /**
     * Prefers the editor's text and falls back to the displayed text. The cell hyperlink is kept
     * only when that text is non-blank and equal to the text the link came with. For example, link
     * text "Docs" edited to "Docs 2" loses the link, then initTextView redraws with the result.
     */
    private void updateTextView(TextCellEditOnTouch editOnTouchTextView, Data data)
    {
        String value = getEditText(false);
        if (value == null)
        {
            value = editOnTouchTextView.getDisplayView().getText().toString();
        }
        data.cellHyperlink = (m_viewType != 1 || StringUtil.isBlank(value) || data.linkData == null || !value.equals(data.linkData.text))
                                ? null
                                : data.linkData.link;
        initTextView(editOnTouchTextView, data);
    }

    private void updateSpinner(ReselectionSpinner spinner, Data data)
    {
        String value = getEditText(false);
        if (value == null)
        {
            value = CellValue.getText(data.value);
        }
        // The model's dropdown index comes from the cell's message and the text. A missing index
        // selects the empty slot, one past the last option.
        Integer optionIndex = data.columnViewModel.getDropdownIndex(CellValue.getMessage(data.value), value);
        spinner.setSelection(optionIndex == null
                ? getSpinnerEmptyOptionIndex(data)
                : getSpinnerOptionIndexFromModelOptionIndex(optionIndex));
    }

    private int getSpinnerEmptyOptionIndex(Data data)
    {
        // The empty choice sits at the index equal to the number of options. For example, 3
        // options give index 3 and no options give -1.
        return data.columnViewModel.getOptions() == null ? -1 : data.columnViewModel.getOptions().length;
    }

    private void updateDateTextView(DatePickerView dateTextView, Data data)
    {
        String dateText = CellValue.getText(data.value);
        dateTextView.setTextForDate(dateText);
    }

    private void updateCheckbox(Checkable checkBox, Data data)
    {
        Boolean value = CellValue.getBoolean(data.value);
        // A missing boolean unchecks the box.
        checkBox.setChecked(value != null ? value : false);
    }

    private void applyCellLink(Spannable spannable)
    {
        // The span's click handler reads m_data at click time, so a span left on reused text
        // reports the current cell's hyperlink or nothing.
        URLSpan cellSpan = new URLSpan("")
        {
            @Override
            public void onClick(View widget)
            {
                if (m_data != null && !m_data.onEditListener.isDestroyed() && m_data.cellHyperlink != null)
                {
                    m_data.onEditListener.onTappedLink(m_data.cellHyperlink);
                }
            }
        };

        // The span covers the whole text. With SPAN_INCLUSIVE_EXCLUSIVE, text inserted at the
        // start joins the link and text appended at the end does not.
        spannable.setSpan(cellSpan, 0, spannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    private int getSpinnerOptionIndexFromModelOptionIndex(int modelOptionIndex)
    {
        // Spinner rows and model options use the same index. This and the reverse mapping are the
        // only places that would change if they ever differ.
        return modelOptionIndex;
    }

    private int getModelOptionIndexFromSpinnerOptionIndex(int spinnerOptionIndex)
    {
        return spinnerOptionIndex;
    }

    private void setSpinnerOption(Data data, int selectedIndex)
    {
        int modelOptionIndex = getModelOptionIndexFromSpinnerOptionIndex(selectedIndex);
        // Choosing the empty slot sends an empty string to parseInput. Any other row sets that
        // picklist option without the keyboard handling used by the dropdown path.
        if (getSpinnerEmptyOptionIndex(data) == selectedIndex)
        {
            data.onEditListener.parseInput("");
        }
        else
        {
            data.onEditListener.setPicklistOption(modelOptionIndex, false);
        }
    }

    /**
     * Returns the active editor's text formatted for the user's locale. Without an editor it
     * returns null, unless forceEnteringCellEditMode asks the listener for the edit value. It also
     * returns null before set() or once the listener is destroyed.
     */
    private String getEditText(boolean forceEnteringCellEditMode)
    {
        if (m_data != null && !m_data.onEditListener.isDestroyed())
        {
            CellEditor cellEditor = m_data.onEditListener.getCellEditorForColumn(m_data.columnViewModelIndex);
            if (cellEditor != null)
            {
                return CellEditorUtil.getEditTextForUserLocale(cellEditor);
            }

            // Force create the cell editor.
            if (forceEnteringCellEditMode)
            {
                return m_data.onEditListener.getEditValue(m_data.columnViewModelIndex);
            }
        }
        return null;
    }

    private void updateMultiContactDropdownOptions()
    {
        if (m_inflatedChildren == null || m_data == null || m_data.selectedContacts == null)
        {
            return;
        }
        // An email is required only once at least one contact is selected, so the first pick may
        // come from any contact and later ones need an email.
        boolean requireEmail = !m_data.selectedContacts.isEmpty();
        Assume.notNull(m_contactsDropdownAdapter).setRequireEmail(requireEmail);
        // An open popup is re-shown with filtering so it reflects the new rule. A closed popup
        // stays closed.
        if (m_inflatedChildren.autocompleteEditText.isPopupShowing())
        {
            showListAutocomplete(true);
        }
    }

    private void updateFreeListSelectedOptions(Data data, ParsedFreeListTokens parsedTokens)
    {
        // The selection is rebuilt from the token texts in order. Duplicate tokens produce
        // duplicate entries.
        data.selectedOptions.clear();
        for (FreeListToken freeListToken : parsedTokens.getTokens())
        {
            data.selectedOptions.add(freeListToken.getText());
        }
    }

    private void updateMultiFreeListDropdownOptions()
    {
        // Refreshes only while the popup is open and a selection list exists. Otherwise the change
        // is picked up the next time the dropdown opens.
        if (m_inflatedChildren == null || m_data == null || m_data.selectedOptions == null ||
            !m_inflatedChildren.autocompleteEditText.isPopupShowing())
        {
            return;
        }
        showListAutocomplete(true);
    }

    /**
     * Returns true at once when an editor already exists for this column. Otherwise it asks the
     * listener to prepare one, and when that succeeds it registers for parse callbacks. That
     * registration happens once per editor, and stopEdit removes it.
     */
    private boolean prepareViewForEdit()
    {
        if (isEditingCurrentCell())
        {
            return true;
        }
        Data data = Assume.notNull(m_data);
        if (!data.onEditListener.prepareForEdit(data.columnViewModelIndex))
        {
            return false;
        }
        Assume.notNull(getCellEditor()).addListener(m_cellEditorEditListener);
        return true;
    }

    private boolean isEditingCurrentCell()
    {
        return getCellEditor() != null;
    }

    private CellEditor getCellEditor()
    {
        // The listener is the only source of editors, so isEditingCurrentCell and
        // prepareViewForEdit always see the same state the listener holds.
        return m_data == null ? null : m_data.onEditListener.getCellEditorForColumn(m_data.columnViewModelIndex);
    }
}
