package com.cytefen.android.framework.sheetengine

/**
 * What a sheet builder call gives back: the id of the row it added, or NoOp when the engine added nothing.
 */
sealed class SheetEngineWrapperResult(val value: Long) {
    class IdResult(value: Long) : SheetEngineWrapperResult(value)

    class NoOp(value: Long) : SheetEngineWrapperResult(value)
}
