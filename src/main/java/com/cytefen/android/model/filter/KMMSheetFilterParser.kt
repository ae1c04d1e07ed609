/*
 * Turns a decoded filter map into a KMMSheetFilter. parse reads the header and query, then sends
 * each criterion by its target to a column or row processor. Each processor registers its
 * criterion with one shared FilterBuilder and also returns a criterion object. The builder is
 * built only after every criterion has been added. Arguments become pairs: a CellValue for the
 * builder and a parallel value kept in the criterion. An IOException raised during parsing is
 * reported to metrics, and parse returns null.
 */
package com.cytefen.android.model.filter

import com.cytefen.android.metrics.MetricsReporter
import com.cytefen.android.model.CppSheetFilter
import com.cytefen.mobileshared.sheetengine.data.CellValue
import com.cytefen.mobileshared.sheetengine.data.Contact
import com.cytefen.mobileshared.sheetengine.data.ProjectDuration
import com.cytefen.mobileshared.sheetengine.filtering.FilterBuilder
import com.cytefen.mobileshared.sheetengine.filtering.FilterConjunction
import com.cytefen.mobileshared.sheetengine.util.ensureMap
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureBoolValue
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureDoubleValue
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureIntValue
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureStringValue
import com.cytefen.mobileshared.sheetengine.util.getAndEnsureArrayValue
import com.cytefen.mobileshared.sheetengine.util.getAndEnsureBoolValue
import com.cytefen.mobileshared.sheetengine.util.getAndEnsureLongValue
import com.cytefen.mobileshared.sheetengine.util.getAndEnsureMapValue
import com.cytefen.mobileshared.sheetengine.util.getAndEnsureStringValue
import com.cytefen.smsheet.Value

import java.io.IOException

import org.joda.time.DateTimeZone
import org.joda.time.LocalDate

class KMMSheetFilterParser {

    fun parse(data: Map<*, *>): KMMSheetFilter? {
        return try {
            // A missing version counts as 0, so unversioned data is accepted.
            val version = findAndEnsureIntValue(data, "version") ?: 0
            if (version > 2) {
                // Filters of a newer version are ignored.
                return null
            }

            val id = getAndEnsureLongValue(data, "id")
            // Only name defaults to empty. id, query, includeParent and criteria go through the
            // getAndEnsure helpers.
            val name = findAndEnsureStringValue(data, "name") ?: ""
            val filterType = findAndEnsureStringValue(data, "filterType")
            val query = getAndEnsureMapValue(data, "query")
            val includeParent = getAndEnsureBoolValue(query, "includeParent")
            val rawCriteria = getAndEnsureArrayValue(query, "criteria")
            // Null entries are dropped first, so a criteria list holding only nulls ends at the
            // empty-criteria error below.
            val criteria = rawCriteria.filterNotNull()
            // Only the exact string "SHARED" marks the filter as shared; a missing filterType
            // means not shared.
            val shared = "SHARED" == filterType
            val operator = findAndEnsureStringValue(query, "operator")
            // A missing operator arrives as null, falls to else and throws with the message
            // unsupported conjunction "null".
            val conjunction = when (operator) {
                "AND" -> FilterConjunction.AND_CONJUNCTION
                "OR" -> FilterConjunction.OR_CONJUNCTION
                else -> throw IOException("unsupported conjunction \"$operator\"")
            }

            // Criterion processors add to this builder in criteria order. build() is called only
            // after the whole map has finished.
            val builder = FilterBuilder(name, conjunction, includeParent)
            val filterCriteria = criteria.map {
                val filterCriterionMap = ensureMap(it)
                // A criterion without a target is treated as a column criterion.
                val target = findAndEnsureStringValue(filterCriterionMap, "target") ?: "COLUMN"
                return@map when (target) {
                    "COLUMN" -> processColumnCriterion(filterCriterionMap, builder)
                    "ROW" -> processRowCriterion(filterCriterionMap, builder)
                    else -> throw IOException("unsupported target \"$target\"")
                }
            }
            // Checked after mapping, so an empty list never reaches builder.build().
            if (filterCriteria.isEmpty()) {
                throw IOException("filter with no criteria")
            }

            KMMSheetFilter(
                builder.build(), id, name, shared, conjunction, includeParent, filterCriteria
            )
        }
        catch (e: IOException) {
            MetricsReporter.getInstance().reportException(e, "Unable to parse filter")
            null
        }
    }

    @Throws(IOException::class)
    internal fun processColumnCriterion(data: Map<*, *>, builder: FilterBuilder): KMMColumnFilterCriterion {
        val columnId = getAndEnsureLongValue(data, "columnId")
        val operatorRaw = getAndEnsureStringValue(data, "operator")
        val operator = try {
            // valueOf matches enum constant names exactly and is case-sensitive. The
            // IllegalArgumentException is rethrown as IOException so that parse catches it.
            KMMColumnFilterCriterion.Operator.valueOf(operatorRaw)
        } catch (e: IllegalArgumentException) {
            throw IOException("Unable to determine filter operator", e)
        }

        // The operator's argumentsCount controls how many values parseArguments accepts.
        val argValues = parseArguments(operator.argumentsCount, data)
        operator.addToBuilder(builder, columnId, argValues.values)
        return KMMColumnFilterCriterion(columnId, operator, argValues.args.toTypedArray())
    }

    @Throws(IOException::class)
    internal fun processRowCriterion(data: Map<*, *>, builder: FilterBuilder): KMMRowFilterCriterion {
        val operatorRaw = getAndEnsureStringValue(data, "operator")
        val operator = try {
            KMMRowFilterCriterion.Operator.valueOf(operatorRaw)
        } catch (e: IllegalArgumentException) {
            throw IOException("Unable to determine filter operator", e)
        }

        val argValues = parseArguments(operator.argumentsCount, data)
        operator.addToBuilder(builder, argValues.values)
        return KMMRowFilterCriterion(operator, argValues.args.toTypedArray())
    }

    @Throws(IOException::class)
    fun parseArguments(argumentCount: Int, data: Map<*, *>): ArgValues {
        // The early return applies only when the values key is absent. A zero-argument operator
        // that has a values key must supply an empty array.
        if (!data.containsKey("values") && argumentCount == 0) {
            return ArgValues()
        }

        val jsonValues = getAndEnsureArrayValue(data, "values")
        // A count of -1 accepts any number of values. Otherwise the count must match exactly; for
        // example, an expected 2 with 3 values throws.
        if (argumentCount != -1 && jsonValues.size != argumentCount) {
            throw IOException("Invalid number of arguments")
        } else {
            val values = mutableListOf<CellValue?>()
            val args = mutableListOf<Any?>()
            // values and args are filled in the same pass, so index i in one list matches index i
            // in the other.
            jsonValues.map(::parseArgument).forEach {
                values.add(it.first)
                args.add(it.second)
            }
            return ArgValues(values, args)
        }
    }

    @Throws(IOException::class)
    fun parseArgument(data: Any?): Pair<CellValue?, Any?> {
        return when (data) {
            // A null argument keeps its slot as a pair of nulls.
            null -> Pair(null, null)
            is String -> Pair(CellValue.StringValue(data), data)
            is Boolean -> Pair(CellValue.BooleanValue(data), data)
            is Double -> Pair(CellValue.DoubleValue(data), data)
            is Map<*, *> -> {
                val objectType = findAndEnsureStringValue(data, "objectType")
                when (objectType) {
                    "DATE" -> {
                        val millis = getAndEnsureLongValue(data, "value")
                        // The epoch millis are read in UTC, so the calendar day does not depend on
                        // the device time zone.
                        Pair(CellValue.DateValue(millis), LocalDate(millis, DateTimeZone.UTC))
                    }
                    "CURRENT_USER" -> {
                        Pair(CellValue.ContactValue(Contact.currentUser), CppSheetFilter.CurrentUserValue.instance())
                    }
                    "DURATION" -> {
                        val legacyMilestone = findAndEnsureBoolValue(data, "legacyMilestone")
                        // A true legacyMilestone flag ignores all duration components. An absent
                        // or false flag uses the components.
                        if (legacyMilestone == true) {
                            Pair(CellValue.ProjectDurationValue(ProjectDuration.legacyMilestoneValue),
                                Value.Duration.makeLegacyMilestone()
                            )
                        } else {
                            // Each missing component defaults to 0.0.
                            val weeks = findAndEnsureDoubleValue(data, "weeks") ?: 0.0
                            val days = findAndEnsureDoubleValue(data, "days") ?: 0.0
                            val hours = findAndEnsureDoubleValue(data, "hours") ?: 0.0
                            val minutes = findAndEnsureDoubleValue(data, "minutes") ?: 0.0
                            val seconds = findAndEnsureDoubleValue(data, "seconds") ?: 0.0
                            val milliseconds = findAndEnsureDoubleValue(data, "milliseconds") ?: 0.0
                            val elapsed = findAndEnsureBoolValue(data, "elapsed") ?: false

                            val pretendDuration = ProjectDuration(
                                elapsed,
                                weeks,
                                days,
                                hours,
                                minutes,
                                seconds,
                                milliseconds,
                                isLegacyMilestone = false,
                            )
                            // Value.Duration takes milliseconds as Long, truncated from the Double
                            // that ProjectDuration keeps; for example, 1.7 becomes 1. elapsed
                            // comes last here but first in ProjectDuration.
                            Pair(CellValue.ProjectDurationValue(pretendDuration),
                                Value.Duration(
                                    weeks,
                                    days,
                                    hours,
                                    minutes,
                                    seconds,
                                    milliseconds.toLong(),
                                    elapsed,
                                )
                            )
                        }
                    }
                    else -> throw IOException("Illegal argument objectType $objectType")
                }
            }
            else -> throw IOException("Illegal argument type $data")
        }
    }

    /**
     * Holds the index-aligned lists from parseArguments. The no-argument constructor gives the
     * empty result for operators without values.
     */
    class ArgValues(val values: List<CellValue?>, val args: List<Any?>) {
        constructor(): this(emptyList(), emptyList())
    }

    companion object
}
