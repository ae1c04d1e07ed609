package com.cytefen.android.metrics.firebase

enum class SheetEngineType(override val value: String) : Attribute {
    /**
     * Which engine built the sheet: the native one or the Kotlin one.
     */
    CPP_SHEET_ENGINE("CPP"),
    KMM_SHEET_ENGINE("KMM");

    override val label: String
        get() = "Sheet_Engine"
}
