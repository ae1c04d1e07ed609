/*
 * Holds a user record mapped by Moshi: id, names, email, role flags, login and welcome-screen
 * dates, profile image, sheet count and status. Only admin has a default, false.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class User(

    val id: Long,

    val admin: Boolean = false,

    val customWelcomeScreenViewed: Date,

    val email: String,

    val firstName: String,

    val groupAdmin: Boolean,

    val lastLogin: Date,

    val lastName: String,

    val licensedSheetCreator: Boolean,

    val name: String,

    val profileImage: Image,

    val resourceViewer: Boolean,

    val sheetCount: Long,

    val status: Status
) {
    /**
     * Moshi matches JSON strings against these constant names.
     */
    enum class Status {
        ACTIVE, DECLINED, PENDING
    }
}
