package com.cytefen.android.model;

import com.cytefen.android.framework.model.CytefenItemId;
import com.cytefen.android.model.serialization.ShareableHomeLeafObjectSerializer;
import com.cytefen.smsheet.AccessLevel;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.util.List;

public abstract class GridItem extends ShareableHomeLeafItem implements Sendable {

    public final boolean canRename() {
        // Inside a workspace, rename rights follow the workspace's canEditChildren. Otherwise only
        // the owner may rename.
        final Workspace w = getWorkspace();
        if (w != null) {
            return w.canEditChildren();
        }
        return getAccessLevel() == AccessLevel.Owner;
    }

    @Override
    public synchronized final boolean canShare() {
        // Every level other than Viewer and Editor may share, including any level added later.
        return getAccessLevel() != AccessLevel.Viewer && getAccessLevel() != AccessLevel.Editor;
    }

    @Override
    final Locatable locateItem(final List<CytefenItemId> path) {
        if (path.isEmpty()) {
            return this;
        }
        if (path.get(0) != CytefenItemId.SHARING) {
            throw new RuntimeException("invalid path " + path.get(0));
        }
        return getSharing();
    }

    public final Sender createSender() {
        return new GridSender(this);
    }

    GridItem(Home home, HomeContainer parent, GridItem.Bean bean) {
        super(home, parent, bean);
    }

    GridItem(Home home, HomeContainer parent, ShareableHomeLeafObjectSerializer.LocalBean fill) {
        super(home, parent, fill);
    }

    public static abstract class Bean extends ShareableHomeLeafItem.Bean {

        public final Grid.Bean gridData;

        Bean(Grid.Bean gridData) {
            this.gridData = gridData;
        }

        @Override
        public void load(StructuredObject so, long mark) throws IOException {
            super.load(so, mark);
            // gridData reads from the same mark after the base fields. recycle mirrors this order.
            gridData.load(so, mark);
        }

        @Override
        public void recycle() {
            super.recycle();
            gridData.recycle();
        }
    }
}
