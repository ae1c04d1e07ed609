/*
 * Doubly-linked list whose prev/next links live in the elements themselves, each element extending
 * Node, while the list holds only the head and tail. A node has a single pair of links, so it can
 * sit in one chain at a time. pushFront, pushBack and insertBefore erase the node first, so adding
 * a node that is already present moves it. erase moves the head and tail off the node before
 * unlink splices its neighbours together.
 */
package com.cytefen.android.util;

/**
 * Minimal doubly-linked list for storing items where the links are embedded in the objects
 * rather than wrapped around them.
 *
 * @param <T> node type
 */
public final class ExternalLinkedList<T extends ExternalLinkedList.Node> {
    public static class Node {
        public Node m_prev;
        public Node m_next;

        // for getting next/prev nodes.
        public Node getNext() {
            return m_next;
        }
        public Node getPrev() {
            return m_prev;
        }

        /**
         * Joins the neighbours to each other, then clears this node's links; on an unlinked node
         * nothing changes.
         */
        public final void unlink() {
            Node prev = m_prev;
            if (prev != null) {
                prev.m_next = m_next;
            }

            Node next = m_next;
            if (next != null) {
                next.m_prev = prev;
            }

            m_prev = null;
            m_next = null;
        }

        /**
         * Takes next's old predecessor as its own, so the node lands between the two; a null next
         * leaves both links null.
         */
        public final void linkBefore(Node next) {
            m_next = next;
            if (next != null) {
                Node prev = next.m_prev;
                if (prev != null) {
                    prev.m_next = this;
                }
                m_prev = prev;
                next.m_prev = this;
            } else {
                m_prev = null;
            }
        }

        public final void linkAfter(Node prev) {
            m_prev = prev;
            if (prev != null) {
                Node next = prev.m_next;
                if (next != null) {
                    next.m_prev = this;
                }
                m_next = next;
                prev.m_next = this;
            } else {
                m_next = null;
            }
        }
    }

    public Node m_first;
    public Node m_last;

    public ExternalLinkedList() {
    }

    public void pushFront(T node) {
        // Example: with A, B, pushFront(B) first erases B, leaving A, then links B before A,
        // giving B, A.
        erase(node);
        node.linkBefore(m_first);
        m_first = node;
        if (m_last == null)
            m_last = node;
    }

    public void pushBack(T node) {
        erase(node);
        node.linkAfter(m_last);
        m_last = node;
        if (m_first == null)
            m_first = node;
    }

    public void insertBefore(T next, T node) {
        if (node == next)
            return;
        // A null next means insert at the end.
        if (next == null) {
            pushBack(node);
            return;
        }

        erase(node);
        node.linkBefore(next);
        if (m_first == next)
            m_first = node;
        if (m_last == null)
            m_last = node;
    }

    public void erase(T node) {
        // Head and tail are moved off the node before unlink, because unlink clears the links
        // these reads need.
        if (m_first == node) {
            m_first = node.getNext();
        }

        if (m_last == node) {
            m_last = node.getPrev();
        }

        node.unlink();
    }

    public void clear() {
        m_first = null;
        m_last = null;
    }

    public T getFirst() {
        return (T)m_first;
    }

    public T getLast() {
        return (T)m_last;
    }

    public T nextOf(T node) {
        return (T)node.getNext();
    }

    public T prevOf(T node) {
        return (T)node.getPrev();
    }
}
