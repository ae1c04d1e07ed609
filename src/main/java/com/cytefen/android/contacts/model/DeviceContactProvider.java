/*
 * Queries the device contacts content provider for email rows filtered by a constraint and turns
 * them into ContactInfo records. getContacts obtains a cursor from getCursor, keeps only rows with
 * an email, and runs the collated search against the email and name of each row. If READ_CONTACTS
 * is not granted or the query throws a SecurityException, the cursor is null and the result is an
 * empty list. The email to exclude is read once in the constructor and then used for every query.
 */
package com.cytefen.android.contacts.model;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.core.content.ContextCompat;

import com.cytefen.android.framework.providers.UserSettingsProvider;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.text.CollatedSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact provider that collects matching contacts from the device contacts list.
 * <p>
 * Without the READ_CONTACTS permission no contacts are returned.
 */
public final class DeviceContactProvider implements IConstraintContactProvider {

    /**
     * getContacts reads these columns by position: index 0 is the display name and index 1 is the
     * email address.
     */
    public static final String[] DEVICE_PROJECTION = new String[]{
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Email.DATA
    };

    private final Context m_context;
    private final ContentResolver m_contentResolver;
    /**
     * Null when excludeSelf was false, in which case getCursor adds no exclusion clause.
     */
    private final String m_excludeEmail;

    public DeviceContactProvider(Context context, UserSettingsProvider userSettingsProvider, boolean excludeSelf) {
        m_context = context;
        m_contentResolver = context.getContentResolver();
        if (excludeSelf) {
            // Do not present the user's email as a contact option.
            m_excludeEmail = userSettingsProvider.getEmailAddress();
        } else {
            m_excludeEmail = null;
        }
    }

    @Override
    public List<ContactInfo> getContacts(CollatedSearch search, CharSequence constraint) {
        final List<ContactInfo> result = new ArrayList<>();
        // try-with-resources closes the cursor on every path, including the early break; getCursor
        // may return null.
        try (Cursor cursor = getCursor(constraint)) {
            if (cursor != null && cursor.moveToFirst()) {
                String constraintString = null;
                if (constraint != null) {
                    constraintString = constraint.toString();
                }
                while (!cursor.isAfterLast()) {
                    // Rows with a null email are skipped entirely, so the name alone never
                    // produces an entry.
                    if (!cursor.isNull(1)) {
                        String email = cursor.getString(1);
                        String name = cursor.isNull(0) ? null : cursor.getString(0);
                        CollatedSearch.Result emailSearch = null;
                        CollatedSearch.Result nameSearch = null;
                        // With a null constraint, both search results stay null and the contact
                        // still gets added.
                        if (constraintString != null) {
                            emailSearch = search.findFirst(email, constraintString);
                            if (name != null)
                                nameSearch = search.findFirst(name, constraintString);
                        }
                        // Device contacts carry group id 0 and no image id.
                        ContactInfo contactInfo = new ContactInfo(name, email, 0, null, nameSearch, emailSearch);
                        result.add(contactInfo);
                        // The list is capped at 200 contacts; later rows are never read.
                        if (result.size() == 200)
                            break;
                    }
                    cursor.moveToNext();
                }
            }
        }
        return result;
    }

    @Override
    public boolean isNonBlocking() {
        // Returning false makes MergedContactProvider submit this query to its asynchronous queue
        // rather than running it on the calling thread.
        return false;
    }

    public final Cursor getCursor(CharSequence constraint) {
        Cursor result = null;
        try {
            // If we have READ_CONTACTS permission, query the contacts provider now
            if (ContextCompat.checkSelfPermission(m_context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                String selection;
                String[] selectionArgs = null;
                // A null constraint becomes an empty string, which is URI-encoded and appended as
                // the filter path segment.
                String constraintString = constraint == null ? "" : constraint.toString();

                Uri.Builder builder = ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI.buildUpon();
                builder.appendEncodedPath(Uri.encode(constraintString));

                if (m_excludeEmail != null) {
                    // Empty emails are always excluded, and the excluded email is passed as a
                    // bound selection argument rather than joined into the SQL text.
                    selection = ContactsContract.CommonDataKinds.Email.DATA + " != ''" + " AND " + ContactsContract.CommonDataKinds.Email.DATA + " != ?";
                    selectionArgs = new String[]{m_excludeEmail};
                } else {
                    selection = ContactsContract.CommonDataKinds.Email.DATA + " != ''";
                }
                // Results are sorted by display name, then by email.
                String orderBy = ContactsContract.Contacts.DISPLAY_NAME + ", " + ContactsContract.CommonDataKinds.Email.DATA;
                result = m_contentResolver.query(builder.build(), DEVICE_PROJECTION, selection, selectionArgs, orderBy);
            }
        } catch (SecurityException se) {
            // On SecurityException the result stays null, which getContacts treats as no contacts.
            Logger.e(se, "Failed to query device contacts");
        }
        return result;
    }
}
