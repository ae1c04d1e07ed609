/*
 * Describes a sheet filter as condition objects and hands them to the native engine as plain
 * numbers. Each Builder call turns an enum constant into its ordinal and passes it with an
 * argument count, a Value array, a column id and a negated flag. build wraps the handle that the
 * engine returns in a new Filter. The condition enums are grouped by argument count, so each
 * addCondition overload fixes how many Values it takes, and row conditions carry no column at all.
 */
package com.cytefen.smsheet;

/**
 * A sheet filter held by the native engine: built condition by condition with a Builder and
 * applied with Sheet.evalFilter. Conditions reach the engine by their ordinals.
 */
public final class Filter extends NativeObject {

    /**
     * Lets every condition enum be handled alike: getArgumentCount returns a fixed count, or -1
     * for any number.
     */
    public interface Condition {
        int getArgumentCount();
    }

    public enum Conjunction { And, Or }

    public enum Negation { Off, On }

    /**
     * The engine receives only ordinals, so adding or reordering constants in any of these enums
     * changes which condition the engine applies.
     */
    public enum NoArgumentCondition implements Condition {
        IsBlank, IsNumber, IsDate, IsTrue, IsFalse, IsToday, IsPast, IsFuture, IsCurrentUser;

        @Override
        public int getArgumentCount() {
            return 0;
        }
    }

    public enum OneArgumentCondition implements Condition {
        IsEqualTo, IsGreaterThan, IsLessThan, Contains, IsInLastNDays, IsInNextNDays;

        @Override
        public int getArgumentCount() {
            return 1;
        }
    }

    public enum TwoArgumentCondition implements Condition {
        IsBetween;

        @Override
        public int getArgumentCount() {
            return 2;
        }
    }

    public enum ManyArgumentCondition implements Condition {
        IsOneOf, HasAnyOf, HasAllOf, EqualsAllOf;

        /** Any number of arguments. */
        @Override
        public int getArgumentCount() {
            return -1;
        }
    }

    /**
     * These test the row itself, so addRowCondition sends neither a column id nor arguments.
     */
    public enum RowNoArgumentCondition implements Condition {
        HasAttachments, HasComments, IsLocked, IsOnCriticalPath;

        @Override
        public int getArgumentCount() {
            return 0;
        }
    }

    public static final class Builder extends NativeObject {
        public Builder(final String name, final Conjunction conjunction, final boolean compareAncestors) {
            // The conjunction goes as its ordinal: And is 0 and Or is 1.
            super(construct(name, conjunction.ordinal(), compareAncestors));
        }

        public void addCondition(final NoArgumentCondition condition, final long columnId, final Negation negation) {
            // The empty array keeps one native signature for every arity.
            addCondition(condition.ordinal(), 0, new Value[0], columnId, negation == Negation.On);
        }

        public void addCondition(final OneArgumentCondition condition, final Value argument, final long columnId,
                                 final Negation negation) {
            addCondition(condition.ordinal(), 1, new Value[] {argument}, columnId, negation == Negation.On);
        }

        public void addCondition(final TwoArgumentCondition condition, final Value first, final Value second,
                                 final long columnId, final Negation negation) {
            addCondition(condition.ordinal(), 2, new Value[] {first, second}, columnId, negation == Negation.On);
        }

        public void addCondition(final ManyArgumentCondition condition, final Value[] arguments, final long columnId,
                                 final Negation negation) {
            // Passes -1, the same value getArgumentCount gives, with the caller's array of
            // whatever length.
            addCondition(condition.ordinal(), -1, arguments, columnId, negation == Negation.On);
        }

        public void addRowCondition(final RowNoArgumentCondition condition, final Negation negation) {
            addRowCondition(condition.ordinal(), negation == Negation.On);
        }

        public Filter build() {
            // The new Filter wraps the handle from doBuild; the builder stays a separate
            // NativeObject with its own destroy.
            return new Filter(doBuild());
        }

        @Override
        public native void destroy();

        private static native long construct(String name, int conjunction, boolean compareAncestors);

        private native void addCondition(int condition, int argumentCount, Value[] arguments, long columnId,
                                         boolean negated);

        private native void addRowCondition(int condition, boolean negated);

        private native long doBuild();
    }

    /**
     * Private, so a Filter comes only from Builder.build.
     */
    private Filter(final long nativeHandle) {
        super(nativeHandle);
    }

    @Override
    public native void destroy();
}
