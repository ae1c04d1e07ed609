@file:JvmName("PreferredViewUtil")

package com.cytefen.android.util

import com.cytefen.android.framework.model.GridViewMode

/**
 * Get the preferred view for a template based on the template ID.
 * @param templateId The template ID.
 * @return The preferred view to show for this template.
 */
fun getPreferredTemplateView(templateId: Long): GridViewMode {
    // Only the listed template IDs open in Card view; every other ID, including unknown ones,
    // falls back to Grid.
    return when (templateId) {
        1773606595258244L -> GridViewMode.Card
        7947845421557636L -> GridViewMode.Card
        5150206804158340L -> GridViewMode.Card
        4270803660367748L -> GridViewMode.Card
        2661462234687364L -> GridViewMode.Card
        8088582909912964L -> GridViewMode.Card
        3004166265169796L -> GridViewMode.Card
        6295004567103364L -> GridViewMode.Card
        else -> GridViewMode.Grid
    }
}
