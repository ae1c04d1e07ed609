/*
 * Supplies total orderings for comments, comment threads and sheet templates. Each comparator
 * checks a primary key first and then falls back step by step, ending on the numeric id, so two
 * distinct items with different ids never compare as equal.
 */
package com.cytefen.android.model;

import java.util.Comparator;

/**
 * Collects default implementations of {@link Comparator}s.
 */
public final class DefaultComparator {

    private DefaultComparator() {}

    public static final class ForComment implements Comparator<Comment> {

        @Override
        public int compare(Comment lhs, Comment rhs) {
            // Comments sort oldest first by creation date.
            long lhsTime = lhs.getCreationDate();
            long rhsTime = rhs.getCreationDate();
            if (lhsTime != rhsTime) {
                // Comparing the longs directly, rather than subtracting them, keeps the int result
                // from overflowing on large time gaps.
                return lhsTime < rhsTime ? -1 : 1;
            }
            // Equal dates fall back to id in descending order: ids 5 and 9 with the same date put
            // 9 first.
            return -Long.compare(lhs.getId(), rhs.getId());
        }
    }

    public static final class ForCommentThread implements Comparator<CommentThread> {

        @Override
        public int compare(CommentThread lhs, CommentThread rhs) {
            long lhsTime = lhs.getLastCommentedAt();
            long rhsTime = rhs.getLastCommentedAt();
            if (lhsTime != rhsTime) {
                // Threads are the reverse of comments: the most recently commented thread sorts
                // first, so times 200 and 100 give 200 before 100.
                return lhsTime > rhsTime ? -1 : 1;
            }

            // The collation key decides ties on time before the raw title is compared.
            int result = lhs.getCollationKey().compareTo(rhs.getCollationKey());
            if (result != 0) {
                return result;
            }

            result = lhs.getTitle().compareTo(rhs.getTitle());
            if (result != 0) {
                return result;
            }

            return -Long.compare(lhs.getId(), rhs.getId());
        }
    }

    public static final class ForSheetTemplate implements Comparator<SheetTemplate> {

        @Override
        public int compare(SheetTemplate lhs, SheetTemplate rhs) {
            // A blank template always sorts ahead of every non-blank one, whatever its name.
            if (lhs.isBlank() != rhs.isBlank()) {
                return lhs.isBlank() ? -1 : 1;
            }

            int result = lhs.getCollationKey().compareTo(rhs.getCollationKey());
            if (result != 0) {
                return result;
            }

            result = lhs.getName().compareTo(rhs.getName());
            if (result != 0) {
                return result;
            }

            return -Long.compare(lhs.getId(), rhs.getId());
        }
    }

}
