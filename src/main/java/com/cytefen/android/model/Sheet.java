package com.cytefen.android.model;

import com.cytefen.android.framework.model.CytefenItemId;
import com.cytefen.android.db.Database;
import com.cytefen.android.model.serialization.DbOperations;
import com.cytefen.android.model.serialization.ShareableHomeLeafObjectSerializer;
import com.cytefen.android.model.serialization.SheetSerializer;
import com.cytefen.smsheet.async.CallbackFuture;

/**
 * Actual data in the home is organized as sheets. A sheet represents a single, editable excel-like spread sheet.
 */
public final class Sheet extends GridItem implements Searchable {
    /**
     * Reusable local bean for saving a sheet to the DB.
     */
    private static final ShareableHomeLeafObjectSerializer.LocalBean s_dbSaveBean =
            new ShareableHomeLeafObjectSerializer.LocalBean();

    /**
     * Returns the home resource locator of the sheet with the specified id.
     *
     * @param sheetId The id of the desired sheet.
     * @return home resource locator for a sheet identified by the one known attribute.
     */
    public static Locator<Sheet> getLocator(long sheetId) {
        // The "sheet" type tag here matches the one reported by getDbType.
        return new Locator<>(HomeItem.getPath(new CytefenItemId(sheetId, "sheet")), Sheet.class);
    }

    @Override
    public Locator<Sheet> getLocator() {
        return getLocator(getId());
    }

    /**
     * Returns the locator for the <code>SheetGrid</code> associated with the sheet.
     *
     * @return the locator of the grid associated with the sheet.
     */
    public Locator<SheetGrid> getGridLocator() {
        return SheetGrid.getLocator(getId());
    }

    public boolean canDuplicate() {
        // Duplicating needs edit rights on the parent container, not on the sheet itself.
        return getParent().canEditChildren();
    }

    /**
     * Duplicates the sheet.
     *
     * @param name The name of the duplicated sheet.
     * @return The <code>CallbackFuture</code> that you can query to wait for the result.
     */
    public CallbackFuture<Sheet> duplicate(String name) {
        return getHome().duplicateSheet(this, name);
    }

    @Override
    public Search createSearch() {
        return new Search(this);
    }

    /**
     * There is one accept per visitor interface. The overload chosen depends on the visitor's
     * static type, and each one returns the same visitor so the caller can read its result.
     */
    @Override
    public <V extends HomeDisplayItem.Visitor> V accept(V visitor) {
        visitor.visit(this);
        return visitor;
    }

    @Override
    public <T extends Sendable.Visitor> T accept(T visitor) {
        visitor.visit(this);
        return visitor;
    }

    @Override
    public <T extends Shareable.Visitor> T accept(T visitor) {
        visitor.visit(this);
        return visitor;
    }

    @Override
    public <T extends Searchable.Visitor> T accept(T visitor) {
        visitor.visit(this);

        return visitor;
    }

    Sheet(Home home, HomeContainer parent, Bean bean) {
        super(home, parent, bean);
    }

    Sheet(Home home, HomeContainer parent, ShareableHomeLeafObjectSerializer.LocalBean bean) {
        super(home, parent, bean);
    }

    /**
     * Takes Sheet.Bean, so it overloads the inherited comparison rather than overriding it; a call
     * reaches this version only when the argument's static type is Sheet.Bean.
     */
    synchronized boolean sameAs(HomeContainer parent, Bean bean) {
        return super.sameAs(parent, bean);
    }

    synchronized void update(HomeContainer parent, Bean bean) {
        super.update(parent, bean);
    }

    @Override
    synchronized void fill(ShareableHomeLeafObjectSerializer.LocalBean bean) {
        super.fill(bean);
    }

    @Override
    void doSave(Database.Transaction trans, DbOperations encoder) {
        // The static bean is shared by every sheet and is overwritten here, so it must be packed
        // before any other save refills it.
        fill(s_dbSaveBean);

        encoder.replaceTableRow(trans, SheetSerializer.TABLE_DESCRIPTOR, s_dbSaveBean.pack(), null);
    }

    @Override
    void delete(Database.Transaction trans, DbOperations encoder) {
        encoder.deleteTableRow(trans, SheetSerializer.TABLE_DESCRIPTOR, getId());
    }

    @Override
    String getDbType() {
        return "sheet";
    }

    public final static class Bean extends GridItem.Bean {
        public Bean() {
            // Each sheet bean starts with its own SheetGrid bean.
            super(new SheetGrid.Bean());
        }
    }
}
