package com.cytefen.android.activity.attachment

/**
 * An entry's error; its title is the text the upload list shows.
 */
open class Error(val title: String)
