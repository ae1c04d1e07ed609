/*
 * Mail form view for a row update request. setData takes its sender from the row's update
 * requester, hides the send-format line and shows the include-columns area. It then sets the
 * default subject and body and calls setDataCommon.
 */
package com.cytefen.android.activity.send;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import com.cytefen.android.R;
import com.cytefen.android.framework.providers.UserSettingsProvider;
import com.cytefen.android.model.Row;
import com.cytefen.android.repositories.contacts.ContactsRepository;
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository;
import com.cytefen.android.util.Assume;

public final class UpdateRequestView extends CommonMailView {
    public UpdateRequestView(Context context) {
        super(context);
    }
    public UpdateRequestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(Row row, ContactsRepository contactsRepository, ContactsSearchRepository contactsSearchRepository, UserSettingsProvider userSettingsProvider) {
        final Resources resources = Assume.notNull(getResources());

        m_sender = row.createUpdateRequester();
        m_sendFormatLine.setVisibility(GONE);
        m_includeColumnsArea.setVisibility(VISIBLE);
        // getRowMailTitle names the row from its grid and id, and that name fills
        // default_row_update_request_subject.
        m_defaultSubject = resources.getString(R.string.default_row_update_request_subject, getRowMailTitle(row.getGrid(), row.getId()));
        m_defaultText = resources.getString(R.string.default_row_update_request_text);

        setDataCommon(contactsRepository, contactsSearchRepository, userSettingsProvider);
    }

    @Override
    public boolean shouldIncludeGroups() {
        return false;
    }
}
