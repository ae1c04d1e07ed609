/*
 * Sealed base for token kinds with optional text, resolved by default, and dispatched to visitors
 * by concrete kind.
 */
package com.cytefen.android.widgets.token

internal sealed class Tokenizable {
    abstract val text: String?
    open val isResolved: Boolean
        get() = true

    abstract fun <V : Visitor?> accept(visitor: V): V

    interface Visitor {
        fun visit(token: ContactToken?)
        fun visit(token: FreeListToken?)
    }
}
