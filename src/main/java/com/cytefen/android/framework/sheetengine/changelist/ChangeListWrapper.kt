/*
 * Makes change wrappers closeable, with a close that declares no checked exception to Java.
 */
package com.cytefen.android.framework.sheetengine.changelist

interface ChangeListWrapper : AutoCloseable {
    override fun close()
}
