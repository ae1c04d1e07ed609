/*
 * Contract for showing, filtering and hiding an at-mention picker.
 */
package com.cytefen.android.activity.discussion

interface PickerController {
    fun areAtMentionsSupported(): Boolean
    fun showPicker(filter: String)
    fun hidePicker()
    fun onAtMentionStarted()
}
