/*
 * Parcelable holder for a permission list and a permission level, either of which may be null.
 * writeToParcel puts a 0/1 presence flag before each field so that null survives the round trip,
 * and createFromParcel reads the same fields in the same order.
 */
package com.cytefen.android.framework.model

import android.os.Parcel
import android.os.Parcelable

data class PermissionsWrapper(val permissions: List<AuthZPermission>?, val permissionLevel: PermissionLevel?): Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (permissions == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)

            // The list is written as its size followed by each permission's enum name, not its
            // char code.
            dest.writeInt(permissions.size)
            permissions.forEach { authZPermission -> dest.writeString(authZPermission.name) }
        }

        if (permissionLevel == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)

            dest.writeString(permissionLevel.name)
        }
    }

    companion object CREATOR : Parcelable.Creator<PermissionsWrapper> {
        override fun createFromParcel(parcel: Parcel): PermissionsWrapper {
            val hasPermissions = parcel.readInt()
            val permissions: MutableList<AuthZPermission>?

            if (hasPermissions != 0) {
                val size = parcel.readInt()

                // Reads exactly size strings back. valueOf throws an IllegalArgumentException for
                // a name that no constant matches.
                permissions = MutableList(size) {
                    val value = parcel.readString()
                    AuthZPermission.valueOf(value!!)
                }
            } else {
                permissions = null
            }

            val hasPermissionLevel = parcel.readInt()
            val permissionLevel: PermissionLevel?

            permissionLevel = if (hasPermissionLevel != 0) {
                // The level, like the list, is restored by enum name, so renaming a constant
                // breaks reading parcels written under the old name.
                PermissionLevel.valueOf(parcel.readString()!!)
            } else {
                null
            }

            return PermissionsWrapper(permissions, permissionLevel)
        }

        override fun newArray(size: Int): Array<out PermissionsWrapper?> {
            return Array(size) { null }
        }
    }
}
