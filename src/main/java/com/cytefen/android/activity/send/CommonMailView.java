/*
 * Compose form for sending a sheet or a row by email. onFinishInflate looks up the child views and
 * wires their listeners. setDataCommon attaches the recipient suggestion adapter and applies the
 * default subject and body. setColumnsInfo supplies the shared column-picker state that the row
 * checkboxes write into. Each recipient text edit notifies the registered ChangeListeners, and
 * getUserInput then copies the form into the held Sender, filling format fields through a visitor
 * that branches on GridSender versus RowSender; the chosen send format index is kept across
 * recreation in the saved instance state Bundle.
 */
package com.cytefen.android.activity.send;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cytefen.android.AppController;
import com.cytefen.android.R;
import com.cytefen.android.framework.providers.UserSettingsProvider;
import com.cytefen.android.framework.sheetengine.engine.SheetEngineWrapper;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.model.Grid;
import com.cytefen.android.model.GridSender;
import com.cytefen.android.model.RowSender;
import com.cytefen.android.model.Sender;
import com.cytefen.android.model.Session;
import com.cytefen.android.repositories.contacts.ContactsRepository;
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.KeyboardUtil;
import com.cytefen.android.util.StringUtil;
import com.cytefen.android.widgets.email.CollaboratorListAdapter;
import com.cytefen.android.widgets.email.CollaboratorSelectionView;
import com.cytefen.android.widgets.email.EMailAddress;
import com.cytefen.android.widgets.email.EMailSubjectView;
import com.cytefen.android.widgets.email.EMailTextView;
import com.cytefen.smsheet.DisplayValue;

import java.util.Collection;
import java.util.HashSet;

/**
 *     View content for composing an email
 */
public class CommonMailView extends LinearLayout {

    /**
     * Callback that notifyChange fires on each change of the recipient field text, so an owner can
     * re-check isValid.
     */
    public interface ChangeListener {
        void onStateChanged();
    }

    /**
     * Position in R.array.send_format_array shown on the attachment line; getUserInput maps 0 to
     * PDF and 1 to Excel, and any other index leaves the grid format untouched.
     */
    public int m_selectedFormatIdx;

    public CollaboratorSelectionView m_sendTo;
    public CheckBox m_ccMe;
    public View m_includeColumnsArea;
    public EMailSubjectView m_subject;
    public EMailTextView m_text;
    public ViewGroup m_sendFormatLine;
    public TextView m_attachmentTypeText;
    public CheckBox m_rowAttachments;
    public CheckBox m_rowComments;

    /**
     * Filled in place by getUserInput and never created here, so it must be assigned before that
     * call.
     */
    public Sender m_sender;
    public TextView m_numberOfColumns;
    /**
     * Column-picker state shared with the caller: the row checkboxes write into it and RowSender
     * input reads from it, so it must be set through setColumnsInfo before either happens.
     */
    public CommonMailActivity.ColumnPickerInfo m_columnsInfo;

    public String m_defaultSubject;
    public String m_defaultText;

    /**
     * Held in a HashSet, so adding the same listener twice registers it once and the notification
     * order is unspecified.
     */
    public final Collection<ChangeListener> m_changeListeners = new HashSet<>();

    /**
     * False until inflation has found the recipient view, and false while no recipient has been
     * entered.
     */
    public boolean isValid() {
        return m_sendTo != null && m_sendTo.hasContent();
    }

    public void validateAddresses(CollaboratorSelectionView.GroupValidationCallback listener) {
        m_sendTo.startValidation(listener);
    }

    public void setGroupValidationListener(CollaboratorSelectionView.GroupValidator validator) {
        m_sendTo.setGroupValidationListener(validator);
    }

    /**
     * Returns the same Sender it holds, after overwriting recipients, group ids, the cc flag, and
     * the HTML-stripped subject and message; the subject is cut to 255 characters before tags are
     * removed.
     */
    public Sender getUserInput() {
        EMailAddress[] addressEntries = m_sendTo.getAddresses();
        String[] addresses = new String[addressEntries.length];
        for (int i = 0; i < addressEntries.length; i += 1) {
            addresses[i] = addressEntries[i].getAddress();
        }

        String subject = CommonMailView.validateSubjectLength(m_subject.getText());
        String text = m_text.getText();
        m_sender.to = addresses;
        m_sender.toGroup = m_sendTo.getGroupIds();
        m_sender.subject = StringUtil.removeHtmlTags(subject);
        m_sender.message = StringUtil.removeHtmlTags(text);
        m_sender.ccMe = m_ccMe.isChecked();
        // Double dispatch picks the per-type fields: a grid send gets a file format, and a row
        // send gets attachment, comment-thread and column choices copied from m_columnsInfo.
        m_sender.accept(new Sender.Visitor() {
            @Override
            public void visit(GridSender sender) {
                switch (m_selectedFormatIdx) {
                    case 0:
                        sender.format = GridSender.Format.PDF;
                        break;
                    case 1:
                        sender.format = GridSender.Format.EXCEL;
                        break;
                }
            }

            @Override
            public void visit(RowSender sender) {
                sender.includeAttachments = m_columnsInfo.attachmentsSelected;
                sender.includeCommentThreads = m_columnsInfo.commentThreadsSelected;
                sender.includeColumnIds = m_columnsInfo.selectedColumnIds;
            }
        });
        return m_sender;
    }

    public void addChangeListener(ChangeListener listener) {
        m_changeListeners.add(listener);
    }

    public void clearEditState() {
        clearFocus();
        KeyboardUtil.hideKeyboardFromView(this);
    }

    /**
     * Passed to the recipient adapter in setDataCommon; always true here, and the method is public
     * and non-final, so a subclass can change the value the adapter receives.
     */
    public boolean shouldIncludeGroups() {
        return true;
    }

    /**
     * m_includeColumnsArea is only looked up in onFinishInflate, so call this after inflation.
     */
    public void setSelectColumnsListener(OnClickListener listener) {
        m_includeColumnsArea.setOnClickListener(listener);
    }

    public CommonMailView(Context context) {
        super(context);
    }

    public CommonMailView(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Layout previews stop here, leaving every view field null.
        if (isInEditMode()) {
            return;
        }

        m_sendTo = findViewById(R.id.send_to);
        m_subject = findViewById(R.id.subject);
        m_text = findViewById(R.id.message_text);
        m_ccMe = findViewById(R.id.cc_me);
        m_numberOfColumns = findViewById(R.id.number_of_columns);
        m_includeColumnsArea = findViewById(R.id.include_columns_area);
        m_sendFormatLine = findViewById(R.id.send_format_line);
        m_attachmentTypeText = findViewById(R.id.attachment_type_text);
        m_rowAttachments = findViewById(R.id.row_attachments);
        m_rowComments = findViewById(R.id.row_comments);

        m_sendTo.getTextSize();

        // Each inflation starts on the first format; a saved index is applied later in
        // onRestoreInstanceState.
        m_selectedFormatIdx = 0;
        m_attachmentTypeText.setText(getResources().getStringArray(R.array.send_format_array)[m_selectedFormatIdx]);

        // These write straight into m_columnsInfo, so setColumnsInfo must have run before the user
        // can toggle either box.
        m_rowAttachments.setOnCheckedChangeListener((buttonView, isChecked) ->
                m_columnsInfo.attachmentsSelected = isChecked);

        m_rowComments.setOnCheckedChangeListener((buttonView, isChecked) ->
                m_columnsInfo.commentThreadsSelected = isChecked);

        m_sendFormatLine.setOnClickListener((v) -> {
            // The one-element array lets the item-click lambda record the pending choice, while
            // m_selectedFormatIdx only changes on OK; Cancel or dismissing the dialog keeps the
            // previous format.
            final int[] selectedIdx = new int[]{m_selectedFormatIdx};
            final AlertDialog dialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.send_format)
                    .setSingleChoiceItems(
                            R.array.send_format_array,
                            m_selectedFormatIdx,
                            (dialog12, which) -> selectedIdx[0] = which)
                    .setPositiveButton(R.string.dropdown_clear_confirm_ok, (dialog13, which) -> {
                        m_selectedFormatIdx = selectedIdx[0];
                        m_attachmentTypeText.setText(getResources().getStringArray(R.array.send_format_array)[m_selectedFormatIdx]);
                        dialog13.dismiss();
                    })
                    .setNegativeButton(R.string.dropdown_clear_confirm_cancel, (dialog1, which) -> dialog1.dismiss())
                    .create();
            // The buttons are looked up after show() because AlertDialog builds them when it is
            // shown; the null checks make the accessibility labels optional.
            dialog.show();
            final View okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (okButton != null) {
                okButton.setContentDescription(getResources().getString(R.string.send_attach_as_dialog_ok_content_description));
            }
            final View cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (cancelButton != null) {
                cancelButton.setContentDescription(getResources().getString(R.string.send_attach_as_dialog_cancel_content_description));
            }
        });

        // Tapping an empty part of the form drops focus and hides the keyboard.
        setOnClickListener((v) -> clearEditState());

        m_sendTo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                notifyChange();
            }
        });

        // The IME Next action moves focus from recipients to subject and, below, from subject to
        // body; returning true consumes the action so the default focus move does not also run.
        m_sendTo.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                m_subject.activate();
                return true;
            }
            return false;
        });

        // Reports the list position of the tapped suggestion as a metrics event.
        m_sendTo.setOnSuggestionItemClickListener((parent, view, position, id) -> MetricsEvents
                .makeEMailRecipientSuggestionSelected(position).report());

        m_subject.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                m_text.activate();
                return true;
            }
            return false;
        });
    }

    public void setColumnsInfo(CommonMailActivity.ColumnPickerInfo columnsInfo) {
        m_columnsInfo = columnsInfo;
        columnInfoUpdated();
    }

    /**
     * Call after changing m_columnsInfo from outside so that the column count label matches it.
     */
    public void columnInfoUpdated() {
        setSelectedColumnsText(m_columnsInfo.allSelected, m_columnsInfo.getSelectedColumnCount());
    }

    public ContactsRepository m_contactsRepository;
    public UserSettingsProvider m_userSettingsProvider;
    public ContactsSearchRepository m_contactsSearchRepository;

    /**
     * Must run after inflation and after m_defaultSubject and m_defaultText are assigned, since it
     * truncates the default subject to 255 characters and pushes both defaults into the editors.
     */
    public void setDataCommon(ContactsRepository contactsRepository,
                       ContactsSearchRepository contactsSearchRepository,
                       UserSettingsProvider userSettingsProvider) {
        m_contactsRepository = contactsRepository;
        m_contactsSearchRepository = contactsSearchRepository;
        m_userSettingsProvider = userSettingsProvider;

        Session session = Assume.notNull(AppController.getInstance().getModel().getSession());
        m_sendTo.setAdapter(new CollaboratorListAdapter(getContext(),
                m_userSettingsProvider,
                m_contactsRepository,
                m_contactsSearchRepository,
                false,
                shouldIncludeGroups()));

        m_defaultSubject = CommonMailView.validateSubjectLength(m_defaultSubject);
        m_subject.setDefaultText(m_defaultSubject);
        m_text.setDefaultText(m_defaultText);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Wraps the parent state and the format index in one Bundle; onRestoreInstanceState reads
        // back the same two keys.
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putInt("selectedFormatIdx", m_selectedFormatIdx);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A state that is not a Bundle was not written by this class, so it goes to the parent
        // unchanged.
        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
            return;
        }
        Bundle bundle = (Bundle) state;
        Parcelable superState = bundle.getParcelable("superState");
        super.onRestoreInstanceState(superState);
        // Relabels the attachment line, since onFinishInflate had shown the first entry.
        m_selectedFormatIdx = bundle.getInt("selectedFormatIdx");
        m_attachmentTypeText.setText(getResources().getStringArray(R.array.send_format_array)[m_selectedFormatIdx]);
    }

    public void notifyChange() {
        for (ChangeListener listener : m_changeListeners) {
            listener.onStateChanged();
        }
    }

    /**
     * Falls back to the sheet name when the primary column is hidden or the row's primary cell has
     * no text, and otherwise returns that cell's display text; a row id that the engine cannot
     * find throws.
     */
    public String getRowMailTitle(Grid grid, long id) {
        if (m_columnsInfo.isPrimaryColumnHidden) {
            return grid.getName();
        }

        SheetEngineWrapper engine = grid.getSheetEngineWrapper();
        int rowIdx = engine.findRowById(id);
        if (rowIdx < 0) {
            throw new RuntimeException("non existent row");
        }

        int columnIdx = engine.findColumnById(engine.getPrimaryColumnId());
        // try-with-resources closes the DisplayValue on both the early return and the fall-through
        // path.
        try (DisplayValue displayValue = new DisplayValue()) {
            engine.getValue(columnIdx, rowIdx, displayValue);
            String value = displayValue.text;
            if (value != null) {
                return value;
            }
        }
        return grid.getName();
    }

    /**
     * Caps the length at 255 characters: a 300-character subject returns its first 255, and a
     * 255-character subject or null comes back unchanged.
     */
    public static String validateSubjectLength(String source) {
        if (source != null && source.length() > 255) {
            return source.substring(0, 255);
        }
        return source;
    }

    /**
     * With allSelected the label shows the all-columns string; otherwise the plural resource
     * chooses its form by count, so a count of 3 selects the plural form with 3 filled in.
     */
    public final void setSelectedColumnsText(boolean allSelected, int selectedColCount) {
        if (allSelected) {
            m_numberOfColumns.setText(getResources().getString(R.string.all_columns));
        } else {
            m_numberOfColumns.setText(getResources().getQuantityString(R.plurals.columns_selected, selectedColCount,
                    selectedColCount));
        }
    }
}
