/*
 * Looks up device contacts whose email entries match the constraint through the Android contacts
 * provider's email filter URI. Each row that has an email becomes a ContactInfo, and when a
 * constraint is given it also records where the constraint occurs in the email and the name. When
 * READ_CONTACTS is not granted, or the query throws a SecurityException, there is no cursor and
 * the result is an empty list. At most 200 contacts are returned.
 */
package com.cytefen.android.model.contacts;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.cytefen.android.logger.Logger;
import com.cytefen.android.model.Session;
import com.cytefen.android.text.CollatedSearch;

import java.util.ArrayList;
import java.util.List;

/**
* Provides contacts that are stored in the device.
*/
final class DeviceContactProvider implements IConstraintContactProvider {
    /**
     * getContacts reads these columns by position, so index 0 must stay the display name and index
     * 1 the email address.
     */
    private static final String[] DEVICE_PROJECTION = {ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.DATA1};
    private static final int MAX_CONTACTS_DISPLAYED = 200;

    private final Context m_context;
    private final ContentResolver m_contentResolver;
    @Nullable private final String m_excludeEmail;

    /**
     * Creates an instance of {@link DeviceContactProvider}.
     *
     * @param context The application context.
     * @param session The logged-in session.
     * @param excludeUserEmail Whether the user's email should be excluded.
     */
    /* package */ DeviceContactProvider(Context context, Session session, boolean excludeUserEmail) {
        m_context = context;
        m_contentResolver = m_context.getContentResolver();
        // The excluded email is read from the session once, here, so later queries use the value
        // from construction time.
        m_excludeEmail = excludeUserEmail ? session.getUserEmail() : null;
    }

    @Override
    public boolean isNonBlocking() {
        // It queries the content resolver, so MergedContactProvider runs it on the async queue
        // rather than on the main thread.
        return false;
    }

    @Override
    public List<ContactInfo> getContacts(CollatedSearch search, @Nullable CharSequence constraint) {
        List<ContactInfo> contacts = new ArrayList<>();
        // Try-with-resources closes the cursor on every path, and a null cursor is simply skipped.
        try (Cursor cursor = getCursor(constraint)) {
            if (cursor != null && cursor.moveToFirst()) {
                String constraintString = constraint != null ? constraint.toString() : null;
                while (!cursor.isAfterLast()) {
                    // Rows with a null email are skipped and do not count toward the cap.
                    if (!cursor.isNull(1)) {
                        String email = cursor.getString(1);
                        String name = cursor.isNull(0) ? null : cursor.getString(0);
                        CollatedSearch.Result emailSearchResult = null;
                        CollatedSearch.Result nameSearchResult = null;
                        // With a null constraint both search results stay null, so this contact
                        // has no match position and sorts after matched ones in the merged list.
                        if (constraintString != null) {
                            emailSearchResult = search.findFirst(email, constraintString);
                            if (name != null) {
                                nameSearchResult = search.findFirst(name, constraintString);
                            }
                        }
                        contacts.add(new ContactInfo(name, email, 0, null, nameSearchResult, emailSearchResult));

                        // Cap the number of contacts returned
                        if (contacts.size() == MAX_CONTACTS_DISPLAYED) {
                            break; // early-exit
                        }
                    }
                    cursor.moveToNext();
                }
            }
        }
        return contacts;
    }

    @Nullable
    private Cursor getCursor(@Nullable CharSequence constraint) {
        Cursor cursor = null;
        try {
            // Without the permission, returning null makes getContacts return an empty list
            // instead of failing.
            if (ContextCompat.checkSelfPermission(m_context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }

            // A null constraint becomes an empty path segment, and Uri.encode escapes characters
            // such as '/' so the whole constraint stays a single encoded segment.
            String constraintString = constraint == null ? "" : constraint.toString();

            Uri.Builder builder = ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI.buildUpon();
            builder.appendEncodedPath(Uri.encode(constraintString));

            // Filter blank emails
            String selection = ContactsContract.CommonDataKinds.Email.DATA1 + " != ''";
            String[] selectionArgs = null;
            // The excluded address is passed as a bound selection argument rather than spliced
            // into the SQL text.
            if (m_excludeEmail != null) {
                selection += " AND " + ContactsContract.CommonDataKinds.Email.DATA1 + " != ?";
                selectionArgs = new String[]{m_excludeEmail};
            }

            // Sorts by display name and then by email, so the 200-row cap keeps the alphabetically
            // first matches.
            cursor = m_contentResolver.query(builder.build(), DEVICE_PROJECTION, selection, selectionArgs, "display_name, data1");
        } catch (SecurityException ex) {
            // The failure is only logged, and the null cursor then yields an empty list.
            Logger.e(ex, "Failed to query device contacts");
        }
        return cursor;
    }
}
