/*
 * Holds a contact with a required email and an optional name and profile image, all mapped to JSON
 * through Moshi-generated adapters.
 */
package com.cytefen.android.repositories.notifications

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Person(
    val email: String,
    val name: String? = null,
    val profileImage: ProfileImage? = null
) {

    @JsonClass(generateAdapter = true)
    data class ProfileImage(
        val height: Int? = null,
        val imageId: String? = null,
        val width: Int? = null
    )

    /**
     * Only a null name falls back to email; an empty name is returned as is.
     */
    fun getDisplayName(): String {
        return name ?: email
    }

}
