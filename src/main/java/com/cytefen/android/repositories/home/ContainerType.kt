package com.cytefen.android.repositories.home

/**
 * Parent ids of containers that are no stored item. Constants, so that the DAO's queries can use
 * them.
 */
object ContainerType {
    object USER_ROOT {
        const val containerId = "0"
    }
}
