package com.cytefen.android.model;

import com.cytefen.android.model.remote.requests.ObjectType;
import com.cytefen.android.model.remote.requests.SuspendingCallable;
import com.cytefen.android.model.serialization.HomeObjectSerializer;

public abstract class HomeContainer extends HomeItem {

    /**
     * Retrieves a list of children.
     *
     * @return an iterator over all the children in the container.
     */
    public Iterable<HomeItem> getChildren() {
        // Children are looked up in Home by parent id and are not stored in the container.
        return getHome().getItemsByParent(getId());
    }

    /**
     * Creates a call.  See createSheetCall.
     */
    public SuspendingCallable<Sheet> createSheetCall(Template template, String name, boolean preferColor) {
        // Passes this container to Home as the parent of the new sheet.
        return getHome().createSheetCall(this, template, name, preferColor);
    }

    /**
     * Creates a call for a sheetset.
     */
    public SuspendingCallable<Folder> createSheetSetCall(String name, Template template) {
        return getHome().createSheetSetCall(this, template, name);
    }

    /**
     * Creates a call for the quick access menu.
     */
    public SuspendingCallable<Boolean> createQuickAccessCall(long id, ObjectType type) {
        // The id and type do not depend on this container.
        return getHome().createQuickAccessCall(id, type);
    }

    /**
     * Constructor.
     */
    HomeContainer(Home home, long id, String name) {
        super(home, id, name);
    }

    /**
     * Constructor with raw server data.
     */
    HomeContainer(Home home, HomeContainer parent, HomeItem.Bean bean) {
        super(home, parent, bean);
    }

    /**
     * Constructor with saved data.
     */
    HomeContainer(Home home, HomeContainer parent, HomeObjectSerializer.LocalBean fill) {
        super(home, parent, fill);
    }

    @Override
    protected void onReparent() {
        // mark this container and all of its descendants dirty
        HomeTraversal.traversePreOrder(this, (item, depth) -> {
            item.setDirty(true);
            return HomeTraversal.Callback.Result.Continue;
        });
    }

    public abstract boolean canEditChildren();

}
