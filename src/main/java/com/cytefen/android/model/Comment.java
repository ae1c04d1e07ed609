package com.cytefen.android.model;

import com.cytefen.android.apiclientprovider.dto.CommentData;
import com.cytefen.android.contacts.model.Person;
import com.cytefen.android.framework.model.ProfileImage;
import com.cytefen.android.framework.model.CytefenItemId;
import com.cytefen.android.model.remote.requests.AddAttachmentCall;
import com.cytefen.android.util.CollectionsUtil;
import com.cytefen.android.util.FilteredIterable;
import com.cytefen.android.util.JsonUtil;
import com.cytefen.smsheet.AccessLevel;
import com.cytefen.smsheet.StructuredObject;
import com.cytefen.smsheet.async.CallbackFuture;

import java.io.IOException;
import java.util.List;

/**
 * A single comment inside a CommentThread. Its identity is its id alone, and the grid is always
 * reached through the parent thread's holder.
 */
public final class Comment extends GridObject implements AttachmentHolder, AssociatedData.Item
{
    public static Locator<Comment> getLocator(Grid grid, long id)
    {
        return new Locator<>(getPath(grid, id), Comment.class);
    }

    @Override
    public Locator<Comment> getLocator()
    {
        return getLocator(getGrid(), getId());
    }

    @Override
    public boolean equals(Object other)
    {
        // Equality and hashCode use only m_id, so a copy rebuilt from newer data with different
        // text or times still equals this one.
        if (this == other) { return true; }
        if (other == null) { return false; }
        if(getClass() != other.getClass()) { return false; }
        Comment obj = (Comment)other;
        return m_id == obj.m_id;
    }

    @Override
    public int hashCode()
    {
        // Folds the 64-bit id into an int the same way Long.hashCode does. It must stay based on
        // m_id alone to match equals.
        return (int)(m_id ^ (m_id >>> 32));
    }

    @Override
    public Grid getGrid()
    {
        return m_parent.getHolder().getGrid();
    }

    @Override
    public Iterable<Attachment> getAllAttachments()
    {
        // The filter is re-evaluated on each iteration over the grid's full attachment list.
        // Matching relies on the holder's equals, which compares ids.
        return new FilteredIterable<>(getGrid().getAllAttachments(),
                attachment -> attachment.getHolder().equals(this));
    }

    public long getDefiningSheetId() {
        return m_parent.getDefiningSheetId();
    }

    @Override
    public <T extends Visitor> T accept(T visitor)
    {
        visitor.visit(this);
        return visitor;
    }

    @Override
    public long getRowId() {
        // 0 means "no row": a thread held by a SheetGrid gives 0 here.
        CommentThreadHolder holder = m_parent.getHolder();
        if (holder instanceof Row) {
            return ((Row) holder).getId();
        }

        return 0L;
    }

    @Override
    public long getSheetId() {
        // Nonzero only for sheet-level threads. Row-held comments report 0 and expose their row
        // through getRowId instead.
        CommentThreadHolder holder = m_parent.getHolder();
        if (holder instanceof SheetGrid) {
            return holder.getDefiningSheetId();
        }

        return 0L;
    }
    public static List<CytefenItemId> getPath(Grid grid, long id)
    {
        // The grid's path with one (id, "comment") element appended. A thread uses
        // "comment_thread" instead, so the two locators never collide.
        return CollectionsUtil.combine(grid.getPath(), new CytefenItemId(id, "comment"));
    }

    public CommentThread getParent()
    {
        return m_parent;
    }

    @Override
    public long getId()
    {
        return m_id;
    }

    public long getCreationDate()
    {
        return m_createdAt;
    }

    public long getModificationDate()
    {
        return m_modifiedAt;
    }

    public Person getCreator()
    {
        return m_creator;
    }

    public String getText()
    {
        return m_text;
    }

    public void setText(String value)
    {
        m_text = value;
    }

    public void setModifiedAt(long value)
    {
        m_modifiedAt = value;
    }

    /**
     * May the comment be deleted?
     *
     * A deletable comment must satisfy all the following:
     * 1. Parent comment thread holder is editable.
     * 2. Either of these:
     *    a. User with at least Admin access.
     *    b. Regular user with at least Commenter access who also created the comment.
     * @return Returns true if the comment may be deleted by the user.
     */
    public boolean isDeletable() {
        CommentThreadHolder commentHolder = getParent().getHolder();
        AccessLevel accessLevel = commentHolder.getGrid().getSheetEngineWrapper().getAccessLevel(getParent().getDefiningSheetId());
        // Ordinal comparison assumes AccessLevel constants are declared from least to most
        // privileged.
        if (accessLevel.ordinal() >= AccessLevel.Admin.ordinal()) {
            // Admins can delete any comment as long as the holder is editable.
            return commentHolder.isCommentHolderEditable();
        } else if (accessLevel.ordinal() >= AccessLevel.Commenter.ordinal()){
            // Regular users can delete their own comments granted they have at least commenter access.
            return commentHolder.isCommentHolderEditable() && isAuthoredByCurrentUser();
        } else {
            // Below Commenter, no one may delete, not even the author.
            return false;
        }
    }

    /**
     * May the comment be edited?
     *
     * An editable comment must satisfy all the following:
     * 1. Parent comment thread holder is editable.
     * 2. Regular user with at least Commenter access who also created the comment.
     *
     * @return Returns true if the comment may be edited by the user.
     */
    public boolean isEditable() {
        CommentThreadHolder commentHolder = getParent().getHolder();
        // Unlike isDeletable, there is no Admin branch here. An admin may delete another user's
        // comment but not edit it.
        AccessLevel accessLevel = commentHolder.getGrid().getSheetEngineWrapper().getAccessLevel(getParent().getDefiningSheetId());
        // Regular users can edit their own comments granted they have at least commenter access.
        return commentHolder.isCommentHolderEditable() && (accessLevel.ordinal() >= AccessLevel.Commenter.ordinal()) && isAuthoredByCurrentUser();
    }

    /**
     * Is this comment authored by the current logged in user?
     * Compares the session's user email against the creator's email, ignoring case.
     * @return Returns true if the comment is authored by the current logged in user.
     */
    public boolean isAuthoredByCurrentUser() {
        // With no session or no email, this returns false, so editing is refused and deletion is
        // left to admins.
        String currentUserLogin = null;
        Session session = getParent().getHolder().getGrid().getSession();
        if (session != null) {
            currentUserLogin = session.getUserEmail();
        }

        // A null creator email makes equalsIgnoreCase return false.
        return (currentUserLogin != null) &&
                currentUserLogin.equalsIgnoreCase(m_creator.getEmail());
    }

    @Override
    public CallbackFuture<?> addAttachment(String name, UploadStreamProvider uploadStreamProvider)
    {
        Grid grid = getGrid();
        Session session = grid.getSession();
        // "comment" tells the call which kind of object the id refers to. The processor is bound
        // to this comment, so the new attachment is recorded against it.
        AddAttachmentCall<?> call = new AddAttachmentCall<>(session.getCallContext(), m_parent.getDefiningSheetId(), this.getId(), "comment", name, uploadStreamProvider, grid.createAddAttachmentResponseProcessor(this));
        return grid.remoteExecute(call);
    }

    @Override
    public CallbackFuture<?> addAttachmentLink(String name, String url, String attachmentType, String description)
    {
        Grid grid = getGrid();
        Session session = grid.getSession();
        AddAttachmentCall<?> call = new AddAttachmentCall<>(session.getCallContext(), m_parent.getDefiningSheetId(), this.getId(), "comment", name, url, attachmentType, description, grid.createAddAttachmentResponseProcessor(this));
        return grid.remoteExecute(call);
    }

    @Override
    public CallbackFuture<?> deleteAttachment(Attachment attachment)
    {
        throw new IllegalStateException("not yet implemented");
    }

    public Comment(CommentThread parent, CommentData comment) {
        m_parent = parent;
        this.m_id = comment.getId();
        this.m_text = comment.getText();
        this.m_creator = Person.createSingleUser(comment.getCreatedBy());
        this.m_createdAt = comment.getCreatedAt();
        this.m_modifiedAt = comment.getModifiedAt();
    }

    /**
     * Token 0 means a field is absent. Text may be absent and then stays null. createdBy is
     * required, and its email is parsed with no fallback, while name and profileImage may be
     * missing.
     */
    public Comment(CommentThread parent, StructuredObject objectReader, long commentToken) throws IOException {
        m_parent = parent;
        m_id = JsonUtil.parseLongValue("id", objectReader, objectReader.getMapFieldValueToken(commentToken, "id"));

        long textToken = objectReader.getMapFieldValueToken(commentToken, "text");
        m_text = JsonUtil.parseStringValue("text", objectReader, textToken, null);

        long creatorToken = objectReader.getMapFieldValueToken(commentToken, "createdBy");
        if (creatorToken == 0) { throw new IOException("missing createdBy field"); }
        String creatorEmail = JsonUtil.parseStringValue("email", objectReader, objectReader.getMapFieldValueToken(creatorToken, "email"));
        String creatorName = JsonUtil.parseStringValue("name", objectReader, objectReader.getMapFieldValueToken(creatorToken, "name"), null);
        long profileImageToken = objectReader.getMapFieldValueToken(creatorToken, "profileImage");
        // The profile image is parsed only when present, otherwise the creator gets null.
        ProfileImage profileImage = (profileImageToken != 0) ? new ProfileImage(objectReader, profileImageToken) : null;
        m_creator = Person.createSingleUser(creatorEmail, creatorName, profileImage);

        m_createdAt = JsonUtil.parseLongValue("createdAt", objectReader, objectReader.getMapFieldValueToken(commentToken, "createdAt"));
        m_modifiedAt = JsonUtil.parseLongValue("modifiedAt", objectReader, objectReader.getMapFieldValueToken(commentToken, "modifiedAt"));
    }

    public final CommentThread m_parent;
    public final long m_id;
    public final long m_createdAt;
    /**
     * Only modification time and text can change after construction, through setModifiedAt and
     * setText, to reflect local edits.
     */
    public long m_modifiedAt;
    public String m_text;
    public final Person m_creator;
}
