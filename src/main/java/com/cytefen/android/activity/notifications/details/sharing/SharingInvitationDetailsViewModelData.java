/*
 * Builds the display data for a sharing-invitation notification's details screen, computing
 * everything once in the constructor and exposing it through getters. The constructor reads the
 * notification's ShareNotificationContent and derives several pieces: a type-specific icon and
 * button caption, a clickable object name whose span carries an open intent, an optional
 * multi-recipient line, and an invitation sentence chosen by access level and item type. The
 * sender's styled name must be built before the invitation message, because replaceUserSpannable
 * splices it into the message text. destroy has nothing to release.
 */
package com.cytefen.android.activity.notifications.details.sharing;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.provider.Browser;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import androidx.core.content.ContextCompat;

import com.cytefen.android.R;
import com.cytefen.android.activity.dashboard.DashboardActivity;
import com.cytefen.android.activity.notifications.details.ItemLinkSpan;
import com.cytefen.android.activity.notifications.details.NotificationUserNameStyle;
import com.cytefen.android.activity.notifications.details.RecipientListViewModel;
import com.cytefen.android.activity.notifications.details.SummaryViewModel;
import com.cytefen.android.activity.notifications.details.ViewModelData;
import com.cytefen.android.activity.sheet.GridActivity;
import com.cytefen.android.framework.model.CytefenItemType;
import com.cytefen.android.metrics.ApptentiveEngagement;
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
import com.cytefen.smsheet.AccessLevel;

import java.text.Collator;

public class SharingInvitationDetailsViewModelData implements ViewModelData
{
    /**
     * Kept so callers can reach the source notification; the constructor reads its content,
     * summary and owner session.
     */
    public final Notification m_notification;

    /**
     * Invitation text with the sender's styled name already spliced in; it is the last field the
     * constructor sets.
     */
    public final CharSequence m_invitationMessage;
    public final NotificationUserNameStyle m_userName;
    /**
     * Null unless the share had more than one recipient.
     */
    public final String m_recipientsMessage;
    public final Drawable m_linkIcon;
    /**
     * Null when neither a typed cell hyperlink nor a URL hyperlink could be built from the
     * content.
     */
    public final Intent m_objectOpenIntent;
    /**
     * Holds the object name; it carries a link span only when m_objectOpenIntent is non-null.
     */
    public final SpannableString m_clickableSheetName;
    public final String m_linkButtonCaption;
    public final SummaryViewModel m_summaryViewModel;

    /**
     * The collator parameter is used only to order the recipient list; the summary view model
     * takes its collator from the notification owner's session instead.
     */
    public SharingInvitationDetailsViewModelData(Context context, Notification notification, Collator collator)
    {
        m_summaryViewModel = new SummaryViewModel(notification.getSummary(), context.getResources(), notification.getOwner().getSession().getCollator());
        m_notification = notification;
        // The cast assumes this data is only built for share notifications; any other content type
        // throws ClassCastException here.
        ShareNotificationContent content = (ShareNotificationContent) notification.getContent();
        m_clickableSheetName = new SpannableString(content.getObjectName());
        m_linkButtonCaption = getLinkCaption(context, content.getObjectType());

        // The drawable id always comes from getLinkIcon, which falls back to the sheet icon for
        // null or unlisted types.
        m_linkIcon = Assume.notNull(ContextCompat.getDrawable(context, getLinkIcon(content.getObjectType())));
        // This must run before createInvitationMessage at the end of the constructor, because
        // replaceUserSpannable reads m_userName; the name comes from the single user in the
        // summary's user list.
        m_userName = new NotificationUserNameStyle(context, m_summaryViewModel.getUserListViewModel().getSingleUser());
        // Tries a typed hyperlink built from the object type string and id first; if the factory
        // returns null, it falls back to a plain URL hyperlink built from the object URL.
        CellHyperlink link = CellHyperlinkFactory.newCellHyperlink(content.getObjectTypeString(), content.getObjectId());
        if(link == null)
        {
            link = CellHyperlinkFactory.newStringHyperlink(content.getObjectUrl());
        }
        if (link != null)
        {
            // The visitor picks the screen to open: sheets and reports both open GridActivity at
            // the target locator, dashboards open DashboardActivity, and plain URLs become an
            // ACTION_VIEW intent. The result field is read from the visitor that accept returns.
            m_objectOpenIntent = link.accept(new CellHyperlink.Visitor()
            {
            public Intent result;
            @Override
            public void visit(SheetHyperlink gridCellHyperlink)
            {
                Locator locator = gridCellHyperlink.getTargetLocator();
                result = GridActivity.getStartIntent(context, locator);
            }

            @Override
            public void visit(ReportHyperlink gridCellHyperlink)
            {
                Locator locator = gridCellHyperlink.getTargetLocator();
                result = GridActivity.getStartIntent(context, locator);
            }

            @Override
            public void visit(DashboardHyperlink dashboardCellHyperlink)
            {
                Locator locator = dashboardCellHyperlink.getTargetLocator();
                result = DashboardActivity.getStartIntent(context, locator);
            }

            @Override
            public void visit(StringHyperlink stringCellHyperlink)
            {
                result = new Intent(Intent.ACTION_VIEW, stringCellHyperlink.getUri());
                // Tags the view intent with this app's package name, so a browser can associate
                // the page with this app.
                result.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
            }
            }).result;

            // The span covers the whole name, from 0 to its length. SPAN_INCLUSIVE_EXCLUSIVE means
            // text inserted at the start would join the link, while text appended at the end would
            // not. The engagement constant is handed to the span together with the intent.
            m_clickableSheetName.setSpan(new ItemLinkSpan(m_objectOpenIntent, ApptentiveEngagement.OPEN_SHEET_FROM_NOTIFICATION), 0, content.getObjectName().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        else
        {
            m_objectOpenIntent = null;
        }

        // With one recipient or none, no recipient line is shown; with two or more,
        // RecipientListViewModel formats the names using the supplied collator.
        if(content.getRecipients().size() > 1)
        {
            RecipientListViewModel viewModel = new RecipientListViewModel(context.getResources(), content.getRecipients(), collator);
            m_recipientsMessage = viewModel.getDisplayName();
        }
        else
        {
            m_recipientsMessage = null;
        }

        // Kept last because it depends on m_userName, which is set above.
        m_invitationMessage = createInvitationMessage(context, content);
    }

    public CharSequence getInvitationMessage()
    {
        return m_invitationMessage;
    }

    public SpannableString getUserName()
    {
        return m_userName.getSpannableValue();
    }

    public String getRecipientsMessage()
    {
        return m_recipientsMessage;
    }

    public Drawable getLinkIcon()
    {
        return m_linkIcon;
    }

    public Intent getObjectOpenIntent()
    {
        return m_objectOpenIntent;
    }

    public SummaryViewModel getSummaryViewModel()
    {
        return m_summaryViewModel;
    }

    public SpannableString getClickableSheetName()
    {
        return m_clickableSheetName;
    }

    public String getLinkButtonCaption()
    {
        return m_linkButtonCaption;
    }

    /**
     * Maps the item type to a small icon resource; null, SHEET and any unlisted type all get the
     * sheet icon.
     */
    public final int getLinkIcon(CytefenItemType cytefenItemType)
    {
        if(cytefenItemType == null)
        {
            return R.drawable.ic_notifications_small_sheet;
        }
        switch(cytefenItemType)
        {
            case REPORT:
                return R.drawable.ic_notifications_small_reports;
            case DASHBOARD:
                return R.drawable.ic_notifications_small_dashboard;
            case WORKSPACE:
                return R.drawable.ic_notifications_small_workspace;
            case SHEET:
            default:
                return R.drawable.ic_notifications_small_sheet;
        }
    }

    /**
     * Unlike getLinkIcon, SHEET has its own caption here, and only null or unlisted types fall
     * back to the generic other-item caption.
     */
    public final String getLinkCaption(Context context, CytefenItemType cytefenItemType)
    {
        if(cytefenItemType == null)
        {
            return context.getString(R.string.sharing_details_open_other_item_button);
        }
        switch(cytefenItemType)
        {
            case REPORT:
                return context.getString(R.string.sharing_details_open_report_button);
            case DASHBOARD:
                return context.getString(R.string.sharing_details_open_dashboard_button);
            case WORKSPACE:
                return context.getString(R.string.sharing_details_open_workspace_button);
            case SHEET:
                return context.getString(R.string.sharing_details_open_button);
            default:
                return context.getString(R.string.sharing_details_open_other_item_button);

        }
    }

    /**
     * Chooses the message template by comparing enum ordinals, so it depends on AccessLevel
     * declaring lower levels first. Any level at or before Viewer reads as view, a level after
     * Viewer up to Commenter reads as comment, and every later level reads as edit. The item type
     * then picks the matching string within that group.
     */
    public final CharSequence createInvitationMessage(Context context, ShareNotificationContent content)
    {
        AccessLevel access = content.getAccessLevel();
        int resToSubstitute;
        if(access.ordinal() <= AccessLevel.Viewer.ordinal())
        {
            resToSubstitute = getViewStringResFor(content.getObjectType());
        }
        else if (access.ordinal() <= AccessLevel.Commenter.ordinal())
        {
            resToSubstitute = getCommentStringResFor(content.getObjectType());
        }
        else
        {
            resToSubstitute = getEditStringResFor(content.getObjectType());
        }

        // The template is fetched without format arguments and parsed as HTML, so its %1$s
        // placeholder stays as literal text for replaceUserSpannable to find.
        Spanned spanned = Html.fromHtml(context.getString(resToSubstitute));
        return replaceUserSpannable(spanned);
    }

    /**
     * Follows the same pattern as getLinkCaption: null or unlisted types fall back to the generic
     * shared-item view string.
     */
    public final int getViewStringResFor(CytefenItemType cytefenItemType)
    {
        if(cytefenItemType == null)
        {
            return R.string.sharing_details_invitation_view_shared_item;
        }
        switch(cytefenItemType)
        {
            case REPORT:
                return R.string.sharing_details_invitation_view_report;
            case DASHBOARD:
                return R.string.sharing_details_invitation_view_dashboard;
            case WORKSPACE:
                return R.string.sharing_details_invitation_view_workspace;
            case SHEET:
                return R.string.sharing_details_invitation_view_sheet;
            default:
                return R.string.sharing_details_invitation_view_shared_item;

        }
    }

    /**
     * Comment-access counterpart of getViewStringResFor, with the same fallback rule.
     */
    public final int getCommentStringResFor(CytefenItemType cytefenItemType)
    {
        if(cytefenItemType == null)
        {
            return R.string.sharing_details_invitation_comment_shared_item;
        }
        switch(cytefenItemType)
        {
            case REPORT:
                return R.string.sharing_details_invitation_comment_report;
            case DASHBOARD:
                return R.string.sharing_details_invitation_comment_dashboard;
            case WORKSPACE:
                return R.string.sharing_details_invitation_comment_workspace;
            case SHEET:
                return R.string.sharing_details_invitation_comment_sheet;
            default:
                return R.string.sharing_details_invitation_comment_shared_item;

        }
    }

    /**
     * Edit-access counterpart of getViewStringResFor, with the same fallback rule.
     */
    public final int getEditStringResFor(CytefenItemType cytefenItemType)
    {
        if(cytefenItemType == null)
        {
            return R.string.sharing_details_invitation_edit_shared_item;
        }
        switch(cytefenItemType)
        {
            case REPORT:
                return R.string.sharing_details_invitation_edit_report;
            case DASHBOARD:
                return R.string.sharing_details_invitation_edit_dashboard;
            case WORKSPACE:
                return R.string.sharing_details_invitation_edit_workspace;
            case SHEET:
                return R.string.sharing_details_invitation_edit_sheet;
            default:
                return R.string.sharing_details_invitation_edit_shared_item;

        }
    }

    /**
     * Only the first %1$s is replaced; text without one comes back unchanged in a new builder. The
     * builder copies the incoming spans, so HTML styling from the template survives. Example: for
     * "%1$s shared a sheet", indexOf gives 0, so characters 0 to 4 are replaced by the styled
     * name, and any later %1$s stays as is.
     */
    public final CharSequence replaceUserSpannable(CharSequence message)
    {
        SpannableStringBuilder str = new SpannableStringBuilder(message);
        int startIndex = str.toString().indexOf("%1$s");
        if(startIndex < 0)
        {
            return str;
        }
        // The 4 is the length of "%1$s".
        str.replace(startIndex, startIndex+4, m_userName.getSpannableValue());
        return str;
    }

    /**
     * Nothing acquired by this object needs releasing.
     */
    @Override
    public void destroy()
    {
        //no-op
    }
}
