package com.cytefen.android.model;

import com.cytefen.android.framework.model.CytefenItemId;

import java.util.List;

public abstract class GridObject implements Locatable {
    public abstract Locator<? extends GridObject> getLocator();

    public Locatable locateItem(List<CytefenItemId> ids) {
        if (!ids.isEmpty()) {
            throw new RuntimeException("invalid grid object path " + ids.get(0));
        }

        return this;
    }
}
