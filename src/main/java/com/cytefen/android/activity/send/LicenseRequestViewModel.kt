/*
 * Builds the recipients for a license request from the session's organization and sends the
 * request to the API. Each property reads _session.organization again on every access, and the !!
 * throws if it is null. sendTo joins the admin contacts for the mail form, and sendRequest posts
 * the organization id and the optional message through rawApiCall on the IO dispatcher.
 */
package com.cytefen.android.activity.send

import com.cytefen.android.apiclientprovider.dto.Admin
import com.cytefen.android.apiclientprovider.dto.Organization
import com.cytefen.android.apiclientprovider.dto.RequestLicenseData
import com.cytefen.android.framework.network.rawApiCall
import com.cytefen.android.model.Session
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LicenseRequestViewModel(private val _session: Session) {
    data class MailData(
        val sendTo: String,
        val subject: String,
        val body: String
    )

    private val organization: Organization
        get() = _session.organization!!

    val orgId: Long?
        get() = organization.id

    private val admins: List<Admin>
        get() = organization.admins ?: listOf()

    val orgName: String
        get() = organization.name ?: ""

    /**
     * Here is an example: one admin with the email a@x and another with only the name Bob give
     * "a@x, Bob", because joinToString separates entries with ", ".
     */
    val sendTo: String
        get() = getAdminEmails(admins, orgName)

    suspend fun sendRequest(customMessage: String?) {
        val data = RequestLicenseData(orgId, customMessage)
        withContext(Dispatchers.IO) {
            rawApiCall {
                _session.apiClientProvider.apiService.requestLicense(data)
            }
        }
    }

    // Falls back to the admin's name, then the organization name, when no email is known.
    private fun getAdminEmails(admins: List<Admin>?, orgName: String) =
        admins?.joinToString(transform = {
            it.emailAddress ?: (it.name ?: orgName)
        }) ?: ""
}
