package com.cytefen.android.model;

import com.cytefen.android.framework.model.CytefenItemId;
import com.cytefen.android.db.Database;
import com.cytefen.android.model.serialization.DashboardSerializer;
import com.cytefen.android.model.serialization.DbOperations;
import com.cytefen.android.model.serialization.ShareableHomeLeafObjectSerializer;
import com.cytefen.smsheet.AccessLevel;

import java.util.List;

public final class DashboardItem extends ShareableHomeLeafItem {

    private final static ShareableHomeLeafObjectSerializer.LocalBean s_dbSaveBean = new ShareableHomeLeafObjectSerializer.LocalBean();

    /**
     * Returns a Locator object for obtaining this DashboardItem by Id.
     *
     * @param dashboardId The dashboard id to find.
     * @return a locator for the dashboard matching the given dashboard id.
     */
    public static Locator<DashboardItem> getLocator(long dashboardId) {
        // "sight" must match getDbType so the locator path matches the stored type.
        return new Locator<>(HomeItem.getPath(new CytefenItemId(dashboardId, "sight")), DashboardItem.class);
    }

    /**
     * Returns a Locator object for this DashboardItem.
     *
     * @return a locator for the dashboard matching the given dashboard.
     */
    @Override
    public Locator<? extends ShareableHomeLeafItem> getLocator() {
        return getLocator(getId());
    }

    /**
     * Returns a Locator object for the Dashboard (data) corresponding to this item.
     */
    public Locator<Dashboard> getDashboardLocator() {
        return Dashboard.getLocator(getId());
    }

    @Override
    public boolean canShare() {
        // Compares declaration order in AccessLevel: any level declared at or after Admin
        // qualifies. canRename uses the same rule.
        return (getAccessLevel().ordinal() >= AccessLevel.Admin.ordinal() && !isReadOnly());
    }

    @Override
    public <T extends Shareable.Visitor> T accept(T v) {
        v.visit(this);
        return v;
    }

    public boolean canRename() {
        return (getAccessLevel().ordinal() >= AccessLevel.Admin.ordinal() && !isReadOnly());
    }

    @Override
    public <V extends HomeDisplayItem.Visitor> V accept(V v) {
        v.visit(this);
        return v;
    }

    @Override
    Locatable locateItem(final List<CytefenItemId> path) {
        if (path.isEmpty()) {
            return this;
        }
        // Matches the SHARING sentinel by identity. Any other first element throws, and elements
        // after SHARING are ignored.
        if (path.get(0) != CytefenItemId.SHARING) {
            throw new RuntimeException("invalid path");
        }
        return getSharing();
    }

    @Override
    void doSave(final Database.Transaction tx, final DbOperations operations) {
        // The static bean is shared by all dashboard items. It is filled and packed immediately
        // before the row is written.
        fill(s_dbSaveBean);
        operations.replaceTableRow(tx, DashboardSerializer.TABLE_DESCRIPTOR, s_dbSaveBean.pack(), null);
    }

    @Override
    void delete(Database.Transaction tx, DbOperations operations) {
        operations.deleteTableRow(tx, DashboardSerializer.TABLE_DESCRIPTOR, getId());
    }

    DashboardItem(final Home home, final HomeContainer parent, final ShareableHomeLeafItem.Bean bean) {
        super(home, parent, bean);
    }

    /**
     * Fill Constructor.  Used by the serializer.
     */
    DashboardItem(final Home home, final HomeContainer parent, final ShareableHomeLeafObjectSerializer.LocalBean fill) {
        super(home, parent, fill);
    }

    @Override
    String getDbType() {
        // Must stay equal to the type string used in getLocator.
        return "sight";
    }

}
