/*
 * A WrappedText made of exactly one run, which never reports empty.
 */
package com.cytefen.android.text

class SingleRun(val run: Run) : WrappedText {
    override val isEmpty: Boolean = false
}
