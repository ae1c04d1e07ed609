package com.cytefen.android.repositories.home

/**
 * Parent ids of containers that are no stored item.
 */
enum class ContainerType(val containerId: String) {
    USER_ROOT("0")
}
