/*
 * Builds contact display names and Contact objects, treating null and empty strings alike in
 * makeFullName.
 */
package com.cytefen.android.util

import com.cytefen.smsheet.Contact

object ContactUtil {
    @JvmStatic fun makeFullName(firstName: String?, lastName: String?): String? {
        // For example, ("Ann", "") gives "Ann" and (null, "") gives null.
        return if (!firstName.isNullOrEmpty() && !lastName.isNullOrEmpty())
            "$firstName $lastName"
        else if (!firstName.isNullOrEmpty())
            firstName
        else if (!lastName.isNullOrEmpty())
            lastName
        else
            null
    }

    @JvmStatic fun makeDisplayNameWithoutEscaping(contact: Contact): String {
        // The name is used only when StringUtil.isEmpty reports it non-empty; otherwise the email
        // is shown.
        return if (StringUtil.isEmpty(contact.name)) {
            contact.email
        } else contact.name!!
    }

    @JvmStatic fun makeNewContact(name: String?, email: String): Contact {
        return Contact(email, if (StringUtil.isEmpty(name)) null else name)
    }
}
