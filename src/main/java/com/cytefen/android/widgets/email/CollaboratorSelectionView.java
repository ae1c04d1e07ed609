package com.cytefen.android.widgets.email;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.cytefen.android.contacts.model.ContactInfo;
import com.cytefen.android.model.GroupLookup;
import com.cytefen.android.util.KeyboardUtil;
import com.cytefen.android.util.StringUtil;
import com.cytefen.android.widgets.EditOnTouchView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * A view used to display a collection of EMail addresses.
 *
 * By default instances of this class are away from edit state. If
 * any validation error is detected, then the offending entry is
 * shown in red strike-through font.
 */
public class CollaboratorSelectionView
        extends EditOnTouchView<TextView, MultiCollaboratorEditView>
{
    public interface GroupValidationCallback
    {
        /**
         * Called when the asynchronous update is completed.
         * If {@code isValid} param is false, then the text editing will be enabled again
         */
        public void completed(boolean isValid);
    }

    public interface GroupValidatedListener
    {
        public void validated(final GroupLookup.Result result);
    }

    public interface GroupValidator
    {
        /** Start the usual validation flow */
        public void start(final GroupLookup.Request request, GroupValidationCallback callback);

        /** Set the result listener for this validator */
        public void setResultListener(GroupValidatedListener validatedListener);
    }

    /**
     * Receives requests that still contain unknown group regions. If none is set, such requests
     * are dropped.
     */
    public GroupValidator m_validationListener;
    /**
     * When false, startValidation returns at once. The display text and stored results then stay
     * unchanged.
     */
    public boolean m_shouldValidate = true;

    // Map from group names which have special characters to group IDs
    public final HashMap<String,Long> m_groupWithSpecialCharNameToIdMap = new HashMap<String,Long>();

    // Map from group names which do not have special characters to group IDs
    public final HashMap<String,Long> m_groupNameToIdMap = new HashMap<String,Long>();

    public long[] m_groupIds = null;
    /**
     * Holds the emails of the last processed result, which may differ from the current edit text.
     */
    public final List<EMailAddress> m_emails = new ArrayList<EMailAddress>();

    public CollaboratorSelectionView(Context context)
    {
        super(context);
    }

    public CollaboratorSelectionView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /** Get the group ids resolved from the input text */
    public long[] getGroupIds()
    {
        return m_groupIds;
    }

    /**
     * Get the collection of addresses whose format is valid.
     * Make sure {@code startValidation} is called at least once before invoking here.
     */
    public EMailAddress[] getAddresses()
    {
        // Empty until a validation result has been processed.
        return m_emails.toArray(new EMailAddress[m_emails.size()]);
    }

    /**
     * Set the listener to delegate to afterward if all checks performed in
     * this class passes.
     *
     * @param validationListener Validation listener
     */
    public void setGroupValidationListener(GroupValidator validationListener)
    {
        // The argument must not be null, because the result listener is installed on it right
        // away. Asynchronous results go through processValidationResult, the same path as
        // synchronous ones.
        m_validationListener = validationListener;
        m_validationListener.setResultListener(new GroupValidatedListener() {
            @Override
            public void validated(GroupLookup.Result result)
            {
                processValidationResult(result);
            }
        });
    }

    /**
     * Splits the edit text into valid addresses and group regions. If the request needs no lookup,
     * the result is applied at once and the callback receives true. Otherwise the request goes to
     * the validator, which then owns the callback. If validation is off, or a lookup is needed and
     * no validator is set, the callback is never invoked.
     */
    public void startValidation(final GroupValidationCallback callback)
    {
        if (!m_shouldValidate)
        {
            return;
        }

        final CharSequence emailString = getEditText();

        // Groups whose names contain RFC 2822 specials are located first, so the token scan below
        // can skip tokens that overlap them.
        final GroupLookup.GroupInfo[] groupsWithSpecialCharacterInfo = GroupLookup.GroupInfo.preProcessGroupsWithSpecialCharacters(emailString,
                m_groupWithSpecialCharNameToIdMap);

        final GroupLookup.Range[] positionGroupWithSpecialChar = GroupLookup.GroupInfo.getRanges(groupsWithSpecialCharacterInfo);

        final ArrayList<EMailAddress> emailsWithoutGroupRegions = new ArrayList<EMailAddress>();
        final GroupLookup.Range[] groupRegions = extractEmailsAndIdentifyGroupRegions(emailString,
                positionGroupWithSpecialChar, emailsWithoutGroupRegions);

        // Validate group regions if possible
        final GroupLookup.Request request = new GroupLookup.Request(emailString, groupRegions, groupsWithSpecialCharacterInfo, m_groupNameToIdMap);
        final GroupLookup.Result preValidationResult = request.compileResultIfNotUnknownRegions();
        if (preValidationResult != null)
        {
            processValidationResult(preValidationResult);
            if (callback != null)
            {
                callback.completed(true);
            }
        }
        else if (m_validationListener != null)
        {
            m_validationListener.start(request, callback);
        }
    }

    /**
     * Re-extracts addresses from the request's input text rather than the current edit text, so
     * the stored emails match the text the result was computed for.
     */
    public final void processValidationResult(GroupLookup.Result result)
    {
        m_groupIds = result.getGroupIds();
        // Cleared first so that repeated results do not accumulate duplicates.
        m_emails.clear();
        extractEmailsAndIdentifyGroupRegions(result.getRequest().getInputText(),
                result.getRequest().getPositionGroupWithSpecialChar(),
                m_emails);

        displayValidationResult(result);
    }


    /**
     * Extract the friendly names from all emails, separated by ", ".
     * @param emailAddress email addresses separated by comma
     */
    public final String getFriendlyNameForEmails(final CharSequence emailAddress)
    {
        final Rfc822Token [] preValidEmails = Rfc822Tokenizer.tokenize(emailAddress);

        if (preValidEmails.length == 0) {
            return "";
        }

        final StringBuilder result = new StringBuilder();
        for (final Rfc822Token t : preValidEmails) {

            final String address = t.getAddress();
            String name = t.getName();
            if(TextUtils.isEmpty(name))
            {
                name = null;
            }
            final EMailAddress email = new EMailAddress(address, name);

            if (result.length() != 0) {
                result.append(", ");
            }
            result.append(email.toFriendly());
        }
        return result.toString();
    }


    /**
     * Extract and update the friendly name of the specified validEmails into result
     * in the form of an appended "," to the end
     */
    public final void appendValidEmails(final Editable result, final CharSequence validEmails)
    {
        if (result.length() > 0)
        {
            result.append(", ");
        }

        final String emailFriendlyNameString = getFriendlyNameForEmails(validEmails);
        if (!emailFriendlyNameString.isEmpty()) {
            result.append(emailFriendlyNameString).append(", ");
        }
    }


    /**
     * Rebuilds the display from the input. Text between group regions is shown as friendly names,
     * and each region is shown as typed, with its invalid parts struck through. Regions are
     * assumed sorted by position and not overlapping.
     */
    public void displayValidationResult(final GroupLookup.Result result)
    {
        final CharSequence emailString = result.getRequest().getInputText();
        final SpannableStringBuilder display = new SpannableStringBuilder();

        int pos = 0;
        for(final GroupLookup.RegionResult r: result.getGroupRegionResults())
        {
            final String display_value = r.getGroupRegion();
            final int start = r.getRangeInInputText().getBegin();

            final CharSequence validEmails = TextUtils.substring(emailString, pos, start);
            appendValidEmails(display, validEmails);
            appendGroupRegion(display, r, display_value);

            // Skips past the region in the input. This assumes the region string is exactly the
            // input text starting at start.
            pos = start + display_value.length();
        }

        final CharSequence remainingValidEmails = TextUtils.substring(emailString, pos, emailString.length());
        appendValidEmails(display, remainingValidEmails);

        getDisplayView().setText(display, TextView.BufferType.SPANNABLE);
    }


    /**
     * Invalid section offsets are relative to display_value. For a region that is not valid there
     * must be at least one section, and sections must be sorted and not overlapping.
     */
    public final void appendGroupRegion(final Editable display, final GroupLookup.RegionResult r, final String display_value)
    {
        if (!r.isValid())
        {
            final GroupLookup.Range[] invalids = r.getInvalidSections();

            display.append(display_value.substring(0, invalids[0].getBegin())); // Get any leading group characters to display
            for (int invalidRangeIndex = 0; invalidRangeIndex < invalids.length; ++invalidRangeIndex)
            {
                // Extract the valid region that follows the previous invalid region, if necessary.
                if (invalidRangeIndex > 0)
                {
                    // Get the region between the invalid regions
                    display.append(display_value.substring(invalids[invalidRangeIndex - 1].getEnd(), invalids[invalidRangeIndex].getBegin()));
                }

                // Apply strikethrough span to the current "invalid region"
                final int start = display.length();
                display.append(display_value.substring(invalids[invalidRangeIndex].getBegin(), invalids[invalidRangeIndex].getEnd()));
                final int end = display.length();
                // Both spans cover only the characters just appended for this section.
                display.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                display.setSpan(new StrikethroughSpan(), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            // Extract the trailing region.
            display.append(display_value.substring(invalids[invalids.length - 1].getEnd())); // Get any trailing group characters to display
        }
        else
        {
            display.append(display_value);
        }
    }

    /**
     * @return true only if emails are input
     */
    public boolean hasContent()
    {
        // NOTE: we use the Rfc822Tokenizer to account for the case that we support user-friendly formats like
        // "Name" <address> as well as the plain address
        final CharSequence emailString = getEditText();

        // if any tokens tokenized then we know that we hold a valid candidate address somewhere in the string
        return Rfc822Tokenizer.tokenize(emailString).length > 0;
    }

    /**
     * Also records group selections from the suggestion list. setOnSuggestionItemClickListener
     * replaces this click listener.
     */
    public void setAdapter(final CollaboratorListAdapter listAdapter)
    {
        getEditView().setAdapter(listAdapter);
        getEditView().setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int pos, final long id)
            {
                recordGroupSelection(adapterView, pos);
            }
        });
    }

    public float getTextSize()
    {
        return getDisplayView().getTextSize();
    }

    public void addTextChangedListener(final TextWatcher watcher)
    {
        getEditView().addTextChangedListener(watcher);
    }

    public void setOnEditorActionListener(final TextView.OnEditorActionListener onEditorActionListener)
    {
        getEditView().setOnEditorActionListener(onEditorActionListener);
    }

    public void setOnSuggestionItemClickListener(final AdapterView.OnItemClickListener onItemClickListener)
    {
        // Replaces the listener set by setAdapter, so group recording is repeated here before
        // delegating.
        getEditView().setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int pos, final long id)
            {
                recordGroupSelection(adapterView, pos);
                onItemClickListener.onItemClick(adapterView, view, pos, id);
            }
        });
    }

    public void turnOffValidation()
    {
        m_shouldValidate = false;
    }

    /**
     * A groupId of 0 marks a plain contact, which is not recorded. Names with specials go into a
     * separate map because they are located before token splitting. Selecting the same name again
     * overwrites its id.
     */
    public final void recordGroupSelection(AdapterView<?> adapterView, int pos)
    {
        ContactInfo selectedItem = (ContactInfo) adapterView.getAdapter().getItem(pos);
        if(selectedItem != null)
        {
            final long id = selectedItem.groupId;
            if(id != 0)
            {
                final String originalGroupName = StringUtil.makeNonNull(selectedItem.name);
                final boolean containsSpecialCharacters = EMailAddress.containsSpecials(originalGroupName);
                if(containsSpecialCharacters)
                {
                    m_groupWithSpecialCharNameToIdMap.put(originalGroupName, id);
                }
                else
                {
                    m_groupNameToIdMap.put(originalGroupName, id);
                }
            }
        }
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();

        final float textSize = getDisplayView().getTextSize();
        // Set in pixels so the editor matches the display size exactly when switching.
        getEditView().setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        setAutoSwitch();
    }

    @Override
    public void activateEdit()
    {
        KeyboardUtil.showKeyboardForView(getEditView());
    }

    @Override
    public void activateDisplay()
    {
        // Leaving edit mode re-validates and redraws the display. The null callback means no one
        // is notified when it finishes.
        startValidation(null);
    }

    @Override
    public Parcelable onSaveInstanceState()
    {
        activateDisplay();      // force validation of email addrs

        final Bundle state = new Bundle();

        state.putParcelable("superState", super.onSaveInstanceState());

        state.putCharSequence("displayText", getDisplayView().getText());
        state.putParcelable("editText", getEditView().onSaveInstanceState());
        return state;
    }

    @Override
    public void onRestoreInstanceState(final Parcelable state)
    {
        if (!(state instanceof Bundle))
        {
            super.onRestoreInstanceState(state);
            return;
        }

        final Bundle bundle = (Bundle)state;
        super.onRestoreInstanceState(bundle.getParcelable("superState"));

        getDisplayView().setText(bundle.getCharSequence("displayText"));
        getEditView().onRestoreInstanceState(bundle.getParcelable("editText"));
    }

    // Return the raw string value in the edit text, or empty string if empty
    private CharSequence getEditText()
    {
        final CharSequence emailString = getEditView().getText();
        // Null is mapped to empty so that callers never receive null.
        return emailString == null ? "" : emailString;
    }

    /**
     * True when the span touches any range: either end lies inside [begin, end), or the span
     * encloses the range.
     */
    public final boolean overlap(final int start_pos, final int end_pos, final GroupLookup.Range[] ranges)
    {
        for (final GroupLookup.Range r : ranges)
        {
            if ((start_pos >= r.getBegin() && start_pos < r.getEnd()) ||
                    (end_pos >= r.getBegin() && end_pos < r.getEnd()) ||
                    (start_pos < r.getBegin() && end_pos >= r.getEnd()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the RFC 822 tokens and adds each valid address to emails. Each run of consecutive
     * tokens that are not valid addresses becomes one returned range. Tokens overlapping
     * positionGroupWithSpecialChar are skipped and close any open run. For example, "a, b" with
     * neither a valid address yields the single range [0, 4).
     */
    public final GroupLookup.Range[] extractEmailsAndIdentifyGroupRegions(final CharSequence emailsText, final GroupLookup.Range[] positionGroupWithSpecialChar, final Collection<EMailAddress> emails)
    {
        final ArrayList<GroupLookup.Range> result = new ArrayList<GroupLookup.Range>();

        final Rfc822Token [] preValidEmails = Rfc822Tokenizer.tokenize(emailsText);
        // Positions come from this tokenizer, while addresses come from the token array. Both are
        // assumed to split the text the same way, so the i-th token lies at start_pos.
        final MultiAutoCompleteTextView.Tokenizer tokenizer = new Rfc822Tokenizer();

        if (preValidEmails.length == 0) {
            return new GroupLookup.Range[0];
        }

        int start_pos = 0;
        int end_pos = 0;
        // Start of the current run of consecutive tokens that are not valid emails
        int region_start_pos = 0;

        for (final Rfc822Token t : preValidEmails)
        {
            final String address = t.getAddress();

            final int cur_end_pos = tokenizer.findTokenEnd(emailsText, start_pos);
            if (!overlap(start_pos, cur_end_pos, positionGroupWithSpecialChar))
            {
                if (TextUtils.isEmpty(address) || !EMailAddress.isValidAddress(address))
                {
                    // An end_pos of 0 means no run is open, so this token starts a new one.
                    if (end_pos <= 0) {
                        region_start_pos = start_pos;
                    }
                    end_pos = cur_end_pos;
                }
                else {
                    //valid email
                    final EMailAddress email = new EMailAddress(address, t.getName());
                    emails.add(email);

                    if (end_pos > 0) {
                        result.add(new GroupLookup.Range(region_start_pos, end_pos));
                        region_start_pos = 0;
                        end_pos = 0;
                    }
                }
            }
            else if (end_pos > 0)
            {
                result.add(new GroupLookup.Range(region_start_pos, end_pos));
                region_start_pos = 0;
                end_pos = 0;
            }

            start_pos = getNextTokenStartPos(emailsText, tokenizer, start_pos, cur_end_pos);
        }

        // Closes a run that extends to the last token.
        if (end_pos > 0)
        {
            result.add(new GroupLookup.Range(region_start_pos, end_pos));
        }

        return result.toArray(new GroupLookup.Range[result.size()]);
    }

    /**
     * Steps one character at a time past the current token end until the tokenizer reports a start
     * beyond cur_start_pos. Past the end of the text it returns cur_start_pos, so the position
     * stops moving after the last token.
     */
    public final int getNextTokenStartPos(final CharSequence emailsText, final MultiAutoCompleteTextView.Tokenizer tokenizer, final int cur_start_pos, final int cur_end_pos)
    {
        int end_pos = cur_end_pos;
        int start_pos;
        do {
            ++end_pos;
            if (end_pos > emailsText.length()) {
                return cur_start_pos;
            }
            start_pos = tokenizer.findTokenStart(emailsText, end_pos);
        } while (start_pos <= cur_start_pos);
        return start_pos;
    }
}
