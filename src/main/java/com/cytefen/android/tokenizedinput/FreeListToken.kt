/*
 * Token with fixed text that is resolved only while its mutable index is non-null.
 */
package com.cytefen.android.tokenizedinput

class FreeListToken(name: String, var index: Int?) : Tokenizable() {

    private val _text: String = name

    override val text: String
        get() = _text

    override val isResolved: Boolean
        get() = null != index

    override fun <V : Visitor> accept(visitor: V): V {
        visitor.visit(this)
        return visitor
    }
}
