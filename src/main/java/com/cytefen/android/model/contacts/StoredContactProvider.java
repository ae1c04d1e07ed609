/*
 * Reads cached contacts from the session database's contacts table. An SQL LIKE substring filter
 * on email or name selects the rows, the user's email can be excluded, and rows are ordered by
 * name and then email. A QueryExecutor turns each row into a ContactInfo and records collated
 * match positions for the constraint. It reports itself as blocking, so MergedContactProvider
 * calls it on the async queue.
 */
package com.cytefen.android.model.contacts;

import android.database.Cursor;
import android.database.DatabaseUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytefen.android.db.Database;
import com.cytefen.android.db.DbUtils;
import com.cytefen.android.model.Session;
import com.cytefen.android.text.CollatedSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides contacts that are stored inside the application cache.
 */
final class StoredContactProvider implements IConstraintContactProvider {
    private final Database m_database;
    @Nullable private final String m_excludeEmail;

    /**
     * Creates an instance of {@link StoredContactProvider}.
     * @param session The logged-in session.
     * @param excludeUserEmail Whether the user's email should be excluded or not.
     */
    /* package */ StoredContactProvider(Session session, boolean excludeUserEmail) {
        m_database = session.getDatabase();

        // The excluded email is captured once at construction and later bound as the single SQL
        // parameter.
        m_excludeEmail = excludeUserEmail ? session.getUserEmail() : null;
    }

    @Override
    public boolean isNonBlocking() {
        return false;
    }

    @Override
    public List<ContactInfo> getContacts(CollatedSearch collatedSearch, @Nullable CharSequence constraint) {
        List<ContactInfo> contacts = new ArrayList<>();

        // The executor's query supplies the cursor, and processEntry turns one row into a
        // ContactInfo appended to contacts.
        DbUtils.QueryExecutor executor = new DbUtils.QueryExecutor() {
            // The constraint is converted to a string once per getContacts call rather than once
            // per row.
            private final String m_constraintString = constraint != null ? constraint.toString() : null;

            @Override
            @NonNull
            public Cursor query() {
                return StoredContactProvider.this.getCursor(constraint);
            }

            @Override
            public void preProcess(Cursor cursor) {
            }

            @Override
            public void processEntry(@NonNull Cursor cursor) {
                // Indexes follow the SELECT order rowid, name, email, so 1 is the name and 2 is
                // the email.
                String email = cursor.getString(2);
                String name = cursor.isNull(1) ? null : cursor.getString(1);
                CollatedSearch.Result nameSearchResult = null;
                CollatedSearch.Result emailSearchResult = null;
                // The LIKE filter already matched, but the collated search is still run to get
                // match positions for the presentation sort.
                if (m_constraintString != null) {
                    emailSearchResult = collatedSearch.findFirst(email, m_constraintString);
                    if (name != null) {
                        nameSearchResult = collatedSearch.findFirst(name, m_constraintString);
                    }
                }
                contacts.add(new ContactInfo(name, email, 0, null, nameSearchResult, emailSearchResult));
            }
        };
        DbUtils.query(executor);

        return contacts;
    }

    @NonNull
    private Cursor getCursor(@Nullable CharSequence constraint) {
        Database.ReadTransaction tx = m_database.beginReadTransaction();
        try {
            String filter = "";
            // The exclusion uses a placeholder, the only one in the query, matching the single
            // argument passed below.
            if (m_excludeEmail != null) {
                filter = "email != ?";
            }
            if (constraint != null) {
                if (!filter.isEmpty()) {
                    filter += " AND ";
                }
                String constraintString = constraint.toString();
                // Backslashes are escaped first so the escapes added for % and _ are not doubled.
                // The result is wrapped in % for a substring match and quoted as an SQL literal.
                // For example, 5%_ becomes '%5\%\_%'.
                constraintString = DatabaseUtils.sqlEscapeString("%" + constraintString.replaceAll("\\\\", "\\\\\\\\").replaceAll("%", "\\\\%").replaceAll("_", "\\\\_") + "%");
                // ESCAPE makes the backslash the LIKE escape character, and the same literal is
                // tested against both columns.
                filter += " (email LIKE " + constraintString + " ESCAPE '\\' OR name LIKE " + constraintString + " ESCAPE '\\') ";
            }

            // With no exclusion and no constraint the query has no WHERE clause and returns the
            // whole table.
            String whereClause = !filter.isEmpty() ? "WHERE " + filter : filter;
            String query = "SELECT rowid AS _id, name, email FROM contacts " + whereClause + " ORDER BY name ASC, email ASC";
            return tx.query(query, m_excludeEmail != null ? new String[]{m_excludeEmail} : null);
        } finally {
            // The read transaction ends in finally, whether the query returns or throws.
            tx.end();
        }
    }
}
