/*
 * Precomputes every piece of the sharing invitation details screen from a share notification: the
 * summary, the sender name styling, the object link caption and icon, an open intent, a
 * multi-recipient line and a formatted invitation sentence. The object type string drives three
 * parallel lookups (caption, icon, type word), matched case-insensitively, each with its own
 * fallback for unknown or empty types. The open intent comes from a hyperlink built from type and
 * id or, failing that, from the object URL. A visitor turns that hyperlink into a grid, dashboard
 * or browser intent, and one intent backs both the clickable name and the open button.
 */
package com.cytefen.android.activity.homenew.notifications.details.sharing;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.provider.Browser;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.cytefen.android.R;
import com.cytefen.android.activity.dashboard.DashboardActivity;
import com.cytefen.android.activity.homenew.notifications.SummaryViewModel;
import com.cytefen.android.activity.homenew.notifications.details.ItemLinkSpan;
import com.cytefen.android.activity.homenew.notifications.details.RecipientListViewModel;
import com.cytefen.android.activity.homenew.notifications.details.ViewModelData;
import com.cytefen.android.activity.homenew.notifications.details.updaterequest.UpdateRequestAndApprovalsUserNameStyle;
import com.cytefen.android.activity.sheet.GridActivity;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.ApptentiveEngagement;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.model.CellHyperlinkFactory;
import com.cytefen.android.model.DashboardHyperlink;
import com.cytefen.android.model.Locator;
import com.cytefen.android.model.Notification;
import com.cytefen.android.model.ReportHyperlink;
import com.cytefen.android.model.SheetHyperlink;
import com.cytefen.android.model.StringHyperlink;
import com.cytefen.android.model.notifications.ShareNotificationContent;
import com.cytefen.android.util.Assume;

import java.text.Collator;
import com.cytefen.smsheet.AccessLevel;

import java.util.HashMap;
import java.util.Map;

class SharingInvitationDetailsViewModelData implements ViewModelData {
    private final String m_linkButtonCaption;
    private final String m_recipientsMessage;
    private final Drawable m_linkIcon;
    private final UpdateRequestAndApprovalsUserNameStyle m_userName;
    private final SummaryViewModel m_summaryViewModel;
    private final SpannableString m_clickableSheetName;
    private final Intent m_objectOpenIntent;
    private final CharSequence m_invitationMessage;

    SharingInvitationDetailsViewModelData(Context context, Notification notification, Collator collator) {
        // The summary takes the collator from the notification owner's session, while the
        // recipient line below uses the collator passed in.
        m_summaryViewModel = new SummaryViewModel(notification.getSummary(), context.getResources(), notification.getOwner().getSession().getCollator());
        ShareNotificationContent shareNotificationContent = (ShareNotificationContent) notification.getContent();
        m_clickableSheetName = new SpannableString(shareNotificationContent.getObjectName());
        m_linkButtonCaption = getLinkCaption(context, shareNotificationContent.getObjectTypeString());

        // Unlike the caption, the icon is never null: unknown and empty types both get the sheet
        // icon.
        Drawable linkIcon = context.getDrawable(getLinkIcon(shareNotificationContent.getObjectTypeString()));
        Assume.notNull(linkIcon);
        m_linkIcon = linkIcon;


        // This must be set before createInvitationMessage runs at the end of the constructor,
        // because that method reads its spannable value for the sender placeholder.
        m_userName = new UpdateRequestAndApprovalsUserNameStyle(context, m_summaryViewModel.getUserListViewModel().getSingleUser());
        // Type and id are tried first. A null result falls back to a plain URL hyperlink, and if
        // that is also null there is no open intent.
        CellHyperlink hyperLink = CellHyperlinkFactory.newCellHyperlink(shareNotificationContent.getObjectTypeString(), shareNotificationContent.getObjectId());
        if (hyperLink == null) {
            hyperLink = CellHyperlinkFactory.newStringHyperlink(shareNotificationContent.getObjectUrl());
        }

        if (hyperLink != null) {
            // The anonymous visitor keeps its intent in a field that is read back through .result
            // after accept returns. Sheets and reports both open in the grid activity, and
            // dashboards open in their own activity.
            m_objectOpenIntent = hyperLink.accept(new CellHyperlink.Visitor() {
                Intent result;

                @Override
                public void visit(SheetHyperlink sheetHyperlink) {
                    Locator targetLocator = sheetHyperlink.getTargetLocator();
                    result = GridActivity.getStartIntent(context, targetLocator);
                }

                @Override
                public void visit(ReportHyperlink reportHyperlink) {
                    Locator targetLocator = reportHyperlink.getTargetLocator();
                    result = GridActivity.getStartIntent(context, targetLocator);
                }

                @Override
                public void visit(DashboardHyperlink dashboardHyperlink) {
                    Locator targetLocator = dashboardHyperlink.getTargetLocator();
                    result = DashboardActivity.getStartIntent(context, targetLocator);
                }

                @Override
                public void visit(StringHyperlink stringHyperlink) {
                    Intent linkIntent = new Intent(Intent.ACTION_VIEW, stringHyperlink.getUri());
                    // The application id extra lets a browser reuse one window for links sent from
                    // this app instead of opening a new one each time.
                    linkIntent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                    result = linkIntent;
                }
            }).result;

            // The span covers the full object name, e.g. 0 to 7 for a seven-character name. It is
            // only set when an intent exists, so otherwise the name shows as plain text.
            m_clickableSheetName.setSpan(new ItemLinkSpan(m_objectOpenIntent, MetricsEvents.makeUIAction(Action.OPENED_SHEET),
                    ApptentiveEngagement.OPEN_SHEET_FROM_NOTIFICATION), 0, shareNotificationContent.getObjectName().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            m_objectOpenIntent = null;
        }
        // Only two or more recipients produce a list line; a single recipient leaves it null, and
        // the view then hides the line.
        if (shareNotificationContent.getRecipients().size() > 1) {
            m_recipientsMessage = new RecipientListViewModel(context.getResources(), shareNotificationContent.getRecipients(), collator).getDisplayName();
        } else {
            m_recipientsMessage = null;
        }

        m_invitationMessage = createInvitationMessage(context, shareNotificationContent);
    }

    public CharSequence getInvitationMessage() {
        return m_invitationMessage;
    }

    public SpannableString getUserName() {
        return m_userName.getSpannableValue();
    }

    public String getRecipientsMessage() {
        return m_recipientsMessage;
    }

    public Drawable getLinkIcon() {
        return m_linkIcon;
    }

    public Intent getObjectOpenIntent() {
        return m_objectOpenIntent;
    }

    public SummaryViewModel getSummaryViewModel() {
        return m_summaryViewModel;
    }

    public SpannableString getClickableSheetName() {
        return m_clickableSheetName;
    }

    public String getLinkButtonCaption() {
        return m_linkButtonCaption;
    }

    private int getLinkIcon(String shareObjectType) {
        if (shareObjectType == null || shareObjectType.isEmpty()) {
            return R.drawable.ic_share_link_sheet;
        }
        // Lower-casing makes the match case-insensitive, e.g. "Report" selects the report icon;
        // unmatched types fall through to the sheet icon.
        switch (shareObjectType.toLowerCase()) {
            case "sheet":
                return R.drawable.ic_share_link_sheet;
            case "report":
                return R.drawable.ic_share_link_report;
            case "sight":
                return R.drawable.ic_share_link_sight;
            case "workspace":
                return R.drawable.ic_share_link_workspace;
        }
        return R.drawable.ic_share_link_sheet;
    }

    @Override
    public void destroy() {

    }

    private String getLinkCaption(Context context, String shareObjectType) {
        // A null or empty type gives a null caption, and the view sets that value directly as the
        // button text.
        if (shareObjectType == null || shareObjectType.isEmpty()) {
            return null;
        }
        String linkCaption;
        switch (shareObjectType.toLowerCase()) {
            case "sheet":
                linkCaption = context.getString(2131822139);
                break;
            case "report":
                linkCaption = context.getString(2131822142);
                break;
            case "sight":
                linkCaption = context.getString(2131822140);
                break;
            case "workspace":
                linkCaption = context.getString(2131822143);
                break;
            // An unknown type is logged as a warning and gets the default branch's caption string.
            default:
                Logger.w(String.format("Unsupported share object type %s", shareObjectType));
                linkCaption = context.getString(2131822141);
                break;
        }
        return linkCaption;
    }

    private CharSequence createInvitationMessage(Context context, ShareNotificationContent content) {
        // Access levels at or below Viewer in enum order choose one string resource and higher
        // levels choose the other. The chosen text is parsed as HTML so that its markup becomes
        // spans.
        Spanned shareLevel = Html.fromHtml(context.getString(content.getAccessLevel().ordinal() <= AccessLevel.Viewer.ordinal() ? 2131822132 : 2131822131));

        SpannableString fromPerson = m_userName.getSpannableValue();
        CharSequence objectType = getObjectType(context, content.getObjectTypeString());
        // The keys are positional format markers. Substituting them as spans keeps the sender
        // styling and the HTML share level formatted, which String.format would flatten to plain
        // text.
        Map<String, CharSequence> mapStringSpannableString = new HashMap<>();
        mapStringSpannableString.put("%1$s", fromPerson);
        mapStringSpannableString.put("%2$s", shareLevel);
        // A null type word, which comes from a missing type, becomes an empty string so the marker
        // is still replaced.
        mapStringSpannableString.put("%3$s", objectType != null ? objectType : "");
        return replaceWithSpannable(context.getString(2131822133), mapStringSpannableString);
    }

    // Replaces the first occurrence of each placeholder key with its styled value
    private CharSequence replaceWithSpannable(CharSequence stringToReplaceIn, Map<String, CharSequence> mapStringSpannableString) {
        // Each key is searched for in the text as it stands after earlier replacements, so HashMap
        // order sets the sequence of edits. replace keeps the spans of the inserted value; for
        // example, a four-character marker found at 10 replaces the range 10 to 14.
        Editable editable = new SpannableStringBuilder(stringToReplaceIn);
        for (String key : mapStringSpannableString.keySet()) {
            int first = editable.toString().indexOf(key);
            editable.replace(first, first + key.length(), mapStringSpannableString.get(key));
        }
        return editable;
    }

    private CharSequence getObjectType(Context context, String shareObjectType) {
        // Null for a missing type; createInvitationMessage substitutes an empty string for it.
        if (shareObjectType == null || shareObjectType.isEmpty()) {
            return null;
        }
        CharSequence objectType;
        switch (shareObjectType.toLowerCase()) {
            case "sheet":
                objectType = context.getString(2131822135);
                break;
            case "report":
                objectType = context.getString(2131822134);
                break;
            case "sight":
                objectType = context.getString(2131822136);
                break;
            case "workspace":
                objectType = context.getString(2131822138);
                break;
            default:
                objectType = context.getString(2131822137);
                break;
        }
        return objectType;
    }
}
