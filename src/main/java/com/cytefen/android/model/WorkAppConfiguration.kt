/*
 * Grid configuration for a work app that turns off settings persistence, column editing and
 * at-mentions, but keeps comment editing on.
 */
package com.cytefen.android.model

import com.cytefen.android.apiclientprovider.dto.WorkAppData

class WorkAppConfiguration(val brand: WorkAppData.Brand): GridConfiguration
{
    override val shouldPersistGridSettings = false
    override val isColumnEditingEnabled = false
    override val areAtMentionsEnabled = false
    override val isCommentEditingEnabled: Boolean = true
}
