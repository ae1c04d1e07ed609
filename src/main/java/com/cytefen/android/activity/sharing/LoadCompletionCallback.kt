/*
 * Finishes the owner activity, setting result 0 when invoked without an error and 4 otherwise.
 */
package com.cytefen.android.activity.sharing

class LoadCompletionCallback(
    private val owner: DisplaySharesActivity
) : (Throwable?) -> Unit {
    override fun invoke(error: Throwable?) {
        if (error == null) {
            owner.setResult(0)
        } else {
            owner.setResult(4)
        }

        owner.finish()
    }
}
