/*
 * Keeps an ordered list in which each option is either a plain name String or a Contact. The list
 * converts to and from the Object[] form that ColumnType.ContactList passes to native code.
 * forEach dispatches each element to the handler overload that matches its runtime type.
 */
package com.cytefen.smsheet;

import java.util.ArrayList;
import java.util.List;

public final class ContactListOptions {
    public final List<Object> m_options;

    public ContactListOptions() {
        m_options = new ArrayList<>();
    }

    public void add(String name) {
        m_options.add(name);
    }

    public void add(Contact contact) {
        m_options.add(contact);
    }

    public int size() {
        return m_options.size();
    }

    public interface Handler {
        void handle(String name);
        void handle(Contact contact);
    }

    /**
     * Returns the same handler so callers can read state gathered in it. Elements that are neither
     * String nor Contact are skipped.
     */
    public <T extends Handler> T forEach(T handler) {
        int count = m_options.size();
        for (int i = 0; i < count; ++i) {
            Object option = m_options.get(i);
            if (option instanceof String)
                handler.handle((String)option);
            else if (option instanceof Contact)
                handler.handle((Contact)option);
        }

        return handler;
    }

    public Object[] getOptions() {
        // Pre-sized so toArray fills this array instead of allocating another.
        Object[] result = new Object[m_options.size()];
        return m_options.toArray(result);
    }

    /**
     * Rejects any other element type; an Integer, for example, throws IllegalArgumentException
     * naming java.lang.Integer.
     */
    public ContactListOptions(Object[] options) {
        m_options = new ArrayList<>(options.length);
        for (Object option : options)
            if (option instanceof String || option instanceof Contact)
                m_options.add(option);
            else
                throw new IllegalArgumentException("Options must " +
                    "be Strings or Contacts, got " +
                    option.getClass().getName());
    }
}
