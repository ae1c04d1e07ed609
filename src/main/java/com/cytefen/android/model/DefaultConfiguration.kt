/*
 * Grid configuration that switches every option on: column and comment editing, settings
 * persistence and at-mentions.
 */
package com.cytefen.android.model

class DefaultConfiguration : GridConfiguration {
    override val isColumnEditingEnabled: Boolean get() = true
    override val isCommentEditingEnabled: Boolean get() = true
    override val shouldPersistGridSettings: Boolean get() = true
    override val areAtMentionsEnabled: Boolean get() = true
}
