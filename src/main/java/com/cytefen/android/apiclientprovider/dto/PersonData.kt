/*
 * Plain JSON-mapped person record in which every field is nullable, so absent keys simply read as
 * null.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PersonData(
    val name: String?,
    val email: String?,
    val profileImage: ProfileImageData?,
    val systemUserType: SystemUserType?,
    val groupId: Long?
)
