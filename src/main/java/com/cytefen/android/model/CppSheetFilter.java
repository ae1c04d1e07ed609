/*
 * Holds a saved sheet filter's settings (id, name, sharing, conjunction, whether parents are
 * shown), the sheet engine Filter it was built into, and the criteria that describe it. Criteria
 * come in two kinds, row criteria and column criteria, and each keeps its raw argument objects.
 * The Operator enum of each kind maps an operator to an engine condition plus a negation flag, and
 * can write itself into a Filter.Builder. Many operators are the negation of another operator's
 * condition, so one engine condition serves two operators. When the filter is no longer needed,
 * close releases the engine filter it wraps.
 */
package com.cytefen.android.model;

import com.cytefen.android.framework.sheetengine.filter.ColumnFilterCriterion;
import com.cytefen.android.framework.sheetengine.filter.FilterCriterion;
import com.cytefen.android.framework.sheetengine.filter.RowFilterCriterion;
import com.cytefen.android.framework.sheetengine.filter.SheetFilter;
import com.cytefen.smsheet.Filter;
import com.cytefen.smsheet.Value;

import java.util.List;

/**
 * Implementation of SheetFilter backed by a sheet engine filter.
 */
public final class CppSheetFilter implements SheetFilter {
    public final long m_id;
    public final String m_name;
    public final boolean m_isShared;
    public final Filter.Conjunction m_conjunction;
    public final boolean m_showParents;
    /**
     * Engine filter that close() releases and that getSheetEngineFilter() exposes untyped.
     */
    public final Filter m_engineFilter;
    /**
     * The criteria list is stored by reference, not copied, so later changes to the caller's list
     * show up here.
     */
    public final List<FilterCriterion> m_criteria;

    public CppSheetFilter(Filter filter, long id, String name, boolean isShared, Filter.Conjunction conjunction,
                   boolean showParents, List<FilterCriterion> criteria)
    {
        m_engineFilter = filter;
        m_id = id;
        m_name = name;
        m_isShared = isShared;
        m_conjunction = conjunction;
        m_showParents = showParents;
        m_criteria = criteria;
    }

    public void close() {
        // Only the engine filter is released; the metadata fields are plain Java values and stay
        // readable afterwards.
        m_engineFilter.close();
    }

    public long getId() {
        return m_id;
    }

    public String getName() {
        return m_name;
    }

    public boolean isShared() {
        return m_isShared;
    }

    public Filter.Conjunction getConjunction() {
        return m_conjunction;
    }

    public boolean showParents() {
        return m_showParents;
    }

    public List<FilterCriterion> getCriteria() {
        return m_criteria;
    }

    /**
     * Returns the underlying sheet engine filter.
     */
    @Override
    public Object getSheetEngineFilter() {
        // Returned as Object, as the interface declares; a caller that needs engine calls must
        // cast it back to Filter.
        return m_engineFilter;
    }

    public abstract static class Criterion implements FilterCriterion {
        /**
         * Raw argument objects, kept by reference as supplied; they are not the Value array that
         * addToBuilder takes.
         */
        public final Object[] m_arguments;

        public Criterion(Object[] arguments) {
            m_arguments = arguments;
        }

        public Object[] getArguments() {
            return m_arguments;
        }
    }

    /**
     * A {@link RowFilterCriterion} for a row-based criterion.
     */
    public static final class RowCriterion extends Criterion implements RowFilterCriterion {
        public final Operator m_operator;

        public RowCriterion(Operator operator, Object[] arguments) {
            super(arguments);
            this.m_operator = operator;
        }

        public Operator getOperator() {
            return m_operator;
        }

        public enum Operator {
            /**
             * Each constant pairs a row condition that takes no arguments with a negation flag.
             * For example, LOCKED and NOT_LOCKED both use IsLocked, with Negation.Off and
             * Negation.On respectively.
             */
            ON_CRITICAL_PATH(Filter.RowNoArgumentCondition.IsOnCriticalPath, Filter.Negation.Off), NOT_ON_CRITICAL_PATH(Filter.RowNoArgumentCondition.IsOnCriticalPath, Filter.Negation.On), HAS_ATTACHMENTS(Filter.RowNoArgumentCondition.HasAttachments, Filter.Negation.Off), NO_ATTACHMENTS(Filter.RowNoArgumentCondition.HasAttachments, Filter.Negation.On), HAS_COMMENTS(Filter.RowNoArgumentCondition.HasComments, Filter.Negation.Off), NO_COMMENTS(Filter.RowNoArgumentCondition.HasComments, Filter.Negation.On), IS_LOCKED(Filter.RowNoArgumentCondition.IsLocked, Filter.Negation.Off), NOT_LOCKED(Filter.RowNoArgumentCondition.IsLocked, Filter.Negation.On);

            public final Filter.Condition m_condition;
            public final Filter.Negation m_negation;

            Operator(Filter.Condition condition, Filter.Negation negation) {
                m_condition = condition;
                m_negation = negation;
            }

            public int getArgumentsCount() {
                return m_condition.getArgumentCount();
            }

            /**
             * Every row operator uses a RowNoArgumentCondition, so values is never read. Because
             * of the instanceof check, an operator built on any other condition type would add
             * nothing to the builder.
             */
            public void addToBuilder(Filter.Builder builder, Value[] values) {
                if (m_condition instanceof Filter.RowNoArgumentCondition) {
                    builder.addRowCondition((Filter.RowNoArgumentCondition) m_condition, m_negation);
                }
            }
        }
    }

    public static final class ColumnCriterion extends Criterion implements ColumnFilterCriterion {
        public final Operator m_operator;
        public final long m_columnId;

        /**
         * The column id comes first here, unlike in addToBuilder, where it follows the builder.
         */
        public ColumnCriterion(long columnId, Operator operator, Object[] arguments) {
            super(arguments);
            this.m_columnId = columnId;
            this.m_operator = operator;
        }

        public long getColumnId() {
            return m_columnId;
        }

        public Operator getOperator() {
            return m_operator;
        }

        public enum Operator {
            /**
             * Negation lets fewer engine conditions cover more operators. NOT_EQUAL is IsEqualTo
             * negated. LESS_THAN_OR_EQUAL is IsGreaterThan negated, because a value that is not
             * greater than the argument is less than or equal to it.
             */
            MULTI_IS_EQUAL(Filter.ManyArgumentCondition.EqualsAllOf, Filter.Negation.Off), MULTI_IS_NOT_EQUAL(Filter.ManyArgumentCondition.EqualsAllOf, Filter.Negation.On), EQUAL(Filter.OneArgumentCondition.IsEqualTo, Filter.Negation.Off), NOT_EQUAL(Filter.OneArgumentCondition.IsEqualTo, Filter.Negation.On), GREATER_THAN(Filter.OneArgumentCondition.IsGreaterThan, Filter.Negation.Off), LESS_THAN(Filter.OneArgumentCondition.IsLessThan, Filter.Negation.Off), CONTAINS(Filter.OneArgumentCondition.Contains, Filter.Negation.Off), BETWEEN(Filter.TwoArgumentCondition.IsBetween, Filter.Negation.Off), TODAY(Filter.NoArgumentCondition.IsToday, Filter.Negation.Off), PAST(Filter.NoArgumentCondition.IsPast, Filter.Negation.Off), FUTURE(Filter.NoArgumentCondition.IsFuture, Filter.Negation.Off), LAST_N_DAYS(Filter.OneArgumentCondition.IsInLastNDays, Filter.Negation.Off), NEXT_N_DAYS(Filter.OneArgumentCondition.IsInNextNDays, Filter.Negation.Off), IS_BLANK(Filter.NoArgumentCondition.IsBlank, Filter.Negation.Off), IS_NOT_BLANK(Filter.NoArgumentCondition.IsBlank, Filter.Negation.On), IS_NUMBER(Filter.NoArgumentCondition.IsNumber, Filter.Negation.Off), IS_NOT_NUMBER(Filter.NoArgumentCondition.IsNumber, Filter.Negation.On), IS_DATE(Filter.NoArgumentCondition.IsDate, Filter.Negation.Off), IS_NOT_DATE(Filter.NoArgumentCondition.IsDate, Filter.Negation.On), IS_CHECKED(Filter.NoArgumentCondition.IsTrue, Filter.Negation.Off), IS_UNCHECKED(Filter.NoArgumentCondition.IsFalse, Filter.Negation.Off), IS_ONE_OF(Filter.ManyArgumentCondition.IsOneOf, Filter.Negation.Off), IS_NOT_ONE_OF(Filter.ManyArgumentCondition.IsOneOf, Filter.Negation.On), IS_CURRENT_USER(Filter.NoArgumentCondition.IsCurrentUser, Filter.Negation.Off), NOT_CURRENT_USER(Filter.NoArgumentCondition.IsCurrentUser, Filter.Negation.On), LESS_THAN_OR_EQUAL(Filter.OneArgumentCondition.IsGreaterThan, Filter.Negation.On), GREATER_THAN_OR_EQUAL(Filter.OneArgumentCondition.IsLessThan, Filter.Negation.On), DOES_NOT_CONTAIN(Filter.OneArgumentCondition.Contains, Filter.Negation.On), NOT_BETWEEN(Filter.TwoArgumentCondition.IsBetween, Filter.Negation.On), NOT_TODAY(Filter.NoArgumentCondition.IsToday, Filter.Negation.On), NOT_PAST(Filter.NoArgumentCondition.IsPast, Filter.Negation.On), NOT_FUTURE(Filter.NoArgumentCondition.IsFuture, Filter.Negation.On), NOT_LAST_N_DAYS(Filter.OneArgumentCondition.IsInLastNDays, Filter.Negation.On), NOT_NEXT_N_DAYS(Filter.OneArgumentCondition.IsInNextNDays, Filter.Negation.On), HAS_ANY_OF(Filter.ManyArgumentCondition.HasAnyOf, Filter.Negation.Off), HAS_NONE_OF(Filter.ManyArgumentCondition.HasAllOf, Filter.Negation.On), HAS_ALL_OF(Filter.ManyArgumentCondition.HasAllOf, Filter.Negation.Off), NOT_ALL_OF(Filter.ManyArgumentCondition.HasAnyOf, Filter.Negation.On);

            public final Filter.Condition m_condition;
            public final Filter.Negation m_negated;

            Operator(Filter.Condition condition, Filter.Negation negation) {
                m_condition = condition;
                m_negated = negation;
            }

            /**
             * Gives the number of Value arguments the condition takes. For example, BETWEEN maps
             * to IsBetween, a TwoArgumentCondition, so addToBuilder reads values[0] and values[1].
             */
            public int getArgumentsCount() {
                return m_condition.getArgumentCount();
            }

            /**
             * Picks the builder overload by the condition's arity class. No-argument conditions
             * ignore values. One- and two-argument conditions read values[0] and values[1], so a
             * shorter array throws ArrayIndexOutOfBoundsException. Many-argument conditions pass
             * the whole array. A condition of none of these classes adds nothing.
             */
            public void addToBuilder(Filter.Builder builder, long columnId, Value[] values) {
                if (m_condition instanceof Filter.NoArgumentCondition) {
                    builder.addCondition((Filter.NoArgumentCondition) m_condition, columnId, m_negated);
                } else if (m_condition instanceof Filter.OneArgumentCondition) {
                    builder.addCondition((Filter.OneArgumentCondition) m_condition, values[0], columnId, m_negated);
                } else if (m_condition instanceof Filter.TwoArgumentCondition) {
                    builder.addCondition((Filter.TwoArgumentCondition) m_condition, values[0], values[1], columnId, m_negated);
                } else if (m_condition instanceof Filter.ManyArgumentCondition) {
                    builder.addCondition((Filter.ManyArgumentCondition) m_condition, values, columnId, m_negated);
                }
            }
        }
    }

    /**
     * Marker value for a criterion argument that refers to the current user.
     */
    public static final class CurrentUserValue {
        /**
         * A single shared instance, so a criterion argument can be recognised by reference
         * comparison with instance().
         */
        public static final CurrentUserValue s_instance = new CurrentUserValue();

        public static CurrentUserValue instance() {
            return s_instance;
        }
    }
}
