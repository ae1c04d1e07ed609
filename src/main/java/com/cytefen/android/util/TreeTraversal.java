/*
 * Walks a tree of items where an item has children only if it implements Container, and a caller's
 * Callback decides through its lookAt result whether an item's children are visited. The pre-order
 * walk keeps an explicit stack of pooled entries instead of recursing, and each entry holds the
 * iterator over its children so the walk can resume there after a child's subtree is done. The
 * reverse breadth-first walk uses a plain queue and always reports level as -1. Both public entry
 * points return the callback they were given, so state it gathered can be read from the result.
 */
package com.cytefen.android.util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class TreeTraversal {
    public interface Container<T> {
        Iterable<T> getChildren();
    }

    public interface Callback<T> {
        enum Result {
            Continue,
            SkipChildren,
        }

        Result lookAt(T item, int level);
    }

    public static final class PreOrderStackEntry<T> implements Recyclable {
        public T item;
        public int level;
        public Callback.Result result;
        public Iterable<T> children;
        public Iterator<T> iterator;

        @Override
        public void recycle() {
            item = null;
            level = 0;
            result = null;
            children = null;
            iterator = null;
        }
    }

    public static <T, C extends Callback<T>> C traversePreOrder(T rootItem, C callback) {
        doTraversePreOrder(rootItem, callback);
        return callback;
    }

    public static <T, C extends Callback<T>> C traverseBreadthFirstReverse(T rootItem, C callback) {
        doTraverseBreadthFirstReverse(rootItem, callback);
        return callback;
    }

    /**
     * The cast is unchecked, so a non-Container item fails with ClassCastException; both
     * traversals test instanceof Container before calling this.
     */
    @SuppressWarnings("unchecked")
    public static <T> Iterable<T> getChildren(T item) {
        return ((Container<T>) item).getChildren();
    }

    public static <T> void doTraversePreOrder(T rootItem, Callback<T> callback) {
        ObjectPool<PreOrderStackEntry<T>> pool = new ObjectPool<PreOrderStackEntry<T>>(5, () -> {
            return new PreOrderStackEntry<T>();
        });
        LinkedList<PreOrderStackEntry<T>> stack = new LinkedList<PreOrderStackEntry<T>>();
        {
            final PreOrderStackEntry<T> stackEntry = pool.alloc();
            stackEntry.item = rootItem;
            stackEntry.level = 0;
            stack.addLast(stackEntry);
        }

        try {
            while (!stack.isEmpty()) {
                // A null result marks an entry not yet visited, so lookAt runs once per entry and
                // later passes over the same entry only advance its iterator.
                PreOrderStackEntry<T> stackEntry = stack.getLast();

                if (stackEntry.result == null) {
                    stackEntry.result = callback.lookAt(stackEntry.item, stackEntry.level);
                    // SkipChildren pops the entry before its children are fetched, so nothing
                    // below it is touched.
                    if (stackEntry.result == Callback.Result.SkipChildren) {
                        pool.free(stack.removeLast());
                        continue;
                    }

                    if (!(stackEntry.item instanceof Container)) {
                        pool.free(stack.removeLast());
                        continue;
                    }

                    stackEntry.children = getChildren(stackEntry.item);
                    stackEntry.iterator = stackEntry.children.iterator();
                }

                // Pushing only one child per pass makes the walk depth-first: the child is on top,
                // so its whole subtree finishes before the parent's iterator moves on. Example:
                // root A with children B and C, and B with child D, gives lookAt calls A(0), B(1),
                // D(2), C(1).
                if (stackEntry.iterator.hasNext()) {
                    final PreOrderStackEntry<T> child = pool.alloc();
                    child.item = stackEntry.iterator.next();
                    child.level = stackEntry.level + 1;
                    stack.addLast(child);
                } else {
                    pool.free(stack.removeLast());
                }

            }

        } finally {
            // Runs when lookAt or an iterator throws, handing the entries still on the stack back
            // to the pool.
            for (PreOrderStackEntry<T> entry : stack) {
                pool.free(entry);
            }
        }
    }

    public static <T> void doTraverseBreadthFirstReverse(T rootItem, Callback<T> callback) {
        final List<T> queue = new LinkedList<T>();
        queue.add(rootItem);

        while (!queue.isEmpty()) {
            T item = queue.remove(0);
            final Callback.Result result = callback.lookAt(item, -1);

            if (result == Callback.Result.SkipChildren) {
                continue;
            }

            if (!(item instanceof Container<?>)) {
                continue;
            }

            Iterable<T> children = getChildren(item);
            // Example: with queue [X] and item A having children B then C, the queue becomes [X,
            // B] and then [X, C, B], so siblings come last-to-first while deeper levels still
            // follow shallower ones.
            int insertPos = queue.size();
            for (T child : children) {
                // Inserting every child at the same position appends the children in reverse order.
                queue.add(insertPos, child);
            }
        }
    }
}
