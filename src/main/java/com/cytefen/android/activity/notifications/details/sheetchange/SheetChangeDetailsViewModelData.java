/*
 * Turns the content of one sheet-change notification into styled, tappable text for a details
 * screen. The constructor runs once. It first builds the sheet preview model, then calls static
 * loaders for row, column, sharing, attachment and comment changes, and for each category builds
 * count phrases with loadChangeCountsFor. HTML strings from string resources are parsed by
 * RichTextParser into spans, and a URL resolver turns each link into an ItemLinkSpan paired with a
 * text appearance. Most loaders return null rather than an empty list when there is nothing to
 * show. After construction, only the own-changes toggle and the subscription flag change.
 */
package com.cytefen.android.activity.notifications.details.sheetchange;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;

import com.cytefen.android.R;
import com.cytefen.android.activity.attachment.OpenAttachmentActivity;
import com.cytefen.android.activity.notifications.details.ItemLinkSpan;
import com.cytefen.android.activity.notifications.details.NotificationUserViewModel;
import com.cytefen.android.activity.notifications.details.ViewModelData;
import com.cytefen.android.activity.notifications.details.sheetpreview.SheetPreviewViewModel;
import com.cytefen.android.activity.sheet.GridActivity;
import com.cytefen.android.activity.sheet.viewmodel.GridRow;
import com.cytefen.android.contacts.model.Person;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.ApptentiveEngagement;
import com.cytefen.android.metrics.MetricsEvent;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.model.Notification;
import com.cytefen.android.model.Session;
import com.cytefen.android.model.SheetGrid;
import com.cytefen.android.model.notifications.SheetChangeNotificationContent;
import com.cytefen.android.util.HtmlUtil;
import com.cytefen.android.util.StringUtil;
import com.cytefen.android.ux.util.FileTypeIconLookup;
import com.cytefen.smsheet.DateFormatter;
import com.cytefen.smsheet.RichTextParser;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Holds display data for one notification. Every public final field is assigned exactly once in
 * the constructor, and several may be null when their category has no changes. destroy releases
 * the preview model that this object created.
 */
public class SheetChangeDetailsViewModelData implements ViewModelData
{
    public final boolean                     m_isSystemGeneratedMessage;
    /**
     * Localized "changes since" line holding the formatted modification start date.
     */
    public final Spannable m_changesSince;
    public final String                      m_notificationTimestamp;
    /**
     * A single intent is reused by the sheet-name link and by every link in the disclaimer, so
     * both open the same grid.
     */
    public final Intent                      m_sheetOpenIntent;
    /**
     * The sheet name with one link span covering its full length.
     */
    public final SpannableString             m_clickableSheetName;
    /**
     * Null when the sheet reported a zero height or zero width, so callers and destroy must check
     * for null.
     */
    public final SheetPreviewViewModel m_sheetViewModel;
    /**
     * Null when there are no row modifications. Otherwise this is HTML-parsed text whose names are
     * mailto links.
     */
    public final CharSequence                  m_rowsChangedBy; // names of the people who changed rows, e.g. "A, B & 3 others"
    /**
     * Each of these change lists is null when its loader found nothing. The attachment list is
     * also null when attachment details are turned off.
     */
    public final List<CommentPair>           m_commentChanges;
    public final List<Spanned>               m_columnChanges;
    public final List<Spanned>               m_sharingChanges;
    public final List<Spanned>               m_attachmentChanges;
    /**
     * Copied directly from the content. It is not derived from the row modifications counted here.
     */
    public final int                         m_modifiedRowCount;
    /**
     * Summary-format row counts. Null when no row change produced a phrase.
     */
    public final Spannable m_rowChangeCounts;
    /**
     * Same counts as the summary, but deleted rows use the detail plural. This one is wrapped as
     * plain text, not parsed as HTML.
     */
    public final Spannable m_rowChangeCountsDetail;
    public final Spannable m_columnChangeCounts;
    public final Spannable m_sharingChangeCounts;
    public final Spannable m_attachmentChangeCounts;
    public final Spannable m_commentChangeCounts;
    /**
     * One line per non-empty category, always in the order rows, columns, sharing, attachments,
     * comments. Each line is that category's header followed by its counts.
     */
    public final List<Spanned> m_changeSummaries;
    public final long m_notificationRuleId;
    /**
     * Footer text naming the rule and the sheet. Any link inside it opens the sheet.
     */
    public final Spannable m_disclaimer;
    /**
     * Mutable, unlike the other fields. It is seeded from the content and afterwards changed only
     * through its setter.
     */
    public boolean m_myChangesIncluded;
    /**
     * Mutable subscription state, seeded from the content and changed only through setSubscribed.
     */
    public boolean                           m_subscribed;

    public SheetChangeDetailsViewModelData(final Context context, Notification notification, Session session)
    {
        // Precondition: the notification must carry sheet-change content, otherwise this cast
        // throws ClassCastException.
        SheetChangeNotificationContent content = ((SheetChangeNotificationContent)notification.getContent());

        m_isSystemGeneratedMessage = content.isSystemGeneratedMessage();

        Resources r = context.getResources();

        // The modification start point is read as a UTC DateTime before formatting, so the shown
        // date does not depend on the device time zone.
        String dateString = DateFormatter.format(new DateTime(content.getModificationsSince(), DateTimeZone.UTC));
        m_changesSince = new SpannableString(r.getString(R.string.notification_changes_since, dateString));
        m_notificationTimestamp = notification.getSummary().getFormattedCreationDate(true);
        String sheetName = content.getSheetName();
        long sheetId = content.getSheet().getSheetId();
        // Built before the name span, the disclaimer resolver and the preview model all refer to
        // it.
        m_sheetOpenIntent = GridActivity.getStartIntent(context, SheetGrid.getLocator(sheetId));
        m_clickableSheetName = new SpannableString(sheetName);
        // INCLUSIVE_EXCLUSIVE on the range 0 to the name length, so the whole name is one link
        // that records the open-sheet engagement event.
        m_clickableSheetName.setSpan(new ItemLinkSpan(m_sheetOpenIntent, ApptentiveEngagement.OPEN_SHEET_FROM_NOTIFICATION), 0, sheetName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The preview is created only when both dimensions are positive. Otherwise it stays null
        // and destroy skips it.
        m_sheetViewModel = (content.getSheet().getHeight() > 0 && content.getSheet().getWidth() > 0) ?
                                new SheetPreviewViewModel(context,
                                                          session,
                                                          content.getSheet(),
                                                          content.getRowsData(),
                                                          content.getModifiedItemFormat(),
                                                          m_clickableSheetName,
                                                          content.isIncludeAttachmentDetails(),
                                                          content.shouldIncludeCommentDetails()) :
                                null;

        // The collator comes from the notification owner's session and orders the row changers by
        // email address.
        m_rowsChangedBy = loadRowChanges(content, context, notification.getOwner().getSession().getCollator());

        // Wrapped in an array so the same single-type filter can be passed to the varargs count
        // builder twice.
        SheetChangeNotificationContent.ModifiedEntity[] rowFilter = new SheetChangeNotificationContent.ModifiedEntity[]{SheetChangeNotificationContent.ModifiedEntity.Rows};
        // Both row calls de-duplicate by target. Only the deleted-rows wording differs between the
        // summary and detail variants.
        String rowChanges = loadChangeCountsFor(content, context, true, false, rowFilter);
        String rowChangesDetail = loadChangeCountsFor(content, context, true, true, rowFilter);

        m_columnChanges = loadColumnChanges(content, context);
        // Column counts add up every modification without de-duplication, because
        // usesUniqueTargets is false.
        String columnChanges = loadChangeCountsFor(content, context, false, false, SheetChangeNotificationContent.ModifiedEntity.Columns);

        m_sharingChanges = loadSharingChanges(content, context);
        // User and group collaborator changes are counted into one string, sharing a single
        // separator sequence.
        String sharingChanges = loadChangeCountsFor(content, context, true, false, SheetChangeNotificationContent.ModifiedEntity.Collaborators, SheetChangeNotificationContent.ModifiedEntity.GroupCollaborators);

        // Attachment and comment loaders read row names and text through the preview model, which
        // is why the model is built first.
        m_attachmentChanges = loadAttachmentChanges(content, context, m_sheetViewModel);
        String attachmentChanges = loadChangeCountsFor(content, context, false, false, SheetChangeNotificationContent.ModifiedEntity.Attachments);

        m_commentChanges = loadCommentChanges(content, context, m_sheetViewModel);
        String commentChanges = loadChangeCountsFor(content, context, false, false, SheetChangeNotificationContent.ModifiedEntity.Comments);

        // Kept as a plain SpannableString, so any markup in the detail phrase is not interpreted.
        m_rowChangeCountsDetail = rowChangesDetail != null ? new SpannableString(rowChangesDetail) : null;

        // Capacity five matches the five categories that can add a summary line below.
        m_changeSummaries = new ArrayList<>(5);

        // For each category, a non-null count string yields two outputs. The counts alone are
        // parsed in body style, and a header plus a space plus the counts is parsed in message
        // style and appended to the summaries. The casts assume the parser returns a Spannable.
        if (rowChanges != null)
        {
            m_rowChangeCounts = (Spannable)SheetChangeDetailsViewModelData.fromHtml(context, rowChanges, R.style.NotificationCenter_TextAppearance_Details_ChangesBody);
            m_changeSummaries.add(SheetChangeDetailsViewModelData.fromHtml(context, r.getString(R.string.change_rows_header) + " " + rowChanges, R.style.NotificationCenter_TextAppearance_Details_Message));
        }
        else
        {
            m_rowChangeCounts = null;
        }

        if (columnChanges != null)
        {
            m_columnChangeCounts = (Spannable)SheetChangeDetailsViewModelData.fromHtml(context, columnChanges, R.style.NotificationCenter_TextAppearance_Details_ChangesBody);
            m_changeSummaries.add(SheetChangeDetailsViewModelData.fromHtml(context, r.getString(R.string.change_columns_header) + " " + columnChanges, R.style.NotificationCenter_TextAppearance_Details_Message));
        }
        else
        {
            m_columnChangeCounts = null;
        }

        if (sharingChanges != null)
        {
            m_sharingChangeCounts = (Spannable)SheetChangeDetailsViewModelData.fromHtml(context, sharingChanges, R.style.NotificationCenter_TextAppearance_Details_ChangesBody);
            m_changeSummaries.add(SheetChangeDetailsViewModelData.fromHtml(context, r.getString(R.string.change_sharing_header) + " " + sharingChanges, R.style.NotificationCenter_TextAppearance_Details_Message));
        }
        else
        {
            m_sharingChangeCounts = null;
        }

        if (attachmentChanges != null)
        {
            m_attachmentChangeCounts = (Spannable)SheetChangeDetailsViewModelData.fromHtml(context, attachmentChanges, R.style.NotificationCenter_TextAppearance_Details_ChangesBody);
            m_changeSummaries.add(SheetChangeDetailsViewModelData.fromHtml(context, r.getString(R.string.change_attachments_header) + " " + attachmentChanges, R.style.NotificationCenter_TextAppearance_Details_Message));
        }
        else
        {
            m_attachmentChangeCounts = null;
        }

        if (commentChanges != null)
        {
            m_commentChangeCounts = (Spannable)SheetChangeDetailsViewModelData.fromHtml(context, commentChanges, R.style.NotificationCenter_TextAppearance_Details_ChangesBody);
            m_changeSummaries.add(SheetChangeDetailsViewModelData.fromHtml(context, r.getString(R.string.change_comments_header) + " " + commentChanges, R.style.NotificationCenter_TextAppearance_Details_Message));
        }
        else
        {
            m_commentChangeCounts = null;
        }

        m_notificationRuleId = content.getNotificationRuleId();
        // Chooses the disclaimer format by whether the rule has a non-blank name. The name and
        // sheet name are HTML-escaped because the result is parsed as HTML.
        String discalimerText = StringUtil.isBlank(content.getNotificationRuleName()) ?
                context.getString(R.string.notification_sheet_change_disclaimer_no_name, sheetId, Html.escapeHtml(sheetName)) :
                context.getString(R.string.notification_sheet_change_disclaimer, Html.escapeHtml(content.getNotificationRuleName()), sheetId, Html.escapeHtml(sheetName));
        // The resolver ignores the link's URL, so every anchor in the disclaimer opens
        // m_sheetOpenIntent with sheet-link styling.
        m_disclaimer = (Spannable)SheetChangeDetailsViewModelData.fromHtml(
                context,
                discalimerText,
                R.style.NotificationCenter_TextAppearance_Details_Bottom_Disclaimer,
                name -> new Object[]{ new ItemLinkSpan(m_sheetOpenIntent), new TextAppearanceSpan(context, R.style.NotificationCenter_TextAppearance_Details_SheetLink)});

        // Initialized through the setter, which only stores the value.
        setIncludeMyChangesToggle(content.notifyOfOwnChanges());
        m_subscribed = content.isCurrentlySubscribed();

        m_modifiedRowCount = content.getModifiedRowCount();
    }

    /**
     * Releases the preview model only when one was created. Both field and model are left in place
     * afterwards.
     */
    @Override public void destroy()
    {
        if (m_sheetViewModel != null)
        {
            m_sheetViewModel.destroy();
        }
    }

    public boolean isSystemGeneratedMessage()
    {
        return m_isSystemGeneratedMessage;
    }

    public Spannable getChangesSince()
    {
        return m_changesSince;
    }

    public String getNotificationTimestamp()
    {
        return m_notificationTimestamp;
    }

    /**
     * @return the given changes sorted by target timestamp; changes without a target come first.
     */
    public static List<SheetChangeNotificationContent.Modification> getSortedChanges(Collection<SheetChangeNotificationContent.Modification> modifications)
    {
        // An empty input returns Collections.emptyList(), which callers must not modify. Otherwise
        // a new, modifiable copy is sorted and the input is left unchanged.
        if (modifications.isEmpty())
        {
            return Collections.emptyList();
        }
        List<SheetChangeNotificationContent.Modification> mods = new ArrayList<>(modifications);

        // Sorts ascending by target timestamp. A missing target maps to Long.MIN_VALUE so it sorts
        // first. Comparing with < instead of subtracting avoids overflow at that extreme.
        // Collections.sort is stable, so equal keys keep input order. Example: timestamps 30,
        // none, 10 become none, 10, 30.
        Collections.sort(mods, (lhs, rhs) -> {
            long l = lhs.target != null ? lhs.target.timestamp : Long.MIN_VALUE;
            long r = rhs.target != null ? rhs.target.timestamp : Long.MIN_VALUE;

            if (l == r)
            {
                return 0;
            }

            return l < r ? -1 : 1;
        });

        return mods;
    }

    /**
     * Returns HTML for one person. A group gives its escaped display name as plain text, and a
     * system user gives the name supplied by NotificationUserViewModel. Anyone else gives an
     * anchor whose href is a SENDTO mailto intent URI with the URL-encoded email, which a URL
     * resolver later turns into a tappable span.
     */
    public static String getPersonHtml(Context ctxt, Person p)
    {
        if (p.isGroup())
        {
            return Html.escapeHtml(p.getDisplayName());
        }
        // no mailto for system users
        else if (p.isSystemUser())
        {
            return NotificationUserViewModel.getSystemUserName(ctxt.getResources(), p);
        }
        else
        {
            return "<a href=\"" + new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(p.getEmail()))).toUri(Intent.URI_INTENT_SCHEME) + "\">" + Html.escapeHtml(p.getDisplayName()) + "</a>";
        }
    }

    /**
     * URL resolver used for person links. Each resolved link becomes two spans: a tap span that
     * carries the URL and metrics event, and a text appearance for the given style.
     */
    public static final class PlainURLResolver implements RichTextParser.URLResolver
    {
        public final Context m_context;
        public final int m_style;
        public final MetricsEvent m_event;

        public PlainURLResolver(Context ctxt, int style, MetricsEvent event)
        {
            m_context = ctxt;
            m_style = style;
            m_event = event;
        }

        @Override
        public Object resolveUrl(String url)
        {
            // A new pair of spans is created for every link, since a single span instance cannot
            // be attached to several ranges.
            return new Object[]{ new ItemLinkSpan(url, m_event), new TextAppearanceSpan(m_context, m_style) };
        }
    }

    /**
     * Parses HTML with the parser's default link handling, styled with the given text appearance.
     */
    public static Spanned fromHtml(Context ctxt, String string, int textAppearance)
    {
        RichTextParser p = HtmlUtil.makeHtmlParser(ctxt, textAppearance);
        return p.parse(string);
    }

    /**
     * Same as the other overload, but links are converted by the supplied resolver.
     */
    public static Spanned fromHtml(Context ctxt, String string, int textAppearance, RichTextParser.URLResolver urlResolver)
    {
        RichTextParser p = HtmlUtil.makeHtmlParser(ctxt, textAppearance);
        p.setUrlResolver(urlResolver);
        return p.parse(string);
    }

    /**
     * @param detail if true, deleted rows use the details format instead of the summary format
     * @return the plurals resource id, or zero if no format exists
     */
    public static int getChangeFormatStringRes(SheetChangeNotificationContent.ModifiedEntity type, SheetChangeNotificationContent.ModificationType opType, boolean detail)
    {
        // The detail flag matters only for deleted rows. For example, Rows, Deleted with detail
        // true returns change_rows_deleted_details, and with false returns the summary plural from
        // the table.
        if (detail && type == SheetChangeNotificationContent.ModifiedEntity.Rows && opType == SheetChangeNotificationContent.ModificationType.Deleted)
        {
            return R.plurals.change_rows_deleted_details;
        }

        // Indexed by enum ordinals. A zero result means no phrase exists, for example collaborator
        // updates.
        return s_changeFormats[type.ordinal()][opType.ordinal()];
    }

    /**
     * Rows are indexed by ModifiedEntity ordinal and columns by ModificationType ordinal. Any cell
     * not assigned below keeps Java's default of zero, so an entity not listed here never produces
     * count text.
     */
    public static final int[][] s_changeFormats; // zero if no format exists for a change type
    static
    {
        s_changeFormats = new int[SheetChangeNotificationContent.ModifiedEntity.values.length][SheetChangeNotificationContent.ModificationType.values.length];

        s_changeFormats[SheetChangeNotificationContent.ModifiedEntity.Rows.ordinal()][SheetChangeNotificationContent.ModificationType.Added.ordinal()] = R.plurals.change_rows_added;
        s_changeFormats[SheetChangeNotificationContent.ModifiedEntity.Rows.ordinal()][SheetChangeNotificationContent.ModificationType.Updated.ordinal()] = R.plurals.change_rows_updated;
        s_changeFormats[SheetChangeNotificationContent.ModifiedEntity.Rows.ordinal()][SheetChangeNotificationContent.ModificationType.Deleted.ordinal()] = R.plurals.change_rows_deleted_summary;

        s_changeFormats[SheetChangeNotificationContent.ModifiedEntity.Columns.ordinal()][SheetChangeNotificationContent.ModificationType.Added.ordinal()] = R.plurals.change_columns_added;
        s_changeFormats[SheetChangeNotificationContent.ModifiedEntity.Columns.ordinal()][SheetChangeNotificationContent.ModificationType.Updated.ordinal()] = R.plurals.change_columns_updated;
        s_changeFormats[SheetChangeNotificationContent.ModifiedEntity.Columns.ordinal()][SheetChangeNotificationContent.ModificationType.Deleted.ordinal()] = R.plurals.change_columns_deleted;

        s_changeFormats[SheetChangeNotificationContent.ModifiedEntity.Attachments.ordinal()][SheetChangeNotificationContent.ModificationType.Added.ordinal()] = R.plurals.change_attachments_added;
        s_changeFormats[SheetChangeNotificationContent.ModifiedEntity.Attachments.ordinal()][SheetChangeNotificationContent.ModificationType.Updated.ordinal()] = R.plurals.change_attachments_updated;
        s_changeFormats[SheetChangeNotificationContent.ModifiedEntity.Attachments.ordinal()][SheetChangeNotificationContent.ModificationType.Deleted.ordinal()] = R.plurals.change_attachments_deleted;

        s_changeFormats[SheetChangeNotificationContent.ModifiedEntity.Comments.ordinal()][SheetChangeNotificationContent.ModificationType.Added.ordinal()] = R.plurals.change_comments_added;
        s_changeFormats[SheetChangeNotificationContent.ModifiedEntity.Comments.ordinal()][SheetChangeNotificationContent.ModificationType.Updated.ordinal()] = R.plurals.change_comments_updated;
        s_changeFormats[SheetChangeNotificationContent.ModifiedEntity.Comments.ordinal()][SheetChangeNotificationContent.ModificationType.Deleted.ordinal()] = R.plurals.change_comments_deleted;

        s_changeFormats[SheetChangeNotificationContent.ModifiedEntity.Collaborators.ordinal()][SheetChangeNotificationContent.ModificationType.Added.ordinal()] = R.plurals.change_collaborators_added;
        s_changeFormats[SheetChangeNotificationContent.ModifiedEntity.Collaborators.ordinal()][SheetChangeNotificationContent.ModificationType.Updated.ordinal()] = 0; // unsupported
        s_changeFormats[SheetChangeNotificationContent.ModifiedEntity.Collaborators.ordinal()][SheetChangeNotificationContent.ModificationType.Deleted.ordinal()] = R.plurals.change_collaborators_deleted;

        s_changeFormats[SheetChangeNotificationContent.ModifiedEntity.GroupCollaborators.ordinal()][SheetChangeNotificationContent.ModificationType.Added.ordinal()] = R.plurals.change_group_collaborators_added;
        s_changeFormats[SheetChangeNotificationContent.ModifiedEntity.GroupCollaborators.ordinal()][SheetChangeNotificationContent.ModificationType.Updated.ordinal()] = 0; // unsupported
        s_changeFormats[SheetChangeNotificationContent.ModifiedEntity.GroupCollaborators.ordinal()][SheetChangeNotificationContent.ModificationType.Deleted.ordinal()] = R.plurals.change_group_collaborators_deleted;
    }

    /**
     * Builds one sentence per sharing change, merged from user and group collaborator
     * modifications in timestamp order. Returns null when none yields a sentence.
     */
    public static List<Spanned> loadSharingChanges(SheetChangeNotificationContent content, Context ctxt)
    {
        List<Spanned> changeSummaries = null;

        List<SheetChangeNotificationContent.Modification> mods = new ArrayList<>();
        mods.addAll(content.getChanges(SheetChangeNotificationContent.ModifiedEntity.Collaborators));
        mods.addAll(content.getChanges(SheetChangeNotificationContent.ModifiedEntity.GroupCollaborators));
        mods = getSortedChanges(mods);

        for (SheetChangeNotificationContent.Modification mod : mods)
        {
            // Changes without a target carry no recipient or access level, so they are skipped.
            if (mod.target == null)
                continue;

            // Precondition: collaborator targets are ShareChangeTarget instances, otherwise this
            // cast throws.
            SheetChangeNotificationContent.ShareChangeTarget shareChange = (SheetChangeNotificationContent.ShareChangeTarget)mod.target;

            // A group with an empty name would leave a blank subject, so such changes are left
            // out.
            if (shareChange.sharedTo.isGroup() && TextUtils.isEmpty(shareChange.sharedTo.getName()))
            {
                continue;
            }

            int stringId = 0;

            // The message depends on the share type and access level together. Direct shares,
            // moves and ownership transfers pick a user or group wording. Group member changes
            // have their own strings, where NONE means removal. Any other type or access leaves
            // stringId at zero.
            switch (shareChange.type)
            {
                case GRID_USER_SHARE:
                case GRID_GROUP_SHARE:
                case WORKSPACE_USER_SHARE:
                case WORKSPACE_GROUP_SHARE:
                case GRID_WORKSPACE_MOVE:
                case GRID_OWNERSHIP_TRANSFER:
                    switch (shareChange.access)
                    {
                        case NONE:
                            stringId = shareChange.sharedTo.isGroup() ? R.string.notification_group_share_none : R.string.notification_user_share_none;
                            break;
                        case VIEWER:
                            stringId = shareChange.sharedTo.isGroup() ? R.string.notification_group_share_viewer : R.string.notification_user_share_viewer;
                            break;
                        case COMMENTER:
                            stringId = shareChange.sharedTo.isGroup() ? R.string.notification_group_share_commenter : R.string.notification_user_share_commenter;
                            break;
                        case EDITOR:
                            stringId = shareChange.sharedTo.isGroup() ? R.string.notification_group_share_editor : R.string.notification_user_share_editor;
                            break;
                        case EDITOR_SHARE:
                            stringId = shareChange.sharedTo.isGroup() ? R.string.notification_group_share_editor_can_share : R.string.notification_user_share_editor_can_share;
                            break;
                        case ADMIN:
                            stringId = shareChange.sharedTo.isGroup() ? R.string.notification_group_share_admin : R.string.notification_user_share_admin;
                            break;
                        case OWNER:
                            stringId = shareChange.sharedTo.isGroup() ? R.string.notification_group_share_owner : R.string.notification_user_share_owner;
                            break;
                    }
                    break;
                case GRID_GROUP_MEMBER_CHANGE:
                case WORKSPACE_GROUP_MEMBER_CHANGE:
                    switch (shareChange.access)
                    {
                        case NONE:
                            stringId = R.string.notification_group_member_remove;
                            break;
                        case VIEWER:
                            stringId = R.string.notification_group_member_share_viewer;
                            break;
                        case COMMENTER:
                            stringId = R.string.notification_group_member_share_commenter;
                            break;
                        case EDITOR:
                            stringId = R.string.notification_group_member_share_editor;
                            break;
                        case EDITOR_SHARE:
                            stringId = R.string.notification_group_member_share_editor_can_share;
                            break;
                        case ADMIN:
                            stringId = R.string.notification_group_member_share_admin;
                            break;
                        case OWNER:
                            stringId = R.string.notification_group_member_share_owner;
                            break;
                    }
                    break;
            }

            // Zero means no wording matched, so nothing is added for this change.
            if (stringId == 0)
                continue;

            if (changeSummaries == null)
            {
                changeSummaries = new ArrayList<>();
            }

            Resources r = ctxt.getResources();

            // Every format receives the same three arguments in order: recipient, maker, and the
            // via-person or an empty string. Each format decides which of them it shows.
            changeSummaries.add(fromHtml(ctxt,
                    r.getString(stringId,
                            // shared to
                            getPersonHtml(ctxt, shareChange.sharedTo),
                            // person
                            getPersonHtml(ctxt, mod.maker),
                            // shared via
                            shareChange.sharedVia != null ? getPersonHtml(ctxt, shareChange.sharedVia) : ""
                    ),
                    R.style.NotificationCenter_TextAppearance_Details_ChangesBody,
                    new PlainURLResolver(ctxt, R.style.NotificationCenter_TextAppearance_Details_SheetLink, MetricsEvents.makeUIAction(Action.USER_TAPPED))
            ));
        }

        return changeSummaries;
    }

    /**
     * Builds one sentence per maker and per modification type for column changes. Sentence order
     * follows HashMap iteration, not time or name.
     */
    public static List<Spanned> loadColumnChanges(SheetChangeNotificationContent content, Context ctxt)
    {
        List<Spanned> changeSummaries = null;

        // Keyed by Person, so equal makers share one counter array according to Person's equals
        // and hashCode.
        Map<Person, int[]> grouping = new HashMap<>();

        for (SheetChangeNotificationContent.Modification mod : content.getChanges(SheetChangeNotificationContent.ModifiedEntity.Columns))
        {
            int[] changes = grouping.get(mod.maker);

            if (changes == null)
            {
                changes = new int[SheetChangeNotificationContent.ModificationType.values.length];

                grouping.put(mod.maker, changes);
            }

            // Counts are summed per type. For example, two Added entries from one maker with
            // counts 2 and 1 give one sentence with quantity 3.
            changes[mod.type.ordinal()] += mod.count;
        }

        for (Map.Entry<Person, int[]> person : grouping.entrySet())
        {
            if (changeSummaries == null)
            {
                changeSummaries = new ArrayList<>();
            }

            Person p = person.getKey();

            int[] changes = person.getValue();

            for (int i = 0; i < changes.length; ++i)
            {
                // Only types with a positive total produce a sentence. The total is passed both as
                // the plural selector and as a format argument.
                if (changes[i] > 0)
                {
                    Spanned summary = fromHtml(ctxt,
                            ctxt.getResources().getQuantityString(s_columnFormats[i], changes[i], getPersonHtml(ctxt, p), changes[i]),
                            R.style.NotificationCenter_TextAppearance_Details_ChangesBody,
                            new PlainURLResolver(ctxt, R.style.NotificationCenter_TextAppearance_Details_SheetLink, MetricsEvents.makeUIAction(Action.USER_TAPPED)));

                    changeSummaries.add(summary);
                }
            }
        }

        return changeSummaries;
    }

    /**
     * Builds one two-line entry per attachment change, in timestamp order. The first line is a
     * tappable file icon and name, and the second is an indented sentence saying who attached it
     * and where. Returns null when attachment details are disabled.
     */
    public static List<Spanned> loadAttachmentChanges(SheetChangeNotificationContent content, Context ctxt, SheetPreviewViewModel rowsViewModel)
    {
        List<Spanned> changeSummaries = null;

        if (!content.isIncludeAttachmentDetails())
        {
            return null;
        }

        for (SheetChangeNotificationContent.Modification mod : getSortedChanges(content.getChanges(SheetChangeNotificationContent.ModifiedEntity.Attachments)))
        {
            // The list is created before the target check, so changes that all lack a target give
            // an empty list, not null.
            if (changeSummaries == null)
            {
                changeSummaries = new ArrayList<>();
            }

            if (mod.target != null)
            {
                SheetChangeNotificationContent.AttachmentChangeTarget attachment = (SheetChangeNotificationContent.AttachmentChangeTarget)mod.target;

                SpannableStringBuilder ssb = new SpannableStringBuilder();

                FileTypeIconLookup iconLookup = FileTypeIconLookup.INSTANCE;

                Drawable icon = iconLookup.getFileIcon(ctxt, attachment.info.mimeType, attachment.info.type);
                // The icon is 16dp square, and 20dp of margin lines the wrapped text up past the
                // icon. Both are converted from dp to pixels for the current display.
                int iconSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, ctxt.getResources().getDisplayMetrics());
                int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, ctxt.getResources().getDisplayMetrics());

                // Mutated before setting bounds so the size change stays on this copy of the
                // drawable.
                icon = icon.mutate();
                icon.setBounds(0, 0, iconSize, iconSize);
                // The ImageSpan covers exactly this one character, so the icon is drawn in its
                // place.
                ssb.append("\u00a0"); // "non breaking space" replaced with our drawable
                int iconTextIndex = ssb.length();
                ssb.setSpan(new ImageSpan(icon), 0, iconTextIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ssb.append(" ");

                // Only a positive size is shown, so zero or negative sizes show the bare name.
                if (attachment.size > 0)
                {
                    ssb.append(ctxt.getString(R.string.notification_attachment_filename_and_size, attachment.info.name, attachment.size));
                }
                else
                {
                    ssb.append(attachment.info.name);
                }

                Intent intent = OpenAttachmentActivity.getStartIntent(ctxt, null, attachment.info, false, false, false);
                int textIndex = ssb.length();
                // The link and the link style both cover the icon and the name, so tapping either
                // opens the attachment.
                ssb.setSpan(new ItemLinkSpan(intent, MetricsEvents.makeUIAction(Action.ATTACHMENT_LINK_TAPPED)), 0, textIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                ssb.setSpan(new TextAppearanceSpan(ctxt, R.style.NotificationCenter_TextAppearance_Details_SheetLink), 0, textIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                // No indent on the first line. Wrapped lines are indented by the margin so they
                // line up under the name.
                ssb.setSpan(new LeadingMarginSpan.Standard(0, margin), 0, textIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                String body;

                // A non-negative rowIdx means the attachment belongs to a row, whose name and
                // primary text come from the preview model. Otherwise the sheet wording is used.
                // Both branches then split on whether the attachment sits on a comment.
                if (attachment.rowIdx >= 0)
                {
                    GridRow row = rowsViewModel.getGridRow(attachment.rowIdx);
                    String primary = row.getText(ctxt);

                    if (attachment.onComment)
                    {
                        // When the row has no primary text, the no-title wording drops that
                        // argument rather than showing an empty value.
                        if (primary != null)
                        {
                            body = ctxt.getString(R.string.notification_attachment_on_row_comment, getPersonHtml(ctxt, mod.maker), row.getName(), Html.escapeHtml(primary));
                        }
                        else
                        {
                            body = ctxt.getString(R.string.notification_attachment_on_row_comment_no_title, getPersonHtml(ctxt, mod.maker), row.getName());
                        }
                    }
                    else
                    {
                        if (primary != null)
                        {
                            body = ctxt.getString(R.string.notification_attachment_on_row, getPersonHtml(ctxt, mod.maker), row.getName(), Html.escapeHtml(primary));
                        }
                        else
                        {
                            body = ctxt.getString(R.string.notification_attachment_on_row_no_title, getPersonHtml(ctxt, mod.maker), row.getName());
                        }
                    }
                }
                else
                {
                    if (attachment.onComment)
                    {
                        body = ctxt.getString(R.string.notification_attachment_on_sheet_comment, getPersonHtml(ctxt, mod.maker));
                    }
                    else
                    {
                        body = ctxt.getString(R.string.notification_attachment_on_sheet, getPersonHtml(ctxt, mod.maker));
                    }
                }

                // The sentence starts on a new line so it can carry its own full indent.
                ssb.append("\n");

                int spanStart = ssb.length();
                ssb.append(fromHtml(ctxt,
                        body,
                        R.style.NotificationCenter_TextAppearance_Details_ChangesBody,
                        new PlainURLResolver(ctxt, R.style.NotificationCenter_TextAppearance_Details_SheetLink, MetricsEvents.makeUIAction(Action.USER_TAPPED))
                ));

                // Both margins are equal, so every line of the sentence sits under the file name
                // rather than under the icon.
                ssb.setSpan(new LeadingMarginSpan.Standard(margin, margin), spanStart, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                changeSummaries.add(ssb);
            }
        }

        return changeSummaries;
    }

    /**
     * Keeps the comment's maker next to its rendered text, so callers can use the Person without
     * parsing the text.
     */
    public static final class CommentPair
    {
        public final Person person;
        public final Spanned comment;

        public CommentPair(final Person user, final Spanned c)
        {
            person = user;
            comment = c;
        }
    }

    /**
     * Builds one entry per comment change that has a target, in timestamp order. Each entry has
     * the maker as a link, a styled line with the timestamp and location, then the comment body.
     * Returns null when no change has a target.
     */
    public static List<CommentPair> loadCommentChanges(SheetChangeNotificationContent content, Context ctxt, SheetPreviewViewModel rowsViewModel)
    {
        List<CommentPair> changeSummaries = null;

        for (SheetChangeNotificationContent.Modification mod : getSortedChanges(content.getChanges(SheetChangeNotificationContent.ModifiedEntity.Comments)))
        {
            if (mod.target == null)
                continue;

            if (changeSummaries == null)
            {
                changeSummaries = new ArrayList<>();
            }

            // Precondition: comment targets are CommentChangeTarget instances, otherwise this cast
            // throws.
            SheetChangeNotificationContent.CommentChangeTarget comment = (SheetChangeNotificationContent.CommentChangeTarget)mod.target;

            SpannableStringBuilder ssb = new SpannableStringBuilder();
            {
                // The maker's name is parsed as HTML so the mailto anchor becomes a link in the
                // comment-person style.
                ssb.append(fromHtml(ctxt,
                                    getPersonHtml(ctxt, mod.maker),
                                    R.style.NotificationCenter_TextAppearance_Details_ChangesBody,
                                    new PlainURLResolver(ctxt, R.style.NotificationCenter_TextAppearance_Details_Comment_Person, MetricsEvents.makeUIAction(Action.USER_TAPPED))
                ));
            }
            ssb.append("\n");
            // Records where the timestamp starts, so the timestamp style can cover both the
            // timestamp and the title.
            int start = ssb.length();
            String timestamp = DateFormatter.format(new DateTime(comment.timestamp, DateTimeZone.UTC));

            // Updated comments get an "updated" timestamp wording. Every other modification type
            // uses the plain wording.
            if (mod.type == SheetChangeNotificationContent.ModificationType.Updated)
            {
                ssb.append(ctxt.getString(R.string.notification_comment_timestamp_updated, timestamp));
            }
            else
            {
                ssb.append(ctxt.getString(R.string.notification_comment_timestamp, timestamp));
            }

            String titleString;

            if (comment.rowIdx >= 0)
            {
                GridRow row = rowsViewModel.getGridRow(comment.rowIdx);
                String primary = row.getText(ctxt);

                // An empty or null primary text switches to the header without a primary key.
                if (TextUtils.isEmpty(primary))
                {
                    titleString = ctxt.getString(R.string.notification_comment_on_row_header_no_primary_key, row.getName());
                }
                else
                {
                    titleString = ctxt.getString(R.string.notification_comment_on_row_header, row.getName(), primary);
                }
            }
            else
            {
                titleString = ctxt.getString(R.string.notification_comment_on_sheet_header);
            }

            // The title follows the timestamp text directly, and a trailing newline separates it
            // from the body.
            ssb.append(titleString).append("\n");

            int end = ssb.length();

            // The style runs from the timestamp start to just past the title's newline. The
            // comment body appended next is outside it.
            ssb.setSpan(new TextAppearanceSpan(ctxt, R.style.NotificationCenter_TextAppearance_Details_Timestamp), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // The comment text is appended as is, not parsed as HTML.
            ssb.append(comment.text);

            changeSummaries.add(new CommentPair(mod.maker, ssb));
        }

        return changeSummaries;
    }

    /**
     * Builds the line naming who changed rows, showing up to five changers and a count of the
     * rest. Returns null when there are no row modifications.
     */
    public static CharSequence loadRowChanges(SheetChangeNotificationContent content, Context context, Collator collator)
    {
        Collection<SheetChangeNotificationContent.Modification> modifications = content.getChanges(SheetChangeNotificationContent.ModifiedEntity.Rows);

        if (modifications.isEmpty())
            return null;

        // get a list of unique people who changed rows
        Map<String, String> changers = new HashMap<>();
        for (SheetChangeNotificationContent.Modification modification : modifications)
        {
            // Keyed by email, so repeated changes by one person collapse into one entry holding
            // that person's latest HTML.
            changers.put(modification.maker.getEmail(), getPersonHtml(context, modification.maker));
        }

        List<String> uniqueRowChangers = new ArrayList<>(changers.keySet());

        // Ordering follows the collator applied to email addresses, not to display names.
        Collections.sort(uniqueRowChangers, collator);

        // Example: seven unique changers give numOthers 2, so five names are shown plus the plural
        // for two others. Three changers give numOthers 0 and the plain wording.
        int numOthers = Math.max(0, uniqueRowChangers.size() - 5);

        Collection<String> topRowChangers = new ArrayList<>(5);
        for (int i=0; i < 5 && i < uniqueRowChangers.size(); ++i)
        {
            topRowChangers.add(changers.get(uniqueRowChangers.get(i)));
        }

        String separator = context.getString(R.string.rows_changed_by_person_separator);

        String value = numOthers > 0 ?
                context.getResources().getQuantityString(R.plurals.rows_changed_by_plus_others, numOthers, TextUtils.join(separator, topRowChangers), numOthers) :
                context.getString(R.string.rows_changed_by, TextUtils.join(separator, topRowChangers));

        return fromHtml(context,
                value,
                R.style.NotificationCenter_TextAppearance_Details_ChangesBody,
                new PlainURLResolver(context, R.style.NotificationCenter_TextAppearance_Details_SheetLink, MetricsEvents.makeUIAction(Action.USER_TAPPED))
        );
    }

    /**
     * Returns the localized count phrases for the given entity types, joined by the items
     * separator, or null when no phrase is produced. Types are processed in argument order, and
     * within each type the modification types follow their enum order.
     */
    public static String loadChangeCountsFor(SheetChangeNotificationContent content, Context ctxt, boolean usesUniqueTargets, boolean inDetails, SheetChangeNotificationContent.ModifiedEntity... types)
    {
        StringBuilder sb = new StringBuilder();
        boolean addedFirst = false;

        for (SheetChangeNotificationContent.ModifiedEntity t : types)
        {
            Collection<SheetChangeNotificationContent.Modification> modifications = content.getChanges(t);

            // counts indexed by modification type
            int[] changeCount = new int[SheetChangeNotificationContent.ModificationType.values.length];

            Set<String> uniqueTargets = null;
            StringBuilder uniqueTargetSb = null;

            if (usesUniqueTargets)
            {
                uniqueTargets = new HashSet<>();
                uniqueTargetSb = new StringBuilder();
            }

            for (SheetChangeNotificationContent.Modification mod : modifications)
            {
                // When de-duplicating, a target with a unique id is counted only the first time a
                // given id and modification type appear together. Changes without a target or id
                // are always counted. Example: two Updated changes on one row with counts 3 and 2
                // add 3.
                if (usesUniqueTargets && mod.target != null && mod.target.hasUniqueId())
                {
                    uniqueTargetSb.setLength(0);
                    uniqueTargetSb.append(mod.target.getUniqueId());
                    // The modification ordinal is part of the key, so an update and a deletion of
                    // the same target are counted separately.
                    uniqueTargetSb.append(mod.type.ordinal());

                    String key = uniqueTargetSb.toString();

                    if (!uniqueTargets.contains(key))
                    {
                        changeCount[mod.type.ordinal()] += mod.count;
                    }

                    uniqueTargets.add(key);
                }
                else
                {
                    changeCount[mod.type.ordinal()] += mod.count;
                }
            }

            String separator = ctxt.getString(R.string.changed_items_separator);

            for (SheetChangeNotificationContent.ModificationType opType : SheetChangeNotificationContent.ModificationType.values)
            {
                int count = changeCount[opType.ordinal()];
                int formatStringId = 0;

                // A phrase needs both a non-zero count and an existing format. The assignment
                // inside the condition runs only when the count is non-zero.
                if (count != 0 && (formatStringId = getChangeFormatStringRes(t, opType, inDetails)) != 0)
                {
                    String quantityString = ctxt.getResources().getQuantityString(formatStringId, count, count);

                    // addedFirst is shared across all types, so separators fall only between
                    // phrases and never lead the string.
                    if (addedFirst)
                    {
                        sb.append(separator);
                    }

                    sb.append(quantityString);

                    addedFirst = true;
                }
            }
        }

        // An empty result becomes null, which is how the constructor decides whether to build a
        // category's counts and summary line.
        return addedFirst ? sb.toString() : null;
    }

    /**
     * Plural formats for per-person column sentences, indexed by ModificationType ordinal.
     */
    public static final int[] s_columnFormats;
    static
    {
        s_columnFormats = new int[SheetChangeNotificationContent.ModificationType.values.length];
        s_columnFormats[SheetChangeNotificationContent.ModificationType.Added.ordinal()] = R.plurals.notification_column_added;
        s_columnFormats[SheetChangeNotificationContent.ModificationType.Updated.ordinal()] = R.plurals.notification_column_updated;
        s_columnFormats[SheetChangeNotificationContent.ModificationType.Deleted.ordinal()] = R.plurals.notification_column_deleted;
    }

    /**
     * Returns the list that the constructor filled. It is never null, though it may be empty.
     */
    public List<Spanned> getChangeSummaries()
    {
        return m_changeSummaries;
    }

    /**
     * The plain-text row counts with detail wording for deleted rows, or null.
     */
    public Spannable getRowChangeCountsDetails()
    {
        return m_rowChangeCountsDetail;
    }

    public Spannable getColumnChangeCounts()
    {
        return m_columnChangeCounts;
    }

    public Spannable getSharingChangeCounts()
    {
        return m_sharingChangeCounts;
    }

    public Spannable getAttachmentChangeCounts()
    {
        return m_attachmentChangeCounts;
    }

    public Spannable getCommentChangeCounts()
    {
        return m_commentChangeCounts;
    }

    public SheetPreviewViewModel getSheetViewModel()
    {
        return m_sheetViewModel;
    }

    public CharSequence getRowsChangedBy()
    {
        return m_rowsChangedBy;
    }

    public List<Spanned> getColumnChanges()
    {
        return m_columnChanges;
    }

    public List<Spanned> getSharingChanges()
    {
        return m_sharingChanges;
    }

    public List<Spanned> getAttachmentChanges()
    {
        return m_attachmentChanges;
    }

    public List<CommentPair> getCommentChanges()
    {
        return m_commentChanges;
    }

    public SpannableString getClickableSheetName()
    {
        return m_clickableSheetName;
    }

    public long getNotificationRuleId()
    {
        return m_notificationRuleId;
    }

    /**
     * Returns the parsed disclaimer, whose links open the sheet.
     */
    public CharSequence getDisclaimer()
    {
        return m_disclaimer;
    }

    /**
     * Reports the current value, which may have been changed by the setter since construction.
     */
    public boolean getIncludeMyChangesToggle()
    {
        return m_myChangesIncluded;
    }

    /**
     * Only updates this field. Nothing here sends the change anywhere.
     */
    public void setIncludeMyChangesToggle(boolean included)
    {
        m_myChangesIncluded = included;
    }

    public boolean isSubscribed()
    {
        return m_subscribed;
    }

    /**
     * Only updates the local flag that isSubscribed reports.
     */
    public void setSubscribed(boolean subscribed)
    {
        m_subscribed = subscribed;
    }

    /**
     * The row count copied from the content at construction.
     */
    public int getModifiedRowCount()
    {
        return m_modifiedRowCount;
    }
}
