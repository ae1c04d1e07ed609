/*
 * Default error handling, except that an object-not-found error sends the owner home with result
 * 4.
 */
package com.cytefen.android.activity.sharing

import com.cytefen.android.activity.base.DefaultErrorHandler

class LoadErrorHandler(private val owner: DisplaySharesActivity) : DefaultErrorHandler(owner) {
    override fun onObjectNotFound(): Boolean {
        owner.returnToHome(4)
        return true
    }
}
