/*
 * Builds locator paths for work app data: CONTENT first, then the direct ID tagged as either a
 * preview or a regular work app.
 */
package com.cytefen.android.model

import com.cytefen.android.framework.model.CytefenItemId

class WorkAppDataObject(val directId: String, val isPreview: Boolean) : Locatable {
    companion object {
        fun getLocator(directId: String, isPreview: Boolean): Locator<WorkAppDataObject> {
            return Locator(getPath(directId, isPreview), WorkAppDataObject::class.java)
        }

        /**
         * For example, getPath("x", true) gives [CONTENT, CytefenItemId("x", "workapp_preview")];
         * each call returns a new list.
         */
        fun getPath(directId: String, isPreview: Boolean): ArrayList<CytefenItemId> {
            val path = ArrayList<CytefenItemId>()
            path.add(CytefenItemId.CONTENT)
            if (isPreview) {
                path.add(CytefenItemId(directId, "workapp_preview"))
            } else {
                path.add(CytefenItemId(directId, "workapp"))
            }
            return path
        }
    }
}
