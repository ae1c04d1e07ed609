package com.cytefen.mobileshared.sheetengine.data

import com.cytefen.mobileshared.sheetengine.util.findAndEnsureStringValue
import com.cytefen.mobileshared.sheetengine.util.getAndEnsureStringValue

/**
 * Create a string in external format.
 *
 * @param type Format type
 *
 * @return External format of the list of contacts
 */
fun List<Contact>.createExternalFormat(type: ContactExternalFormatType) = joinToString {
    // joinToString separates with ", ", which is why names containing commas are quoted.
    it.createExternalFormat(type)
}

/**
 * Store this contact in a JSON object
 *
 * @param mutableMap Hash map to store data in
 */
fun Contact.storeInJson(mutableMap: MutableMap<String, in Any>) {
    mutableMap["objectType"] = "CONTACT"
    mutableMap["email"] = email
    // An empty name is omitted, the same as null.
    if (name != null && name.isNotEmpty()) {
        mutableMap["name"] = name
    }
}

/**
 * Create a contact from a JSON object
 *
 * @param map Map to parse values from
 */
fun Contact.Companion.createFromJsonObject(map: Map<*, *>): Contact {
    val email = map.getAndEnsureStringValue("email")
    val name = map.findAndEnsureStringValue("name")
    // Records the image ID in the shared map keyed by email, and a later contact with the same
    // email overwrites it.
    map.findAndEnsureStringValue("imageId")?.let {
        emailToImageIdMap[email] = it
    }
    // A name identical to the email is stored as null.
    return Contact(email, if (email != name) name else null)
}
