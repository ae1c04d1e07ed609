/*
 * Turns one sheet-change notification into ready-to-display rich text for a details screen. The
 * constructor reads the SheetChangeNotificationContent once and calls static loaders to build the
 * pieces: count summaries per entity, one line per change for columns, sharing, attachments and
 * comments, a list of row editors, a clickable sheet name and a disclaimer. The getters then
 * return these prebuilt values. Most text is first written as HTML, with people rendered by
 * getPersonHtml. A RichTextParser then parses it, and its URL resolver chooses the spans each link
 * gets. The sheet preview built first is passed to the attachment and comment loaders to name
 * rows, and destroy releases it.
 */
package com.cytefen.android.activity.homenew.notifications.details.sheetchange;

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
import com.cytefen.android.activity.notifications.details.NotificationUserViewModel;
import com.cytefen.android.activity.homenew.notifications.details.ItemLinkSpan;
import com.cytefen.android.activity.homenew.notifications.details.ViewModelData;
import com.cytefen.android.activity.notifications.details.sheetpreview.SheetPreviewViewModel;
import com.cytefen.android.activity.sheet.GridActivity;
import com.cytefen.android.activity.sheet.viewmodel.GridRow;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.ApptentiveEngagement;
import com.cytefen.android.metrics.MetricsEvent;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.model.Notification;
import com.cytefen.android.contacts.model.Person;
import com.cytefen.android.model.Session;
import com.cytefen.android.model.SheetGrid;
import com.cytefen.android.model.notifications.SheetChangeNotificationContent;
import com.cytefen.android.util.FileTypeLookup;
import com.cytefen.android.util.HtmlUtil;
import com.cytefen.android.util.StringUtil;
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

public class SheetChangeDetailsViewModelData implements ViewModelData {

    /**
     * Maps each (modified entity, modification type) pair, indexed by enum ordinals, to a plurals
     * resource for its count phrase. Pairs the static block leaves unset, such as Collaborators
     * with Updated, stay 0, and loadChangeCountsFor drops any type whose resource is 0.
     */
    private static final int[][] s_changeFormats = new int[SheetChangeNotificationContent.ModifiedEntity.values.length][SheetChangeNotificationContent.ModificationType.values.length];
    /**
     * Plurals resource per modification type for the per-person column lines built in
     * loadColumnChanges; each format takes the person HTML and then the count.
     */
    private static final int[] s_columnFormats = new int[SheetChangeNotificationContent.ModificationType.values.length];

    private final boolean m_isSystemGeneratedMessage;
    /**
     * One line per entity that produced counts, in the fixed order rows, columns, sharing,
     * attachments, comments, each prefixed by that entity's label; empty rather than null when
     * nothing was counted.
     */
    private List<Spanned> m_changeSummaries;
    /**
     * Row counts built with the detailed format, which differs from the summary only for deleted
     * rows; null when no row changes were counted. Unlike the other count fields, this one is
     * plain text and is not parsed as HTML.
     */
    private Spannable m_rowChangeCountsDetail;
    /**
     * Count phrases for columns, sharing, attachments and comments, parsed from HTML in the
     * changes-body style; each is null when its entity produced no counts.
     */
    private Spannable m_columnChangeCounts;
    private Spannable m_sharingChangeCounts;
    private Spannable m_attachmentChangeCounts;
    private Spannable m_commentChangeCounts;
    /**
     * Per-change detail lines; each list is null when its loader added nothing, and the attachment
     * list is also null when the content turns attachment details off.
     */
    private List<Spanned> m_columnChanges;
    private List<Spanned> m_sharingChanges;
    private List<Spanned> m_attachmentChanges;
    /**
     * Keeps each commenter alongside the formatted comment block built for that change.
     */
    private List<CommentPair> m_commentChanges;

    /**
     * Line naming who changed rows, from loadRowChanges; null when the content has no row
     * modifications.
     */
    private CharSequence m_rowsChangedBy;
    private final Intent m_sheetOpenIntent;
    private final Spannable m_changesSince;
    private final String m_notificationTimestamp;
    /**
     * Null when the sheet in the content has zero height or width, which also makes destroy a
     * no-op.
     */
    private final SheetPreviewViewModel m_sheetViewModel;
    private final SpannableString m_clickableSheetName;
    private final long m_notificationRuleId;
    private final Spannable m_disclaimer;
    private final int m_modifiedRowCount;

    /**
     * Flags seeded from the content in the constructor; they are the only state the setters below
     * change afterwards.
     */
    private boolean m_myChangesIncluded;
    private boolean m_subscribed;

    static {
        // Deleted rows store the summary variant here; the detailed variant is chosen in
        // getChangeFormatStringRes instead of being kept in this table.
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
        // Collaborator entities have no Updated entry, so updated sharing modifications never
        // produce a count phrase.
        s_changeFormats[SheetChangeNotificationContent.ModifiedEntity.Collaborators.ordinal()][SheetChangeNotificationContent.ModificationType.Added.ordinal()] = R.plurals.change_collaborators_added;
        s_changeFormats[SheetChangeNotificationContent.ModifiedEntity.Collaborators.ordinal()][SheetChangeNotificationContent.ModificationType.Deleted.ordinal()] = R.plurals.change_collaborators_deleted;
        s_changeFormats[SheetChangeNotificationContent.ModifiedEntity.GroupCollaborators.ordinal()][SheetChangeNotificationContent.ModificationType.Added.ordinal()] = R.plurals.change_group_collaborators_added;
        s_changeFormats[SheetChangeNotificationContent.ModifiedEntity.GroupCollaborators.ordinal()][SheetChangeNotificationContent.ModificationType.Deleted.ordinal()] = R.plurals.change_group_collaborators_deleted;

        s_columnFormats[SheetChangeNotificationContent.ModificationType.Added.ordinal()] = R.plurals.notification_column_added;
        s_columnFormats[SheetChangeNotificationContent.ModificationType.Updated.ordinal()] = R.plurals.notification_column_updated;
        s_columnFormats[SheetChangeNotificationContent.ModificationType.Deleted.ordinal()] = R.plurals.notification_column_deleted;
    }

    /**
     * Holder for one comment entry: the person who made the change and the styled block built by
     * loadCommentChanges.
     */
    static final class CommentPair {
        final Person person;
        final Spanned comment;

        private CommentPair(Person person, Spanned comment) {
            this.person = person;
            this.comment = comment;
        }
    }

    /**
     * Builds every displayed value up front. notification.getContent() is cast to
     * SheetChangeNotificationContent, so passing any other kind of notification throws
     * ClassCastException on the first line.
     */
    public SheetChangeDetailsViewModelData(Context context, Notification notification, Session session) {

        SheetChangeNotificationContent sheetChangeContent = (SheetChangeNotificationContent) notification.getContent();

        m_isSystemGeneratedMessage = sheetChangeContent.isSystemGeneratedMessage();

        Resources res = context.getResources();
        // modificationsSince is read as an instant in UTC before it is formatted into the
        // changes-since string.
        String date = DateFormatter.format(new DateTime(sheetChangeContent.getModificationsSince(), DateTimeZone.UTC));
        m_changesSince = new SpannableString(res.getString(R.string.notification_details_changes_since, date));

        m_notificationTimestamp = notification.getSummary().getFormattedCreationDate(true);

        String originalSheetName = sheetChangeContent.getSheetName();
        long sheetId = sheetChangeContent.getSheet().getSheetId();
        // The same open-sheet intent backs the sheet-name link and every link in the disclaimer.
        m_sheetOpenIntent = GridActivity.getStartIntent(context, SheetGrid.getLocator(sheetId));
        m_clickableSheetName = new SpannableString(originalSheetName);
        // The link covers the whole name, from 0 to its length; EXCLUSIVE_EXCLUSIVE keeps it from
        // growing if text is later inserted at either edge.
        m_clickableSheetName.setSpan(new ItemLinkSpan(m_sheetOpenIntent, MetricsEvents.makeUIAction(Action.OPENED_SHEET), ApptentiveEngagement.OPEN_SHEET_FROM_NOTIFICATION), 0, originalSheetName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A preview is only built for a non-empty grid. This value is then handed to the
        // attachment and comment loaders, which use it to resolve row indexes into rows.
        m_sheetViewModel = sheetChangeContent.getSheet().getHeight() > 0 && sheetChangeContent.getSheet().getWidth() > 0
                ? new SheetPreviewViewModel(context, session, sheetChangeContent.getSheet(), sheetChangeContent.getRowsData(), sheetChangeContent.getModifiedItemFormat(), m_clickableSheetName, sheetChangeContent.isIncludeAttachmentDetails(), sheetChangeContent.shouldIncludeCommentDetails())
                : null;

        // The session collator orders row editors in loadRowChanges by locale rules.
        Collator collator = notification.getOwner().getSession().getCollator();
        m_rowsChangedBy = loadRowChanges(sheetChangeContent, context, collator);

        // Rows are counted twice: once for the summary line and once with detailed=true, which
        // only changes the format used for deleted rows. Rows and sharing pass dedupSameId=true,
        // so repeated changes to one target with the same type count once.
        String rowSummary = loadChangeCountsFor(sheetChangeContent, context, true, false, SheetChangeNotificationContent.ModifiedEntity.Rows);
        String rowDetail = loadChangeCountsFor(sheetChangeContent, context, true, true, SheetChangeNotificationContent.ModifiedEntity.Rows);
        m_columnChanges = loadColumnChanges(sheetChangeContent, context);
        // Columns, attachments and comments pass dedupSameId=false, so every modification's count
        // is summed.
        String columnSummary = loadChangeCountsFor(sheetChangeContent, context, false, false, SheetChangeNotificationContent.ModifiedEntity.Columns);
        m_sharingChanges = loadSharingChanges(sheetChangeContent, context);
        // Collaborators and GroupCollaborators feed one combined string, their phrases joined by
        // the same separator.
        String collaboratorSummary = loadChangeCountsFor(sheetChangeContent, context, true, false, SheetChangeNotificationContent.ModifiedEntity.Collaborators, SheetChangeNotificationContent.ModifiedEntity.GroupCollaborators);
        m_attachmentChanges = loadAttachmentChanges(sheetChangeContent, context, m_sheetViewModel);
        String attachmentSummary = loadChangeCountsFor(sheetChangeContent, context, false, false, SheetChangeNotificationContent.ModifiedEntity.Attachments);
        m_commentChanges = loadCommentChanges(sheetChangeContent, context, m_sheetViewModel);
        String commentSummary = loadChangeCountsFor(sheetChangeContent, context, false, false, SheetChangeNotificationContent.ModifiedEntity.Comments);

        // Load count details into spannables and build the list of summaries.
        if (rowDetail != null) {
            m_rowChangeCountsDetail = new SpannableString(rowDetail);
        }
        else {
            m_rowChangeCountsDetail = null;
        }
        // Capacity 5 matches the five entities that can add a summary below.
        m_changeSummaries = new ArrayList<>(5);
        if (rowSummary != null) {
            Spannable rowChangeCounts = (Spannable) fromHtml(context, rowSummary, R.style.NotificationCenter_TextAppearance_Details_ChangesBody);
            // Summary entries put the localized entity label, a space, then the count phrase, and
            // use the message style rather than the changes-body style used for the count fields.
            m_changeSummaries.add(fromHtml(context, res.getString(R.string.activity_bar_row) + " " + rowSummary, R.style.NotificationCenter_TextAppearance_Details_Message));
        }
        if (columnSummary != null) {
            m_columnChangeCounts = (Spannable) fromHtml(context, columnSummary, R.style.NotificationCenter_TextAppearance_Details_ChangesBody);
            m_changeSummaries.add(fromHtml(context, res.getString(R.string.activity_bar_column) + " " + columnSummary, R.style.NotificationCenter_TextAppearance_Details_Message));
        }
        else {
            m_columnChangeCounts = null;
        }
        if (collaboratorSummary != null) {
            m_sharingChangeCounts = (Spannable) fromHtml(context, collaboratorSummary, R.style.NotificationCenter_TextAppearance_Details_ChangesBody);
            m_changeSummaries.add(fromHtml(context, res.getString(R.string.activity_bar_share) + " " + collaboratorSummary, R.style.NotificationCenter_TextAppearance_Details_Message));
        }
        else {
            m_sharingChangeCounts = null;
        }
        if (attachmentSummary != null) {
            m_attachmentChangeCounts = (Spannable) fromHtml(context, attachmentSummary, R.style.NotificationCenter_TextAppearance_Details_ChangesBody);
            m_changeSummaries.add(fromHtml(context, res.getString(R.string.activity_bar_attachment) + " " + attachmentSummary, R.style.NotificationCenter_TextAppearance_Details_Message));
        }
        else {
            m_attachmentChangeCounts = null;
        }
        if (commentSummary != null) {
            m_commentChangeCounts = (Spannable) fromHtml(context, commentSummary, R.style.NotificationCenter_TextAppearance_Details_ChangesBody);
            m_changeSummaries.add(fromHtml(context, res.getString(R.string.activity_bar_comment) + " " + commentSummary, R.style.NotificationCenter_TextAppearance_Details_Message));
        }
        else {
            m_commentChangeCounts = null;
        }

        m_notificationRuleId = sheetChangeContent.getNotificationRuleId();
        final String disclaimer;
        // A blank rule name selects the disclaimer variant that has no slot for a name.
        if (StringUtil.isBlank(sheetChangeContent.getNotificationRuleName())) {
            // Names are HTML-escaped because the disclaimer is parsed as HTML below; sheetId is
            // passed as a plain format argument.
            disclaimer = context.getString(R.string.notification_center_disclaimer_no_rule_name, sheetId, Html.escapeHtml(originalSheetName));
        }
        else {
            disclaimer = context.getString(R.string.notification_center_disclaimer, Html.escapeHtml(sheetChangeContent.getNotificationRuleName()), sheetId, Html.escapeHtml(originalSheetName));
        }

        // The anonymous resolver captures m_sheetOpenIntent, which is already assigned here, and
        // returns two spans per link: the open-sheet link and the sheet-link text style.
        m_disclaimer = (Spannable) fromHtml(context, disclaimer, R.style.NotificationCenter_TextAppearance_Details_Bottom_Disclaimer, new RichTextParser.URLResolver() {
            @SuppressWarnings("deprecation")
            @Override
            public Object resolveUrl(String url) {
                // Every link in the disclaimer opens the sheet, regardless of its url.
                return new Object[] { new ItemLinkSpan(m_sheetOpenIntent, MetricsEvents.makeUIAction(Action.OPENED_SHEET)), new TextAppearanceSpan(context, R.style.NotificationCenter_TextAppearance_Details_SheetLink) };
            }
        });

        // Seeds the toggle from notifyOfOwnChanges(); setSubscribed and this setter are the only
        // ways these flags change later.
        setIncludeMyChangesToggle(sheetChangeContent.notifyOfOwnChanges());
        m_subscribed = sheetChangeContent.isCurrentlySubscribed();

        m_modifiedRowCount = sheetChangeContent.getModifiedRowCount();
    }

    @Override
    public void destroy() {
        if (m_sheetViewModel != null) {
            m_sheetViewModel.destroy();
        }
    }

    public boolean isSystemGeneratedMessage() {
        return m_isSystemGeneratedMessage;
    }

    public Spannable getChangesSince() {
        return m_changesSince;
    }

    public String getNotificationTimestamp() {
        return m_notificationTimestamp;
    }

    /**
     * Returns a new list ordered by target timestamp, oldest first, and leaves the input
     * untouched. Modifications without a target are treated as Long.MIN_VALUE, so they come first.
     * Collections.sort is stable, so equal timestamps keep their input order. The comparator
     * compares the values instead of subtracting them, so extreme timestamps cannot overflow. An
     * empty input returns the shared immutable empty list.
     */
    private static List<SheetChangeNotificationContent.Modification> getSortedChanges(Collection<SheetChangeNotificationContent.Modification> modificationList) {
        if (modificationList.isEmpty()) {
            return Collections.emptyList();
        }

        ArrayList<SheetChangeNotificationContent.Modification> modifications = new ArrayList<>(modificationList);
        Collections.sort(modifications, (lhs, rhs) -> {
            final long lhsTimestamp = lhs.target != null ? lhs.target.timestamp : Long.MIN_VALUE;
            final long rhsTimestamp = rhs.target != null ? rhs.target.timestamp : Long.MIN_VALUE;
            return lhsTimestamp != rhsTimestamp ? (lhsTimestamp < rhsTimestamp ? -1 : 1) : 0;
        });
        return modifications;
    }

    /**
     * Produces an HTML fragment naming a person. Groups yield escaped plain text, and system users
     * get their system name with no link. Anyone else becomes an anchor whose href is the intent:
     * URI of a SENDTO mailto intent for their email. PlainURLResolver later passes that URI string
     * to ItemLinkSpan. The display name is escaped so any markup in it stays literal text.
     */
    private static String getPersonHtml(Context context, Person person) {
        if (person.isGroup()) {
            // TEXT ONLY for group&team.
            return Html.escapeHtml(person.getDisplayName());
        }
        else if (person.isSystemUser()) {
            // TEXT ONLY for system users.
            return NotificationUserViewModel.getSystemUserName(context.getResources(), person);
        }
        else {
            // Uri.encode escapes reserved characters in the address so they are not read as mailto
            // syntax.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(person.getEmail())));
            return "<a href=\"" + intent.toUri(Intent.URI_INTENT_SCHEME) + "\">" + Html.escapeHtml(person.getDisplayName()) + "</a>";
        }
    }

    /**
     * Parses HTML with the app parser set to the given base text appearance and the parser's own
     * link handling.
     */
    @SuppressWarnings("deprecation")
    private static Spanned fromHtml(Context context, String html, int messageTextAppearance)
    {
        return HtmlUtil.makeHtmlParser(context, messageTextAppearance).parse(html);
    }

    /**
     * Same as above, except every link becomes whatever spans urlResolver returns for its URL.
     */
    private static Spanned fromHtml(Context context, String html, int messageTextAppearance, RichTextParser.URLResolver urlResolver)
    {
        final RichTextParser parser = HtmlUtil.makeHtmlParser(context, messageTextAppearance);
        parser.setUrlResolver(urlResolver);
        return parser.parse(html);
    }

    /**
     * Only detailed deleted-row counts use a different resource; every other pair reads the table
     * and may get 0 for pairs the table leaves unset.
     */
    private static int getChangeFormatStringRes(SheetChangeNotificationContent.ModifiedEntity entity, SheetChangeNotificationContent.ModificationType type, boolean detailed) {
        if (detailed && entity == SheetChangeNotificationContent.ModifiedEntity.Rows && type == SheetChangeNotificationContent.ModificationType.Deleted) {
            return R.plurals.change_rows_deleted_details;
        }
        else {
            return s_changeFormats[entity.ordinal()][type.ordinal()];
        }
    }

    /**
     * Builds one sentence per sharing change, oldest first, across user and group collaborator
     * modifications, and returns null rather than an empty list when nothing is added. Each format
     * receives, as HTML, the shared-to person, the maker, and the via person or an empty string.
     */
    private static List<Spanned> loadSharingChanges(SheetChangeNotificationContent sheetChangeContent, Context context) {
        List<SheetChangeNotificationContent.Modification> modifications = new ArrayList<>();
        modifications.addAll(sheetChangeContent.getChanges(SheetChangeNotificationContent.ModifiedEntity.Collaborators));
        modifications.addAll(sheetChangeContent.getChanges(SheetChangeNotificationContent.ModifiedEntity.GroupCollaborators));

        List<Spanned> sharingChanges = null;
        for (SheetChangeNotificationContent.Modification modification: getSortedChanges(modifications)) {
            if (modification.target == null) {
                // Skip modifications without a target.
                continue;
            }

            // A non-null target on these entities is cast to ShareChangeTarget; a target of any
            // other type throws ClassCastException here.
            final SheetChangeNotificationContent.ShareChangeTarget shareTarget = (SheetChangeNotificationContent.ShareChangeTarget) modification.target;
            // Groups with an empty name are dropped before any format is chosen.
            if (shareTarget.sharedTo.isGroup() && TextUtils.isEmpty(shareTarget.sharedTo.getName())) {
                continue;
            }

            final int stringRes;
            // Share, move and ownership-transfer types pick a user or group format from the new
            // access level, where NONE means removal. Group-member changes use the member formats
            // whether or not sharedTo is a group. Any other type or access level leaves 0.
            switch (shareTarget.type) {
                case GRID_USER_SHARE:
                case GRID_GROUP_SHARE:
                case WORKSPACE_USER_SHARE:
                case WORKSPACE_GROUP_SHARE:
                case GRID_WORKSPACE_MOVE:
                case GRID_OWNERSHIP_TRANSFER: {
                    switch (shareTarget.access) {
                        case NONE:
                            stringRes = shareTarget.sharedTo.isGroup() ? R.string.notification_share_change_group_remove : R.string.notification_share_change_user_remove;
                            break;
                        case VIEWER:
                            stringRes = shareTarget.sharedTo.isGroup() ? R.string.notification_share_change_group_viewer : R.string.notification_share_change_user_viewer;
                            break;
                        case EDITOR:
                            stringRes = shareTarget.sharedTo.isGroup() ? R.string.notification_share_change_group_editor : R.string.notification_share_change_user_editor;
                            break;
                        case EDITOR_SHARE:
                            stringRes = shareTarget.sharedTo.isGroup() ? R.string.notification_share_change_group_editor_share : R.string.notification_share_change_user_editor_share;
                            break;
                        case ADMIN:
                            stringRes = shareTarget.sharedTo.isGroup() ? R.string.notification_share_change_group_admin : R.string.notification_share_change_user_admin;
                            break;
                        case OWNER:
                            stringRes = shareTarget.sharedTo.isGroup() ? R.string.notification_share_change_group_owner : R.string.notification_share_change_user_owner;
                            break;
                        default:
                            stringRes = 0;
                    }
                    break;
                }
                case GRID_GROUP_MEMBER_CHANGE:
                case WORKSPACE_GROUP_MEMBER_CHANGE: {
                    switch (shareTarget.access) {
                        case VIEWER:
                            stringRes = R.string.notification_share_change_group_member_to_viewer;
                            break;
                        case EDITOR:
                            stringRes = R.string.notification_share_change_group_member_to_editor;
                            break;
                        case EDITOR_SHARE:
                            stringRes = R.string.notification_share_change_group_member_to_editor_share;
                            break;
                        case ADMIN:
                            stringRes = R.string.notification_share_change_group_member_to_admin;
                            break;
                        case OWNER:
                            stringRes = R.string.notification_share_change_group_member_to_owner;
                            break;
                        case NONE:
                            stringRes = R.string.notification_share_change_group_member_remove;
                            break;
                        default:
                            stringRes = 0;
                    }
                    break;
                }
                default:
                    stringRes = 0;
            }

            // Don't add anything for ones we aren't sure how to represent.
            if (stringRes == 0) {
                continue;
            }

            // Created lazily so a result with no usable change stays null.
            if (sharingChanges == null) {
                sharingChanges = new ArrayList<>();
            }

            Resources res = context.getResources();
            // PlainURLResolver turns the links inside the person HTML into USER_TAPPED link spans
            // in the sheet-link style.
            sharingChanges.add(fromHtml(context, res.getString(stringRes,
                            getPersonHtml(context, shareTarget.sharedTo),
                            getPersonHtml(context, modification.maker),
                            shareTarget.sharedVia != null ? getPersonHtml(context, shareTarget.sharedVia) : ""),
                            R.style.NotificationCenter_TextAppearance_Details_ChangesBody,
                            new PlainURLResolver(context, R.style.NotificationCenter_TextAppearance_Details_SheetLink, MetricsEvents.makeUIAction(Action.USER_TAPPED))));
        }

        return sharingChanges;
    }

    /**
     * Sums column modifications per maker and per type, then emits one line for each maker and
     * type whose total is positive. For example, a maker with two Added modifications of 3 and 1
     * yields a single line for 4. Makers come out in HashMap iteration order, which is
     * unspecified. Returns null when there are no column modifications.
     */
    private static List<Spanned> loadColumnChanges(SheetChangeNotificationContent sheetChangeContent, Context context) {
        Map<Person, int[]> makerToChangeCounts = new HashMap<>();
        for (SheetChangeNotificationContent.Modification modification: sheetChangeContent.getChanges(SheetChangeNotificationContent.ModifiedEntity.Columns)) {
            int[] changeCounts = makerToChangeCounts.get(modification.maker);
            if (changeCounts == null) {
                // Counts are indexed by ModificationType ordinal, the same indexing as
                // s_columnFormats.
                changeCounts = new int[SheetChangeNotificationContent.ModificationType.values.length];
                makerToChangeCounts.put(modification.maker, changeCounts);
            }
            changeCounts[modification.type.ordinal()] += modification.count;
        }

        List<Spanned> columnChanges = null;
        for (Map.Entry<Person, int[]> modification : makerToChangeCounts.entrySet()) {
            if (columnChanges == null) {
                columnChanges = new ArrayList<>();
            }

            Person maker = modification.getKey();
            int[] changeCounts = modification.getValue();
            for (int i = 0; i < changeCounts.length; i++) {
                if (changeCounts[i] > 0) {
                    // The total picks the plural form and is also passed as the second format
                    // argument, after the person HTML.
                    Spanned builder = fromHtml(context,
                            context.getResources().getQuantityString(s_columnFormats[i], changeCounts[i], getPersonHtml(context, maker), changeCounts[i]),
                            R.style.NotificationCenter_TextAppearance_Details_ChangesBody,
                            new PlainURLResolver(context, R.style.NotificationCenter_TextAppearance_Details_SheetLink, MetricsEvents.makeUIAction(Action.USER_TAPPED)));
                    columnChanges.add(builder);
                }
            }
        }
        return columnChanges;
    }

    /**
     * Builds a two-line entry per attachment change, oldest first. The first line is a linked icon
     * and name that open the attachment. The second says who added it and where. Returns null when
     * attachment details are off or there are no attachment modifications.
     */
    @SuppressWarnings("deprecation")
    private static List<Spanned> loadAttachmentChanges(SheetChangeNotificationContent sheetChangeContent, Context context, SheetPreviewViewModel sheetViewModel) {
        // Don't include attachment details if the request disabled it.
        if (!sheetChangeContent.isIncludeAttachmentDetails()) {
            return null;
        }

        List<Spanned> attachmentChanges = null;
        for (SheetChangeNotificationContent.Modification modification: getSortedChanges(sheetChangeContent.getChanges(SheetChangeNotificationContent.ModifiedEntity.Attachments))) {
            if (attachmentChanges == null) {
                attachmentChanges = new ArrayList<>();
            }

            // The list already exists at this point, so modifications that all lack a target give
            // an empty list rather than null.
            if (modification.target == null) {
                continue;
            }

            final SheetChangeNotificationContent.AttachmentChangeTarget attachmentTarget = (SheetChangeNotificationContent.AttachmentChangeTarget) modification.target;

            SpannableStringBuilder builder = new SpannableStringBuilder();

            // Add drawable and attachment name span to this.
            Drawable drawable = FileTypeLookup.getFileIcon(context, attachmentTarget.info.mimeType, attachmentTarget.info.type);
            // 16dp and 20dp are converted to pixels for the display density and the float is
            // truncated by the cast; at density 2.0 they become 32 and 40 pixels.
            final int iconSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, context.getResources().getDisplayMetrics());
            final int indent = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0F, context.getResources().getDisplayMetrics());
            // mutate() detaches this drawable from state shared with other drawables of the same
            // resource before it is sized and embedded in the span.
            drawable = drawable.mutate();
            drawable.setBounds(0, 0, iconSize, iconSize);
            // A non-breaking space is the single character the ImageSpan draws the icon over; the
            // span runs from 0 to the length just after that character.
            builder.append("\u00a0");
            int index = builder.length();
            final ImageSpan imageSpan = new ImageSpan(drawable);
            builder.setSpan(imageSpan, 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(" ");
            // Positive sizes use the labelled format with the name and size; a size of 0 or less
            // shows only the name.
            if (attachmentTarget.size > 0) {
                builder.append(context.getString(R.string.notification_attachment_label_size, attachmentTarget.info.name, attachmentTarget.size));
            }
            else {
                builder.append(attachmentTarget.info.name);
            }
            // The link, appearance and margin spans cover the whole first line from 0, icon
            // included, so the icon is part of the link.
            Intent attachmentIntent = OpenAttachmentActivity.getStartIntent(context, null, attachmentTarget.info, false, false, false);
            index = builder.length();
            builder.setSpan(new ItemLinkSpan(attachmentIntent, MetricsEvents.makeUIAction(Action.ATTACHMENT_LINK_TAPPED)), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new TextAppearanceSpan(context, R.style.NotificationCenter_TextAppearance_Details_SheetLink), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Standard(0, indent) leaves the first line flush and indents any wrapped lines of the
            // name.
            builder.setSpan(new LeadingMarginSpan.Standard(0, indent), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            String lineTwo;
            // A non-negative rowIdx means the attachment belongs to a row, which is fetched from
            // the sheet preview to get its name and, when non-empty, its text; onComment selects
            // the comment variants.
            if (attachmentTarget.rowIdx >= 0) {
                GridRow row = sheetViewModel.getGridRow(attachmentTarget.rowIdx);
                String rowText = row.getText(context);
                if (attachmentTarget.onComment) {
                    // Row text is escaped because lineTwo is parsed as HTML below, while
                    // row.getName() is inserted unchanged.
                    lineTwo = !TextUtils.isEmpty(rowText)
                            ? context.getString(R.string.notification_added_attachment_to_comment_in_rows, getPersonHtml(context, modification.maker), row.getName(), Html.escapeHtml(rowText))
                            : context.getString(R.string.notification_added_attachment_to_comment_in_row, getPersonHtml(context, modification.maker), row.getName());
                }
                else {
                    lineTwo = !TextUtils.isEmpty(rowText)
                            ? context.getString(R.string.notification_added_attachment_in_rows, getPersonHtml(context, modification.maker), row.getName(), Html.escapeHtml(rowText))
                            : context.getString(R.string.notification_added_attachment_in_row, getPersonHtml(context, modification.maker), row.getName());
                }
            }
            else {
                if (attachmentTarget.onComment) {
                    lineTwo = context.getString(R.string.notification_added_attachment_to_comment, getPersonHtml(context, modification.maker));
                }
                else {
                    lineTwo = context.getString(R.string.notification_added_attachment, getPersonHtml(context, modification.maker));
                }
            }

            builder.append("\n");
            // index marks where the second line begins, so Standard(indent, indent) indents all of
            // it, matching the wrapped lines of the first line.
            index = builder.length();
            builder.append(fromHtml(context,
                    lineTwo,
                    R.style.NotificationCenter_TextAppearance_Details_ChangesBody,
                    new PlainURLResolver(context, R.style.NotificationCenter_TextAppearance_Details_SheetLink, MetricsEvents.makeUIAction(Action.USER_TAPPED))));
            builder.setSpan(new LeadingMarginSpan.Standard(indent, indent), index, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            attachmentChanges.add(builder);
        }

        return attachmentChanges;
    }

    /**
     * Builds one CommentPair for each comment change that has a target, oldest first. The block
     * holds the commenter line, then an added or changed timestamp with the row label, then the
     * comment text. Returns null when no comment change has a target.
     */
    private static List<CommentPair> loadCommentChanges(SheetChangeNotificationContent sheetChangeContent, Context context, SheetPreviewViewModel sheetViewModel) {
        List<CommentPair> commentChanges = null;
        for (SheetChangeNotificationContent.Modification modification: getSortedChanges(sheetChangeContent.getChanges(SheetChangeNotificationContent.ModifiedEntity.Comments))) {
            if (modification.target == null) {
                continue;
            }

            if (commentChanges == null) {
                commentChanges = new ArrayList<>();
            }

            final SheetChangeNotificationContent.CommentChangeTarget commentTarget = (SheetChangeNotificationContent.CommentChangeTarget) modification.target;

            SpannableStringBuilder builder = new SpannableStringBuilder();
            // The commenter's link gets the Comment_Person style instead of the sheet-link style
            // used in the other loaders.
            builder.append(fromHtml(context,
                    getPersonHtml(context, modification.maker),
                    R.style.NotificationCenter_TextAppearance_Details_ChangesBody,
                    new PlainURLResolver(context, R.style.NotificationCenter_TextAppearance_Details_Comment_Person, MetricsEvents.makeUIAction(Action.USER_TAPPED))));
            builder.append("\n");
            int index = builder.length();
            // The target timestamp is read as a UTC instant for formatting.
            String timestamp = DateFormatter.format(new DateTime(commentTarget.timestamp, DateTimeZone.UTC));
            // Only Updated uses the changed wording; every other type uses the added wording.
            if (modification.type == SheetChangeNotificationContent.ModificationType.Updated) {
                builder.append(context.getString(R.string.notification_changed_comment_on, timestamp));
            }
            else {
                builder.append(context.getString(R.string.notification_added_comment_on, timestamp));
            }
            // Without a row index the default to-row label is used; with one, the label names the
            // row from the sheet preview and includes its text when it has any.
            String rowId = context.getString(R.string.notification_to_row_label);
            if (commentTarget.rowIdx >= 0) {
                GridRow row = sheetViewModel.getGridRow(commentTarget.rowIdx);
                String rowText = row.getText(context);
                if (TextUtils.isEmpty(rowText)) {
                    rowId = context.getString(R.string.notification_to_grid_overview_no_text, row.getName());
                }
                else {
                    rowId = context.getString(R.string.notification_to_grid_overview, row.getName(), rowText);
                }
            }
            builder.append(rowId).append("\n");
            int newIndex = builder.length();
            // The Timestamp style runs from the start of the timestamp through the row label and
            // its newline, so neither the name line nor the comment text gets it.
            builder.setSpan(new TextAppearanceSpan(context, R.style.NotificationCenter_TextAppearance_Details_Timestamp), index, newIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The comment text is appended as plain text, not parsed as HTML.
            builder.append(commentTarget.text);

            commentChanges.add(new CommentPair(modification.maker, builder));
        }

        return commentChanges;
    }

    /**
     * Builds the line naming who changed rows, listing at most five people and folding the rest
     * into a count. Makers are deduplicated by email and sorted by email with the collator, not by
     * display name. For example, seven distinct emails give the first five in sorted order and the
     * plus-others plural with quantity 2. Returns null when there are no row modifications.
     */
    private static CharSequence loadRowChanges(SheetChangeNotificationContent sheetChangeContent, Context context, Collator collator) {
        Collection<SheetChangeNotificationContent.Modification> rowChanges = sheetChangeContent.getChanges(SheetChangeNotificationContent.ModifiedEntity.Rows);
        if (rowChanges.isEmpty()) {
            return null;
        }

        Map<String, String> rowModifiers = new HashMap<>();
        for (SheetChangeNotificationContent.Modification modification: rowChanges) {
            // A later modification by the same email replaces the earlier HTML, leaving one entry
            // per email.
            rowModifiers.put(modification.maker.getEmail(), getPersonHtml(context, modification.maker));
        }

        List<String> makers = new ArrayList<>(rowModifiers.keySet());
        Collections.sort(makers, collator);

        final int c_maxNamesBeforeOverflow = 5;
        // Math.max keeps the overflow at 0 for five or fewer makers, which selects the plain
        // format below.
        int numOverflow = Math.max(0, makers.size() - c_maxNamesBeforeOverflow);
        Collection<String> displayNames = new ArrayList<>(c_maxNamesBeforeOverflow);
        for (int i = 0; i < c_maxNamesBeforeOverflow && i < makers.size(); ++i) {
            displayNames.add(rowModifiers.get(makers.get(i)));
        }

        final String separator = context.getString(R.string.comma_separator);
        final String text;
        if (numOverflow <= 0) {
            text = context.getString(R.string.rows_changed_by, TextUtils.join(separator, displayNames));
        }
        else {
            // numOverflow picks the plural form and is also the second format argument, after the
            // joined names.
            text = context.getResources().getQuantityString(R.plurals.rows_changed_by_plus_others, numOverflow, TextUtils.join(separator, displayNames), numOverflow);
        }
        return fromHtml(context, text, R.style.NotificationCenter_TextAppearance_Details_ChangesBody, new PlainURLResolver(context, R.style.NotificationCenter_TextAppearance_Details_SheetLink, MetricsEvents.makeUIAction(Action.USER_TAPPED)));
    }

    @SuppressWarnings("deprecation")
    private static String loadChangeCountsFor(SheetChangeNotificationContent sheetChangeContent, Context context, boolean dedupSameId, boolean detailed, SheetChangeNotificationContent.ModifiedEntity... entities) {
        StringBuilder builder = new StringBuilder();
        boolean hasChanges = false;
        for (SheetChangeNotificationContent.ModifiedEntity entity: entities) {
            Collection<SheetChangeNotificationContent.Modification> modifications = sheetChangeContent.getChanges(entity);

            // Dedupe items by ID.
            int[] totalRowChangeCounts = new int[SheetChangeNotificationContent.ModificationType.values.length];
            Set<String> alreadyAccountedIDs = null;
            StringBuilder dedupKeyBuilder = null;
            if (dedupSameId) {
                alreadyAccountedIDs = new HashSet<>();
                dedupKeyBuilder = new StringBuilder();
            }
            for (SheetChangeNotificationContent.Modification modification: modifications) {
                // With deduplication on, the key is the target's unique id followed by the type
                // ordinal, so a target counts once per type and only the first modification's
                // count is added. For example, two Updated modifications with the same id and
                // count 1 add 1 in total. An Added and an Updated for that id add 1 to each type.
                boolean hasUniqueId = dedupSameId && modification.target != null && modification.target.hasUniqueId();
                if (hasUniqueId) {
                    dedupKeyBuilder.setLength(0);
                    dedupKeyBuilder.append(modification.target.getUniqueId());
                    dedupKeyBuilder.append(modification.type.ordinal());
                    String key = dedupKeyBuilder.toString();
                    if (!alreadyAccountedIDs.contains(key)) {
                        totalRowChangeCounts[modification.type.ordinal()] += modification.count;
                    }
                    alreadyAccountedIDs.add(key);
                }
                else {
                    // Don't dedupe items we don't have IDs for.
                    totalRowChangeCounts[modification.type.ordinal()] += modification.count;
                }
            }

            final String separator = context.getString(R.string.comma_space);
            for (SheetChangeNotificationContent.ModificationType type : SheetChangeNotificationContent.ModificationType.values) {
                int numChanges = totalRowChangeCounts[type.ordinal()];
                // Types with no changes, and types with no format resource, are skipped so they
                // never leave an empty slot between separators.
                if (numChanges == 0) {
                    continue;
                }

                int stringID = getChangeFormatStringRes(entity, type, detailed);
                if (stringID == 0) {
                    continue;
                }

                String countString = context.getResources().getQuantityString(stringID, numChanges, numChanges);
                // hasChanges spans all entities, so the separator precedes every phrase except the
                // very first.
                if (hasChanges) {
                    builder.append(separator);
                }
                builder.append(countString);
                hasChanges = true;
            }
        }

        return hasChanges ? builder.toString() : null;
    }

    List<Spanned> getChangeSummaries() {
        // Never null; an empty list means no entity produced counts.
        return m_changeSummaries;
    }

    Spannable getRowChangeCountsDetails() {
        return m_rowChangeCountsDetail;
    }

    Spannable getColumnChangeCounts() {
        return m_columnChangeCounts;
    }

    Spannable getSharingChangeCounts() {
        return m_sharingChangeCounts;
    }

    Spannable getAttachmentChangeCounts() {
        return m_attachmentChangeCounts;
    }

    Spannable getCommentChangeCounts() {
        return m_commentChangeCounts;
    }

    SheetPreviewViewModel getSheetViewModel()
    {
        return m_sheetViewModel;
    }

    CharSequence getRowsChangedBy()
    {
        return m_rowsChangedBy;
    }

    List<Spanned> getColumnChanges() {
        return m_columnChanges;
    }

    List<Spanned> getSharingChanges() {
        return m_sharingChanges;
    }

    List<Spanned> getAttachmentChanges() {
        return m_attachmentChanges;
    }

    List<CommentPair> getCommentChanges() {
        return m_commentChanges;
    }

    SpannableString getClickableSheetName() {
        return m_clickableSheetName;
    }

    long getNotificationRuleId() {
        return m_notificationRuleId;
    }

    /**
     * Every link in the disclaimer opens the sheet through the intent captured in the constructor.
     */
    CharSequence getDisclaimer() {
        return m_disclaimer;
    }

    boolean getIncludeMyChangesToggle() {
        return m_myChangesIncluded;
    }

    boolean isSubscribed() {
        return m_subscribed;
    }

    int getModifiedRowCount() {
        return m_modifiedRowCount;
    }

    protected void setIncludeMyChangesToggle(boolean enableToggle) {
        m_myChangesIncluded = enableToggle;
    }

    void setSubscribed(boolean subscribed) {
        // Updates only this flag; no other field is derived from it.
        m_subscribed = subscribed;
    }

    /**
     * Turns each parsed link into two spans: an ItemLinkSpan built from the URL string itself with
     * the given metrics event, and a TextAppearanceSpan in the given style. Here the URLs are the
     * intent: URIs written by getPersonHtml.
     */
    private static final class PlainURLResolver implements RichTextParser.URLResolver
    {
        private final Context m_context;
        private final int m_style;
        private final MetricsEvent m_event;

        PlainURLResolver(Context context, int style, MetricsEvent event)
        {
            m_context = context;
            m_style = style;
            m_event = event;
        }

        @SuppressWarnings("deprecation")
        @Override
        public Object resolveUrl(String url)
        {
            return new Object[] { new ItemLinkSpan(url, m_event), new TextAppearanceSpan(m_context, m_style) };
        }
    }
}
