/*
 * Builds the DrawableRun for a token: a ContactRun for a contact, or a FreeListRun for plain text.
 */
package com.cytefen.android.text

import com.cytefen.smsheet.Contact

fun createRun(contact: Contact, style: WrappedTextStyle): DrawableRun {
    return ContactRun(contact, style.useSmallAvatar())
}

fun createRun(text: String): DrawableRun = FreeListRun(text)
