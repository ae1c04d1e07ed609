/*
 * Mail form view used by SendActivity, with one setData overload per target type. Each overload
 * takes a sender from the target and shows either the send-format line (sheets and reports) or the
 * include-columns area (rows). It then sets the default subject and body text and finishes with
 * setDataCommon, passing the contact and settings sources.
 */
package com.cytefen.android.activity.send;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import com.cytefen.android.R;
import com.cytefen.android.framework.providers.UserSettingsProvider;
import com.cytefen.android.model.ReportItem;
import com.cytefen.android.model.Row;
import com.cytefen.android.model.SheetItem;
import com.cytefen.android.repositories.contacts.ContactsRepository;
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository;
import com.cytefen.android.util.Assume;

public final class SendView extends CommonMailView {
    public SendView(Context context) {
        super(context);
    }
    public SendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A row's subject is built from getRowMailTitle, which uses the row's grid and id, placed into
     * default_row_send_subject; the body is a fixed string.
     */
    public void setData(Row row, ContactsRepository contactsRepository, ContactsSearchRepository contactsSearchRepository, UserSettingsProvider userSettingsProvider) {
        final Resources resources = Assume.notNull(getResources());

        m_sender = row.createSender();
        m_sendFormatLine.setVisibility(GONE);
        m_includeColumnsArea.setVisibility(VISIBLE);
        m_defaultSubject = resources.getString(R.string.default_row_send_subject, getRowMailTitle(row.getGrid(), row.getId()));
        m_defaultText = resources.getString(R.string.default_row_send_text);

        setDataCommon(contactsRepository, contactsSearchRepository, userSettingsProvider);
    }

    /**
     * Sheets and reports use the caller's title as the subject exactly as given, with no resource
     * formatting.
     */
    public void setData(SheetItem sheet, String title, ContactsRepository contactsRepository, ContactsSearchRepository contactsSearchRepository, UserSettingsProvider userSettingsProvider) {
        final Resources resources = Assume.notNull(getResources());

        m_sender = sheet.createSender();
        m_sendFormatLine.setVisibility(VISIBLE);
        m_includeColumnsArea.setVisibility(GONE);
        m_defaultSubject = title;
        m_defaultText = resources.getString(R.string.default_sheet_send_text);

        setDataCommon(contactsRepository, contactsSearchRepository, userSettingsProvider);
    }

    /**
     * Matches the sheet overload except for where the sender comes from and which body text is
     * used.
     */
    public void setData(ReportItem report, String title, ContactsRepository contactsRepository, ContactsSearchRepository contactsSearchRepository, UserSettingsProvider userSettingsProvider) {
        final Resources resources = Assume.notNull(getResources());

        m_sender = report.createSender();
        m_sendFormatLine.setVisibility(VISIBLE);
        m_includeColumnsArea.setVisibility(GONE);
        m_defaultSubject = title;
        m_defaultText = resources.getString(R.string.default_report_send_text);

        setDataCommon(contactsRepository, contactsSearchRepository, userSettingsProvider);
    }
}
