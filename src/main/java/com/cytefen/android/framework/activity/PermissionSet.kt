/*
 * Describes a group of permission names that apply only within an optional SDK range, where null
 * means no bound. The secondary constructor fills in the current level from Build.VERSION.SDK_INT.
 */
package com.cytefen.android.framework.activity

import android.os.Build

class PermissionSet(val names: List<String>,
                    val requiresAll: Boolean,
                    private val minSdkLevel: Int?,
                    private val maxSdkLevel: Int?,
                    private val currentSdkLevel: Int) {

    @JvmOverloads
    constructor(requiresAll: Boolean = true, minSdkLevel: Int? = null, maxSdkLevel: Int? = null, vararg permissionNames: String): this(names = permissionNames.asList(), requiresAll = requiresAll, minSdkLevel = minSdkLevel, maxSdkLevel = maxSdkLevel, currentSdkLevel = Build.VERSION.SDK_INT)

    /**
     * Both bounds are inclusive. For example, min 23 and max 28 accept levels 23 through 28, while
     * level 29 or level 22 gives false.
     */
    val isCurrentSdkSupported: Boolean
        get() = with (currentSdkLevel) {
            val min = minSdkLevel
            if (min != null && this < min) {
                false
            } else {
                val max = maxSdkLevel
                if (max != null && this > max) {
                    false
                } else {
                    true
                }
            }
        }
}
