/*
 * Turns a sheet-change notification, read from a StructuredObject token tree, into read-only
 * fields plus a ChangeSet of modifications grouped by entity. The constructor checks the target,
 * which must be a named "sheet", then reads the detail flags, the notification rule and a sheet
 * preview. It then parses rows, columns, comments, attachments and shares, in that order. Comments
 * must come before attachments, because parseComments returns the comment-id-to-row-id map that
 * parseAttachments reads. The row-linked parsers also set flags on the preview's RowData list, at
 * the index the sheet locator returns for each row id. A token of 0 marks an absent field
 * throughout.
 */
package com.cytefen.android.model.notifications;

import com.cytefen.android.apiclientprovider.dto.SystemUserType;
import com.cytefen.android.contacts.model.Person;
import com.cytefen.android.framework.model.AttachmentInfo;
import com.cytefen.android.model.AttachmentInfoExtKt;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.JsonUtil;
import com.cytefen.smsheet.Sheet;
import com.cytefen.smsheet.SheetLocator;
import com.cytefen.smsheet.StructuredObject;

import gnu.trove.map.TLongLongMap;
import gnu.trove.map.hash.TLongLongHashMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class SheetChangeNotificationContent extends NotificationContent {

    /**
     * The constructor guarantees this target has object type "sheet" and a non-null object name.
     */
    public final NotificationTarget m_target;
    public final boolean m_systemGeneratedMessage;
    public final long m_modificationsSince;
    public final String m_modifiedItemFormat;
    public final boolean m_currentlySubscribed;
    public final boolean m_notifyOfOwnChanges;
    public final boolean m_includeAttachmentDetails;
    public final boolean m_includeCommentDetails;
    /**
     * Parsed with the overload that takes no default, unlike the optional flags in the same
     * details node.
     */
    public final int m_modifiedRowCount;
    public final long m_notificationRuleId;
    public final String m_notificationRuleName;
    /**
     * Supplies both the engine sheet and the RowData list that the static parsers mark while the
     * constructor runs.
     */
    public final NotificationSheetPreview m_sheetPreview;
    public final ChangeSet m_modifications;

    /**
     * Each constant's ordinal indexes ChangeSet.m_changes. That array is sized from values.length,
     * so adding a constant grows the array, but reordering constants changes which slot each
     * entity uses.
     */
    public enum ModifiedEntity {
        Rows,
        Columns,
        Attachments,
        Comments,
        Collaborators,
        GroupCollaborators;

        /**
         * Cached, because Enum.values() allocates a new array on every call.
         */
        public static final ModifiedEntity[] values = ModifiedEntity.values();
    }

    /**
     * Holds one of two shapes: a concrete target with count 1, or an aggregate with a null target
     * and the count taken from "modifiedCount".
     */
    public static final class Modification {
        public final ModificationType type;
        public final Person maker;
        public final ChangeTarget target;
        public final int count;

        public Modification(ModificationType type, Person maker, ChangeTarget target) {
            this.type = type;
            this.maker = maker;
            this.target = target;
            count = 1;
        }

        /**
         * Used when a change has no target, when it is a deletion, or when the rule excludes
         * comment or attachment details.
         */
        public Modification(ModificationType type, Person maker, int count) {
            this.type = type;
            this.maker = maker;
            target = null;
            this.count = count;
        }
    }

    public enum ModificationType {
        Added("ADDED"),
        Updated("UPDATED"),
        Deleted("DELETED");

        public final String jsonName;

        ModificationType(String jsonName) {
            this.jsonName = jsonName;
        }

        public static final ModificationType[] values = ModificationType.values();

        /**
         * Linear, case-sensitive exact match on the wire name. A null or unknown string raises
         * IOException, which propagates out of the constructor and rejects the whole notification.
         */
        public static ModificationType fromJson(String type) throws IOException {
            for (ModificationType mt : values) {
                if (mt.jsonName.equals(type)) {
                    return mt;
                }
            }
            throw new IOException("Unknown type " + type);
        }
    }

    /**
     * Base for the targets, holding the change timestamp. getUniqueId throws unless a subclass
     * overrides it, so callers must check hasUniqueId first. Row and share targets override it;
     * comment and attachment targets do not.
     */
    public static abstract class ChangeTarget {
        public final long timestamp;

        public ChangeTarget(long timestamp) throws IOException {
            this.timestamp = timestamp;
        }

        public String getUniqueId() {
            throw new IllegalStateException("this object doesn't have unique id");
        }

        public boolean hasUniqueId() {
            return false;
        }
    }

    /**
     * The id is the row id from the target's "id" field, and it falls back to 0 when that field is
     * absent. The unique id is its decimal string, so id 42 gives "42".
     */
    public static final class RowChangeTarget extends ChangeTarget {
        public final long id;

        public RowChangeTarget(long id, long timestamp) throws IOException {
            super(timestamp);
            this.id = id;
        }

        @Override
        public String getUniqueId() {
            return Long.toString(id);
        }

        @Override
        public boolean hasUniqueId() {
            return true;
        }
    }

    public static final class CommentChangeTarget extends ChangeTarget {
        public final String text;
        public final int rowIdx;

        /**
         * Reads the comment's "text" field from the target node. rowIdx is the preview row index,
         * or -1 when the row could not be located.
         */
        public CommentChangeTarget(StructuredObject externalObj, long commentToken, long timestamp, int rowIdx) throws IOException {
            super(timestamp);
            String commentText = JsonUtil.parseStringValue("text", externalObj,
                externalObj.getMapFieldValueToken(commentToken, "text"));

            text = commentText;
            this.rowIdx = rowIdx;
        }
    }

    public static final class AttachmentChangeTarget extends ChangeTarget {
        public final AttachmentInfo info;
        public final long size;
        public final int rowIdx;
        public final boolean onComment;

        /**
         * parentId is the sheet id of the owning sheet. The size comes from "sizeInKb" and falls
         * back to 0. rowIdx is -1 when no row was found. onComment is true when the attachment
         * belongs to a comment rather than directly to a row.
         */
        public AttachmentChangeTarget(StructuredObject externalObj, long attToken, long timestamp, long parentId, int rowIdx,
                boolean onComment)
                throws IOException {
            super(timestamp);
            info = AttachmentInfoExtKt.createAttachmentInfoFromStructuredObject(externalObj, attToken, parentId);
            size = JsonUtil.parseLongValue("id", externalObj, externalObj.getMapFieldValueToken(attToken,
                "sizeInKb"), 0);
            this.rowIdx = rowIdx;
            this.onComment = onComment;
        }
    }

    /**
     * Extends ChangeTarget to accommodate SHARE changes.
     */
    public static final class ShareChangeTarget extends ChangeTarget {

        /**
         * Each wire name equals its constant's name. An unlisted string makes fromJson throw,
         * which aborts parsing of the whole notification.
         */
        public enum Type {
            GRID_USER_SHARE("GRID_USER_SHARE"),
            GRID_GROUP_SHARE("GRID_GROUP_SHARE"),
            WORKSPACE_USER_SHARE("WORKSPACE_USER_SHARE"),
            WORKSPACE_GROUP_SHARE("WORKSPACE_GROUP_SHARE"),
            GRID_GROUP_MEMBER_CHANGE("GRID_GROUP_MEMBER_CHANGE"),
            WORKSPACE_GROUP_MEMBER_CHANGE("WORKSPACE_GROUP_MEMBER_CHANGE"),
            GRID_WORKSPACE_MOVE("GRID_WORKSPACE_MOVE"),
            GRID_OWNERSHIP_TRANSFER("GRID_OWNERSHIP_TRANSFER"),;

            public final String jsonName;

            Type(String jsonName) {
                this.jsonName = jsonName;
            }

            public static final Type[] values = ShareChangeTarget.Type.values();

            public static Type fromJson(String type) throws IOException {
                for (Type pt : values) {
                    if (pt.jsonName.equals(type)) {
                        return pt;
                    }
                }
                throw new IOException("Unsupported type " + type);
            }
        }

        /**
         * parseShares treats NONE as access being removed and any other level as access being
         * granted.
         */
        public enum Access {
            NONE("NONE"),
            VIEWER("VIEWER"),
            COMMENTER("COMMENTER"),
            EDITOR("EDITOR"),
            EDITOR_SHARE("EDITOR_SHARE"),
            ADMIN("ADMIN"),
            OWNER("OWNER");

            public final String jsonName;

            Access(String jsonName) {
                this.jsonName = jsonName;
            }

            public static final Access[] values = ShareChangeTarget.Access.values();

            public static Access fromJson(String type) throws IOException {
                for (Access pt : values) {
                    if (pt.jsonName.equals(type)) {
                        return pt;
                    }
                }
                throw new IOException("Unsupported access " + type);
            }
        }

        public final Type type;
        public final Access access;
        public final Person sharedTo;
        public final Person sharedVia;

        /**
         * The type and access level are parsed strictly. The sharedTo person is always loaded.
         * sharedVia is loaded only when its field is present and stays null otherwise.
         */
        public ShareChangeTarget(StructuredObject externalObj, long shareToken, long timestamp) throws IOException {

            super(timestamp);

            this.type = Type.fromJson(JsonUtil.parseStringValue("type", externalObj,
                externalObj.getMapFieldValueToken(shareToken, "type")));

            this.access = Access.fromJson(JsonUtil.parseStringValue("accessLevel", externalObj,
                externalObj.getMapFieldValueToken(shareToken, "accessLevel")));

            this.sharedTo = Person.load(externalObj, externalObj.getMapFieldValueToken(shareToken, "sharedTo"));

            long sharedViaToken = externalObj.getMapFieldValueToken(shareToken, "sharedVia");
            this.sharedVia = sharedViaToken != 0 ? Person.load(externalObj, sharedViaToken) : null;
        }

        /**
         * Uniqueness is per recipient, so two share changes to the same person give the same id.
         */
        @Override
        public String getUniqueId() {
            return sharedTo.getId();
        }

        @Override
        public boolean hasUniqueId() {
            return true;
        }
    }

    /**
     * Slots are indexed by ModifiedEntity ordinal and stay null until the first change for that
     * entity is added.
     */
    public static final class ChangeSet {
        /**
         * Java cannot create a generic array directly, so a raw List array is assigned to the
         * generic element type.
         */
        public final Collection<Modification>[] m_changes = new List[ModifiedEntity.values.length];

        /**
         * Untouched entities yield an immutable empty list, so callers never see null. For touched
         * entities the live backing list is returned.
         */
        public Collection<Modification> getChanges(ModifiedEntity entity) {
            Collection<Modification> res = m_changes[entity.ordinal()];
            return res != null ? res : Collections.emptyList();
        }

        /**
         * Creates the list on first use. Changes keep the order in which the parsers add them.
         */
        public void addChange(ModifiedEntity entity, Modification change) {
            Collection<Modification> changes = m_changes[entity.ordinal()];
            if (changes == null) {
                changes = new ArrayList<Modification>();
                m_changes[entity.ordinal()] = changes;
            }
            changes.add(change);
        }
    }


    /**
     * Parsing fails fast with IOException on any missing required node. On success every final
     * field is set and m_modifications holds all parsed changes.
     */
    public SheetChangeNotificationContent(StructuredObject externalObj, long token) throws IOException {
        // The target node is looked up under "summary" first, then under "notificationTarget". If
        // neither field is present, parsing stops.
        long targetToken = externalObj.getMapFieldValueToken(token, "summary");
        if (targetToken == 0) {
            targetToken = externalObj.getMapFieldValueToken(token, "notificationTarget");
        }
        if (targetToken == 0) {
            throw new IOException("missing notification target");
        }
        m_target = new NotificationTarget(externalObj, targetToken);
        // Checking for null first lets the mismatch message below print a real type instead of
        // failing with a NullPointerException.
        if (m_target.getObjectType() == null) {
            throw new IOException("object type should not be null");
        }
        if (!m_target.getObjectType().equals("sheet")) {
            throw new IOException("invalid sheet change target type " + m_target.getObjectType());
        }
        if (m_target.getObjectName() == null) {
            throw new IOException("object name should not be null");
        }

        // Read from the top-level node, before the token moves to "details". It defaults to false.
        m_systemGeneratedMessage = JsonUtil.parseBooleanValue("systemGeneratedMessage", externalObj,
                externalObj.getMapFieldValueToken(token, "systemGeneratedMessage"), false);

        // From here on the token points at the "details" node, and the lookups below are relative
        // to it.
        token = externalObj.getMapFieldValueToken(token, "details");
        if (token == 0) {
            throw new IOException("details missing");
        }
        m_modificationsSince = JsonUtil.parseLongValue("modificationsSince", externalObj,
            externalObj.getMapFieldValueToken(token, "modificationsSince"));
        m_modifiedItemFormat = JsonUtil.parseStringValue("modifiedItemFormat", externalObj,
            externalObj.getMapFieldValueToken(token, "modifiedItemFormat"));
        // Defaults to false when absent.
        m_currentlySubscribed = JsonUtil.parseBooleanValue("currentlySubscribedToRule", externalObj,
            externalObj.getMapFieldValueToken(token, "currentlySubscribedToRule"), false);
        // Defaults to true, so details are kept unless the payload explicitly says false. These
        // two flags decide whether parseComments and parseAttachments build targets or only
        // counts.
        m_includeAttachmentDetails = JsonUtil.parseBooleanValue("includeAttachmentDetails", externalObj,
            externalObj.getMapFieldValueToken(token, "includeAttachmentDetails"), true);
        m_includeCommentDetails = JsonUtil.parseBooleanValue("includeCommentDetails", externalObj,
            externalObj.getMapFieldValueToken(token, "includeCommentDetails"), true);
        m_notifyOfOwnChanges = JsonUtil.parseBooleanValue("notifyOfOwnChanges", externalObj,
            externalObj.getMapFieldValueToken(token, "notifyOfOwnChanges"));
        m_modifiedRowCount = JsonUtil.parseIntValue("modifiedRowCount", externalObj,
            externalObj.getMapFieldValueToken(token, "modifiedRowCount"));

        // The rule node is required, but its name is optional and becomes null when absent.
        long ruleToken = externalObj.getMapFieldValueToken(token, "notificationRule");
        if (ruleToken == 0) {
            throw new IOException("notification rule data missing");
        }
        m_notificationRuleId = JsonUtil.parseLongValue("id", externalObj, externalObj.getMapFieldValueToken(ruleToken,
            "id"));
        m_notificationRuleName = JsonUtil.parseStringValue("notificationName", externalObj, externalObj.getMapFieldValueToken(
            ruleToken, "notificationName"), null);

        long sheetToken = externalObj.getMapFieldValueToken(token, "sheet");
        if (sheetToken == 0) {
            throw new IOException("sheet data missing");
        }
        // The target's object id is passed along with the sheet node. The preview this builds
        // supplies the sheet and rows used by the parsers below.
        m_sheetPreview = new NotificationSheetPreview(externalObj, sheetToken, m_target.getObjectId());

        // The token is reassigned again, now to "modifications". Each section under it is
        // optional, because every parser returns immediately on token 0.
        token = externalObj.getMapFieldValueToken(token, "modifications");
        if (token == 0) {
            throw new IOException("modifications missing");
        }
        m_modifications = new ChangeSet();

        long changesToken = externalObj.getMapFieldValueToken(token, "rows");
        Sheet notificationSheet = m_sheetPreview.getEngineSheet();
        // The same list object is handed to each parser, so the flags they set become visible
        // through getRowsData.
        List<NotificationSheetPreview.RowData> previewRows = m_sheetPreview.getRowsData();
        parseRows(externalObj, changesToken, notificationSheet, m_modifications, previewRows);

        changesToken = externalObj.getMapFieldValueToken(token, "columns");
        parseColumns(externalObj, changesToken, m_modifications);

        changesToken = externalObj.getMapFieldValueToken(token, "comments");
        // Must run before parseAttachments, which uses the returned map to find the row of an
        // attachment on a comment.
        TLongLongMap commentIdToRowId = parseComments(externalObj, changesToken, notificationSheet, m_modifications, previewRows,
            m_includeCommentDetails);

        changesToken = externalObj.getMapFieldValueToken(token, "attachments");
        parseAttachments(externalObj, changesToken, commentIdToRowId, notificationSheet, m_modifications, previewRows, m_includeAttachmentDetails);

        // parse shares
        changesToken = externalObj.getMapFieldValueToken(token, "shares");
        // Runs last. Shares touch neither the preview rows nor the comment map.
        parseShares(externalObj, changesToken, m_modifications);
    }

    public Sheet getSheet() {
        return m_sheetPreview.getEngineSheet();
    }

    public boolean isSystemGeneratedMessage() {
        return m_systemGeneratedMessage;
    }

    public String getSheetName() {
        // The constructor already rejected a null name, so this assertion holds for any
        // constructed instance.
        return Assume.notNull(m_target.getObjectName());
    }

    public long getModificationsSince() {
        return m_modificationsSince;
    }

    public String getModifiedItemFormat() {
        return m_modifiedItemFormat;
    }

    public boolean isCurrentlySubscribed() {
        return m_currentlySubscribed;
    }

    public boolean notifyOfOwnChanges() {
        return m_notifyOfOwnChanges;
    }

    public boolean isIncludeAttachmentDetails() {
        return m_includeAttachmentDetails;
    }

    public boolean shouldIncludeCommentDetails() {
        return m_includeCommentDetails;
    }

    public long getNotificationRuleId() {
        return m_notificationRuleId;
    }

    public String getNotificationRuleName() {
        return m_notificationRuleName;
    }

    public int getModifiedRowCount() {
        return m_modifiedRowCount;
    }

    /**
     * Returns an empty list for entities that had no changes.
     */
    public Collection<Modification> getChanges(ModifiedEntity entity) {
        return m_modifications.getChanges(entity);
    }

    public List<NotificationSheetPreview.RowData> getRowsData() {
        return m_sheetPreview.getRowsData();
    }

    /**
     * For each element of the rows array, it builds a Modification and appends it under Rows. The
     * count defaults to 1 and the timestamp to 0, and an unknown modification type throws. outRows
     * must be indexed the same way as sheetLocator's row indexes, because the index returned by
     * findRowById is used directly in outRows.get.
     */
    public static void parseRows(StructuredObject externObj, long token, SheetLocator sheetLocator, ChangeSet outChanges,
            List<NotificationSheetPreview.RowData> outRows) throws IOException {
        if (token == 0) {
            return;
        }
        int changesCount = externObj.getArraySize(token);
        for (int changeIdx = 0; changeIdx < changesCount; ++changeIdx) {
            long changeToken = externObj.getArrayElementValueToken(token, changeIdx);

            Person maker = Person.load(externObj, externObj.getMapFieldValueToken(changeToken, "modifiedBy"),
                SystemUserType.OTHER);
            int modificationsCount = JsonUtil.parseIntValue("modifiedCount", externObj, externObj.getMapFieldValueToken(changeToken,
                "modifiedCount"), 1);
            long modifiedAt = JsonUtil.parseLongValue("modifiedAt", externObj, externObj.getMapFieldValueToken(changeToken,
                "modifiedAt"), 0);

            String modificationType = JsonUtil.parseStringValue("modificationType", externObj, externObj.getMapFieldValueToken(changeToken,
                "modificationType"));

            ModificationType mt = ModificationType.fromJson(modificationType);

            long targetToken = externObj.getMapFieldValueToken(changeToken, "target");
            Modification modification;
            // Without a target the element is an aggregate. For example, modifiedCount 5 with no
            // target becomes one Modification with count 5.
            if (targetToken == 0) {
                modification = new Modification(mt, maker, modificationsCount);
            } else {
                long rowId = JsonUtil.parseLongValue("id", externObj, externObj.getMapFieldValueToken(targetToken, "id"), 0);
                RowChangeTarget target = new RowChangeTarget(rowId, modifiedAt);
                modification = new Modification(mt, maker, target);
                // Only additions mark a row. Updates and deletions leave isNew untouched.
                if (mt == ModificationType.Added) {
                    int rowIdx = sheetLocator.findRowById(rowId);
                    // -1 means the row id is not in the preview sheet, and such rows are simply
                    // not flagged.
                    if (rowIdx != -1) {
                        outRows.get(rowIdx).isNew = true;
                    }
                }
            }
            outChanges.addChange(ModifiedEntity.Rows, modification);
        }
    }

    /**
     * Column changes never carry a target. Each element becomes an aggregate Modification, with
     * the count defaulting to 1.
     */
    public static void parseColumns(StructuredObject externObj, long token, ChangeSet outChanges) throws IOException {
        if (token == 0) {
            return;
        }
        int changesCount = externObj.getArraySize(token);
        for (int changeIdx = 0; changeIdx < changesCount; ++changeIdx) {
            long changeToken = externObj.getArrayElementValueToken(token, changeIdx);

            Person maker = Person.load(externObj, externObj.getMapFieldValueToken(changeToken, "modifiedBy"));
            int modificationsCount = JsonUtil.parseIntValue("modifiedCount", externObj, externObj.getMapFieldValueToken(changeToken,
                "modifiedCount"), 1);

            String modificationType = JsonUtil.parseStringValue("modificationType", externObj, externObj.getMapFieldValueToken(changeToken,
                "modificationType"));

            ModificationType mt = ModificationType.fromJson(modificationType);

            Modification modification = new Modification(mt, maker, modificationsCount);
            outChanges.addChange(ModifiedEntity.Columns, modification);
        }
    }

    /*
     *  Parse comment changes on the rows.
     *  Deleted comments, and all comments when details are excluded, are only counted;
     *  for other comment events we create a comment target.
     *  Returns a map from comment id to row id.
     */
    public static TLongLongMap parseComments(StructuredObject externObj, long token, SheetLocator sheetLocator, ChangeSet outChanges,
            List<NotificationSheetPreview.RowData> outRows, boolean includeCommentDetails) throws IOException {
        // Created before the token check, so the caller always receives a non-null map, which is
        // empty when the section is absent.
        TLongLongMap commentIdRowId = new TLongLongHashMap();
        if (token == 0) {
            return commentIdRowId;
        }
        int changesCount = externObj.getArraySize(token);
        for (int changeIdx = 0; changeIdx < changesCount; ++changeIdx) {
            long changeToken = externObj.getArrayElementValueToken(token, changeIdx);

            Person maker = Person.load(externObj, externObj.getMapFieldValueToken(changeToken, "modifiedBy"));
            int modificationsCount = JsonUtil.parseIntValue("modifiedCount", externObj, externObj.getMapFieldValueToken(changeToken,
                "modifiedCount"), 1);

            String modificationType = JsonUtil.parseStringValue("modificationType", externObj, externObj.getMapFieldValueToken(changeToken,
                "modificationType"));

            ModificationType mt = ModificationType.fromJson(modificationType);

            // Count-only entries add nothing to the returned map and set no row flags.
            if (mt == ModificationType.Deleted || !includeCommentDetails) {
                Modification modification = new Modification(mt, maker, modificationsCount);
                outChanges.addChange(ModifiedEntity.Comments, modification);
            } else {
                long modifiedAt = JsonUtil.parseLongValue("modifiedAt", externObj, externObj.getMapFieldValueToken(changeToken,
                    "modifiedAt"));

                long targetToken = externObj.getMapFieldValueToken(changeToken, "target");
                // With details enabled, a non-deleted change that has no target is dropped: it is
                // neither counted nor recorded.
                if (targetToken != 0) {
                    long commentId = JsonUtil.parseLongValue("id", externObj, externObj.getMapFieldValueToken(targetToken, "id"), 0);
                    long rowId = JsonUtil.parseLongValue("rowId", externObj, externObj.getMapFieldValueToken(targetToken,
                        "rowId"), 0);
                    int rowIdx = -1;
                    // A row id of 0 means the field is absent. For example, comment 7 on row 42
                    // maps 7 to 42, and if row 42 is at preview index 3, then
                    // outRows.get(3).discussionsChanged becomes true.
                    if (rowId != 0) {
                        commentIdRowId.put(commentId, rowId);
                        rowIdx = sheetLocator.findRowById(rowId);
                        if (rowIdx != -1) {
                            outRows.get(rowIdx).discussionsChanged = true;
                        }
                    }

                    CommentChangeTarget target = new CommentChangeTarget(externObj, targetToken, modifiedAt, rowIdx);
                    Modification modification = new Modification(mt, maker, target);
                    outChanges.addChange(ModifiedEntity.Comments, modification);
                }
            }
        }
        return commentIdRowId;
    }

    /**
     * Mirrors parseComments. The difference is that an attachment's row is found either directly
     * from "rowId" or, when "commentId" is set, through commentIdToRowId.
     */
    public static void parseAttachments(StructuredObject externObj, long attsToken, TLongLongMap commentIdToRowId, Sheet parentSheet,
            ChangeSet outChanges, List<NotificationSheetPreview.RowData> outRows, boolean includeAttachmentDetails) throws IOException {
        if (attsToken == 0) {
            return;
        }
        int changesCount = externObj.getArraySize(attsToken);
        for (int changeIdx = 0; changeIdx < changesCount; ++changeIdx) {
            long changeToken = externObj.getArrayElementValueToken(attsToken, changeIdx);

            Person maker = Person.load(externObj, externObj.getMapFieldValueToken(changeToken, "modifiedBy"));
            int modificationsCount = JsonUtil.parseIntValue("modifiedCount", externObj, externObj.getMapFieldValueToken(changeToken,
                "modifiedCount"), 1);

            String modificationType = JsonUtil.parseStringValue("modificationType", externObj, externObj.getMapFieldValueToken(changeToken,
                "modificationType"));

            ModificationType mt = ModificationType.fromJson(modificationType);

            // Deletions and detail-less rules yield count-only entries. These never touch row
            // flags.
            if (mt == ModificationType.Deleted || !includeAttachmentDetails) {
                Modification modification = new Modification(mt, maker, modificationsCount);
                outChanges.addChange(ModifiedEntity.Attachments, modification);
            } else {
                long modifiedAt = JsonUtil.parseLongValue("modifiedAt", externObj,
                    externObj.getMapFieldValueToken(changeToken,
                    "modifiedAt"));

                long targetToken = externObj.getMapFieldValueToken(changeToken, "target");
                if (targetToken != 0) {
                    long rowId = 0;
                    boolean onComment = false;
                    long commentId = JsonUtil.parseLongValue("commentId", externObj, externObj.getMapFieldValueToken(targetToken,
                        "commentId"), 0);
                    // A comment id missing from the map returns Trove's default no-entry value, 0.
                    // That leaves rowIdx at -1, which is the case when comment details were
                    // excluded or the comment was not recorded.
                    if (commentId != 0) {
                        rowId = commentIdToRowId.get(commentId);
                        onComment = true;
                    } else {
                        rowId = JsonUtil.parseLongValue("rowId", externObj, externObj.getMapFieldValueToken(targetToken,
                            "rowId"), 0);
                    }
                    int rowIdx = -1;
                    if (rowId != 0) {
                        rowIdx = parentSheet.findRowById(rowId);
                        if (rowIdx != -1) {
                            outRows.get(rowIdx).attachmentsChanged = true;
                        }
                    }
                    // The attachment info's parent id is the sheet id, not the row id.
                    AttachmentChangeTarget target = new AttachmentChangeTarget(externObj, targetToken, modifiedAt, parentSheet.getSheetId(), rowIdx, onComment);
                    Modification modification = new Modification(mt, maker, target);
                    outChanges.addChange(ModifiedEntity.Attachments, modification);
                }
            }
        }
    }

    /**
     * Share changes have no "modifiedCount". Each element that has a target becomes one
     * Modification, and elements without a target are skipped.
     */
    public static void parseShares(StructuredObject externObj, long token, ChangeSet outChanges) throws IOException {
        if (token == 0) {
            return;
        }
        int changesCount = externObj.getArraySize(token);
        for (int changeIdx = 0; changeIdx < changesCount; ++changeIdx) {
            long changeToken = externObj.getArrayElementValueToken(token, changeIdx);

            Person maker = Person.load(externObj, externObj.getMapFieldValueToken(changeToken, "modifiedBy"));
            long modifiedAt = JsonUtil.parseLongValue("modifiedAt", externObj, externObj.getMapFieldValueToken(changeToken,
                "modifiedAt"));

            long targetToken = externObj.getMapFieldValueToken(changeToken, "target");

            if (targetToken != 0) {
                ShareChangeTarget target = new ShareChangeTarget(externObj, targetToken, modifiedAt);
                // The entity comes from the recipient: a group goes to GroupCollaborators, anyone
                // else to Collaborators.
                ModifiedEntity changeClass = target.sharedTo.isGroup() ? ModifiedEntity.GroupCollaborators : ModifiedEntity.Collaborators;
                // Any access level other than NONE counts as Added. For example, VIEWER granted to
                // a group is recorded as an Added change under GroupCollaborators.
                ModificationType changeType = target.access != ShareChangeTarget.Access.NONE ? ModificationType.Added : ModificationType.Deleted;
                Modification modification = new Modification(changeType, maker, target);
                outChanges.addChange(changeClass, modification);
            }
        }
    }

}
