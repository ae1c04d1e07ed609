/*
 * Fills a dropdown list with contact rows drawn from a MergedContactProvider, which the static
 * createProvider builds before the superclass constructor runs. Each row shows a highlighted name
 * and email and an avatar backed by the shared bitmap cache. In multi-select mode it also shows a
 * checkbox reflecting the caller's selected collection. A tap on a row is reported to the
 * OnContactSelectListener with its ContactInfo. The adapter never modifies the selection itself,
 * so checkbox images change only when rows are bound again. getMatchingContact and convertToString
 * map between contacts, text and list rows.
 */
package com.cytefen.android.dropdownpicker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.cytefen.android.contacts.model.ContactInfo;
import com.cytefen.android.contacts.model.MergedContactProvider;
import com.cytefen.android.contacts.model.MergedContactsRecyclerAdapter;
import com.cytefen.android.framework.providers.UserSettingsProvider;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.repositories.contacts.ContactsRepository;
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository;
import com.cytefen.android.text.Highlighter;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.ContactUtil;
import com.cytefen.android.util.StringUtil;
import com.cytefen.smsheet.Contact;
import com.cytefen.smsheet.ContactListOptions;

import java.util.Collection;

public final class ContactsDropdownAdapter extends MergedContactsRecyclerAdapter<ContactDropdownViewHolder> {

    public final boolean m_allowMultipleSelections;
    /**
     * Held by reference, not copied. It may be null, which leaves every visible checkbox in the
     * off state.
     */
    public final Collection<Contact> m_selectedContacts;
    public final Drawable m_checkboxOnDrawable;
    public final Drawable m_checkboxOffDrawable;
    public final BitmapCache m_bitmapCache;
    public final OnContactSelectListener m_onContactSelectListener;

    public ContactsDropdownAdapter(
        @NonNull Context context,
        @NonNull UserSettingsProvider userSettingsProvider,
        @NonNull ContactsRepository contactsRepository,
        @NonNull ContactsSearchRepository contactsSearchRepository,
        @Nullable Collection<Contact> selectedContacts,
        @Nullable ContactListOptions options,
        @NonNull ContactListSettings settings,
        @NonNull OnContactSelectListener onContactSelectListener
    ) {
        // createProvider must be static because it runs inside the super call, before any field of
        // this adapter is assigned.
        super(context, createProvider(
            context,
            userSettingsProvider,
            contactsRepository,
            contactsSearchRepository,
            options,
            settings
        ));

        m_selectedContacts = selectedContacts;
        m_onContactSelectListener = onContactSelectListener;
        m_allowMultipleSelections = settings.getAllowMultipleSelections();
        m_bitmapCache = settings.getBitmapCache();

        // Both drawables are loaded once here and shared by every bound row rather than fetched on
        // each bind.
        m_checkboxOnDrawable = Assume.notNull(ContextCompat.getDrawable(context, R.drawable.ic_checkbox_on));
        m_checkboxOffDrawable = Assume.notNull(ContextCompat.getDrawable(context, R.drawable.ic_checkbox_off));

        // Email is required only when multiple selection is on and at least one contact is already
        // selected. For example, multi-select with a null or empty collection leaves it off, and
        // single-select always leaves it off.
        this.setRequireEmail(m_allowMultipleSelections && selectedContacts != null && !selectedContacts.isEmpty());
    }

    public @NonNull
    ContactDropdownViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_picker_item, parent, false);
        return new ContactDropdownViewHolder(Assume.notNull(view));
    }

    /**
     * Calls the superclass bind first, then labels the row for accessibility by formatting its
     * position into the content-description string. For example, position 3 gives that string with
     * 3 filled in.
     */
    public void onBindViewHolder(final @NonNull ContactDropdownViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final Context context = holder.itemView.getContext();
        final String desc = context.getString(R.string.dropdown_item_content_description, position);
        holder.itemView.setContentDescription(desc);
    }

    @Override
    @SuppressWarnings("UnknownNullness")
    public void onBindViewHolder(@NonNull ContactDropdownViewHolder holder, @NonNull ContactInfo info) {
        // Each text view is hidden when its highlighted value is null or empty, so a contact
        // without an email shows only the name line.
        setTextViewValueAndVisibility(holder.textPrimary, Highlighter.highlight(info.name, info.nameSearchResult, holder.highlightColor));
        setTextViewValueAndVisibility(holder.textSecondary, Highlighter.highlight(info.email, info.emailSearchResult, holder.highlightColor));

        holder.face.setBitmapCache(m_bitmapCache);

        // The click listener is replaced on every bind, so a recycled view reports the ContactInfo
        // it currently shows rather than an earlier one.
        holder.itemView.setOnClickListener(v -> m_onContactSelectListener.onContactSelected(info));

        // Rows with an email become full contacts with an avatar and, in multi-select mode, a
        // checked or unchecked box. Rows without an email show the name as text. In multi-select
        // mode they keep an INVISIBLE box, which still takes up layout space, while GONE removes
        // it.
        if (info.email != null) {
            Contact contact = ContactUtil.makeNewContact(info.name, info.email);
            holder.face.setContact(contact, false);

            if (m_allowMultipleSelections) {
                setCheckboxValueAndVisibility(holder.checkbox, View.VISIBLE, contact);
            } else {
                setCheckboxValueAndVisibility(holder.checkbox, View.GONE, null);
            }
        } else {
            holder.face.setText(info.name, false);
            setCheckboxValueAndVisibility(holder.checkbox, m_allowMultipleSelections ? View.INVISIBLE : View.GONE, null);
        }
    }

    @NonNull
    public Contact getMatchingContact(@NonNull Contact contact) {
        // Linear scan over every row that skips null rows and rows without an email. The first row
        // whose email matches the given one, ignoring letter case, wins and yields a new contact
        // carrying that row's name. With no match, the argument itself is returned.
        for (int i = 0, count = getItemCount(); i < count; i++) {
            ContactInfo info = getItemAt(i);
            if (info != null && info.email != null && info.email.equalsIgnoreCase(contact.getEmail())) {
                return ContactUtil.makeNewContact(info.name, info.email);
            }
        }

        return contact;
    }

    @Nullable
    @Override
    public CharSequence convertToString(@NonNull ContactInfo info) {
        // Falls back to the email when the name is empty. For a row without an email, that
        // fallback is null.
        return StringUtil.isEmpty(info.name) ? info.email : info.name;
    }

    public static @NonNull
    MergedContactProvider createProvider(
        @NonNull Context context,
        @NonNull UserSettingsProvider userSettingsProvider,
        @NonNull ContactsRepository contactsRepository,
        @NonNull ContactsSearchRepository contactsSearchRepository,
        @Nullable ContactListOptions options,
        @NonNull ContactListSettings settings
    ) {
        // When only preferred contacts are shown, -1 replaces the settings' extended showing
        // threshold. Otherwise that threshold is passed as is.
        return MergedContactProvider.forContactCell(
            context,
            userSettingsProvider,
            contactsRepository,
            contactsSearchRepository,
            options,
            null,
            settings.isShowOnlyPreferredContacts() ? -1 : settings.getExtendedShowingThreshold()
        );
    }

    public final void setTextViewValueAndVisibility(@NonNull TextView textView, @Nullable CharSequence value) {
        if (value != null && value.length() > 0) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(value);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * VISIBLE picks the on or off image depending on whether the selected collection contains the
     * contact, so the result depends on how Contact defines equality. INVISIBLE always shows the
     * off image. Any other value, such as GONE, leaves the image untouched.
     */
    public final void setCheckboxValueAndVisibility(@NonNull ImageView checkbox, int visibility, @Nullable Contact contact) {
        checkbox.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            checkbox.setImageDrawable(m_selectedContacts != null && m_selectedContacts.contains(contact) ? m_checkboxOnDrawable : m_checkboxOffDrawable);
        } else if (visibility == View.INVISIBLE) {
            checkbox.setImageDrawable(m_checkboxOffDrawable);
        }
    }
}
