/*
 * Shows a mail form for a license request with a fixed recipient and subject. setData locks the
 * recipient and subject to the values in MailData, hides the format, column and cc-me controls,
 * and stores the default body before handing the repositories to the shared setDataCommon setup.
 */
package com.cytefen.android.activity.send

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.cytefen.android.framework.providers.UserSettingsProvider
import com.cytefen.android.repositories.contacts.ContactsRepository
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository

class LicenseRequestView(context: Context, attrs: AttributeSet?) : CommonMailView(context, attrs) {

    val customMessage: String
        get() = m_text.text!!

    fun setData(
        info: LicenseRequestViewModel.MailData,
        contactsRepository: ContactsRepository,
        contactsSearchRepository: ContactsSearchRepository,
        userSettingsProvider: UserSettingsProvider
    ) {
        // Validation is turned off and the field disabled because the recipients come from the
        // view model, not from typing; the display and edit views both get the same text.
        m_sendTo.turnOffValidation()
        m_sendTo.displayView.text = info.sendTo
        m_sendTo.editView.setText(info.sendTo)
        m_sendTo.isEnabled = false

        m_sendFormatLine.visibility = View.GONE
        m_includeColumnsArea.visibility = View.GONE
        m_ccMe.visibility = View.GONE

        m_defaultSubject = info.subject
        m_subject.isEnabled = false

        m_defaultText = info.body

        setDataCommon(contactsRepository, contactsSearchRepository, userSettingsProvider)
    }

    /**
     * Always answers false, so this form excludes groups.
     */
    override fun shouldIncludeGroups(): Boolean {
        return false
    }
}
