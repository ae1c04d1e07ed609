package com.cytefen.android.photo

import java.util.Deque
import java.util.LinkedList

/**
 * [HistoryStack] is a double stack containing a history of undo/redo elements and an invalidated undo stack. It has a
 * maximum size, [_size], of elements to track
 *
 */
class HistoryStack<T>(private val _size: Int = 10, private val cleanUp: (T) -> Unit = {}) {

    // Both deques are used as stacks with the newest at the head; the oldest undo entry sits at
    // the tail.
    private val undo: Deque<T> = LinkedList()
    private val redo: Deque<T> = LinkedList()

    private var current: T? = null

    /**
     * Checks if there is an element to undo
     *
     * @return True if there is
     */
    fun canUndo() = current != null && !undo.isEmpty()

    /**
     * Performs the undo action.
     * This will throw if fails and leaves the [current] instance as-is.
     */
    fun undo() {
        // Call only when canUndo() is true.
        redo.push(current!!)
        current = undo.pop()
    }

    /**
     * Add a new one.
     *
     * @param element The element to add
     */
    fun commit(element: T) {
        current?.let {
            undo.push(it)
            // A new commit drops the redo branch.
            redo.forEach { cleanUp(it) }
            redo.clear()
        }
        current = element

        // Keeps at most _size undo entries: with the default 10, the 11th push evicts the oldest,
        // which is passed to cleanUp.
        if (undo.size > _size) {
            cleanUp(undo.removeLast())
        }
    }

    /**
     * Returns a nullable value
     *
     * @return The element that represents the current state
     */
    fun current(): T? = current

    /**
     * Returns if there is an element to redo to.
     *
     * @return True if there is, false if there isn't
     */
    fun canRedo() = current != null && !redo.isEmpty()

    /**
     * Performs the redo action.
     * This will throw if fails and leaves the [current] instance as-is.
     */
    fun redo() {
        // Call only when canRedo() is true.
        undo.push(current!!)
        current = redo.pop()
    }

    /**
     * Clears the contents of the stacks
     */
    fun clear() {
        // current is neither cleaned up nor reset here.
        redo.forEach { cleanUp(it) }
        undo.forEach { cleanUp(it) }
        redo.clear()
        undo.clear()
    }
}
