/*
 * Predicate that is true only for TextView instances, so null gives false.
 */
package com.cytefen.android.activity.discussion

import android.widget.TextView

object TextViewFilter : (Any?) -> Boolean {
    override fun invoke(obj: Any?): Boolean {
        return obj is TextView
    }
}
