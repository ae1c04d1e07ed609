/*
 * Turns a BaseLaunchLink into a typed Result on a background task of the session. It tries the
 * link's own local resolution first, falls back to a blocking remote resolution, and then asks the
 * Result to confirm its target against the home, solutions, notifications or work app repository.
 * Each Result subclass decides how to locate its target and which repository to refresh;
 * Result.resolve runs locate, then, when needed, refresh and a second locate. Callers branch on
 * the concrete type through ResultVisitor. Several result types keep a mutable accessibility flag
 * that every locate overwrites.
 */
package com.cytefen.android.model;

import com.cytefen.android.framework.model.CytefenItemId;
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider;
import com.cytefen.android.repositories.home.HomeRepository;
import com.cytefen.android.repositories.notifications.NotificationsRepository;
import com.cytefen.android.repositories.solutions.SolutionsRepository;
import com.cytefen.android.repositories.workapps.WorkAppsRepository;
import com.cytefen.android.util.AsyncUtil;
import com.cytefen.android.util.StringUtil;
import com.cytefen.smsheet.async.CallbackFuture;

import java.util.concurrent.Future;

/**
 * Resolves the given {@link BaseLaunchLink} object by populating the specific
 * {@link Result} subclass instance
 */
public final class LinkResolver {
    /**
     * Session used both to run the background resolution task and to hand to the link's remote
     * resolution.
     */
    public final Session m_session;

    public LinkResolver(Session session) {
        m_session = session;
    }

    /**
     * Visitor for {@link Result} values.
     */
    public interface ResultVisitor {
        /**
         * One overload per concrete Result type; each accept calls the overload matching its own
         * static type, so a new Result subclass needs a new overload here and an implementation in
         * every visitor.
         */
        void visit(UnhandledPublishedContainerLink result);

        void visit(UnknownLink result);

        void visit(FolderLink result);

        void visit(UserTemplateLink result);

        void visit(WorkspaceLink result);

        void visit(ReportLink result);

        void visit(SheetLink result);

        void visit(WorkAppLink result);

        void visit(WorkAppPreviewLink result);

        void visit(DashboardLink result);

        void visit(NotificationLink result);

        void visit(ProofLink result);

        void visit(FormLink result);

        void visit(HomeAction result);

        void visit(DynamicViewLink result);

        void visit(LicenseGrantAction result);

        void visit(CollectionLink result);
    }

    /**
     * Represent the result of a link resolution
     */
    public static abstract class Result {
        /**
         * Identifier of the target item, or null for the types that point at no stored item:
         * license grants, unknown links, unhandled published containers, dynamic views and proofs.
         */
        public abstract CytefenItemId getId();

        /**
         * @return The user's access to this link
         */
        public abstract boolean isAccessible();

        /**
         * Message carried over from resolution; null for the types that never carry one.
         */
        public abstract String getErrorMessage();

        /**
         * Returns true when the target is already present in the relevant repository; types that
         * track accessibility also overwrite their flag with this answer, and types with nothing
         * to look up return a constant.
         */
        public abstract boolean locate(HomeRepository homeRepository, SolutionsRepository solutionsRepository,
                NotificationsRepository notificationsRepository, WorkAppsRepository workAppsRepository);

        /**
         * Pulls fresh data into the repository that locate reads, blocking the calling thread
         * until it is done.
         */
        public abstract void refresh(HomeRepository homeRepository, SolutionsRepository solutionsRepository,
                NotificationsRepository notificationsRepository, WorkAppsRepository workAppsRepository) throws InterruptedException;

        /**
         * Accept the visitor on the subclass instance
         */
        public abstract <T extends ResultVisitor>  T accept(T visitor);

        /**
         * Determines if the refresh should skip processing if the item already
         * exists locally. Home objects return false to ensure that any
         * recent changes have been reflected locally.
         */
        public boolean skipRefreshIfItemExists() {
            // Default keeps an item that is found locally without refreshing it; HomeObjectLink
            // overrides this to false.
            return true;
        }

        /**
         * Common logic for skipping any kind of resolution step.
         */
        public final boolean resolve(HomeRepository homeRepository, SolutionsRepository solutionsRepo,
                NotificationsRepository notificationsRepo, WorkAppsRepository workAppsRepo,
                EnvironmentSettingsProvider environmentSettingsProvider) throws InterruptedException {
            // A refresh is needed when the first locate misses, or when the type asks for a
            // refresh even on a hit and the environment is not a government one. Example: a
            // SheetLink found locally outside a government environment still refreshes and locates
            // again, while the same link in a government environment returns true at once. The
            // second locate's answer is returned, so a miss after refresh gives false.
            if (!locate(homeRepository, solutionsRepo, notificationsRepo, workAppsRepo)
                    || (! skipRefreshIfItemExists() && !environmentSettingsProvider.isGovEnvironment())) {
                refresh(homeRepository, solutionsRepo, notificationsRepo, workAppsRepo);
                return locate(homeRepository, solutionsRepo, notificationsRepo, workAppsRepo);
            }
            return true;
        }

        /**
         * @return true if the 'accessLevel' is non-null and does not equal NONE
         */
        public static boolean isAccessible(String accessLevel) {
            // The comparison is exact and case-sensitive, so only the string NONE denies access; a
            // null level also denies.
            return accessLevel != null && !accessLevel.equals("NONE");
        }
    }

    /**
     * Result type for license grant action links
     */
    public static final class LicenseGrantAction extends Result {
        public final long m_licenseId;
        public final String m_accessLevel;
        public final String m_message;

        /**
         * The access level is stored but isAccessible ignores it and always reports true.
         */
        public LicenseGrantAction(long licenseId, String accessLevel, String message) {
            m_licenseId = licenseId;
            m_accessLevel = accessLevel;
            m_message = message;
        }

        @Override
        public <T extends ResultVisitor> T accept(T visitor) {
            visitor.visit(this);
            return visitor;
        }

        @Override
        public String getErrorMessage() {
            return m_message;
        }

        public long getLicenseId() {
            return m_licenseId;
        }

        @Override
        public CytefenItemId getId() {
            return null;
        }

        @Override
        public boolean isAccessible() {
            return true;
        }

        /**
         * Always reported as located, so Result.resolve skips refresh for this type and returns
         * true.
         */
        @Override
        public boolean locate(HomeRepository homeRepository, SolutionsRepository solutionsRepo,
                NotificationsRepository notificationsRepo, WorkAppsRepository workAppsRepo) {
            return true;
        }

        @Override
        public void refresh(HomeRepository homeRepository, SolutionsRepository solutionsRepo,
                NotificationsRepository notificationsRepo, WorkAppsRepository workAppsRepo) throws InterruptedException {
            // nothing to do
        }
    }

    /**
     * Result type for links whose target could not be identified
     */
    public static final class UnknownLink extends Result {
        public final String m_accessLevel;
        public final String m_message;

        public UnknownLink(long id, String accessLevel, String message) {
            m_accessLevel = accessLevel;
            m_message = message;
        }

        @Override
        public <T extends ResultVisitor> T accept(T visitor) {
            visitor.visit(this);
            return visitor;
        }

        @Override
        public boolean isAccessible() {
            // Accessibility comes only from the level given at construction, because locate has
            // nothing to update it with.
            return isAccessible(m_accessLevel);
        }

        @Override
        public String getErrorMessage() {
            return m_message;
        }

        @Override
        public CytefenItemId getId() {
            return null;
        }

        @Override
        public boolean locate(HomeRepository homeRepository, SolutionsRepository solutionsRepo,
                NotificationsRepository notificationsRepo, WorkAppsRepository workAppsRepo) {
            // Always reports not found, so Result.resolve calls the empty refresh, locates again
            // and returns false; LinkResolver.resolve then returns this result only when its
            // access level denies access, and null otherwise.
            return false;
        }

        @Override
        public void refresh(HomeRepository homeRepository, SolutionsRepository solutionsRepo,
                NotificationsRepository notificationsRepo, WorkAppsRepository workAppsRepo) {
        }
    }

    /**
     * Result type for published container links which are not handled by the application.
     */
    public static final class UnhandledPublishedContainerLink extends Result {

        /**
         * Raw URL of the link, the only data this result carries.
         */
        public final String m_url;

        public UnhandledPublishedContainerLink (String url) {
            m_url = url;
        }

        @Override
        public <T extends ResultVisitor> T accept(T visitor) {
            visitor.visit(this);
            return visitor;
        }

        public String getUrl() {
            return m_url;
        }

        @Override
        public String getErrorMessage() {
            return null;
        }

        @Override
        public CytefenItemId getId() {
            return null;
        }

        @Override
        public boolean isAccessible() {
            return true;
        }

        @Override
        public boolean locate(HomeRepository homeRepository, SolutionsRepository solutionsRepo,
                NotificationsRepository notificationsRepo, WorkAppsRepository workAppsRepo) {
            // Constant true, so Result.resolve never calls refresh for this type.
            return true;
        }

        @Override
        public void refresh(HomeRepository homeRepository, SolutionsRepository solutionsRepo,
                NotificationsRepository notificationsRepo, WorkAppsRepository workAppsRepo) {
        }
    }

    /**
     * Result type for generic folder links
     */
    public static final class FolderLink extends HomeObjectLink {

        public FolderLink(long folderId, String accessLevel, String message) {
            // A blank access level is treated as OWNER, so a folder with no level starts
            // accessible; the other home types pass the level through unchanged, where null means
            // inaccessible.
            super(folderId, "folder", StringUtil.isBlank(accessLevel) ? "OWNER" : accessLevel, message);
        }

        public FolderLink(long folderId) {
            // Short form marks the folder accessible with no error message.
            super(folderId, "folder");
        }

        @Override
        public <T extends ResultVisitor> T accept(T visitor) {
            visitor.visit(this);
            return visitor;
        }
    }

    /**
     * Base for items held in the home repository, identified by a numeric id and a type string
     * such as folder, sheet or sight. locate and refresh are final here, so every subclass is
     * looked up and refreshed the same way; subclasses differ only in type string, extra fields
     * and visitor overload.
     */
    public static abstract class HomeObjectLink extends Result {
        public final CytefenItemId m_id;
        public final String m_errorMessage;
        /**
         * Starts from the constructor's access level but is overwritten by each locate, so after
         * resolution it reflects presence in the home repository rather than the level the link
         * arrived with.
         */
        public boolean m_isAccessible;

        public HomeObjectLink(long id, String type, String accessLevel, String errorMessage) {
            // The access level string is converted through Result.isAccessible; a null or NONE
            // level makes the link start inaccessible until a locate finds it.
            this(new CytefenItemId(id, type), isAccessible(accessLevel), errorMessage);
        }

        public HomeObjectLink(long id, String type) {
            // Two-argument form assumes access and carries no error message.
            this(new CytefenItemId(id, type), true, null);
        }

        public HomeObjectLink(CytefenItemId id, boolean accessible, String errorMessage) {
            m_id = id;
            m_isAccessible = accessible;
            m_errorMessage = errorMessage;
        }

        @Override
        public final boolean isAccessible() {
            return m_isAccessible;
        }

        @Override
        public CytefenItemId getId() {
            return m_id;
        }

        @Override
        public final String getErrorMessage() {
            return m_errorMessage;
        }

        @Override
        public final boolean locate(HomeRepository homeRepository, SolutionsRepository solutionsRepository,
                NotificationsRepository notificationsRepository, WorkAppsRepository workAppsRepository) {
            // Blocking lookup; a null item means the id is not present locally.
            boolean exists = homeRepository.blockingLookup(m_id) != null;
            // Replaces any earlier accessibility, including the one derived from the access level.
            m_isAccessible = exists;
            return exists;
        }

        @Override
        public final void refresh(HomeRepository homeRepository, SolutionsRepository solutionsRepository,
                NotificationsRepository notificationsRepository, WorkAppsRepository workAppsRepository)
                throws InterruptedException {
            // Fetches the home navigation path for this id; the following locate in Result.resolve
            // then checks whether the item is now present.
            homeRepository.blockingFetchHomeNavigationPath(getId());
        }

        @Override
        public boolean skipRefreshIfItemExists() {
            // Forces Result.resolve to refresh even when the item is found locally, outside
            // government environments, so recent changes to home items are picked up.
            return false;
        }
    }

    /**
     * Result type for user template links
     */
    public static final class UserTemplateLink extends HomeObjectLink {

        public UserTemplateLink(long id, String accessLevel, String message) {
            // Unlike FolderLink, a blank or null level is passed through as is, so a null level
            // starts the template as inaccessible.
            super(id, "template", accessLevel, message);
        }

        public UserTemplateLink(long id) {
            super(id, "template");
        }

        @Override
        public <T extends ResultVisitor> T accept(T visitor) {
            visitor.visit(this);
            return visitor;
        }
    }

    /**
     * Result type for user workspace links
     */
    public static final class WorkspaceLink extends HomeObjectLink {

        /**
         * Set only by the uri constructor; the access-level constructor leaves it null, so getUri
         * may return null.
         */
        public final String m_uri;

        public WorkspaceLink(long id, String accessLevel, String message) {
            super(id, "workspace", accessLevel, message);
            m_uri = null;
        }

        public WorkspaceLink(long id, String uri) {
            super(id, "workspace");
            m_uri = uri;
        }

        @Override
        public <T extends ResultVisitor> T accept(T visitor) {
            visitor.visit(this);
            return visitor;
        }

        public String getUri() {
            return m_uri;
        }
    }

    /**
     * Result type for report links
     */
    public static final class ReportLink extends HomeObjectLink {

        /**
         * Null when built from an access level, non-null only through the uri constructor.
         */
        public final String m_uri;

        public ReportLink(long id, String accessLevel, String message) {
            super(id, "report", accessLevel, message);
            m_uri = null;
        }

        public ReportLink(long id, String uri) {
            super(id, "report");
            m_uri = uri;
        }

        @Override
        public <T extends ResultVisitor> T accept(T visitor) {
            visitor.visit(this);
            return visitor;
        }

        public String getUri() {
            return m_uri;
        }
    }

    /**
     * Result type for sheet links
     */
    public static final class SheetLink extends HomeObjectLink {

        /**
         * Null when built from an access level; callers reading getUri must handle both cases.
         */
        public final String m_uri;

        public SheetLink(long id, String accessLevel, String message) {
            super(id, "sheet", accessLevel, message);
            m_uri = null;
        }

        public SheetLink(long id, String uri) {
            super(id, "sheet");
            m_uri = uri;
        }

        @Override
        public <T extends ResultVisitor> T accept(T visitor) {
            visitor.visit(this);
            return visitor;
        }

        public String getUri() {
            return m_uri;
        }
    }

    /**
     * Result type for dashboard or sight links
     */
    public static final class DashboardLink extends HomeObjectLink {

        public DashboardLink(long id, String accessLevel, String message) {
            // Dashboards are stored in the home repository under the type string sight.
            super(id, "sight", accessLevel, message);
        }

        public DashboardLink(long id) {
            super(id, "sight");
        }

        @Override
        public <T extends ResultVisitor> T accept(T visitor) {
            visitor.visit(this);
            return visitor;
        }
    }

    /**
     * WorkApps are assumed to be accessible until a lookup fails.
     */
    public static final class WorkAppLink extends Result {
        /**
         * Textual id, wrapped into a CytefenItemId with the type workapp whenever getId is called.
         */
        public final String m_directId;
        public final String m_uri;
        /**
         * Starts true and is replaced by each locate result.
         */
        public boolean m_isAccessible;

        public WorkAppLink(String directId, String uri) {
            m_directId = directId;
            m_uri = uri;
            m_isAccessible = true;
        }

        @Override
        public <T extends ResultVisitor> T accept(T visitor) {
            visitor.visit(this);
            return visitor;
        }

        public String getUri() {
            return m_uri;
        }

        @Override
        public final boolean isAccessible() {
            return m_isAccessible;
        }

        @Override
        public final CytefenItemId getId() {
            // A new CytefenItemId is built on every call rather than stored.
            return new CytefenItemId(m_directId, "workapp");
        }

        @Override
        public final boolean locate(HomeRepository homeRepo, SolutionsRepository solutionsRepository,
                NotificationsRepository notificationsRepository, WorkAppsRepository workAppsRepo) {
            // Looks the app up in the work apps repository, not the home repository.
            boolean exists = workAppsRepo.blockingLookup(getId()) != null;
            m_isAccessible = exists;
            return exists;
        }

        @Override
        public final void refresh(HomeRepository homeRepo, SolutionsRepository solutionsRepository,
                NotificationsRepository notificationsRepository, WorkAppsRepository workAppsRepo)
                throws InterruptedException {
            // Refreshes the whole work app repository rather than a single app; with the default
            // skip rule this runs only when the first locate misses.
            workAppsRepo.blockingRefresh();
        }

        @Override
        public final String getErrorMessage() {
            return null;
        }
    }

    /**
     * Result type for dynamicview uri
     */
    public static final class DynamicViewLink extends Result {
        /**
         * The URI is the only data; resolution always succeeds because locate returns true.
         */
        public String m_dynamicViewUri;

        public DynamicViewLink(String dynamicViewUri) {
            m_dynamicViewUri = dynamicViewUri;
        }

        @Override
        public <T extends ResultVisitor> T accept(T visitor) {
            visitor.visit(this);
            return visitor;
        }

        public String getDynamicViewUri() { return m_dynamicViewUri; }

        @Override
        public String getErrorMessage() {
            return null;
        }

        @Override
        public CytefenItemId getId() {
            return null;
        }

        @Override
        public boolean isAccessible() {
            return true;
        }

        @Override
        public boolean locate(HomeRepository homeRepository, SolutionsRepository solutionsRepo,
                NotificationsRepository notificationsRepo, WorkAppsRepository workAppsRepo) {
            return true;
        }

        @Override
        public void refresh(HomeRepository homeRepository, SolutionsRepository solutionsRepo,
                NotificationsRepository notificationsRepo, WorkAppsRepository workAppsRepo) throws InterruptedException {
        }
    }

    /**
     * Form target identified by a string id typed form plus a query string for the caller; it is
     * never checked against any repository.
     */
    public static final class FormLink extends Result {
        public final CytefenItemId m_id;
        public final String m_queryString;

        public FormLink(String formSightId, String queryString) {
            m_id = new CytefenItemId(formSightId, "form");
            m_queryString = queryString;
        }

        @Override
        public <T extends ResultVisitor> T accept(T visitor) {
            visitor.visit(this);
            return visitor;
        }

        @Override
        public CytefenItemId getId() {
            return m_id;
        }

        public String getQueryString() {
            return m_queryString;
        }

        @Override
        public String getErrorMessage() {
            return null;
        }

        @Override
        public boolean isAccessible() {
            return true;
        }

        /**
         * The form link cannot be resolved by the application.
         */
        @Override
        public boolean locate(HomeRepository homeRepository, SolutionsRepository solutionsRepo,
                NotificationsRepository notificationsRepo, WorkAppsRepository workAppsRepo) {
            // Constant true keeps Result.resolve from calling refresh.
            return true;
        }

        @Override
        public void refresh(HomeRepository homeRepository, SolutionsRepository solutionsRepo,
                NotificationsRepository notificationsRepo, WorkAppsRepository workAppsRepo) {
            // nothing to do
        }
    }

    /**
     * Navigation to the home screen, optionally narrowed by a content filter; its id is always the
     * fixed CytefenItemId.HOME.
     */
    public static final class HomeAction extends Result {
        public final String m_contentFilter;

        @Override
        public <T extends ResultVisitor> T accept(T visitor) {
            visitor.visit(this);
            return visitor;
        }

        public HomeAction() {
            // No content filter; getContentFilter returns null.
            m_contentFilter = null;
        }

        public HomeAction(String contentFilter) {
            m_contentFilter = contentFilter;
        }

        @Override
        public CytefenItemId getId() {
            return CytefenItemId.HOME;
        }

        public String getContentFilter() {
            return m_contentFilter;
        }

        @Override
        public String getErrorMessage() {
            return null;
        }

        @Override
        public boolean isAccessible() {
            return true;
        }

        /**
         * The home action cannot support actual resolution to Home data.
         */
        @Override
        public boolean locate(HomeRepository homeRepository, SolutionsRepository solutionsRepo,
                NotificationsRepository notificationsRepo, WorkAppsRepository workAppsRepo) {
            // Constant true, so no repository is consulted and refresh is never called.
            return true;
        }

        @Override
        public void refresh(HomeRepository homeRepository, SolutionsRepository solutionsRepo,
                NotificationsRepository notificationsRepo, WorkAppsRepository workAppsRepo) {
            // nothing to do
        }
    }

    /**
     * Carries only a proof URI; locate always succeeds, so no repository is touched.
     */
    public static final class ProofLink extends Result {

        public String m_proofUri = null;

        public ProofLink(String uri) {
            m_proofUri = uri;
        }

        @Override
        public <T extends ResultVisitor> T accept(T visitor) {
            visitor.visit(this);
            return visitor;
        }

        public String getProofUri() {
            return m_proofUri;
        }

        @Override
        public String getErrorMessage() {
            return null;
        }

        @Override
        public CytefenItemId getId() {
            return null;
        }

        @Override
        public boolean isAccessible() {
            return true;
        }

        @Override
        public boolean locate(HomeRepository homeRepository, SolutionsRepository solutionsRepo,
                NotificationsRepository notificationsRepo,
                WorkAppsRepository workAppsRepo) {
            return true;
        }

        @Override
        public void refresh(HomeRepository homeRepository, SolutionsRepository solutionsRepo,
                NotificationsRepository notificationsRepo,
                WorkAppsRepository workAppsRepo) throws InterruptedException {
        }
    }

    /**
     * Notification targets use a numeric id typed notification, and locate looks them up by that
     * number in the notifications repository.
     */
    public static final class NotificationLink extends Result {
        public final CytefenItemId m_id;
        public boolean m_isAccessible;

        public NotificationLink(long notificationId) {
            m_id = new CytefenItemId(notificationId, "notification");
            m_isAccessible = true;
        }

        @Override
        public <T extends ResultVisitor> T accept(T visitor) {
            visitor.visit(this);
            return visitor;
        }

        @Override
        public boolean isAccessible() {
            return m_isAccessible;
        }

        @Override
        public CytefenItemId getId() {
            return m_id;
        }

        public long getNotificationId() {
            // Reads back the numeric id given to the constructor.
            return m_id.getNumericId();
        }

        @Override
        public String getErrorMessage() {
            return null;
        }

        @Override
        public boolean locate(HomeRepository homeRepository, SolutionsRepository solutionsRepository,
                NotificationsRepository notificationsRepository, WorkAppsRepository workAppsRepository) {
            // Lookup uses the numeric id alone, not the typed CytefenItemId.
            boolean exists = notificationsRepository.blockingLookup(m_id.getNumericId()) != null;
            m_isAccessible = exists;
            return exists;
        }

        @Override
        public void refresh(HomeRepository homeRepository, SolutionsRepository solutionsRepository,
                NotificationsRepository notificationsRepository, WorkAppsRepository workAppsRepository)
        {
            // Refreshes all notifications, not just this one; unlike most refresh methods it
            // declares no InterruptedException.
            notificationsRepository.blockingRefreshNotifications();
        }
    }

    /**
     * Collections live in the solutions repository and are looked up by their raw string id, while
     * getId wraps that id with the type collection.
     */
    public static final class CollectionLink extends Result {
        public final String m_id;
        /**
         * Starts true and is replaced by each locate result.
         */
        public boolean m_isAccessible = true;

        public CollectionLink(String id) {
            m_id = id;
        }

        @Override
        public boolean isAccessible() {
            return m_isAccessible;
        }

        @Override
        public CytefenItemId getId() {
            return new CytefenItemId(m_id, "collection");
        }

        @Override
        public <T extends ResultVisitor> T accept(T visitor) {
            visitor.visit(this);
            return visitor;
        }

        @Override
        public boolean locate(HomeRepository homeRepository, SolutionsRepository solutionsRepository,
                NotificationsRepository notificationsRepository, WorkAppsRepository workAppsRepository) {
            // A null collection from the blocking lookup means not present locally.
            boolean exists = solutionsRepository.blockingGetCollection(m_id) != null;
            m_isAccessible = exists;

            return exists;
        }

        @Override
        public void refresh(HomeRepository homeRepository, SolutionsRepository solutionsRepository,
                NotificationsRepository notificationsRepository, WorkAppsRepository workAppsRepository)
                throws InterruptedException {
            // Refreshes only this collection, after which Result.resolve checks for it again.
            solutionsRepository.blockingRefreshCollection(m_id);
        }

        @Override
        public String getErrorMessage() {
            return null;
        }
    }
    /**
     * Resolve the given link on a background task. Resolution first happens
     * locally and then remotely.
     */
    public CallbackFuture<Result> resolve(HomeRepository homeRepository,
            SolutionsRepository solutionsRepo,
            NotificationsRepository notificationsRepo,
            WorkAppsRepository workAppsRepo,
            EnvironmentSettingsProvider environmentSettingsProvider,
            BaseLaunchLink link
    ) {
        // Everything below runs as a task of the session, so the blocking repository calls and the
        // remote wait happen inside it; the returned future completes with a Result or null.
        return m_session.asyncExecute(() -> {
            // Local resolution is tried first; null means the link cannot be settled without the
            // server.
            Result result = link.resolveLocal();
            if (result == null) {
                // Blocks on the remote request; a null remote answer ends resolution with a null
                // result.
                result = resolveRemotely(link);
                if (result == null) {
                    return null;
                }
            }

            // resolve any uncertainty by locating the item
            boolean wasAccessible = result.isAccessible();
            // Accessibility is read before this call because locate overwrites the flag on several
            // types; resolve returns whether the target was found, refreshing first when needed.
            boolean exists = result.resolve(homeRepository, solutionsRepo, notificationsRepo, workAppsRepo, environmentSettingsProvider);

            // one last check... if the remote object was accessible but we failed to
            // resolve locally we are missing necessary foiling or subscription
            if (wasAccessible && exists) {
                // Accessible before and found now: the normal success path.
                return result;
            }
            // Otherwise the result is returned only if it now reports no access, so the caller can
            // show the denial; a result that now looks accessible but failed a check gives null.
            // Example: a SheetLink built with level NONE that locate then finds becomes
            // accessible, and since wasAccessible was false the method returns null; the same link
            // not found stays inaccessible and is returned.
            return !result.isAccessible() ? result : null;
        });
    }

    /**
     * Blocks the calling thread until the link's remote future completes and casts its value to
     * Result.
     */
    @SuppressWarnings("unchecked")
    public final Result resolveRemotely(BaseLaunchLink link) throws Exception {
        // The link starts its own remote request through the session and hands back the pending
        // future.
        Future future = link.resolveRemote(m_session);
        try {
            // decay asynchronous model back to synchronous here; this is already
            // running as a background task
            return (Result) AsyncUtil.waitFor(future);
        } catch (InterruptedException e) {
            // The outstanding request is cancelled so it does not keep running after the wait is
            // abandoned, then the interruption is rethrown to the task.
            future.cancel(true);
            throw e;
        } catch (RuntimeException e) {
            // Any runtime failure while waiting also cancels the request before the exception
            // leaves.
            future.cancel(true);
            Throwable cause = e.getCause();
            // A plain RuntimeException, not a subclass, whose cause is an Exception is unwrapped
            // and the cause thrown, so callers see the underlying failure; subclasses, and
            // wrappers whose cause is null or an Error, are rethrown unchanged.
            if (RuntimeException.class.equals(e.getClass()) && cause instanceof Exception) {
                throw (Exception) cause;
            }
            throw e;
        }
    }
}
