/*
 * Moshi model of one page of contacts: paging counters plus that page's contacts, each with an id,
 * name and email.
 */
package com.cytefen.android.repositories.contacts

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ContactsData(
        val pageNumber: Int,
        val pageSize: Int,
        val totalPages: Int,
        val totalCount: Int,
        val data: List<ContactData>
) {
    @JsonClass(generateAdapter = true)
    data class ContactData(val id: String, val name: String, val email: String)
}
