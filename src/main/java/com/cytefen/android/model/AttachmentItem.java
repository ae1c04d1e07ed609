/*
 * Represents an attachment in the home model, reachable under the RECENTS path and persisted to
 * the attachments table. Instances come from a database bean or from an AttachmentInfo; the second
 * kind has no row id and starts dirty. Renaming and favoriting return futures that are already
 * failed, delete is delegated to the Home, and obtainAttachmentInfo converts back to the
 * Parcelable form.
 */
package com.cytefen.android.model;

import com.cytefen.android.framework.model.CytefenItemId;
import com.cytefen.android.db.Database;
import com.cytefen.android.model.serialization.AttachmentItemSerializer;
import com.cytefen.android.model.serialization.DbOperations;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.Comparison;
import com.cytefen.smsheet.async.CallbackFuture;
import com.cytefen.smsheet.async.ImmediateFuture;

import java.util.Arrays;
import java.util.List;

public final class AttachmentItem extends HomeDisplayItem {
    /**
     * This bean is shared across all instances and saves, so fill overwrites every field before
     * each pack.
     */
    private static final AttachmentItemSerializer.LocalBean s_dbSaveBean = new AttachmentItemSerializer.LocalBean();

    private final long m_sheetId;

    private final Long m_rowId;

    private final String m_type;

    private final String m_subType;

    private final String m_mimeType;

    private final String m_url;

    /**
     * Database rows must supply a non-null name and type.
     */
    AttachmentItem(Home home, AttachmentItemSerializer.LocalBean bean) {
        super(home, bean.id, bean.name);

        Assume.notNull(bean.name);

        m_sheetId = bean.sheetId;
        m_rowId = bean.rowId;
        m_url = bean.url;
        m_mimeType = bean.mimeType;
        Assume.notNull(bean.type);
        m_type = bean.type;
        m_subType = bean.subType;
    }

    /**
     * Items made from an AttachmentInfo have no row id and are marked dirty.
     */
    AttachmentItem(Home home, AttachmentInfo source) {
        super(home, source.id, source.name);

        m_sheetId = source.sheetId;
        m_rowId = null;
        m_type = source.type;
        m_subType = source.subType;
        m_mimeType = source.mimeType;
        m_url = source.url;

        setDirty(true);
    }

    @Override
    public Locator<AttachmentItem> getLocator() {
        // The path is RECENTS followed by this item's id with type "attachment".
        List<CytefenItemId> path = Arrays.asList(CytefenItemId.RECENTS, new CytefenItemId(getId(), "attachment"));

        return new Locator<>(path, AttachmentItem.class);
    }

    @Override
    public boolean isFavorite() {
        return false;
    }

    @Override
    public CallbackFuture<?> delete() {
        return getHome().deleteItem(this);
    }

    @Override
    public CallbackFuture<?> rename(String name) {
        return new ImmediateFuture<>(new UnsupportedOperationException("Cannot rename attachments"));
    }

    @Override
    public CallbackFuture<?> makeFavorite(boolean isFavorite) {
        return new ImmediateFuture<>(new UnsupportedOperationException("Cannot favorite attachments"));
    }

    public String getMimeType() {
        return m_mimeType;
    }

    public String getType() {
        return m_type;
    }

    public long getSheetId() {
        return m_sheetId;
    }

    public String getSubType() {
        return m_subType;
    }

    public String getUrl() {
        return m_url;
    }

    public Sheet getSheet() {
        return (Sheet) getHome().findItem(new CytefenItemId(m_sheetId, "sheet"));
    }

    public AttachmentInfo obtainAttachmentInfo() {
        return new AttachmentInfo(this);
    }

    /**
     * Attachments are leaves, so any remaining path segment is rejected.
     */
    @Override
    Locatable locateItem(List<CytefenItemId> path) {
        if (!path.isEmpty()) {
            throw new RuntimeException("invalid path");
        }

        return this;
    }

    /**
     * Only the names are compared; id, sheet and type are ignored.
     */
    synchronized public boolean sameAs(AttachmentInfo attachment) {
        return Comparison.equals(getName(), attachment.name);
    }

    @Override
    public <V extends Visitor> V accept(V visitor) {
        visitor.visit(this);

        return visitor;
    }

    @Override
    void doSave(Database.Transaction tran, DbOperations dbOperations) {
        fill(s_dbSaveBean);

        // Each save first prunes attachment rows whose id no longer appears among the 'attachment'
        // entries in recents, and then writes this item's row.
        tran.execute("DELETE FROM attachments WHERE id NOT IN (SELECT id FROM recents WHERE type = 'attachment');");
        dbOperations.replaceTableRow(tran, AttachmentItemSerializer.TABLE_DESCRIPTOR, s_dbSaveBean.pack(), null);
    }

    @Override
    void delete(Database.Transaction tran, DbOperations dbOperations) {
        dbOperations.deleteTableRow(tran, AttachmentItemSerializer.TABLE_DESCRIPTOR, getId());
    }

    @Override
    String getDbType() {
        return "attachment";
    }

    /**
     * Copies every persisted field, including the row id, into the bean.
     */
    private void fill(AttachmentItemSerializer.LocalBean bean) {
        bean.id = getId();
        bean.name = getName();
        bean.sheetId = m_sheetId;
        bean.rowId = m_rowId;
        bean.url = m_url;
        bean.mimeType = m_mimeType;
        bean.type = m_type;
        bean.subType = m_subType;
    }
}
