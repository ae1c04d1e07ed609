/*
 * Models one comment thread on a holder, which the holder's visitor shows may be a Row or a
 * SheetGrid, and builds it from either a token-based StructuredObject reader or a decoded map.
 * Identity rests only on the numeric id, while the grid, session and defining sheet id are all
 * reached through the holder. Comments and attachments are not stored here; they are found by
 * filtering the grid's full lists for items whose parent is this thread. Refresh and comment
 * deletion build a call through the injected GridCallFactory, pair it with a response processor
 * from the grid, and run it with the grid's remoteExecute, returning its future.
 */
package com.cytefen.android.model;

import com.cytefen.android.contacts.model.Person;
import com.cytefen.android.framework.model.CytefenItemId;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.CollectionsUtil;
import com.cytefen.android.util.FilteredIterable;
import com.cytefen.android.util.JsonUtil;
import com.cytefen.smsheet.AccessLevel;
import com.cytefen.smsheet.StructuredObject;
import com.cytefen.smsheet.async.CallbackFuture;

import java.io.IOException;
import java.text.CollationKey;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public final class CommentThread extends GridObject implements AttachmentHolder, AssociatedData.Item {
    public static Locator<CommentThread> getLocator(Grid grid, long id)
    {
        return new Locator<>(getPath(grid, id), CommentThread.class);
    }

    @Override
    public Locator<CommentThread> getLocator()
    {
        return getLocator(getGrid(), getId());
    }

    /**
     * Equality checks the exact class and m_id only, so two instances loaded at different times
     * for the same thread are equal; the comment and attachment filters below, which call
     * getParent().equals(this), depend on this.
     */
    @Override
    public boolean equals(Object other)
    {
        if (this == other) { return true; }
        if (other == null) { return false; }
        if(getClass() != other.getClass()) { return false; }
        CommentThread obj = (CommentThread)other;
        return m_id == obj.m_id;
    }

    @Override
    public int hashCode()
    {
        // Folds the 64-bit id into an int by XOR-ing its high and low halves, matching equals; for
        // example, id 0x100000002 gives 1 ^ 2 = 3.
        return (int)(m_id ^ (m_id >>> 32));
    }

    @Override
    public Grid getGrid()
    {
        return m_holder.getGrid();
    }

    /**
     * Returns the row id only when the holder is a Row; any other holder, such as a sheet-level
     * one, yields 0.
     */
    @Override
    public long getRowId() {
        CommentThreadHolder holder = m_holder;
        if (holder instanceof Row) {
            return ((Row) holder).getId();
        }

        return 0L;
    }

    /**
     * Mirrors getRowId: only a SheetGrid holder yields its defining sheet id, and any other holder
     * yields 0.
     */
    @Override
    public long getSheetId() {
        CommentThreadHolder holder = m_holder;
        if (holder instanceof SheetGrid) {
            return holder.getDefiningSheetId();
        }

        return 0L;
    }

    /**
     * The thread's path is the grid's path with one item of kind "comment_thread" appended;
     * getLocator pairs that path with this class.
     */
    public static List<CytefenItemId> getPath(Grid grid, long id)
    {
        return CollectionsUtil.combine(grid.getPath(), new CytefenItemId(id, "comment_thread"));
    }

    public CommentThreadHolder getHolder()
    {
        return m_holder;
    }

    public Session getSession() {
        return m_holder.getGrid().getSession();
    }

    @Override
    public long getId()
    {
        return m_id;
    }

    /**
     * Returns the comment date (in ms) of the most recent comment on this thread.
     * @return The comment date (in ms) of the most recent comment on this thread.
     */
    public long getLastCommentedAt()
    {
        return m_lastCommentedAt;
    }

    /**
     * Returns the thread title.
     * @return The thread title.
     */
    public String getTitle()
    {
        return m_title;
    }

    public void setTitle(String value)
    {
        // Null becomes the empty string and other values are trimmed. The collation key is
        // computed only in the constructors, so a later setTitle does not change getCollationKey.
        m_title = (value == null) ? "" : value.trim();
    }

    public CollationKey getCollationKey() {
        return m_collationKey;
    }


    public Person getLastCommentedBy()
    {
        return m_lastCommentedBy;
    }

    public Person getCreatedBy() {
        return m_createdBy;
    }

    /**
     * Returns a count of the number of comments on this thread.
     * @return A count of the number of comments on this thread.
     */
    public int getCommentCount()
    {
        return m_commentCount;
    }

    /**
     * Sets the number of comments on this thread; negative values are stored as 0.
     * @param value The number of comments on this thread.
     */
    public void setCommentCount(int value)
    {
        m_commentCount = (value < 0) ? 0 : value;
    }

    public Iterable<Comment> getComments()
    {
        // Lazily scans every comment in the grid and keeps those whose parent equals this thread
        // by id, so the cost grows with the grid's total comment count rather than with this
        // thread's.
        return new FilteredIterable<>(getHolder().getGrid().getAllComments(),
                comment -> comment.getParent().equals(this));
    }

    /**
     * @return boolean if this thread can be deleted by the user. Only users with at least Admin access can delete.
     */
    public boolean isDeletable() {
        // Deleting a thread needs an editable holder and Admin or higher on the defining sheet;
        // authorship plays no part. The check compares enum ordinals, so it depends on the
        // declaration order of AccessLevel.
        CommentThreadHolder commentHolder = getHolder();
        AccessLevel accessLevel = commentHolder.getGrid().getSheetEngineWrapper().getAccessLevel(getDefiningSheetId());
        return commentHolder.isCommentHolderEditable() && (accessLevel.ordinal() >= AccessLevel.Admin.ordinal());
    }

    public CallbackFuture<?> refresh()
    {
        Session session = getSession();
        // The response processor comes from the grid and is bound to this thread, so the server's
        // reply is handled there; this method only returns the future from remoteExecute.
        Callable<?> call = m_gridCallFactory.createLoadCommentThreadCall(session.getCallContext(), getDefiningSheetId(), m_id, m_holder.getGrid().createRefreshCommentThreadResponseProcessor(this));
        return m_holder.getGrid().remoteExecute(call);
    }

    public CallbackFuture<?> removeComment(Comment comment)
    {
        Session session = getSession();
        // The delete call names the comment's id under this thread's defining sheet, and its
        // processor is bound to the comment; nothing here changes m_commentCount.
        Callable<?> call = m_gridCallFactory.createDeleteCommentCall(session.getCallContext(), getDefiningSheetId(), comment.getId(), m_holder.getGrid().createDeleteCommentResponseProcessor(comment));
        return m_holder.getGrid().remoteExecute(call);
    }


    @Override
    public long getDefiningSheetId()
    {
        return m_holder.getDefiningSheetId();
    }

    @Override
    public Iterable<com.cytefen.android.model.Attachment> getAllAttachments()
    {
        // Keeps attachments held by the thread itself and those held by any Comment whose parent
        // is this thread, so the thread's list also includes its comments' attachments.
        return new FilteredIterable<>(m_holder.getGrid().getAllAttachments(), attachment -> {
            AttachmentHolder holder = attachment.getHolder();
            return holder.equals(this) || (holder instanceof Comment && ((Comment) holder).getParent().equals(this));
        });
    }

    @Override
    public CallbackFuture<?> addAttachment(String name, UploadStreamProvider uploadStreamProvider)
    {
        // A thread accepts no attachment changes of its own; attachments are added through a
        // Comment instead.
        throw new UnsupportedOperationException("cannot add attachment to a comment thread");
    }

    @Override
    public CallbackFuture<?> addAttachmentLink(String name, String url, String attachmentType, String description)
    {
        throw new UnsupportedOperationException("cannot add attachment to a comment thread");
    }

    @Override
    public CallbackFuture<?> deleteAttachment(Attachment attachment)
    {
        throw new UnsupportedOperationException("cannot delete attachment from a comment thread");
    }

    @Override
    public <T extends Visitor> T accept(T visitor)
    {
        visitor.visit(this);
        return visitor;
    }

    @Deprecated
    public CommentThread(CommentThreadHolder holder, StructuredObject objectReader, long threadToken, long commentToken, GridCallFactory gridCallFactory) throws IOException {
        // The holder is assigned first because getSession, used a few lines below for the
        // collator, reaches the session through m_holder. A token value of 0 from
        // getMapFieldValueToken is treated as a missing field throughout.
        m_holder = holder;

        m_id = JsonUtil.parseLongValue("id", objectReader, objectReader.getMapFieldValueToken(threadToken, "id"));

        setTitle(JsonUtil.parseStringValue("title", objectReader, objectReader.getMapFieldValueToken(threadToken, "title"), null));
        // The collation key is built from the already trimmed title with the session's collator.
        m_collationKey = getSession().getCollator().getCollationKey(m_title);


        long lastCommentedByToken = objectReader.getMapFieldValueToken(threadToken, "lastCommentedUser");

        // If the thread has no lastCommentedUser, the createdBy of the comment given by
        // commentToken is used instead. A commentToken of 0 means no comment was supplied, so the
        // missing field is an IOException; for example, a thread without lastCommentedUser plus a
        // comment that has createdBy takes that comment's creator.
        if (lastCommentedByToken == 0)
        {
            if (commentToken == 0) {

                throw new IOException("no last commented field");
            }
            else
            {
                lastCommentedByToken = objectReader.getMapFieldValueToken(commentToken, "createdBy");
                if (lastCommentedByToken == 0)
                {
                    throw new IOException("no last commented field");
                }
            }
        }

        m_lastCommentedBy = Person.load(objectReader, lastCommentedByToken);


        // Same fallback for the time: the thread's lastCommentedAt, else the comment's createdAt,
        // else an IOException.
        long lastCommentedAtToken = objectReader.getMapFieldValueToken(threadToken, "lastCommentedAt");
        if (lastCommentedAtToken == 0)
        {
            if (commentToken == 0)
            {
                throw new IOException("no last commented field");
            }
            else
            {
                lastCommentedAtToken = objectReader.getMapFieldValueToken(commentToken, "createdAt");
                if (lastCommentedAtToken == 0)
                {
                    throw new IOException("no last commented field");
                }
            }
        }

        m_lastCommentedAt = JsonUtil.parseLongValue("lastCommentedAt", objectReader, lastCommentedAtToken, 0L);

        m_commentCount = JsonUtil.parseIntValue("commentCount", objectReader, objectReader.getMapFieldValueToken(threadToken, "commentCount"), 0);


        // Unlike the last-commented fields, createdBy has no fallback and must be present on the
        // thread.
        long createdByToken = objectReader.getMapFieldValueToken(threadToken, "createdBy");
        if (createdByToken == 0)
        {
            throw new IOException("no created by user field");
        }
        m_createdBy = Person.load(objectReader, createdByToken);

        // The factory is needed later by refresh and removeComment.
        m_gridCallFactory = gridCallFactory;
    }

    /**
     * Mirrors the token constructor, with different fallbacks. A missing user falls back to the
     * thread map's own createdBy rather than a comment's, and a missing time falls back to
     * createdAt and then to 0 instead of throwing.
     */
    public CommentThread(CommentThreadHolder holder, Map<String, Object> mapReader, GridCallFactory gridCallFactory) throws IOException
    {
        m_holder = holder;

        // Initialize comment thread id
        m_id = JsonUtil.parseLongValue("id", mapReader);

        // Initialize comment thread title
        Object titleObject = mapReader.getOrDefault("title", null);
        setTitle((String) titleObject);
        m_collationKey = getSession().getCollator().getCollationKey(m_title);

        // Initialize last commented user
        Map lastCommentedUserMap = null;
        if (mapReader.containsKey("lastCommentedUser")) {
            lastCommentedUserMap = (Map) mapReader.get("lastCommentedUser");
        }
        // An absent, null or empty lastCommentedUser map falls back to createdBy; if that is also
        // null or empty, the next check throws.
        if ((lastCommentedUserMap == null || lastCommentedUserMap.isEmpty()) && mapReader.containsKey("createdBy")) {
            lastCommentedUserMap = (Map) mapReader.get("createdBy");
        }

        if (lastCommentedUserMap == null || lastCommentedUserMap.isEmpty())
        {
            throw new IOException("no last commented user field");
        } else {
            m_lastCommentedBy = Person.load(lastCommentedUserMap);
        }

        // Initialize last commented at
        if (mapReader.containsKey("lastCommentedAt")) {
            m_lastCommentedAt = JsonUtil.parseLongValue("lastCommentedAt", mapReader);
        } else if (mapReader.containsKey("createdAt")) {
            m_lastCommentedAt = JsonUtil.parseLongValue("createdAt", mapReader);
        } else {
            // Neither field present; default to 0.
            m_lastCommentedAt = 0L;
        }

        // Initialize comment count
        m_commentCount = JsonUtil.parseIntValue("commentCount", mapReader, 0);

        //Initialize created by
        if (mapReader.containsKey("createdBy")) {
            // The createdBy key must be present; without it, an IOException is thrown.
            m_createdBy = Person.load(Assume.notNull((Map) mapReader.get("createdBy")));
        } else {
            throw new IOException("no createdBy field");
        }

        m_gridCallFactory = gridCallFactory;
    }

    public final CommentThreadHolder m_holder;
    public final long m_id;
    public final Person m_lastCommentedBy;
    public final Person m_createdBy;
    public final long m_lastCommentedAt;
    /**
     * The title and the comment count are the only mutable fields. The last-commented values keep
     * what was read at construction.
     */
    public String m_title;
    public int m_commentCount;
    public final GridCallFactory m_gridCallFactory;
    public final CollationKey m_collationKey;
}
