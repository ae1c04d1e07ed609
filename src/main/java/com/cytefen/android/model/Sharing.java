/*
 * Keeps an in-memory, lock-guarded record of who an item is shared with, split into item-scoped
 * and workspace-scoped maps keyed by person id. Each of refresh, add, update and delete sends a
 * remote call through the Session and passes it a response processor bound to this object's lock.
 * The processors buffer the parsed shares and apply them to the maps in commit, and cleanup
 * empties those buffers. Readers call getShares or isSharedTo, which need the lock already held
 * (getReadLock exposes the read side). A both-scopes flag on each Share is kept in step as shares
 * are added, updated, refreshed and deleted.
 */
package com.cytefen.android.model;

import com.cytefen.android.contacts.model.Share;
import com.cytefen.android.framework.model.CytefenItemId;
import com.cytefen.android.framework.model.CytefenItemType;
import com.cytefen.android.framework.model.PermissionsWrapper;
import com.cytefen.android.model.remote.requests.AbstractCall;
import com.cytefen.android.model.remote.requests.AddShareCall;
import com.cytefen.android.model.remote.requests.DeleteShareCall;
import com.cytefen.android.model.remote.requests.GetSharingCall;
import com.cytefen.android.model.remote.requests.UpdateShareCall;
import com.cytefen.android.repositories.home.HomeRepository;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.Comparison;
import com.cytefen.android.util.ReadWriteUpdateLock;
import com.cytefen.smsheet.AccessLevel;
import com.cytefen.smsheet.StructuredObject;
import com.cytefen.smsheet.async.CallbackFuture;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;

/**
 * The model corresponding to a view of the sharing UI.
 * <p>
 * This is the collection of the current item's shares at the current scope and the upper scope (if there is one)
 */
public final class Sharing implements Locatable
{
    /**
     * Shares granted directly on the item, keyed by the share's person id, so a person has at most
     * one item-scoped share here.
     */
    private final Map<String, Share> m_itemScopeShares;
    /**
     * Shares inherited from the containing workspace, also keyed by person id; getShares includes
     * them only when m_userHasWorkspaceAccess is true.
     */
    private final Map<String, Share> m_workspaceScopeShares;

    private final HomeRepository.HomeItem.Content m_homeItem;
    /**
     * May be null when the item is in no workspace; delete of a workspace-scoped share then fails
     * its notNull check.
     */
    private final HomeRepository.HomeItem.Content m_containingWorkspace;

    /**
     * Derived by refreshUserHasWorkspaceAccess, once at construction and again in each refresh's
     * cleanup.
     */
    private boolean m_userHasWorkspaceAccess;

    /**
     * Set only by the Shareable constructor; getLocator dereferences it, so that constructor must
     * have been used before getLocator is called.
     */
    private Shareable m_parent;

    /**
     * Handed to every response processor, so all map changes go through it; getShares and
     * isSharedTo check that it is held.
     */
    private final ReadWriteUpdateLock m_lock;

    public Sharing(HomeRepository.HomeItem.Content homeItem, HomeRepository.HomeItem.Content containingWorkspace)
    {
        m_homeItem = homeItem;
        m_containingWorkspace = containingWorkspace;
        m_itemScopeShares = new HashMap<>();
        m_workspaceScopeShares = new HashMap<>();
        m_lock = new ReadWriteUpdateLock("Sharing");

        refreshUserHasWorkspaceAccess();
    }

    /**
     * The sharing of an item of the home tree: its id and type come from its locator, and its
     * workspace, if any, gives the workspace scope.
     */
    public Sharing(Shareable item)
    {
        this(contentOf(item), item.getWorkspace() != null ? contentOf(item.getWorkspace()) : null);
        m_parent = item;
    }

    /**
     * The item whose sharing this is; null when built from home items.
     */
    public Shareable getParent()
    {
        return m_parent;
    }

    /**
     * The parent's path followed by SHARING, which the parent's locateItem answers with its sharing.
     */
    public Locator<Sharing> getLocator()
    {
        // A new list is built so that appending SHARING leaves the parent's own locator path
        // unchanged.
        final List<CytefenItemId> path = new ArrayList<>(m_parent.getLocator().getPath());
        path.add(CytefenItemId.SHARING);
        return new Locator<>(path, Sharing.class);
    }

    public HomeRepository.HomeItem.Content getHomeItem()
    {
        return m_homeItem;
    }

    private static HomeRepository.HomeItem.Content contentOf(Shareable item)
    {
        // The last path element identifies the item; its numeric id is stored as a string, which
        // refresh, update and delete turn back with Long.parseLong.
        final CytefenItemId id = item.getLocator().getLast();
        // Only the id, name, type, HOME as parent and item.canShare() come from the item; the
        // remaining arguments are fixed null or false values.
        return new HomeRepository.HomeItem.Content(Long.toString(id.getNumericId()), item.getName(), id.getItemType(),
                null, CytefenItemId.HOME, new PermissionsWrapper(null, null), false, item.canShare(), null, null, false);
    }

    public CallbackFuture<?> refresh(Session session)
    {
        // The response is applied by RefreshResponseProcessor, which replaces both maps with the
        // server's full list for m_homeItem.
        return session.remoteExecute(new GetSharingCall<>(
                session.getCallContext(),
                m_homeItem.getType().getDbType(),
                Long.parseLong(m_homeItem.getId()),
                new RefreshResponseProcessor()));
    }

    /**
     * The call targets the homeItem argument, not m_homeItem, yet the returned shares are merged
     * into this object's maps through AddResponseProcessor.
     */
    public CallbackFuture<?> add(Session session, final AddRequest request,
                                 final HomeRepository.HomeItem.Content homeItem)
    {
        // The item id and type are passed in the opposite order to UpdateShareCall and
        // DeleteShareCall, and the access level is sent as its name from Share.getAccessLevelName.
        return session.remoteExecute(new AddShareCall<>(
                session.getCallContext(),
                Long.parseLong(homeItem.getId()),
                homeItem.getType().getDbType(),
                request.m_emails,
                request.m_groupIds,
                Share.getAccessLevelName(request.m_accessLevel),
                request.m_subject,
                request.m_message,
                request.m_ccMe,
                new AddResponseProcessor()));
    }

    /**
     * The server call uses this object's m_homeItem, but the response processor comes from
     * sharingWithContextHomeItem, so the result is applied to that object's maps and lock.
     */
    public CallbackFuture<?> update(Session session,final UpdateRequest request,
                                    final Sharing sharingWithContextHomeItem)
    {
        return session.remoteExecute(new UpdateShareCall<>(
                session.getCallContext(),
                Long.parseLong(m_homeItem.getId()),
                m_homeItem.getType().getDbType(),
                request.m_shareId,
                Share.getAccessLevelName(request.m_accessLevel),
                sharingWithContextHomeItem.getUpdateResponseProcessor()));
    }

    public CallbackFuture<?> delete(Session session,final DeleteRequest request)
    {
        HomeRepository.HomeItem.Content homeItem;
        // The scope picks both the server item and, through DeleteResponseProcessor, the map the
        // person is removed from; a workspace-scoped delete requires m_containingWorkspace.
        if (request.m_isItemScopeShare)
        {
            homeItem = m_homeItem;
        }
        else
        {
            homeItem = Assume.notNull(m_containingWorkspace);
        }

        return session.remoteExecute(new DeleteShareCall(
                session.getCallContext(),
                Long.parseLong(homeItem.getId()),
                homeItem.getType().getDbType(),
                request.m_shareId,
                new DeleteResponseProcessor(request.m_personId, request.m_isItemScopeShare)));
    }

    /**
     * Callers must already hold the lock. Example: person P holds an Owner item-scoped share and
     * also a workspace-scoped share; the result holds P's item share but not the workspace one.
     * Only the first Owner share met is used, and the returned collection is a read-only view of a
     * new set of the same Share objects.
     */
    public Collection<Share> getShares()
    {
        m_lock.ensureLocked();

        Collection<Share> allShares = new HashSet<>(m_itemScopeShares.values());
        if (m_userHasWorkspaceAccess)
        {
            allShares.addAll(m_workspaceScopeShares.values());

            // Hide the workspace-scoped share of the person who holds the owner-level item-scoped share.
            // If no such workspace-scoped share is found, remove nothing.
            String workspaceOwnerPersonId = null;
            // Stays null when no item-scoped share is at Owner level; equals(null) is then false
            // for every workspace share, so nothing is removed.
            for (Share share : m_itemScopeShares.values())
            {
                if (share.getAccessLevel() == AccessLevel.Owner)
                {
                    workspaceOwnerPersonId = share.getPerson().getId();
                    break;
                }
            }

            Share shareToRemove = null;
            for (Share share : m_workspaceScopeShares.values())
            {
                if (share.getPerson().getId().equals(workspaceOwnerPersonId))
                {
                    shareToRemove = share;
                    break;
                }
            }
            if (shareToRemove != null)
            {
                allShares.remove(shareToRemove);
            }
        }

        return Collections.unmodifiableCollection(allShares);
    }

    public boolean isSharedTo(String personId)
    {
        m_lock.ensureLocked();
        // Unlike getShares, both maps are checked regardless of m_userHasWorkspaceAccess.
        return m_itemScopeShares.containsKey(personId) || m_workspaceScopeShares.containsKey(personId);
    }

    public Lock getReadLock()
    {
        return m_lock.readLock();
    }

    /**
     * True for a workspace itself or any item with a known containing workspace.
     */
    private void refreshUserHasWorkspaceAccess()
    {
        // If the current item is a workspace itself OR exists in a workspace that we have access to, we have access
        // for workspace-scoped share; otherwise, the user doesn't have workspace-scoped share access.
        m_userHasWorkspaceAccess = m_homeItem.getType() == CytefenItemType.WORKSPACE || m_containingWorkspace != null;
    }

    /**
     * Lets another Sharing's update call bind its response to this instance, since the processor
     * class is an inner class of this object.
     */
    private UpdateResponseProcessor getUpdateResponseProcessor()
    {
        return new UpdateResponseProcessor();
    }

    /**
     * Collects the complete server list in buffers and, in commit, replaces the contents of both
     * maps with it, reusing unchanged Share objects.
     */
    private final class RefreshResponseProcessor extends StandardMemoryUpdater
            implements GetSharingCall.ResponseProcessor<Void>
    {
        private final Map<String, Share> m_newItemShares = new HashMap<>();
        private final Map<String, Share> m_newWorkspaceShares = new HashMap<>();
        /**
         * One bean is reused for every addShare call and recycled after each share is built from
         * it.
         */
        private final Share.Bean m_bean = new Share.Bean();

        public RefreshResponseProcessor()
        {
            super(Sharing.this.m_lock);
        }

        @Override
        public void addShare(StructuredObject structuredObject, long apiVersionNumber) throws IOException
        {
            m_bean.load(structuredObject, apiVersionNumber);
            Share share = new Share(m_bean);
            boolean itemScopeSharing = share.isItemScopeShare();

            Share currentShare;
            if (itemScopeSharing)
            {
                // The current share is looked up before m_bean.recycle(), because the lookup reads
                // the bean's person.
                currentShare = m_itemScopeShares.get(Assume.notNull(m_bean.person).getId());
            }
            else
            {
                currentShare = m_workspaceScopeShares.get(Assume.notNull(m_bean.person).getId());
            }

            m_bean.recycle();
            if (currentShare != null)
            {
                // When name and access level match, the existing instance is kept, so holders of
                // the old Share keep the same object; its both-scopes flag is recomputed in commit
                // anyway.
                boolean sameName = Comparison.equals(currentShare.getPerson().getName(), share.getPerson().getName());
                boolean sameAccess = currentShare.getAccessLevel() == share.getAccessLevel();
                if (sameName && sameAccess)
                {
                    // Use the previous Share object if nothing has changed.
                    share = currentShare;
                }
            }

            if (itemScopeSharing)
            {
                m_newItemShares.put(share.getPerson().getId(), share);
            }
            else
            {
                m_newWorkspaceShares.put(share.getPerson().getId(), share);
            }
        }

        @Override
        public void commit()
        {
            // Both maps are brought in line first, because the flag pass below reads the final
            // maps. Example: A only in the item map gets false; B in both maps gets true on both
            // shares.
            refreshShares(m_newItemShares, m_itemScopeShares);
            refreshShares(m_newWorkspaceShares, m_workspaceScopeShares);

            Collection<String> allPersonIds = new HashSet<>();
            allPersonIds.addAll(m_itemScopeShares.keySet());
            allPersonIds.addAll(m_workspaceScopeShares.keySet());

            // This pass sets or clears the both-scopes flag on every share.
            for (String personId : allPersonIds)
            {
                Share itemScopeShare = m_itemScopeShares.get(personId);
                Share workspaceShare = m_workspaceScopeShares.get(personId);

                // flag people shared at both scopes
                boolean sharedAtBothScopes = itemScopeShare != null && workspaceShare != null;
                if (itemScopeShare != null)
                {
                    itemScopeShare.setUserSharedAtBothScopes(sharedAtBothScopes);
                }
                if (workspaceShare != null)
                {
                    workspaceShare.setUserSharedAtBothScopes(sharedAtBothScopes);
                }
            }
        }

        /**
         * Removing through the iterator avoids a ConcurrentModificationException; after the put
         * loop currentShares holds exactly the person ids of newShares, with reused instances put
         * back under their own key.
         */
        private void refreshShares(Map<String, Share> newShares, Map<String, Share> currentShares)
        {
            // Remove shares that no longer exist from the current set
            Iterator<Share> currentShareItr = currentShares.values().iterator();
            while (currentShareItr.hasNext())
            {
                Share share = currentShareItr.next();
                if (!newShares.containsKey(share.getPerson().getId()))
                {
                    currentShareItr.remove();
                }
            }

            for (Share share : newShares.values())
            {
                currentShares.put(share.getPerson().getId(), share);
            }
        }

        @Override
        public void cleanup()
        {
            super.cleanup();

            m_newItemShares.clear();
            m_newWorkspaceShares.clear();

            // Recomputes the workspace-access flag once the refresh has been applied.
            refreshUserHasWorkspaceAccess();
        }

        @Override
        public Void getResult()
        {
            return null;
        }
    }

    /**
     * Merges the added shares into the maps without removing any; an existing share for the same
     * person and scope is replaced by the new object.
     */
    private final class AddResponseProcessor extends StandardMemoryUpdater
            implements AddShareCall.ResponseProcessor<Void>
    {
        private final Map<String, Share> m_newShares = new HashMap<>();

        private final Share.Bean m_bean = new Share.Bean();

        public AddResponseProcessor()
        {
            super(Sharing.this.m_lock);
        }

        @Override
        public void addShare(StructuredObject structuredObject, long apiVersionNumber) throws IOException
        {
            m_bean.load(structuredObject, apiVersionNumber);
            Share share = new Share(m_bean);

            // Keyed by person id, so if the response holds two shares for one person, the later
            // one wins.
            m_newShares.put(share.getPerson().getId(), share);

            m_bean.recycle();
        }

        @Override
        public void commit()
        {
            // Example: adding an item-scoped share for Q, who already has a workspace-scoped
            // share, stores the new share and sets the flag on both. This path only ever sets the
            // flag to true.
            for (Share share : m_newShares.values())
            {
                String personId = share.getPerson().getId();

                boolean itemScopeSharing = share.isItemScopeShare();
                if (itemScopeSharing)
                {
                    m_itemScopeShares.put(personId, share);
                }
                else
                {
                    m_workspaceScopeShares.put(personId, share);
                }

                // A person may hold shares at both scopes; if so, flag both shares.
                Share correspondingShare;
                if (itemScopeSharing)
                {
                    correspondingShare = m_workspaceScopeShares.get(personId);
                }
                else
                {
                    correspondingShare = m_itemScopeShares.get(personId);
                }

                if (correspondingShare != null)
                {
                    share.setUserSharedAtBothScopes(true);
                    correspondingShare.setUserSharedAtBothScopes(true);
                }
            }
        }

        @Override
        public void cleanup()
        {
            super.cleanup();
            m_newShares.clear();
        }

        @Override
        public Void getResult()
        {
            return null;
        }
    }

    /**
     * Applies changed access levels to shares that must already exist in the maps of the Sharing
     * that created this processor.
     */
    private final class UpdateResponseProcessor extends StandardMemoryUpdater
            implements UpdateShareCall.ResponseProcessor<Void>
    {
        private final Map<String, Share> m_newShares = new HashMap<>();
        private UpdateResponseProcessor()
        {
            super(Sharing.this.m_lock);
        }

        @Override
        public void updateShare(StructuredObject structuredObject, long apiVersionNumber) throws IOException
        {
            // A fresh bean is built on each call rather than reused and recycled as in the other
            // processors.
            Share.Bean shareBean = new Share.Bean();
            shareBean.load(structuredObject, apiVersionNumber);
            Share share = new Share(shareBean);

            m_newShares.put(share.getPerson().getId(), share);
        }

        @Override
        public void commit()
        {
            for (Share share : m_newShares.values())
            {
                String personId = share.getPerson().getId();

                boolean itemScopeShare = share.isItemScopeShare();
                if (itemScopeShare)
                {
                    // The returned share must already be in the matching map by person id; only
                    // its access level is copied, so the stored Share instance stays the same.
                    Share correspondingShare = Assume.notNull(m_itemScopeShares.get(personId));
                    correspondingShare.setAccessLevel(share.getAccessLevel());
                }
                else
                {
                    Share correspondingShare = Assume.notNull(m_workspaceScopeShares.get(personId));
                    correspondingShare.setAccessLevel(share.getAccessLevel());
                }

                // A person may hold shares at both scopes; if so, flag both shares.
                Share correspondingShare;
                if (itemScopeShare)
                {
                    correspondingShare = m_workspaceScopeShares.get(personId);
                }
                else
                {
                    correspondingShare = m_itemScopeShares.get(personId);
                }

                if (correspondingShare != null)
                {
                    share.setUserSharedAtBothScopes(true);
                    correspondingShare.setUserSharedAtBothScopes(true);
                }
            }
        }

        @Override
        public void cleanup()
        {
            super.cleanup();
            m_newShares.clear();
        }

        @Override
        public Void getResult()
        {
            return null;
        }
    }

    /**
     * Has no per-share callback; commit removes the person named in the DeleteRequest from the
     * chosen scope's map.
     */
    private final class DeleteResponseProcessor extends StandardMemoryUpdater
            implements AbstractCall.ResponseProcessor
    {
        private String m_personId;
        private boolean m_isItemScopeShare;

        public DeleteResponseProcessor(String personId, boolean isItemScopeShare)
        {
            super(Sharing.this.m_lock);
            m_personId = personId;
            m_isItemScopeShare = isItemScopeShare;
        }

        @Override
        public void commit()
        {
            // Removal is by person id, relying on each map holding at most one share per person.
            if (m_isItemScopeShare)
            {
                m_itemScopeShares.remove(m_personId);
            }
            else
            {
                m_workspaceScopeShares.remove(m_personId);
            }

            // After the deletion, the person's share in the other scope is no longer shared at both scopes.
            Share correspondingShare;
            // After the removal the person has at most one share left, so any share in the other
            // scope loses the both-scopes flag.
            if (m_isItemScopeShare)
            {
                correspondingShare = m_workspaceScopeShares.get(m_personId);
            }
            else
            {
                correspondingShare = m_itemScopeShares.get(m_personId);
            }

            if (correspondingShare != null)
            {
                correspondingShare.setUserSharedAtBothScopes(false);
            }
        }
    }

    /**
     * Carries the add parameters straight into AddShareCall; the email and group id arrays are
     * stored as given.
     */
    public static final class AddRequest
    {
        private final String[] m_emails;
        private final long[] m_groupIds;
        private final AccessLevel m_accessLevel;
        private final boolean m_ccMe;
        private final String m_subject;
        private final String m_message;

        public AddRequest(String[] emails, long[] groupIds, AccessLevel accessLevel, boolean ccMe,
                          String subject, String message)
        {
            m_emails = emails;
            m_accessLevel = accessLevel;
            m_ccMe = ccMe;
            m_subject = subject;
            m_message = message;
            m_groupIds = groupIds;
        }
    }

    public static final class UpdateRequest
    {
        /**
         * Identifies the share on the server; the local change is then matched by the person id in
         * the response.
         */
        private final String m_shareId;
        private final AccessLevel m_accessLevel;

        public UpdateRequest(String shareId, AccessLevel accessLevel)
        {
            m_shareId = shareId;
            m_accessLevel = accessLevel;
        }
    }

    public static final class DeleteRequest
    {
        private final String m_shareId;
        /**
         * Must equal the key used in the maps, as DeleteResponseProcessor removes by it, while
         * m_shareId is what the server deletes.
         */
        private final String m_personId;
        private final boolean m_isItemScopeShare;

        public DeleteRequest(String shareId, String personId, boolean isItemScopeShare)
        {
            m_shareId = shareId;
            m_personId = personId;
            m_isItemScopeShare = isItemScopeShare;
        }
    }
}
