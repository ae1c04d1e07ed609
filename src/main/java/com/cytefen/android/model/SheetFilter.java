/*
 * Pairs an engine Filter with the description it was built from: id, name, shared flag,
 * conjunction, show-parents flag and a list of criteria. A criterion is either a column criterion
 * or a row criterion, and each operator enum couples one engine condition with a negation flag and
 * adds itself to a Filter.Builder, choosing the builder overload by the kind of its condition.
 * apply evaluates the engine filter, or null when no filter is given, on a grid's engine sheet
 * under a write lock that the caller supplies. close releases the engine filter that this object
 * holds.
 */
package com.cytefen.android.model;

import com.cytefen.smsheet.Filter;
import com.cytefen.smsheet.SheetLock;
import com.cytefen.smsheet.Value;

import java.io.Closeable;
import java.util.List;

/**
 * A set of criteria grouped into a specified logical conjunction.
 */
public final class SheetFilter implements Closeable {

    /**
     * Value type specifier that logically represents the current user.
     */
    public static final class CurrentUserValue {
        /**
         * With a private constructor and one static instance, instance() always returns the same
         * object, which stands as a marker value for the current user.
         */
        private CurrentUserValue() {
        }

        public static CurrentUserValue instance() {
            return s_instance;
        }

        /**
         * Static initialization runs when the class loads, before any call to instance(), so
         * instance() never returns null even though this field is declared after it.
         */
        private static final CurrentUserValue s_instance = new CurrentUserValue();
    }

    /**
     * Single column criterion.
     */
    public static final class ColumnCriterion extends Criterion {
        /**
         * The id of the single column that this criterion tests.
         */
        public long getColumnId() {
            return m_columnId;
        }

        public Operator getOperator() {
            return m_operator;
        }

        /**
         * The arguments array is stored as given, with no copy and no check of its length against
         * the operator's argument count.
         */
        public ColumnCriterion(long columnId, Operator operator, Object[] arguments) {
            super(arguments);

            m_columnId = columnId;
            m_operator = operator;
        }

        /**
         * Each constant pairs an engine condition with a negation flag, and negated forms reuse
         * the positive condition with Negation.On; for example, IS_NOT_BLANK is IsBlank negated,
         * LESS_THAN_OR_EQUAL is IsGreaterThan negated (not greater than means at most), and
         * GREATER_THAN_OR_EQUAL is IsLessThan negated.
         */
        public enum Operator {
            /**
             * Multi-value equality.
             */
            MULTI_IS_EQUAL(Filter.ManyArgumentCondition.EqualsAllOf, Filter.Negation.Off),

            /**
             * Multi-value non-equality.
             */
            MULTI_IS_NOT_EQUAL(Filter.ManyArgumentCondition.EqualsAllOf, Filter.Negation.On),

            /**
             * String and number equality.
             */
            EQUAL(Filter.OneArgumentCondition.IsEqualTo, Filter.Negation.Off),

            /**
             * String and number non-equality.
             */
            NOT_EQUAL(Filter.OneArgumentCondition.IsEqualTo, Filter.Negation.On),

            /**
             * Number comparison operator.
             */
            GREATER_THAN(Filter.OneArgumentCondition.IsGreaterThan, Filter.Negation.Off),

            /**
             * Number comparison operator.
             */
            LESS_THAN(Filter.OneArgumentCondition.IsLessThan, Filter.Negation.Off),

            /**
             * String/list containment test.
             */
            CONTAINS(Filter.OneArgumentCondition.Contains, Filter.Negation.Off),

            /**
             * Range test.
             */
            BETWEEN(Filter.TwoArgumentCondition.IsBetween, Filter.Negation.Off),

            /**
             * Tests whether date is today.
             */
            TODAY(Filter.NoArgumentCondition.IsToday, Filter.Negation.Off),

            /**
             * Tests whether date is in past.
             */
            PAST(Filter.NoArgumentCondition.IsPast, Filter.Negation.Off),

            /**
             * Tests whether date is in future.
             */
            FUTURE(Filter.NoArgumentCondition.IsFuture, Filter.Negation.Off),

            /**
             * Date in last-n-days test.
             */
            LAST_N_DAYS(Filter.OneArgumentCondition.IsInLastNDays, Filter.Negation.Off),

            /**
             * Date in next-n-days test.
             */
            NEXT_N_DAYS(Filter.OneArgumentCondition.IsInNextNDays, Filter.Negation.Off),

            /**
             * Empty test.
             */
            IS_BLANK(Filter.NoArgumentCondition.IsBlank, Filter.Negation.Off),

            /**
             * Nonempty test.
             */
            IS_NOT_BLANK(Filter.NoArgumentCondition.IsBlank, Filter.Negation.On),

            /**
             * isNumber test.
             */
            IS_NUMBER(Filter.NoArgumentCondition.IsNumber, Filter.Negation.Off),

            /**
             * Negated isNumber test.
             */
            IS_NOT_NUMBER(Filter.NoArgumentCondition.IsNumber, Filter.Negation.On),

            /**
             * isDate test.
             */
            IS_DATE(Filter.NoArgumentCondition.IsDate, Filter.Negation.Off),

            /**
             * Negated isDate test.
             */
            IS_NOT_DATE(Filter.NoArgumentCondition.IsDate, Filter.Negation.On),

            /**
             * Boolean test.
             */
            IS_CHECKED(Filter.NoArgumentCondition.IsTrue, Filter.Negation.Off),

            /**
             * Boolean test.
             */
            IS_UNCHECKED(Filter.NoArgumentCondition.IsFalse, Filter.Negation.Off),

            /**
             * Multi-value exclusive containment.
             */
            IS_ONE_OF(Filter.ManyArgumentCondition.IsOneOf, Filter.Negation.Off),

            /**
             * Multi-value exclusive non-containment.
             */
            IS_NOT_ONE_OF(Filter.ManyArgumentCondition.IsOneOf, Filter.Negation.On),


            /**
             * Equality to current user.
             */
            IS_CURRENT_USER(Filter.NoArgumentCondition.IsCurrentUser, Filter.Negation.Off),

            /**
             * Non-equality to current user.
             */
            NOT_CURRENT_USER(Filter.NoArgumentCondition.IsCurrentUser, Filter.Negation.On),

            /**
             * Number comparison operator.
             */
            LESS_THAN_OR_EQUAL(Filter.OneArgumentCondition.IsGreaterThan, Filter.Negation.On),

            /**
             * Number comparison operator.
             */
            GREATER_THAN_OR_EQUAL(Filter.OneArgumentCondition.IsLessThan, Filter.Negation.On),

            /**
             * String/list non-containment test.
             */
            DOES_NOT_CONTAIN(Filter.OneArgumentCondition.Contains, Filter.Negation.On),

            /**
             * Negated range test.
             */
            NOT_BETWEEN(Filter.TwoArgumentCondition.IsBetween, Filter.Negation.On),

            /**
             * Tests whether date is not today.
             */
            NOT_TODAY(Filter.NoArgumentCondition.IsToday, Filter.Negation.On),

            /**
             * Tests whether date is not in past.
             */
            NOT_PAST(Filter.NoArgumentCondition.IsPast, Filter.Negation.On),

            /**
             * Tests whether date is not in future.
             */
            NOT_FUTURE(Filter.NoArgumentCondition.IsFuture, Filter.Negation.On),

            /**
             * Date not in last-n-days test.
             */
            NOT_LAST_N_DAYS(Filter.OneArgumentCondition.IsInLastNDays, Filter.Negation.On),

            /**
             * Date not in next-n-days test.
             */
            NOT_NEXT_N_DAYS(Filter.OneArgumentCondition.IsInNextNDays, Filter.Negation.On),

            /**
             * Contains-any predicate test.
             */
            HAS_ANY_OF(Filter.ManyArgumentCondition.HasAnyOf, Filter.Negation.Off),

            /**
             * Negated contains-all predicate test.
             */
            HAS_NONE_OF(Filter.ManyArgumentCondition.HasAllOf, Filter.Negation.On),

            /**
             * Contains-all predicate test.
             */
            HAS_ALL_OF(Filter.ManyArgumentCondition.HasAllOf, Filter.Negation.Off),

            /**
             * Negated contains-any predicate test.
             */
            NOT_ALL_OF(Filter.ManyArgumentCondition.HasAnyOf, Filter.Negation.On);

            /**
             * The count comes from the engine condition, so a plain operator and its negated form
             * always report the same number.
             */
            public int getArgumentsCount() {
                return m_condition.getArgumentCount();
            }

            /**
             * Picks the builder overload from the runtime kind of the stored condition and reads
             * arguments by position, so the array must hold at least as many values as that kind
             * consumes.
             */
            public void addToBuilder(Filter.Builder builder, long columnId, Value[] arguments) {
                if (m_condition instanceof Filter.NoArgumentCondition) {
                    // No-argument conditions never touch the arguments array, so it may be null or
                    // empty for operators such as TODAY or IS_BLANK.
                    builder.addCondition((Filter.NoArgumentCondition)m_condition, columnId, m_negated);
                } else if (m_condition instanceof Filter.OneArgumentCondition) {
                    // Only the first argument is used; extra entries are ignored, and an empty
                    // array throws ArrayIndexOutOfBoundsException.
                    builder.addCondition((Filter.OneArgumentCondition)m_condition, arguments[0],
                            columnId, m_negated);
                } else if (m_condition instanceof Filter.TwoArgumentCondition) {
                    // The first two arguments become the two bounds, e.g. BETWEEN with {1, 10}
                    // passes 1 and then 10; an array of fewer than two values throws.
                    builder.addCondition((Filter.TwoArgumentCondition)m_condition, arguments[0],
                            arguments[1], columnId, m_negated);
                } else if (m_condition instanceof Filter.ManyArgumentCondition) {
                    // Many-argument conditions get the whole array, whatever its length; a
                    // condition of none of the four kinds reaches no branch and adds nothing to
                    // the builder.
                    builder.addCondition((Filter.ManyArgumentCondition)m_condition, arguments,
                            columnId, m_negated);
                }
            }

            /**
             * The condition and negation are fixed per constant, so an operator never changes
             * after class initialization.
             */
            private Operator(Filter.Condition fromCondition, Filter.Negation fromNegation) {
                m_condition = fromCondition;
                m_negated = fromNegation;
            }

            /**
             * Typed as the base Condition so that one field can hold any of the four condition
             * kinds; addToBuilder recovers the kind with instanceof.
             */
            private final Filter.Condition m_condition;
            private final Filter.Negation m_negated;
        }

        private final long m_columnId;
        private final Operator m_operator;
    }

    /**
     * Row-level criterion.
     */
    public static final class RowCriterion extends Criterion {
        /**
         * A row criterion carries no column id, since its conditions test the row as a whole.
         */
        public Operator getOperator() {
            return m_operator;
        }

        /**
         * Arguments are stored like those of a column criterion, but addToBuilder never reads
         * them.
         */
        public RowCriterion(Operator operator, Object[] arguments) {
            super(arguments);

            m_operator = operator;
        }

        /**
         * All eight constants use a RowNoArgumentCondition, and each negative form is its positive
         * pair with Negation.On; for example, NO_COMMENTS is HasComments negated.
         */
        public enum Operator {
            /**
             * Is row on critical path.
             */
            ON_CRITICAL_PATH(Filter.RowNoArgumentCondition.IsOnCriticalPath, Filter.Negation.Off),

            /**
             * Is row NOT on critical path.
             */
            NOT_ON_CRITICAL_PATH(Filter.RowNoArgumentCondition.IsOnCriticalPath, Filter.Negation.On),

            /**
             * Does row have any attachments.
             */
            HAS_ATTACHMENTS(Filter.RowNoArgumentCondition.HasAttachments, Filter.Negation.Off),

            /**
             * Does row contain no attachments.
             */
            NO_ATTACHMENTS(Filter.RowNoArgumentCondition.HasAttachments, Filter.Negation.On),

            /**
             * Does row have any comments.
             */
            HAS_COMMENTS(Filter.RowNoArgumentCondition.HasComments, Filter.Negation.Off),

            /**
             * Does row contain no comments.
             */
            NO_COMMENTS(Filter.RowNoArgumentCondition.HasComments, Filter.Negation.On),

            /**
             * Is row locked.
             */
            IS_LOCKED(Filter.RowNoArgumentCondition.IsLocked, Filter.Negation.Off),

            /**
             * Is row not locked.
             */
            NOT_LOCKED(Filter.RowNoArgumentCondition.IsLocked, Filter.Negation.On);

            /**
             * Like the column operators, the count is read from the engine condition, so a row
             * operator and its negated form report the same value.
             */
            public int getArgumentsCount() {
                return m_condition.getArgumentCount();
            }

            /**
             * The arguments parameter is unused; because every constant holds a
             * RowNoArgumentCondition, the instanceof test passes for each of them and one row
             * condition is added per call.
             */
            public void addToBuilder(Filter.Builder builder, Value[] arguments) {
                if (m_condition instanceof Filter.RowNoArgumentCondition) {
                    builder.addRowCondition((Filter.RowNoArgumentCondition)m_condition, m_negation);
                }
            }

            /**
             * As with the column operators, each constant stores its condition and negation once,
             * in final fields.
             */
            private Operator(Filter.Condition fromCondition, Filter.Negation fromNegation) {
                m_condition = fromCondition;
                m_negation = fromNegation;
            }

            private final Filter.Condition m_condition;
            private final Filter.Negation m_negation;
        }

        private final Operator m_operator;
    }

    /**
     * Base class holding the argument array that both column and row criteria share.
     */
    public abstract static class Criterion {
        public Object[] getArguments() {
            // Returns the stored array itself, not a copy, so any change a caller makes to it
            // shows through this criterion.
            return m_arguments;
        }

        protected Criterion(Object[] arguments) {
            m_arguments = arguments;
        }

        protected final Object[] m_arguments;
    }

    /**
     * Releases the engine filter.
     */
    @Override
    public void close() {
        // The engine filter is released here, so the object holding it should be closed once no
        // further apply calls will use it.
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

    public List<Criterion> getCriteria() {
        return m_criteria;
    }

    /**
     * Evaluates the filter on given grid. A {@code null} filter is passed on to the engine as {@code null}.
     */
    public static void apply(SheetFilter filter, SheetGrid visibleGrid,
                    SheetLock.WriteLockHolder writeLock) {
        // Both branches go through the grid's engine sheet with the write lock holder from the
        // caller; the grid must be non-null even when the filter is null.
        if (filter != null) {
            visibleGrid.getEngineSheet().evalFilter(filter.m_engineFilter, writeLock);
        } else {
            visibleGrid.getEngineSheet().evalFilter(null, writeLock);
        }
    }

    /**
     * Every reference is stored as given; the criteria list is not copied, so getCriteria returns
     * the same list object the caller passed in.
     */
    public SheetFilter(Filter engineFilter, long id, String name, boolean isShared,
                    Filter.Conjunction conjunction, boolean showParents, List<Criterion> criteria) {
        m_engineFilter = engineFilter;
        m_id = id;
        m_name = name;
        m_isShared = isShared;
        m_conjunction = conjunction;
        m_showParents = showParents;
        m_criteria = criteria;
    }

    /**
     * The engine-side filter that apply evaluates and close releases; the remaining fields only
     * describe it.
     */
    private final Filter m_engineFilter;

    private final long m_id;
    private final String m_name;
    private final boolean m_isShared;
    private final Filter.Conjunction m_conjunction;
    private final boolean m_showParents;
    private final List<Criterion> m_criteria;
}
