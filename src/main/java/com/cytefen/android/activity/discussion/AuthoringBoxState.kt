package com.cytefen.android.activity.discussion

/**
 * Holds the authoring box text and edit mode. Both are read-only, so a change needs a new
 * instance.
 */
class AuthoringBoxState(
    /**
     * The text content in the Authoring Box.
     */
    val text: String,

    /**
     * Indicates whether the Authoring Box is currently in edit mode.
     */
    val editMode: Boolean,
)
