/*
 * Identifies a form's data object by its publish key; both its own locator and its home locator
 * (taken from Form) are rebuilt from that key on every access rather than stored.
 */
package com.cytefen.android.model

import com.cytefen.android.framework.model.CytefenItemId

class FormDataObject(session: Session, val publishKey: String, var queryString: String?) : HyperlinkTargetable {

    val locator: Locator<FormDataObject>
        get() = getLocator(publishKey)

    val homeObjectLocator: Locator<Form>
        get() = Form.getLocator(publishKey)

    companion object {

        fun getLocator(publishKey: String): Locator<FormDataObject> {
            return Locator(getPath(publishKey), FormDataObject::class.java)
        }

        // Order matters: the content root comes first, then the key tagged "form".
        private fun getPath(publishKey: String): ArrayList<CytefenItemId> =
            ArrayList<CytefenItemId>().apply {
                add(CytefenItemId.CONTENT)
                add(CytefenItemId(publishKey, "form"))
            }
    }
}
