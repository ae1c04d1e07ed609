/*
 * Walks a Home subtree in pre-order without recursion, keeping an explicit stack of entries that
 * each remember the item, its depth, its callback result and its child iterator. The callback sees
 * each item once with its depth, and can stop the walk from entering that item's children. Stack
 * entries come from an ObjectPool and are returned to it when popped, or in the finally block if
 * the callback throws.
 */
package com.cytefen.android.model;

import com.cytefen.android.util.ObjectPool;
import com.cytefen.android.util.Recyclable;

import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Static helper class to traverse objects in {@link com.cytefen.android.model.Home}.
 */
public final class HomeTraversal {

    public interface Callback {
        public enum Result { Continue, SkipChildren }
        public Result lookAt(HomeItem item, int level);
    }

    /**
     * The callback is returned, so a caller can pass a new accumulator and read its results in one
     * expression.
     */
    public static <T extends Callback> T traversePreOrder(HomeItem item, T callback) {
        doTraversePreOrder(item, callback);
        return callback;
    }

    private static void doTraversePreOrder(HomeItem item, Callback callback) {
        final ObjectPool<PreOrderStackEntry> stackEntries = new ObjectPool<>(5, PreOrderStackEntry::new);
        final Deque<PreOrderStackEntry> stack = new LinkedList<>();
        PreOrderStackEntry se = stackEntries.alloc();
        se.item = item;
        se.level = 0;
        stack.addLast(se);
        try {
            while (!stack.isEmpty()) {
                se = stack.getLast();

                // A null result marks an entry that has not been visited yet. Its first pass calls
                // the callback, and later passes only advance its iterator; this relies on recycle
                // resetting result to null for reused entries.
                if (se.result == null) {
                    se.result = callback.lookAt(se.item, se.level);
                    // Leaves and skipped containers are popped at once and never get an iterator.
                    if (se.result == Callback.Result.SkipChildren || !(se.item instanceof HomeContainer)) {
                        // We are done processing this item
                        stackEntries.free(stack.removeLast());
                        continue;
                    }

                    // Set up children data
                    se.children = ((HomeContainer) se.item).getChildren();
                    // The iterator is kept in the entry, so the walk can resume with the next
                    // sibling after a child's subtree finishes.
                    se.iterator = se.children.iterator();
                }

                // Only one child is pushed per loop iteration, so each child's subtree is finished
                // before its next sibling. For a root A (level 0) with children B and C, the order
                // is A, then B at level 1, then C at level 1.
                if (se.iterator.hasNext()) {
                    final PreOrderStackEntry newEntry = stackEntries.alloc();
                    newEntry.item = se.iterator.next();
                    newEntry.level = se.level + 1;
                    stack.addLast(newEntry);
                } else {
                    stackEntries.free(stack.removeLast());
                }
            }
        }
        finally {
            // Return everything to the free pool.
            for (PreOrderStackEntry e : stack) {
                // This loop is reached with entries left only when the loop above exited by an
                // exception; after a normal end the stack is already empty.
                stackEntries.free(e);
            }
        }
    }

    private static final class PreOrderStackEntry implements Recyclable {
        public HomeItem item;
        public Callback.Result result;
        public int level;
        public Iterable<HomeItem> children;
        public Iterator<HomeItem> iterator;

        @Override
        public void recycle() {
            // Clears every field, so a pooled entry keeps no references to Home items and starts
            // with a null result.
            item = null;
            result = null;
            level = 0;
            children = null;
            iterator = null;
        }
    }
}
