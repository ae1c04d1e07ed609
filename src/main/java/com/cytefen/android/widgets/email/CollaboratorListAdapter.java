/*
 * Dropdown adapter for recipient suggestions, fed by a merged contact provider built for sending
 * or sharing, with optional self-exclusion and groups. convertToString gives the text put into the
 * field when a suggestion is picked. bindView fills each row's name and email lines and colors the
 * part that matched the search, through highlight, in a theme-resolved color.
 */
package com.cytefen.android.widgets.email;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.cytefen.android.R;
import com.cytefen.android.contacts.model.ContactInfo;
import com.cytefen.android.contacts.model.MergedContactProvider;
import com.cytefen.android.contacts.model.ResourceMergedContactAdapter;
import com.cytefen.android.contacts.views.FaceView;
import com.cytefen.android.framework.providers.UserSettingsProvider;
import com.cytefen.android.repositories.contacts.ContactsRepository;
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository;
import com.cytefen.android.text.CollatedSearch;
import com.cytefen.android.util.StringUtil;

public final class CollaboratorListAdapter extends ResourceMergedContactAdapter {
    public final int m_highlightColor;

    public CollaboratorListAdapter(Context context
        , UserSettingsProvider userSettingsProvider
        , ContactsRepository contactsRepository
        , ContactsSearchRepository contactsSearchRepository
        , boolean excludeSelf
        , boolean includeGroups
    ) {
        super(context,
                MergedContactProvider.forSendShare(context, userSettingsProvider, contactsRepository, contactsSearchRepository, excludeSelf, includeGroups, 1),
                R.layout.email_recipient_dropdown);
        m_highlightColor = ResourcesCompat.getColor(context.getResources(), R.color.sm_impactblue, context.getTheme());
    }

    @Override
    public CharSequence convertToString(ContactInfo contact) {
        // A contact without an email is inserted as its bare name. Otherwise the text comes from
        // EMailAddress built from the email and the name.
        return StringUtil.isEmpty(contact.email) ? contact.name : new EMailAddress(contact.email, contact.name).toString();
    }

    @Override
    public void bindView(View view, Context context, ContactInfo contact) {
        TextView name = (TextView) view.findViewById(R.id.text_primary);
        TextView email = (TextView) view.findViewById(R.id.text_secondary);
        FaceView face = (FaceView) view.findViewById(R.id.face);

        String nameStr = contact.name;
        String emailStr = contact.email;

        // The face view is hidden in every branch.
        face.setVisibility(View.GONE);

        // A zero groupId takes the single-contact branch, and any other value shows only the
        // highlighted name.
        if (contact.groupId == 0L) {
            // A nameless contact shows its email in the primary line, highlighted by the email
            // match, and hides the secondary line.
            if (StringUtil.isEmpty(nameStr)) {
                name.setText(highlight(emailStr, contact.emailSearchResult));
                email.setText("");
                email.setVisibility(View.GONE);
            } else {
                name.setText(highlight(nameStr, contact.nameSearchResult));
                email.setText(highlight(emailStr, contact.emailSearchResult));
                email.setVisibility(View.VISIBLE);
            }
        } else {
            name.setText(highlight(nameStr, contact.nameSearchResult));
            email.setText("");
            email.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null for null text, and the plain text when there is no result or an empty match.
     * Otherwise it colors the characters from start up to but not including end; for example,
     * start 2 and end 5 on "Johnson" colors "hns". The range must lie within the text, or setSpan
     * throws.
     */
    public final CharSequence highlight(CharSequence text, CollatedSearch.Result result) {
        if (text == null) return null;
        if (result == null || result.getStart() == result.getEnd()) {
            return text;
        }

        final Spannable sb = new SpannableString(text);
        ForegroundColorSpan sp = new ForegroundColorSpan(m_highlightColor);
        sb.setSpan(sp, result.getStart(), result.getEnd(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return sb;
    }
}
