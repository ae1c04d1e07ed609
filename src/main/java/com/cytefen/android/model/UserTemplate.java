/*
 * Home item for a template saved by the user, stored as one row of the user-template table. It
 * builds locators from a "template" id, resolves itself or its sharing child from a path, and asks
 * Home to create sheets from itself. It reports that it cannot be shared.
 */
package com.cytefen.android.model;

import com.cytefen.android.framework.model.CytefenItemId;
import com.cytefen.android.db.Database;
import com.cytefen.android.model.serialization.DbOperations;
import com.cytefen.android.model.serialization.ShareableHomeLeafObjectSerializer;
import com.cytefen.android.model.serialization.UserTemplateSerializer;
import com.cytefen.smsheet.async.CallbackFuture;

import java.util.List;

public final class UserTemplate
        extends ShareableHomeLeafItem
        implements Template {
    /**
     * One static bean serves every save: doSave fills it and then packs it on each call.
     */
    private static final ShareableHomeLeafObjectSerializer.LocalBean s_dbSaveBean =
            new ShareableHomeLeafObjectSerializer.LocalBean();

    public static Locator<UserTemplate> getLocator(long id) {
        // The numeric constructor throws for id 0, so a template with id 0 cannot get a locator.
        return new Locator<>(
                HomeItem.getPath(new CytefenItemId(id, "template")), UserTemplate.class);
    }

    @Override
    public Locator<UserTemplate> getLocator() {
        return getLocator(getId());
    }

    public boolean canCreateSheet() {
        // Creating a sheet is allowed exactly when the parent container allows editing its
        // children.
        return getParent().canEditChildren();
    }

    public CallbackFuture<Sheet> createSheet(String name, boolean copyDiscussions) {
        // The template's own parent is passed as the container for the new sheet.
        return getHome().createSheet(m_parent, this, name, copyDiscussions);
    }

    @Override
    public <V extends HomeDisplayItem.Visitor> V accept(V visitor) {
        visitor.visit(this);
        return visitor;
    }

    @Override
    public boolean canShare() {
        return false;
    }

    @Override
    Locatable locateItem(List<CytefenItemId> path) {
        // An empty path resolves to this item. Otherwise the first element must be the SHARING
        // constant itself, because it is compared by identity; any later elements are not
        // examined.
        if (path.isEmpty()) {
            return this;
        }
        if (path.get(0) != CytefenItemId.SHARING) {
            throw new RuntimeException("invalid path");
        }
        return getSharing();
    }

    @Override
    void doSave(Database.Transaction xaction, DbOperations dbOps) {
        // Fill and pack run together on the shared bean, so the packed row reflects this item
        // only.
        fill(s_dbSaveBean);
        dbOps.replaceTableRow(
                xaction, UserTemplateSerializer.TABLE_DESCRIPTOR, s_dbSaveBean.pack(), null);
    }

    @Override
    void delete(Database.Transaction xaction, DbOperations dbOps) {
        // The row is found by this template's id.
        dbOps.deleteTableRow(xaction, UserTemplateSerializer.TABLE_DESCRIPTOR, getId());
    }

    @Override
    public <T extends Shareable.Visitor> T accept(T visitor) {
        visitor.visit(this);
        return visitor;
    }

    @Override
    String getDbType() {
        // The database type matches the type used in the locator id.
        return "template";
    }

    UserTemplate(Home home, HomeContainer parent,
                 ShareableHomeLeafObjectSerializer.LocalBean bean) {
        super(home, parent, bean);
    }

    UserTemplate(Home home, HomeContainer parent,
                 ShareableHomeLeafItem.Bean bean) {
        super(home, parent, bean);
    }
}
