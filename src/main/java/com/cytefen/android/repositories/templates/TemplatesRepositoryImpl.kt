/*
 * Keeps a local Room copy of the templates in sync with the remote templates API, and builds the
 * gallery's category list and per-category template lists from that copy. refresh fetches the
 * templates and replaces the stored rows. getCategories and getTemplates only read the DAO, so
 * they reflect the last successful refresh. The categories offered depend on whether the account
 * language is English. DAO work runs on Dispatchers.IO, while getPreferredView is a pure lookup
 * with no I/O.
 */
package com.cytefen.android.repositories.templates

import android.content.Context
import com.cytefen.android.framework.model.GridViewMode
import com.cytefen.android.framework.network.HttpRetryCountExceeded
import com.cytefen.android.framework.network.rawApiCall
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.repositories.R
import com.cytefen.android.repositories.CytefenRoomDatabase
import com.cytefen.android.repositories.templates.TemplatesRepository.Template
import com.cytefen.android.repositories.templates.TemplatesRepository.TemplateCategory
import com.cytefen.android.repositories.templates.TemplatesRepository.TemplateCategory.Type.ALL_FOR_LANGUAGE
import com.cytefen.android.repositories.templates.TemplatesRepository.TemplateCategory.Type.BLANK
import com.cytefen.android.repositories.templates.TemplatesRepository.TemplateCategory.Type.FEATURED
import com.cytefen.android.repositories.templates.TemplatesRepository.TemplateCategory.Type.STANDARD
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class TemplatesRepositoryImpl(
    private val apiService: TemplatesApiService,
    database: CytefenRoomDatabase,
    private val metricsProvider: MetricsProvider
) : TemplatesRepository {

    /**
     * Obtained once at construction and shared by every method below.
     */
    private val templatesDao = database.templatesDao()

    override suspend fun refresh(): Unit = withContext(Dispatchers.IO) {
        // A null result from rawApiCall becomes HttpRetryCountExceeded, so a failed fetch throws
        // before any stored rows are touched.
        val templates = rawApiCall {
            apiService.getTemplates()
        } ?: throw HttpRetryCountExceeded()

        // Each response entry yields a collection of database rows, and flatten merges them into
        // one list.
        val templateDatabaseItems = templates.data?.map {
            it.toDatabaseItems(metricsProvider)
        }?.flatten()

        // When data is null, nothing is written and the old rows stay. An empty data list still
        // reaches replaceAllTemplateItems as an empty list.
        templateDatabaseItems?.let {
            templatesDao.replaceAllTemplateItems(it)
        }
    }

    override suspend fun getCategories(
        context: Context,
        accountLocale: Locale
    ) = withContext(Dispatchers.IO) {
        // Compares the English language code with the account's language, so the first branch runs
        // only for English accounts.
        return@withContext when (Locale.ENGLISH.language) {
            accountLocale.language -> {
                // The featured and blank DAO queries take no language, so these two categories
                // depend only on whether any such rows exist.
                val featuredTemplatesCategory = if (templatesDao.getFeaturedTemplates().isEmpty()) null
                else TemplateCategory(
                    type = TemplateCategory.Type.FEATURED,
                    categoryName = context.getString(R.string.home_gallery_category_featured),
                    language = accountLocale.language
                )

                val blankTemplatesCategory = if (templatesDao.getBlankTemplates().isEmpty()) null
                else TemplateCategory(
                    type = TemplateCategory.Type.BLANK,
                    categoryName = context.getString(R.string.home_gallery_category_basic),
                    language = accountLocale.language
                )

                // Category names come from non-blank, non-featured templates in the account
                // language. Null names are dropped, and distinct keeps the first-seen order: Work,
                // null, Work, Home gives Work, Home.
                val standardTemplatesCategories = templatesDao.getTemplates(
                    language = accountLocale.language,
                    filterToNonBlankOnly = true,
                    filterToNonFeaturedOnly = true
                ).mapNotNull { it.category }.distinct().map {
                    TemplateCategory(
                        type = TemplateCategory.Type.STANDARD,
                        categoryName = it,
                        language = accountLocale.language
                    )
                }

                // The resulting order is featured, then blank, then the standard categories.
                listOfNotNull(featuredTemplatesCategory, blankTemplatesCategory) + standardTemplatesCategories
            }

            else -> {
                // The language-match category appears only if at least one non-blank template
                // exists in the account language.
                val languageTemplatesCategory = if (templatesDao.getTemplates(
                        language = accountLocale.language,
                        filterToNonBlankOnly = true
                    ).isEmpty()
                ) null
                else TemplateCategory(
                    type = TemplateCategory.Type.ALL_FOR_LANGUAGE,
                    categoryName = context.getString(R.string.home_gallery_category_language_matches),
                    language = accountLocale.language
                )

                val blankTemplatesCategory = if (templatesDao.getBlankTemplates().isEmpty()) null
                else TemplateCategory(
                    type = TemplateCategory.Type.BLANK,
                    categoryName = context.getString(R.string.home_gallery_category_basic),
                    language = accountLocale.language
                )

                // Unlike the English branch, featured templates are not excluded from this query.
                val standardTemplatesCategories = templatesDao.getTemplates(
                    language = accountLocale.language,
                    filterToNonBlankOnly = true
                ).mapNotNull { it.category }.distinct().map {
                    TemplateCategory(
                        type = TemplateCategory.Type.STANDARD,
                        categoryName = it,
                        language = accountLocale.language
                    )
                }

                // The English fallback category is checked against all English templates, with no
                // blank filter, and is always placed last.
                val englishLanguageTemplatesCategory = if (templatesDao.getTemplates(
                        language = Locale.ENGLISH.language
                    ).isEmpty()
                ) null
                else TemplateCategory(
                    type = TemplateCategory.Type.ALL_FOR_LANGUAGE,
                    categoryName = context.getString(R.string.home_gallery_category_english_language_match),
                    language = Locale.ENGLISH.language
                )

                listOfNotNull(
                    languageTemplatesCategory,
                    blankTemplatesCategory
                ) + standardTemplatesCategories + listOfNotNull(englishLanguageTemplatesCategory)
            }
        }
    }

    override suspend fun getTemplates(
        category: TemplateCategory
    ): List<Template> = withContext(Dispatchers.IO) {
        val items = when (category.type) {
            FEATURED -> templatesDao.getFeaturedTemplates()

            BLANK -> templatesDao.getBlankTemplates()

            // Duplicate rows for the same id are collapsed. For the English fallback category,
            // category.language is English rather than the account language.
            ALL_FOR_LANGUAGE -> templatesDao.getTemplates(
                language = category.language
            ).distinctBy {
                it.id
            }

            // Rows are matched by the category name stored on each template, which is the name
            // getCategories read from the same table.
            STANDARD -> templatesDao.getTemplates(
                language = category.language,
                filterToCategory = category.categoryName
            )
        }

        // Only these five fields reach callers, and the stored blank flag becomes isBlank.
        return@withContext items.map {
            Template(
                description = it.description,
                id = it.id,
                image = it.image,
                isBlank = it.blank,
                name = it.name
            )
        }
    }

    override fun getPreferredView(
        templateId: Long
    ): GridViewMode = when (templateId) {
        // Only these exact ids get the Card view. Any other id, including unknown ones, falls
        // through to Grid.
        1773606595258244,
        7947845421557636,
        5150206804158340,
        4270803660367748,
        2661462234687364,
        8088582909912964,
        3004166265169796,
        6295004567103364 ->
            GridViewMode.Card

        else -> GridViewMode.Grid
    }
}
