package com.cytefen.android.widgets.token

/**
 * Token for text optionally matching an item in a supplied set.
 */
class FreeListToken(name: String, var index: Int?) : Tokenizable() {
    override val text: String

    init {
        text = name
    }

    /**
     * Resolved only when an index into the option set is present.
     */
    override val isResolved: Boolean
        get() = index != null

    override fun <V : Visitor> accept(visitor: V): V {
        visitor.visit(this)
        return visitor
    }

}
