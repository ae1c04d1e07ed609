/*
 * Defines the Room row for one template in one category and turns a parsed TemplatesData.Data into
 * such rows. A template with several categories becomes one row per category. Data missing its id,
 * locale or name is reported through MetricsProvider and dropped.
 */
package com.cytefen.android.repositories.templates

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.util.LocaleParser

@Entity(tableName = TemplatesNames.TABLE_TEMPLATES)
data class TemplatesDatabaseItem(
    val blank: Boolean,
    val category: String?,
    val description: String,
    val id: Long,
    val image: String?,
    val language: String,
    val name: String
) {
    /**
     * Room assigns this on insert because 0 means unassigned; the DAO orders by it to keep
     * insertion order.
     */
    @PrimaryKey(autoGenerate = true)
    var rowId: Int = 0
}

fun TemplatesData.Data.toDatabaseItems(
    metricsProvider: MetricsProvider
): List<TemplatesDatabaseItem> {
    // E.g. categories ["A","B"] gives two rows, while null or empty gives one row with a null
    // category. Invalid data gives an empty list, with one report sent per category.
    return categories?.takeIf {
        it.isNotEmpty()
    }?.mapNotNull {
        toDatabaseItem(metricsProvider, it)
    } ?: listOfNotNull(toDatabaseItem(metricsProvider, null))
}

fun TemplatesData.Data.toDatabaseItem(
    metricsProvider: MetricsProvider,
    withCategory: String?
): TemplatesDatabaseItem? {
    // A local copy lets the null check below smart-cast it.
    val parsedLocale = locale
    return when {
        id == null -> {
            metricsProvider.reportNonFatal(
                IllegalStateException(),
                "missing id in template gallery JSON"
            )
            return null
        }

        parsedLocale == null -> {
            metricsProvider.reportNonFatal(
                IllegalStateException(),
                "missing locale in template gallery JSON"
            )
            return null
        }

        name == null -> {
            metricsProvider.reportNonFatal(
                IllegalStateException(),
                "missing name in template gallery JSON"
            )
            return null
        }

        else -> TemplatesDatabaseItem(
            blank = blank ?: false,
            category = withCategory,
            description = description ?: "",
            id = id,
            image = image,
            language = LocaleParser.parseServerLocale(parsedLocale)!!.language,
            name = name
        )
    }
}
