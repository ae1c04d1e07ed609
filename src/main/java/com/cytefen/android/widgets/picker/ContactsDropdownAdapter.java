/*
 * Recycler adapter for a contact picker dropdown whose rows come from a MergedContactProvider
 * built from the session, list options and settings. Each row shows the name and email with search
 * matches highlighted, a face view, and, when multiple selections are allowed, a checkbox showing
 * whether that contact is in the selected collection. Tapping a row passes its ContactInfo to the
 * select listener, and the adapter never changes the selection itself. getMatchingContact maps a
 * Contact to a matching row, and convertToString gives a row's display text.
 */
package com.cytefen.android.widgets.picker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cytefen.android.R;
import com.cytefen.android.model.Session;
import com.cytefen.android.model.cellimage.BitmapCache;
import com.cytefen.android.model.contacts.ContactInfo;
import com.cytefen.android.model.contacts.MergedContactProvider;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.ContactUtil;
import com.cytefen.android.util.StringUtil;
import com.cytefen.android.widgets.email.MergedContactsRecyclerAdapter;
import com.cytefen.smsheet.Contact;
import com.cytefen.smsheet.ContactListOptions;

import java.util.Collection;

public final class ContactsDropdownAdapter extends MergedContactsRecyclerAdapter<ContactDropdownViewHolder> {

    /**
     * Only read here; null is treated as an empty selection.
     */
    private final Collection<Contact> m_selectedContacts;
    private final OnContactSelectListener m_onContactSelectListener;
    private final BitmapCache m_bitmapCache;
    private final int m_highlightColor;
    private final Drawable m_checkboxOnDrawable;
    private final Drawable m_checkboxOffDrawable;
    private final boolean m_allowMultipleSelections;

    public ContactsDropdownAdapter(Context context, Session session,
                                   Collection<Contact> selectedContacts,
                                   ContactListOptions contactListOptions,
                                   ContactListSettings settings,
                                   OnContactSelectListener onContactSelectListener) {
        super(context, createProvider(context, session, contactListOptions, settings));
        m_selectedContacts = selectedContacts;
        m_onContactSelectListener = onContactSelectListener;
        m_highlightColor = context.getResources().getColor(R.color.sm_impactblue, context.getTheme());
        m_allowMultipleSelections = settings.getAllowMultipleSelections();
        m_bitmapCache = settings.getBitmapCache();

        Drawable d = context.getDrawable(R.drawable.ic_checkbox_selected);
        Assume.notNull(d);
        m_checkboxOnDrawable = d;
        d = context.getDrawable(2131231111);
        Assume.notNull(d);
        m_checkboxOffDrawable = d;

        // Email is required only in multi-select mode with at least one contact already selected;
        // e.g. multi-select with one selected contact gives true, and single-select always gives
        // false.
        setRequireEmail(m_allowMultipleSelections && m_selectedContacts != null && !m_selectedContacts.isEmpty());
    }

    @NonNull
    @Override
    public ContactDropdownViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.contact_picker_item, parent, false);
        Assume.notNull(itemView);
        return new ContactDropdownViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactDropdownViewHolder holder, @NonNull final ContactInfo info) {
        // A null or empty highlighted value hides that text line with GONE instead of leaving a
        // blank row.
        setTextViewValueAndVisibility(holder.textPrimary, Highlighter.highlight(info.name, info.nameSearchResult, m_highlightColor));
        setTextViewValueAndVisibility(holder.textSecondary, Highlighter.highlight(info.email, info.emailSearchResult, m_highlightColor));

        holder.face.setBitmapCache(m_bitmapCache);

        // The click listener is replaced on each bind, so a recycled view reports the ContactInfo
        // it currently shows.
        holder.itemView.setOnClickListener(v -> m_onContactSelectListener.onContactSelected(info));

        if (info.email != null) {
            // A Contact is rebuilt from name and email so that the face and the selection lookup
            // use the same value; the checkbox state relies on the collection's contains for this
            // new object.
            Contact faceContact = ContactUtil.makeNewContact(info.name, info.email);
            holder.face.setContact(faceContact, false);
            if (m_allowMultipleSelections) {
                setCheckboxValueAndVisibility(holder.checkbox, View.VISIBLE, faceContact);
            } else {
                setCheckboxValueAndVisibility(holder.checkbox, View.GONE, null);
            }
        } else {
            holder.face.setText(info.name, false);
            // Rows without an email cannot be checked. In multi-select they keep the checkbox's
            // space as INVISIBLE so rows stay aligned, while single-select removes it with GONE.
            setCheckboxValueAndVisibility(holder.checkbox, m_allowMultipleSelections ? View.INVISIBLE : View.GONE, null);
        }
    }

    /**
     * Looks for an item whose email matches the given contact's email (ignoring case)
     * and, if found, returns a new {@link Contact} built from that item.
     *
     * @param contact contact to find match
     * @return the matching {@link Contact}; otherwise return the original contact
     */
    public Contact getMatchingContact(@NonNull Contact contact) {
        int size = getItemCount();
        for (int i = 0; i < size; i++) {
            ContactInfo info = getItemAt(i);
            // The first row whose email matches wins; a null contact email never matches, because
            // equalsIgnoreCase returns false for null.
            if (info != null && info.email != null && info.email.equalsIgnoreCase(contact.getEmail())) {
                return ContactUtil.makeNewContact(info.name, info.email);
            }
        }
        return contact;
    }

    @Override
    protected CharSequence convertToString(ContactInfo contactInfo) {
        // Prefer name over e-mail if it exists.
        return StringUtil.isEmpty(contactInfo.name) ? contactInfo.email : contactInfo.name;
    }

    private static MergedContactProvider createProvider(Context context,
                                                        Session session,
                                                        ContactListOptions contactListOptions,
                                                        ContactListSettings settings) {
        // Only-preferred mode passes -1 as the threshold; otherwise the extended showing threshold
        // from the settings is used.
        return MergedContactProvider.forContactCell(context, session, contactListOptions,
                settings.isShowOnlyPreferredContacts() ? -1 : settings.getExtendedShowingThreshold());
    }

    private void setTextViewValueAndVisibility(TextView view, CharSequence value) {
        if (value == null || value.length() <= 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(value);
        }
    }

    private void setCheckboxValueAndVisibility(ImageView imageView, int visibility, Contact contact) {
        imageView.setVisibility(visibility);
        // VISIBLE picks the checked or unchecked image by membership in the selection, INVISIBLE
        // always resets to unchecked, and GONE leaves the old image, since it is not drawn.
        if (visibility == View.VISIBLE) {
            boolean alreadyChecked = m_selectedContacts != null && m_selectedContacts.contains(contact);
            imageView.setImageDrawable(alreadyChecked ? m_checkboxOnDrawable : m_checkboxOffDrawable);
        } else if (visibility == View.INVISIBLE) {
            imageView.setImageDrawable(m_checkboxOffDrawable);
        }
    }
}
