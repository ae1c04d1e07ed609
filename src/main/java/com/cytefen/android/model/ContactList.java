package com.cytefen.android.model;

import com.cytefen.android.framework.util.Transactional;
import com.cytefen.android.db.Database;
import com.cytefen.android.model.remote.requests.GetContactsCall;
import com.cytefen.android.model.serialization.ContactSerializer;
import com.cytefen.android.model.serialization.DbOperations;
import com.cytefen.smsheet.StructuredObject;
import com.cytefen.smsheet.async.CallbackFuture;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * ContactList represents the account address book.
 */
public final class ContactList {

    private final Session m_session;

    private boolean m_refreshed;

    /**
     * Retrieves the contacts from the server and replaces existing contact list.
     */
    public CallbackFuture<?> refresh() {
        // The flag is set as soon as the call is handed off, not when it completes. From here on
        // isRefreshNeeded reports false whatever the outcome.
        CallbackFuture<?> f = m_session.remoteExecute(new GetContactsCall(m_session.getCallContext(), new RefreshResponseProcessor()));
        m_refreshed = true;
        return f;
    }

    /**
     * Returns true if the contact list has not been populated with server data yet.
     */
    public boolean isRefreshNeeded() {
        return !m_refreshed;
    }


    /**
     * Constructor.
     */
    ContactList(Session session) {
        m_session = session;
    }

    /**
     * Local persistence bean for writing to the DB.
     */
    private static final ContactSerializer.LocalBean s_dbSaveBean = new ContactSerializer.LocalBean();


    /**
     * RefreshResponseProcessor transacts a response from the getContacts call.
     */
    private final class RefreshResponseProcessor implements GetContactsCall.ResponseProcessor, Transactional {

        @Override
        public void init() {
            m_persons = new ArrayList<>(BATCH_SIZE);
        }

        @Override
        public void addContact(StructuredObject contact, long contactToken) throws IOException {
            final Person item = Person.load(contact, contactToken);
            m_persons.add(item);
            // Every BATCH_SIZE persons are flushed, each batch in its own write transaction, so
            // memory stays bounded.
            if (m_persons.size() >= BATCH_SIZE) {
                save(false);
            }
        }

        @Override
        public void end() {
            save(true); // finish updating the database
        }

        @Override
        public void close() {
            // nothing to do
        }

        private static final int BATCH_SIZE = 100;

        private List<Person> m_persons;

        private int m_index;

        private void fill(final ContactSerializer.LocalBean targ, final Person src) {
            targ.email = src.getId();
            targ.name = src.getName();
            // idx grows by one per person in arrival order, so fill must run exactly once per
            // person.
            targ.idx = m_index++;
        }

        /**
         * Rows are keyed by idx. Each batch first deletes the idx range it is about to write. The
         * final save also deletes every idx at or past m_index, which drops leftovers from a
         * longer earlier list. For example, with 250 old rows and 120 new ones, the first batch
         * rewrites idx 0..99. The end call deletes idx >= 100 and writes 100..119, so 120..249 are
         * gone.
         */
        private void save(boolean deleteAll) {
            // save to database
            final Database.Transaction tx = m_session.getDatabase().beginWriteTransaction();
            try {
                if (deleteAll) {
                    // delete i.idx >= m_index, final save
                    tx.execute("DELETE FROM contacts WHERE idx >= ?", new Object[]{m_index});
                } else {
                    // delete m_index <= i.idx < m_index + m_persons.size(), next save
                    tx.execute("DELETE FROM contacts WHERE idx >= ? AND idx < ?",
                            new Object[]{m_index, m_index + m_persons.size()});
                }

                saveBatch(tx, m_session.getDbOperations());
                tx.setSuccessful();
            } finally {
                tx.end();
            }

            // Reached only when the transaction ends without an exception.
            m_persons.clear(); // ready for next batch
        }

        private void saveBatch(Database.Transaction tx, DbOperations operations) {
            for (Person p : m_persons) {
                // One static bean is reused for every row: it is filled, packed, then recycled
                // before the next row.
                fill(s_dbSaveBean, p);

                operations.replaceTableRowUnsafe(tx, ContactSerializer.TABLE_DESCRIPTOR, s_dbSaveBean.pack());
                s_dbSaveBean.recycle();
            }
        }
    }

}
