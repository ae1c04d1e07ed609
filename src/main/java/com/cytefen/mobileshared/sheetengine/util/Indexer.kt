package com.cytefen.mobileshared.sheetengine.util

interface Indexer<T, K> {
    fun getKey(value: T): K
    /**
     * Must make later getKey calls on that value return key.
     */
    fun updateKey(value: T, key: K)
    fun enabled(): Boolean     // When disabled, keys of this indexer are not checked for uniqueness.
}
