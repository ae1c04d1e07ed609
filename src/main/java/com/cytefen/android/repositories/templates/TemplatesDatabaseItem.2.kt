package com.cytefen.android.repositories.templates

import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.util.LocaleParser

/**
 * Yields one item per category. A null or empty category list yields a single item with no
 * category. Items that fail validation are dropped.
 */
fun TemplatesData.Data.toDatabaseItems(
    metricsProvider: MetricsProvider
): List<TemplatesDatabaseItem> {
    return categories?.takeIf {
        it.isNotEmpty()
    }?.mapNotNull {
        toDatabaseItem(metricsProvider, it)
    } ?: listOfNotNull(toDatabaseItem(metricsProvider, null))
}

/**
 * Returns null, after reporting a non-fatal, when id, locale or name is missing.
 */
fun TemplatesData.Data.toDatabaseItem(
    metricsProvider: MetricsProvider,
    withCategory: String?
): TemplatesDatabaseItem? {
    // This local copy lets the null check below smart-cast locale.
    val parsedLocale = locale
    return when {
        id == null -> {
            metricsProvider.reportNonFatal(
                exception = IllegalStateException(),
                errorMessage = "missing id in template gallery JSON"
            )
            return null
        }

        parsedLocale == null -> {
            metricsProvider.reportNonFatal(
                exception = IllegalStateException(),
                errorMessage = "missing locale in template gallery JSON"
            )
            return null
        }

        name == null -> {
            metricsProvider.reportNonFatal(
                exception = IllegalStateException(),
                errorMessage = "missing name in template gallery JSON"
            )
            return null
        }

        else -> TemplatesDatabaseItem(
            blank = blank ?: false,
            category = withCategory,
            description = description ?: "",
            id = id,
            image = image,
            locale = LocaleParser.parseServerLocale(parsedLocale)!!.language,
            name = name
        )
    }
}
