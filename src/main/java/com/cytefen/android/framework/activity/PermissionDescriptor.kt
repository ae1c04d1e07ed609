package com.cytefen.android.framework.activity

import com.cytefen.android.framework.providers.PermissionsDataProvider
import com.cytefen.android.metrics.Action

/**
 * Represents an app-specified permission. A {@link PermissionDescriptor} stores:
 *
 *   1. The errorMessage, which is what message to show to the user if the permission is
 *      denied and it is a required permission.
 *   2. The explanationMessage, which is what message to show to the user when asking for the permission
 *   3. The permissionSet (the list of actual permission (android.Manifest.permission) strings to request
 *   4. The action, which is what action is taken with the permission
 *   5. The requestCount, which is the number of times this permission has been requested (will ask up to 2 times)
 */
class PermissionDescriptor(permissionSet: PermissionSet, val resIdErrorMessage: Int, val resIdExplanation: Int, private val action: Action, private val shouldPersistRequestCount: Boolean) {

    /**
     * Uses the first set supported on the current SDK, or an empty set when none match.
     */
    constructor(sets: Array<PermissionSet>, resIdErrorMessage: Int, resIdExplanation: Int,
                action: Action, shouldPersistRequestCount: Boolean)
            : this(permissionSet = sets.firstOrNull { it.isCurrentSdkSupported } ?: PermissionSet(),
                   resIdErrorMessage = resIdErrorMessage,
                   resIdExplanation = resIdExplanation,
                   action = action,
                   shouldPersistRequestCount = shouldPersistRequestCount)

    /**
     * An unsupported set becomes an empty one, so names is empty on that SDK.
     */
    private val permissionSet = if (permissionSet.isCurrentSdkSupported) {
        permissionSet
    } else {
        PermissionSet()
    }

    val names: List<String>
        get() = permissionSet.names

    val requiresAll: Boolean
        get() = permissionSet.requiresAll

    /**
     * Each instance takes the next code (101, 102, ...) and is registered for lookup. Entries are
     * never removed, so every new instance uses a new code.
     */
    val requestCode: Int = nextRequestCode.also {
        nextRequestCode++
        allPermissions += this
    }

    private var inMemoryRequests = 0

    /**
     * With MaxRequests at 2, this is true for counts 0 and 1 only.
     */
    fun canRequestPermission(provider: PermissionsDataProvider) = getRequestCount(provider) < MaxRequests

    private fun getRequestCount(provider: PermissionsDataProvider) = if (shouldPersistRequestCount) {
        // Persisted counts are keyed by action name, so descriptors sharing an action share a
        // count.
        provider.permissionDisplayCount.displayCountForPermissionKey(action.name)
    } else {
        inMemoryRequests
    }

    fun incrementRequestCount(provider: PermissionsDataProvider) {
        // The count stops at MaxRequests. Further increments are not recorded.
        if (canRequestPermission(provider)) {
            if (shouldPersistRequestCount) {
                val count = getRequestCount(provider) + 1
                provider.permissionDisplayCount = provider.permissionDisplayCount.permissionDisplayCountDataWithUpdatedCountForPermission(count, action.name)
            } else {
                inMemoryRequests++
            }
        }
    }

    companion object {
        private const val MaxRequests = 2

        private val allPermissions = mutableListOf<PermissionDescriptor>()
        private var nextRequestCode: Int = 101 // Request codes start at 101 and increase from there

        /**
         * Returns null for a code no descriptor was given.
         */
        fun forRequestCode(requestCode: Int): PermissionDescriptor? {
            return allPermissions.find { it.requestCode == requestCode }
        }
    }
}
