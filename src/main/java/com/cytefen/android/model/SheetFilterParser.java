/*
 * Turns a filter definition, read through tokens into a StructuredObject, into a CppSheetFilter
 * that pairs a native Filter with a Java-side description of each criterion. parse reads the
 * header fields and the query, then sends each criterion to the column or row handler by its
 * target. Each handler resolves its operator, has parseArguments fill native Values and matching
 * Java objects, and registers the criterion on the shared Filter.Builder. Native objects are
 * registered with one MultiClose and released when parse returns. m_criteria holds the criteria
 * gathered during the current parse call.
 */
package com.cytefen.android.model;

import com.cytefen.android.framework.sheetengine.filter.FilterCriterion;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.util.JsonUtil;
import com.cytefen.smsheet.Filter;
import com.cytefen.smsheet.MultiClose;
import com.cytefen.smsheet.StructuredObject;
import com.cytefen.smsheet.Value;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

/**
 * An object that parses filter definitions into C++ SheetFilter instances.
 */
public final class SheetFilterParser
{
    /**
     * Criteria collected by the parse call in progress; it is replaced with a fresh list at the
     * start of each parse and again after a filter is built.
     */
    public List<FilterCriterion> m_criteria = new ArrayList<>();

    /**
     * Parses a filter definition.
     *
     * @return A valid filter if successful; null if any parsing errors occurred or the filter version is unsupported.
     */
    public CppSheetFilter parse(StructuredObject root, long filterToken)
    {
        try (MultiClose close = new MultiClose())
        {
            // Starts from an empty list so criteria left by an earlier call that failed part way
            // are not carried into this filter.
            m_criteria = new ArrayList<>();
            long rootToken = root.getMapFieldValueToken(filterToken, "id");
            long id = JsonUtil.parseLongValue("id", root, rootToken);
            String name = JsonUtil.parseStringValue("name", root, root.getMapFieldValueToken(filterToken, "name"), "");
            String type = JsonUtil.parseStringValue("filterType", root, root.getMapFieldValueToken(filterToken, "filterType"));
            boolean isShared = type.equals("SHARED");
            // A missing version counts as 0; versions 0 to 2 are accepted, and anything higher
            // returns null here without reporting an exception.
            int version = JsonUtil.parseIntValue("version", root, root.getMapFieldValueToken(filterToken, "version"), 0);
            if (version > 2)
            {
                return null;
            }

            long queryToken = root.getMapFieldValueToken(filterToken, "query");
            // A token of 0 is how an absent field shows up here, so a definition with no query
            // object is rejected.
            if (queryToken == 0)
            {
                throw new IOException("missing filter query");
            }

            boolean compareAncestors = JsonUtil.parseBooleanValue("includeParent", root, root.getMapFieldValueToken(queryToken, "includeParent"));
            String operator = JsonUtil.parseStringValue("operator", root, root.getMapFieldValueToken(queryToken, "operator"));
            final Filter.Conjunction conjunction;
            switch (operator)
            {
                case "AND":
                    conjunction = Filter.Conjunction.And;
                    break;

                case "OR":
                    conjunction = Filter.Conjunction.Or;
                    break;

                default:
                    throw new IOException("unsupported conjunction \"" + operator + "\"");
            }

            // The builder is registered with the MultiClose, so it is released when this try block
            // exits; build() must therefore run inside the block.
            Filter.Builder builder = close.add(new Filter.Builder(name, conjunction, compareAncestors));
            long criteriaListToken = root.getMapFieldValueToken(queryToken, "criteria");
            if (criteriaListToken != 0)
            {
                for (int i = 0, len = root.getArraySize(criteriaListToken); i < len; ++i)
                {
                    long criterionToken = root.getArrayElementValueToken(criteriaListToken, i);
                    CppSheetFilter.Criterion criterion;
                    // A criterion without a target is treated as a column criterion.
                    String target = JsonUtil.parseStringValue("target", root, root.getMapFieldValueToken(criterionToken, "target"), "COLUMN");
                    switch (target)
                    {
                        case "COLUMN":
                            criterion = processColumnCriterion(close, root, criterionToken, builder);
                            break;

                        case "ROW":
                            criterion = processRowCriterion(close, root, criterionToken, builder);
                            break;

                        default:
                            throw new IOException("unsupported target \"" + target + "\"");
                    }

                    m_criteria.add(criterion);
                }
            }

            // Also rejects a query whose criteria field is absent, because the loop then adds
            // nothing.
            if (m_criteria.isEmpty())
            {
                throw new IOException("filter with no criteria");
            }

            // Runs before the MultiClose closes the builder and the argument Values at the end of
            // the try block.
            Filter ssFilter = builder.build();
            CppSheetFilter sheetFilter = new CppSheetFilter(ssFilter, id, name, isShared, conjunction, compareAncestors, m_criteria);
            // The built filter keeps the list it was given; a fresh list keeps a later parse from
            // adding to it.
            m_criteria = new ArrayList<>();
            return sheetFilter;
        }
        catch (IOException e)
        {
            // Every IOException thrown here or by the handlers is reported and turned into a null
            // result; other exception types are not caught.
            MetricsReporter.getInstance().reportException(e, "Unable to parse filter");
        }

        return null;
    }

    /**
     * Reads the column id and operator, registers the criterion on the builder with the native
     * argument values, and returns a ColumnCriterion holding the Java-side arguments.
     */
    public final CppSheetFilter.ColumnCriterion processColumnCriterion(MultiClose close, StructuredObject root, long criterionToken, Filter.Builder filter) throws IOException
    {
        long columnId = JsonUtil.parseLongValue("columnId", root, root.getMapFieldValueToken(criterionToken, "columnId"));
        String operatorName = JsonUtil.parseStringValue("operator", root, root.getMapFieldValueToken(criterionToken, "operator"));

        CppSheetFilter.ColumnCriterion.Operator operator;
        try
        {
            // The operator text must match an enum constant name exactly; an unknown name becomes
            // an IOException so parse reports it and returns null.
            operator = CppSheetFilter.ColumnCriterion.Operator.valueOf(operatorName);
        }
        catch (IllegalArgumentException e)
        {
            throw new IOException("Unable to determine filter operator", e);
        }

        // The operator's argument count is checked by parseArguments before anything is added to
        // the builder.
        final ArgValues argValues = parseArguments(close, operator.getArgumentsCount(), root, criterionToken);

        operator.addToBuilder(filter, columnId, argValues.getValues());

        return new CppSheetFilter.ColumnCriterion(columnId, operator, argValues.getArgs());
    }

    /**
     * Same steps as processColumnCriterion, but a row criterion has no column id.
     */
    public final CppSheetFilter.RowCriterion processRowCriterion(MultiClose close, StructuredObject root, long criterionToken, Filter.Builder filter) throws IOException
    {
        String operatorName = JsonUtil.parseStringValue("operator", root, root.getMapFieldValueToken(criterionToken, "operator"));

        CppSheetFilter.RowCriterion.Operator operator;
        try
        {
            operator = CppSheetFilter.RowCriterion.Operator.valueOf(operatorName);
        }
        catch (IllegalArgumentException e)
        {
            throw new IOException("Unable to determine filter operator", e);
        }

        final ArgValues argValues = parseArguments(close, operator.getArgumentsCount(), root, criterionToken);

        operator.addToBuilder(filter, argValues.getValues());

        return new CppSheetFilter.RowCriterion(operator, argValues.getArgs());
    }

    /**
     * An expected count of -1 accepts any number of values; otherwise the count must match
     * exactly, so an operator expecting 2 with a values array of 3 fails.
     */
    public final ArgValues parseArguments(MultiClose close, int expectedArgCount, StructuredObject root, long criterionToken) throws IOException
    {
        final long valueArrayToken = root.getMapFieldValueToken(criterionToken, "values");
        // An absent values field counts as zero arguments.
        final int argCount = valueArrayToken == 0 ? 0 : root.getArraySize(valueArrayToken);
        if (expectedArgCount != -1 && argCount != expectedArgCount)
        {
            throw new IOException("Invalid number of arguments");
        }
        if (argCount == 0)
        {
            // An empty ArgValues owns no native Values, so it is not registered for closing.
            return new ArgValues(0);
        }

        // Registered with the caller's MultiClose so the native Values stay alive until parse has
        // built the filter.
        final ArgValues argVaues = close.add(new ArgValues(argCount));
        for (int i = 0; i < argCount; ++i)
        {
            long valueToken = root.getArrayElementValueToken(valueArrayToken, i);
            // Each index gets a native Value in m_values and the matching Java object in m_args.
            argVaues.m_args[i] = parseArgument(root, valueToken, argVaues.m_values[i]);
        }
        return argVaues;
    }

    /**
     * Writes the argument into the given native Value and returns the Java equivalent; any value
     * type not listed, or a map with an unknown objectType, falls through to the IOException at
     * the end.
     */
    public final Object parseArgument(StructuredObject root, long valueToken, Value sheetValue) throws IOException
    {
        final StructuredObject.ValueType argType = root.getValueType(valueToken);
        switch (argType)
        {
            case NULL:
            {
                sheetValue.setNull();
                return null;
            }
            case STRING:
            {
                final String stringValue = root.getString(valueToken);
                sheetValue.setString(stringValue);
                return stringValue;
            }
            case BOOLEAN:
            {
                final boolean booleanValue = root.getBoolean(valueToken);
                sheetValue.setBoolean(booleanValue);
                return booleanValue;
            }
            case DOUBLE:
            {
                final double number = root.getDouble(valueToken);
                sheetValue.setDouble(number);
                return number;
            }
            case MAP:
            {
                final String argKind = JsonUtil.parseStringValue("objectType", root, root.getMapFieldValueToken(valueToken, "objectType"));
                switch (argKind)
                {
                    case "CURRENT_USER":
                    {
                        sheetValue.setContactAsCurrentUser();
                        // The Java side uses one shared marker object for the current user.
                        return CppSheetFilter.CurrentUserValue.instance();
                    }

                    case "DATE":
                    {
                        final long dateValue = JsonUtil.parseLongValue("value", root, root.getMapFieldValueToken(valueToken, "value"));
                        sheetValue.setDate(dateValue);
                        // The number is taken as epoch milliseconds and read as a date in UTC.
                        return new LocalDate(dateValue, DateTimeZone.UTC);
                    }

                    case "DURATION":
                    {
                        final boolean isLegacyMilestone = JsonUtil.parseBooleanValue("legacyMilestone", root,
                                root.getMapFieldValueToken(valueToken, "legacyMilestone"), false);
                        final Value.Duration duration;
                        // A legacy milestone ignores every other duration field.
                        if (isLegacyMilestone)
                        {
                            duration = Value.Duration.makeLegacyMilestone();
                        }
                        else
                        {
                            // Each missing unit defaults to zero, so a map with only weeks 1 and
                            // days 2 gives Duration(1, 2, 0, 0, 0, 0, false).
                            final double weeks = JsonUtil.parseDoubleValue("weeks", root, root.getMapFieldValueToken(valueToken, "weeks"), 0.0);
                            final double days = JsonUtil.parseDoubleValue("days", root, root.getMapFieldValueToken(valueToken, "days"), 0.0);
                            final double hours = JsonUtil.parseDoubleValue("hours", root, root.getMapFieldValueToken(valueToken, "hours"), 0.0);
                            final double minutes = JsonUtil.parseDoubleValue("minutes", root, root.getMapFieldValueToken(valueToken, "minutes"), 0.0);
                            final double seconds = JsonUtil.parseDoubleValue("seconds", root, root.getMapFieldValueToken(valueToken, "seconds"), 0.0);
                            final long milliseconds = JsonUtil.parseLongValue("milliseconds", root, root.getMapFieldValueToken(valueToken, "milliseconds"), 0L);
                            final boolean elapsed = JsonUtil.parseBooleanValue("elapsed", root, root.getMapFieldValueToken(valueToken, "elapsed"), false);
                            duration = new Value.Duration(weeks, days, hours, minutes, seconds, milliseconds, elapsed);
                        }
                        sheetValue.setProjectDuration(duration);
                        return duration;
                    }
                }
                // Reached only for a map whose objectType matched no case.
                break;
            }
        }

        throw new IOException("Illegal argument type " + argType);
    }

    /**
     * Holds the native Values and Java arguments of one criterion, index for index, and closes the
     * Values when it is closed.
     */
    public static final class ArgValues implements Closeable
    {
        public final Value[] m_values;
        public final Object[] m_args;

        public ArgValues(int argCount)
        {
            // One new native Value per argument slot, each filled later by parseArgument.
            m_values = new Value[argCount];
            for (int i = 0; i < argCount; ++i)
            {
                m_values[i] = new Value();
            }
            m_args = new Object[argCount];
        }

        public Value[] getValues()
        {
            return m_values;
        }

        public Object[] getArgs()
        {
            return m_args;
        }

        @Override
        public void close()
        {
            for (Value value : m_values)
            {
                value.close();
            }
        }
    }
}
