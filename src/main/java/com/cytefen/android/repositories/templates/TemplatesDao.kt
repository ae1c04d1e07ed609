/*
 * Reads, sorts, filters and wholesale replaces rows of the templates table through Room. Each of
 * four SQL getters fixes one sort order for a language, and getTemplates picks one of them from
 * two flags before filtering the rows in memory. replaceAllTemplateItems clears the table and
 * inserts the new set in one transaction. Every getter breaks ties by rowId, so rows keep their
 * insertion order.
 */
package com.cytefen.android.repositories.templates

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface TemplatesDao {
    /**
     * Matches the category as an exact literal, the same one getTemplates drops with
     * filterToNonFeaturedOnly; unlike the other getters it is not limited to a language.
     */
    @Query("SELECT * FROM ${TemplatesNames.TABLE_TEMPLATES} WHERE category = \"Featured Templates\" ORDER BY rowId ASC")
    fun getFeaturedTemplates(): List<TemplatesDatabaseItem>
    @Query("SELECT * FROM ${TemplatesNames.TABLE_TEMPLATES} WHERE language = (:language) ORDER BY rowId ASC")
    fun getTemplatesImpl(language: String): List<TemplatesDatabaseItem>
    @Query("SELECT * FROM ${TemplatesNames.TABLE_TEMPLATES} WHERE blank = 1 ORDER BY rowId ASC")
    fun getBlankTemplates(): List<TemplatesDatabaseItem>
    /**
     * Room stores Boolean as 0 or 1, so blank DESC lists blank templates first.
     */
    @Query("SELECT * FROM ${TemplatesNames.TABLE_TEMPLATES} WHERE language = (:language) ORDER BY blank DESC, rowId ASC")
    fun getTemplatesSortedByBlankImpl(language: String): List<TemplatesDatabaseItem>
    /**
     * SQLite sorts NULL below any text, so rows without a category come last in DESC order.
     */
    @Query("SELECT * FROM ${TemplatesNames.TABLE_TEMPLATES} WHERE language = (:language) ORDER BY category DESC, rowId ASC")
    fun getTemplatesSortedByCategoryImpl(language: String): List<TemplatesDatabaseItem>
    @Query("SELECT * FROM ${TemplatesNames.TABLE_TEMPLATES} WHERE language = (:language) ORDER BY blank DESC, category DESC, rowId ASC")
    fun getTemplatesSortedByBlankSortedByCategoryImpl(language: String): List<TemplatesDatabaseItem>

    @Query("DELETE FROM ${TemplatesNames.TABLE_TEMPLATES}")
    suspend fun deleteAll()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAllTemplateItems(items: Collection<TemplatesDatabaseItem>)

    /**
     * Delete and insert share one transaction, so a failed insert rolls back the delete.
     */
    @Transaction
    suspend fun replaceAllTemplateItems(items: Collection<TemplatesDatabaseItem>) {
        deleteAll()
        insertAllTemplateItems(items)
    }

    /**
     * Convenience method to handle the different getters and categories
     */
    fun getTemplates(
        language: String,
        sortByBlank: Boolean = false,
        sortByCategory: Boolean = false,
        filterToCategory: String? = null,
        filterToNonFeaturedOnly: Boolean = false,
        filterToNonBlankOnly: Boolean = false
    ): List<TemplatesDatabaseItem> {
        // The four branches cover every flag pair, so the else branch cannot be reached.
        val sortedTemplatesList: List<TemplatesDatabaseItem> = when {
            sortByBlank && !sortByCategory -> {
                getTemplatesSortedByBlankImpl(language)
            }
            sortByBlank && sortByCategory -> {
                getTemplatesSortedByBlankSortedByCategoryImpl(language)
            }
            !sortByBlank && !sortByCategory -> {
                getTemplatesImpl(language)
            }
            !sortByBlank && sortByCategory -> {
                getTemplatesSortedByCategoryImpl(language)
            }
            else -> {
                throw IllegalStateException()
            }
        }
        // Filters run after the query and all must pass; e.g. filterToCategory "X" with
        // filterToNonBlankOnly keeps only non-blank rows in X, in the chosen order.
        return sortedTemplatesList
            .filter {
                filterToCategory == null || it.category == filterToCategory
            }
            .filter {
                !filterToNonFeaturedOnly || it.category != "Featured Templates"
            }
            .filter {
                !filterToNonBlankOnly || !it.blank
            }
    }
}
