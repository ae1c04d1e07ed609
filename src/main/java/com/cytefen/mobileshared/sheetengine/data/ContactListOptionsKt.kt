/*
 * Turns the "contactOptions" JSON array into ContactListOptions, keeping entry order. Each map
 * entry becomes a Contact or a bare name string.
 */
package com.cytefen.mobileshared.sheetengine.data

import com.cytefen.mobileshared.sheetengine.util.ensureMap
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureArrayValue
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureStringValue

fun ContactListOptions.Companion.createFromJsonObject(map: Map<*, *>): ContactListOptions {
    val result = mutableListOf<Any>()
    // Non-map entries are dropped, and a missing array gives empty options.
    map.findAndEnsureArrayValue("contactOptions")
        ?.mapNotNull { it?.ensureMap() }
        ?.forEach { contactOption ->
            val email = contactOption.findAndEnsureStringValue("email")
            val name = contactOption.findAndEnsureStringValue("name")
            when {
                email != null -> {
                    // A name equal to the email is discarded, so {"email":"a@x","name":"a@x"}
                    // yields a Contact with a null name that displays its email.
                    if (name != null && name != email) {
                        result.add(Contact(email, name))
                    } else {
                        result.add(Contact(email))
                    }
                }
                // An entry with a name but no email is kept as a plain String. An entry with
                // neither is skipped.
                name != null -> result.add(name)
            }
        }
    return ContactListOptions(result)
}
