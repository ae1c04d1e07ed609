package com.cytefen.android.framework.providers

/**
 * The two sheet engines; the ordinal is what the engine toggle preference stores (CPP is 0, the
 * default).
 */
enum class SheetEngines {
    CPP,
    KMM,
}
