package com.cytefen.android.model;

import com.cytefen.android.framework.model.CytefenItemId;
import com.cytefen.android.db.Database;
import com.cytefen.android.model.serialization.DbOperations;
import com.cytefen.android.model.serialization.ReportSerializer;
import com.cytefen.android.model.serialization.ShareableHomeLeafObjectSerializer;

/**
 * Representation of a user-level access to a report backed by a report grid.
 */
public final class Report extends GridItem {

    /**
     * The locator path comes from the id paired with the "report" item type.
     */
    public static Locator<Report> getLocator(long id) {
        return new Locator<Report>(HomeItem.getPath(new CytefenItemId(id, "report")), Report.class);
    }

    @Override
    public Locator<Report> getLocator() {
        return getLocator(getId());
    }

    /**
     * The grid shares this report's id.
     */
    public Locator<ReportGrid> getGridLocator() {
        return ReportGrid.getLocator(getId());
    }

    /**
     * Returns the visitor so callers can read results from it in the same expression.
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

    public static final class Bean extends GridItem.Bean
    {
        /**
         * Every report bean carries a fresh ReportGrid.Bean for its grid data.
         */
        public Bean() {
            super(new ReportGrid.Bean());
        }
    }

    /**
     * One bean is reused for every Report save, so doSave must refill it right before packing.
     */
    private static final ShareableHomeLeafObjectSerializer.LocalBean s_dbSaveBean =
            new ShareableHomeLeafObjectSerializer.LocalBean();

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
    void doSave(Database.Transaction tx, DbOperations ops) {
        fill(s_dbSaveBean);

        ops.replaceTableRow(tx, ReportSerializer.TABLE_DESCRIPTOR, s_dbSaveBean.pack(), null);
    }

    @Override
    void delete(Database.Transaction tx, DbOperations ops) {
        // Rows are removed by report id alone.
        ops.deleteTableRow(tx, ReportSerializer.TABLE_DESCRIPTOR, getId());
    }

    @Override
    String getDbType() {
        return "report";
    }

    Report(Home parent, HomeContainer container, Bean bean) {
        super(parent, container, bean);
    }

    Report(Home parent, HomeContainer container, ShareableHomeLeafObjectSerializer.LocalBean bean) {
        super(parent, container, bean);
    }
}
