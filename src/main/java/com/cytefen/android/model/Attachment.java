/*
 * Models one attachment as an AssociatedData item whose row id and sheet id come from the kind of
 * holder it hangs off, which decides whether it is indexed by row or by sheet. Each constructor
 * builds the AttachmentInfo from a different source and computes a collation key for the name
 * once, for later name sorting. The session, and so the collator, is reached through the holder's
 * grid, so m_holder must be assigned before the key is computed.
 */
package com.cytefen.android.model;

import com.cytefen.android.framework.model.AttachmentInfo;
import com.cytefen.android.framework.model.CytefenItemId;
import com.cytefen.android.util.CollectionsUtil;
import com.cytefen.android.util.JsonUtil;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.text.CollationKey;
import java.util.List;
import java.util.Map;

public final class Attachment extends GridObject implements AssociatedData.Item
{
    public final AttachmentHolder m_holder;
    public final AttachmentInfo m_info;
    public final CollationKey m_collationKey;
    public final long m_createdAt;
    public final GridCallFactory m_gridCallFactory;

    // Methods

    public static Locator<Attachment> getLocator(Grid grid, long id)
    {
        return new Locator<>(getPath(grid, id), Attachment.class);
    }

    public Locator<Attachment> getLocator()
    {
        Grid grid = getGrid();

        return getLocator(grid, getId());
    }

    public Grid getGrid()
    {
        return m_holder.getGrid();
    }

    @Override
    public long getRowId()
    {
        // A Row holder gives its own id, and comment threads and comments report the row they
        // belong to. Any other holder yields 0, which sends the attachment to the sheet index.
        if (m_holder instanceof Row)
        {
            return ((Row)m_holder).getId();
        }

        if (m_holder instanceof CommentThread)
        {
            return ((CommentThread)m_holder).getRowId();
        }

        if (m_holder instanceof Comment)
        {
            return ((Comment)m_holder).getRowId();
        }

        return 0;
    }

    @Override
    public long getSheetId()
    {
        // Nonzero only for a SheetGrid holder, so row-level attachments are never also filed under
        // their sheet.
        return m_holder instanceof SheetGrid ? m_holder.getDefiningSheetId() : 0;
    }

    public AttachmentInfo getInfo()
    {
        return m_info;
    }

    public AttachmentHolder getHolder()
    {
        return m_holder;
    }

    // GridObject members

    @Override
    public long getId()
    {
        return m_info.id;
    }

    public CollationKey getCollationKey()
    {
        return m_collationKey;
    }

    public long getCreationDate()
    {
        return m_createdAt;
    }

    // Lifetime

    public Attachment(
        AttachmentHolder holder,
        AttachmentInfo info,
        Long createdAt,
        GridCallFactory gridCallFactory)
    {
        m_holder = holder;
        m_info = info;
        m_collationKey = getSession().getCollator().getCollationKey(m_info.name);
        // createdAt is unboxed here, so a null value throws NullPointerException.
        m_createdAt = createdAt;
        m_gridCallFactory = gridCallFactory;
    }

    @Deprecated
    public Attachment(AttachmentHolder holder,
        StructuredObject structuredObject,
        long mapToken,
        GridCallFactory gridCallFactory) throws IOException
    {
        m_holder = holder;
        // The holder's defining sheet id is passed into the info built from the structured object
        // node at mapToken.
        m_info = AttachmentInfoExtKt.createAttachmentInfoFromStructuredObject(structuredObject, mapToken, holder.getDefiningSheetId());
        m_collationKey = getSession().getCollator().getCollationKey(m_info.name);
        m_createdAt = JsonUtil.parseLongValue("createdAt", structuredObject,
            structuredObject.getMapFieldValueToken(mapToken, "createdAt"));
        m_gridCallFactory = gridCallFactory;
    }

    public Attachment(AttachmentHolder holder,
        Map<String, Object> mapValues,
        GridCallFactory gridCallFactory) throws IOException
    {
        m_holder = holder;
        m_info = AttachmentInfoExtKt.createAttachmentInfoFromMap(mapValues, holder.getDefiningSheetId());
        m_collationKey = getSession().getCollator().getCollationKey(m_info.name);
        m_createdAt = JsonUtil.parseLongValue("createdAt", mapValues);
        m_gridCallFactory = gridCallFactory;
    }

    public static List<CytefenItemId> getPath(Grid grid, long attachmentId)
    {
        // The attachment path is the grid's path with one extra component of type attachment
        // appended.
        return CollectionsUtil.combine(grid.getPath(), new CytefenItemId(attachmentId, "attachment"));
    }

    // Implementation

    public Session getSession()
    {
        return m_holder.getGrid().getSession();
    }

    // Method Access

    public GridCallFactory getGridCallFactory()
    {
        return m_gridCallFactory;
    }
}
