/*
 * Declares the gallery's contract and the value types it hands out. A caller gets TemplateCategory
 * values from getCategories and passes one back to getTemplates for its Template rows, while
 * refresh and getPreferredView take no category.
 */
package com.cytefen.android.repositories.templates

import android.content.Context
import android.os.Parcelable
import com.cytefen.android.framework.model.GridViewMode
import java.util.Locale
import kotlinx.parcelize.Parcelize

/**
 * The template gallery: templates fetched from the server and cached in Room, grouped into
 * categories for the account's language.
 */
interface TemplatesRepository {
    data class Template(
        val id: Long,
        val name: String,
        val description: String,
        val image: String?,
        val isBlank: Boolean
    )

    /**
     * Parcelable through the Parcelize plugin, so a category can be put in a Bundle or Intent
     * extra.
     */
    @Parcelize
    data class TemplateCategory(
        val type: Type,
        val categoryName: String,
        val language: String
    ) : Parcelable {
        enum class Type {
            FEATURED,
            BLANK,
            STANDARD,
            ALL_FOR_LANGUAGE
        }
    }

    suspend fun refresh()

    suspend fun getCategories(context: Context, accountLocale: Locale): List<TemplateCategory>

    suspend fun getTemplates(category: TemplateCategory): List<Template>

    fun getPreferredView(templateId: Long): GridViewMode
}
