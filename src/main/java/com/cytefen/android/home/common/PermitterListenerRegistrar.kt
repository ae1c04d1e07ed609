/*
 * Contract for an object that can add and remove Permitter listeners and start a permission
 * request for a descriptor, with optional request info and a Boolean result.
 */
package com.cytefen.android.home.common

import android.os.Bundle

import com.cytefen.android.framework.activity.PermissionDescriptor
import com.cytefen.android.framework.activity.Permitter

interface PermitterListenerRegistrar {
    fun addPermitterListener(listener: Permitter.Listener)
    fun removePermitterListener(listener: Permitter.Listener)
    fun obtainPermissions(permission: PermissionDescriptor, requestInfo: Bundle?): Boolean
}
