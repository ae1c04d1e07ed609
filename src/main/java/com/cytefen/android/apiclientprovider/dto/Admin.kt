package com.cytefen.android.apiclientprovider.dto

import com.cytefen.android.apiclientprovider.newMoshi
import com.cytefen.android.logger.Logger
import com.squareup.moshi.JsonClass
import com.squareup.moshi.JsonDataException
import java.io.IOException

@JsonClass(generateAdapter = true)
data class Admin(
    val emailAddress: String?,
    val emailID: Long?,
    val firstName: String?,
    val lastName: String?,
    val name: String?,
    val profileImage: String?,
    val userID: Long?
) {
    /**
     * profileImage holds a JSON string that is parsed again on every read. The result is null when
     * the string is absent, when it lacks an id, or when parsing throws JsonDataException or an
     * IOException (text that is no JSON, such as a plain link or an empty string), which is logged.
     */
    val adminProfileImage: AdminProfileImage? get() {
        if (profileImage != null) {
            try {
                val image = newMoshi().adapter(AdminProfileImage::class.java).fromJson(profileImage)
                if (image?.id != null) {
                    return image
                }
            } catch (ex: JsonDataException) {
                Logger.w("Failed parsing admin profile image")
            } catch (ex: IOException) {
                Logger.w("Failed parsing admin profile image")
            }
        }
        return null
    }
}
