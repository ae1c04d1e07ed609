package com.cytefen.smsheet;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Locale;

/**
 * A locale's collator with an alphabetical index: the labels A to Z and "#" for the rest, and
 * the label index of a text by its first letter.
 */
public final class IndexedCollator implements AutoCloseable {
    private static final String[] LABELS = {
        "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
        "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"
    };

    private final Collator m_collator;

    private IndexedCollator(final Locale locale) {
        m_collator = Collator.getInstance(locale);
        m_collator.setStrength(Collator.PRIMARY);
    }

    public static IndexedCollator createInstance(final Locale locale) {
        return new IndexedCollator(locale);
    }

    public CollationKey getCollationKey(final String text) {
        return m_collator.getCollationKey(text);
    }

    public String[] getIndexLabels() {
        return LABELS.clone();
    }

    /** The index of the label [text] files under; its first letter, accents ignored. */
    public int getIndex(final String text) {
        if (text != null && !text.isEmpty()) {
            final String first = text.substring(0, text.offsetByCodePoints(0, 1));
            for (int i = 0; i < LABELS.length - 1; i++) {
                if (m_collator.compare(first, LABELS[i]) == 0) {
                    return i;
                }
            }
        }
        return LABELS.length - 1;
    }

    @Override
    public void close() {
    }
}
