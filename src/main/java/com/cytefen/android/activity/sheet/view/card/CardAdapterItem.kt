package com.cytefen.android.activity.sheet.view.card

interface CardAdapterItem {

    fun getId_xqPKitw(): Long

    /**
     * Items count as cards unless an implementation overrides this.
     */
    fun isCard() = true
}
