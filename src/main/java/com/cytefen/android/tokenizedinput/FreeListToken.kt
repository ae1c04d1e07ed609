package com.cytefen.android.tokenizedinput

class FreeListToken(name: String, var index: Int?) : Tokenizable() {

    private val _text: String = name

    override fun getText(): String {
        return _text
    }

    override fun isResolved(): Boolean {
        // A null index means the text is unresolved.
        return null != index
    }

    override fun <V : Visitor> accept(visitor: V): V {
        visitor.visit(this)
        return visitor
    }
}
