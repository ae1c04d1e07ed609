/*
 * Immutable identifier that pairs a string id with a type string, and keeps a parsed numeric form
 * when the id is a decimal number. Equality, hashing and ordering use only the string id and the
 * type, so the numeric form never affects identity. The root constants have an empty id and differ
 * only by type. Instances travel through Android parcels and Java serialization, and parcel
 * reading maps five of the roots back to their shared constants.
 */
package com.cytefen.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public final class CytefenItemId
        implements Comparable<CytefenItemId>, Parcelable, Serializable {
    /**
     * Holds 0 when the id is empty or the type is "form" or "workapp"; otherwise it holds the
     * decimal value parsed from the string id.
     */
    private final long m_numericId;
    private final String m_id;
    private final String m_type;

    /**
     * Root identifiers carry an empty string id, so the type string alone tells them apart.
     */
    public static final CytefenItemId HOME = new CytefenItemId("", "home");
    public static final CytefenItemId CONTENT = new CytefenItemId("", "content");
    public static final CytefenItemId SHARING = new CytefenItemId("", "sharing");
    public static final CytefenItemId NOTIFICATIONS =
            new CytefenItemId("", "notifications");
    public static final CytefenItemId RECENTS =
            new CytefenItemId("", "recents");
    public static final CytefenItemId FAVORITES =
            new CytefenItemId("", "favorites");
    public static final CytefenItemId SEARCH =
            new CytefenItemId("", "search");
    public static final CytefenItemId HOME_ALL =
            new CytefenItemId("", "all_filter");
    public static final CytefenItemId SHEETS =
            new CytefenItemId("", "sheets");
    public static final CytefenItemId REPORTS =
            new CytefenItemId("", "reports");
    public static final CytefenItemId DASHBOARDS =
            new CytefenItemId("", "dashboards");
    public static final CytefenItemId WORKSPACES =
            new CytefenItemId("", "workspaces");
    public static final CytefenItemId NEW_ITEM =
            new CytefenItemId("", "new_item");
    public static final CytefenItemId UNSUPPORTED_FILTER =
            new CytefenItemId("", "unsupported_filter");
    /**
     * Reads the two strings in the same order that writeToParcel writes them: id first, then type.
     */
    public static final Parcelable.Creator<CytefenItemId> CREATOR
            = new Parcelable.Creator<CytefenItemId>() {
        @Override
        public CytefenItemId createFromParcel(Parcel source) {
            String id = source.readString();
            String type = source.readString();
            // Only these five roots come back as the shared constants, so identity checks such as
            // `== SHARING` still hold after a round trip. Other roots, such as SEARCH, come back
            // as new objects that are equal but not identical.
            if (id.isEmpty()) {
                // There are a fixed set of root IDs, so canonicalize them to constant instances
                switch (type) {
                    case "home":
                        return HOME;
                    case "content":
                        return CONTENT;
                    case "sharing":
                        return SHARING;
                    case "notifications":
                        return NOTIFICATIONS;
                    case "recents":
                        return RECENTS;
                }
            }
            return new CytefenItemId(id, type);
        }

        @Override
        public CytefenItemId[] newArray(int size) {
            return new CytefenItemId[size];
        }
    };

    /**
     * Zero is refused because zero-valued ids are reserved for the roots. The string form is plain
     * decimal, so 42 becomes "42"; negative values are accepted.
     */
    public CytefenItemId(long id, String type) {
        if (id == 0) {
            throw new IllegalArgumentException(
                    "0 ID is illegal, use HOME, CONTENT etc. constants");
        }
        m_numericId = id;
        m_id = Long.toString(id, 10);
        m_type = type;
    }

    /**
     * The id is parsed unless it is empty or the type is "form" or "workapp". For example, ("abc",
     * "form") keeps numeric id 0, ("abc", "sheet") throws IllegalArgumentException, and ("", "x")
     * gives 0.
     */
    public CytefenItemId(String stringId, String type) {
        m_id = stringId;
        long numericId;
        if (!stringId.isEmpty()
                && !(type.equals("form") || type.equals("workapp"))) {
            try {
                numericId = Long.parseLong(stringId, 10);
            } catch (NumberFormatException exception) {
                throw new IllegalArgumentException("id is not numeric");
            }
        } else {
            numericId = 0;
        }
        m_numericId = numericId;
        m_type = type;
    }

    /**
     * Only "form" ids throw here; a "workapp" id returns 0 instead.
     */
    public long getNumericId() {
        if (m_type.equals("form")) {
            // This is an internal bug
            throw new IllegalStateException("request for numeric ID for a form");
        }
        return m_numericId;
    }

    public String getStringId() {
        return m_id;
    }

    public String getType() {
        return m_type;
    }

    @Override
    public boolean equals(Object o) {
        // Needs the exact same class. Because the numeric field is ignored, new CytefenItemId(42,
        // "sheet") equals new CytefenItemId("42", "sheet").
        return this == o || (o != null && CytefenItemId.class == o.getClass()
                && m_id.equals(((CytefenItemId) o).m_id)
                && m_type.equals(((CytefenItemId) o).m_type));
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal ids always hash alike.
        return m_id.hashCode() * 31 + m_type.hashCode();
    }

    @Override
    public int compareTo(CytefenItemId other) {
        // Orders by the id string lexicographically, not numerically, so "10" sorts before "9";
        // ties are broken by type.
        int stringCompare = m_id.compareTo(other.m_id);
        if (stringCompare != 0) {
            return stringCompare;
        }
        return m_type.compareTo(other.m_type);
    }

    @Override
    public String toString() {
        // Yields strings such as "sheet{42}", and "home{}" for a root.
        return m_type + "{" + m_id + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The numeric form is not written; on reading, the string constructor parses it again.
        dest.writeString(m_id);
        dest.writeString(m_type);
    }
}
