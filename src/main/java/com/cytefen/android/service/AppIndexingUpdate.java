/*
 * Keeps the Firebase app index in step with the app's content and records item views. The Receiver
 * turns Firebase UPDATE_INDEX broadcasts into rebuild or refresh requests, which Service enqueues
 * as background work stamped with the time of the request. onHandleWork drops stale requests, then
 * performUpdate lets AppIndexManager.processAppIndex walk the database and report each change to a
 * ChangeReporter, which sends adds and removals to FirebaseAppIndex in batches. recordAccess is a
 * separate path that resolves a locator and logs a view action. Both paths build URLs through
 * makeUrl and makeFormUrl, so an indexed item and a recorded view of it use the same URL.
 */
package com.cytefen.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.JobIntentService;

import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.DigitalDocumentBuilder;
import com.google.firebase.appindexing.builders.Indexables;
import com.cytefen.android.AppController;
import com.cytefen.android.content.ContentIconProvider;
import com.cytefen.android.db.Database;
import com.cytefen.android.model.AppIndexManager;
import com.cytefen.android.model.AttachmentItem;
import com.cytefen.android.model.DashboardItem;
import com.cytefen.android.model.Folder;
import com.cytefen.android.model.Form;
import com.cytefen.android.model.Home;
import com.cytefen.android.model.HomeDisplayItem;
import com.cytefen.android.model.Locatable;
import com.cytefen.android.model.Locator;
import com.cytefen.android.model.ProofItem;
import com.cytefen.android.model.Report;
import com.cytefen.android.model.Session;
import com.cytefen.android.model.Sheet;
import com.cytefen.android.model.UserTemplate;
import com.cytefen.android.model.WorkAppHomeItem;
import com.cytefen.android.model.Workspace;
import com.cytefen.android.util.UriUtil;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Provides methods to record access to items and to update the Firebase app index.
 */
public final class AppIndexingUpdate
{
    /**
     * Broadcast receiver that handles Firebase UPDATE_INDEX intents. A reason
     * of 1 rebuilds the whole index; any other reason refreshes it.
     */
    public static final class Receiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent == null)
                return;

            final String action = intent.getAction();
            if(!"com.google.firebase.appindexing.UPDATE_INDEX".equals(action))
                return;

            // A broadcast without the reason extra defaults to 1 and so triggers a full rebuild.
            final int reason = intent.getIntExtra("com.google.firebase.appindexing.extra.REASON", 1);
            if(reason != 1)
            {
                Service.refresh(context);
            }
            else
            {
                Service.rebuild(context);
            }
        }
    }

    /**
     * This backgrounds operations that can cause UI blocking because of disk IO, etc.
     */
    public static final class Service extends JobIntentService
    {
        /**
         * Kick the service to rebuild the index. The broadcast receiver uses this to react
         * when Firebase tells it to rebuild.
         *
         * @param context context
         */
        static void rebuild(Context context)
        {
            final Intent intent = new Intent(ACTION_REBUILD);
            // The request time lets onHandleWork drop this request if a later update has already
            // started.
            intent.putExtra(EXTRA_TRIGGERED, System.currentTimeMillis());
            // Rebuild and refresh share one job id, so both kinds of request go into the same work
            // queue and are handled one at a time on a background thread.
            enqueueWork(context, Service.class, JOB_ID, intent);
        }

        /**
         * Kick the service to check and see if the index has changed.
         * The broadcast receiver uses this for when Firebase tells it to refresh.
         *
         * @param context context
         */
        static void refresh(Context context)
        {
            final Intent intent = new Intent(ACTION_REFRESH);
            intent.putExtra(EXTRA_TRIGGERED, System.currentTimeMillis());
            enqueueWork(context, Service.class, JOB_ID, intent);
        }

        @Override
        protected void onHandleWork(Intent intent)
        {
            // Skip requests made before the last completed update started
            final long triggered = intent.getLongExtra(EXTRA_TRIGGERED, 0);
            // For example, a refresh stamped at 1000 that is handled after an update began at 1500
            // is dropped, because that update started later and has already read the database. An
            // intent without the extra reads as 0; it still runs while s_lastUpdated is 0.
            if(triggered < s_lastUpdated)
                return;

            final Database database = AppController.getInstance().getDatabase();
            // The stamp is taken before the work, so requests made while this update runs carry
            // later times and are still handled.
            s_lastUpdated = System.currentTimeMillis();

            if(ACTION_REBUILD.equals(intent.getAction()))
            {
                performUpdate(database, true);
            }
            else if(ACTION_REFRESH.equals(intent.getAction()))
            {
                performUpdate(database, false);
            }
        }

        /**
         * Perform the update or rebuild
         *
         * @param database the database
         * @param rebuild true to indicate rebuild all
         */
        private void performUpdate(Database database, boolean rebuild)
        {
            final ChangeReporter changeReporter = new ChangeReporter();
            // start must come before processAppIndex so that a rebuild clears the index before the
            // new entries are sent.
            changeReporter.start(rebuild);
            AppIndexManager.processAppIndex(database, rebuild, changeReporter);
            // Without this call, whatever is still batched after the walk (fewer than 256 of each
            // kind) would never reach Firebase.
            changeReporter.finish();
        }

        /**
         * Build an indexable
         */
        private Indexable makeIndexable(String name, String type, String url)
        {
            final DigitalDocumentBuilder builder = Indexables.digitalDocumentBuilder();
            builder.setName(name);
            builder.setUrl(url);
            // The icon is optional; when no URI is returned, the entry has no image.
            final Uri iconUri = ContentIconProvider.getIconUri(type);
            if(iconUri != null)
                builder.setImage(iconUri.toString());
            String kind = null;
            // Only the four listed types get a description; any other type is indexed with a name
            // and URL only.
            switch(type)
            {
            case "sheet":
                kind = "Sheet";
                break;
            case "report":
                kind = "Report";
                break;
            case "sight":
                kind = "Dashboard";
                break;
            case "form":
                kind = "Form";
                break;
            }
            if(kind != null)
                builder.setDescription(kind);
            return builder.build();
        }

        /**
         * This forwards changes into Firebase in batches.
         */
        private final class ChangeReporter implements AppIndexManager.UpdateHandler
        {
            ChangeReporter()
            {
                final AppController controller = AppController.getInstance();
                // This is called before any FirebaseAppIndex use; its return value is not kept.
                controller.getFirebaseApp();
            }

            void start(boolean rebuild)
            {
                if(!rebuild)
                    return;

                final FirebaseAppIndex instance = FirebaseAppIndex.getInstance();
                // A rebuild clears every entry, so processAppIndex must then report every item as
                // an update.
                instance.removeAll();
            }

            @Override
            public void handleUpdate(long id, String type, String title)
            {
                final String url = makeUrl(id, type);
                // makeUrl maps only sheets, reports and dashboards; any other type is not indexed.
                if(url == null)
                    return;

                addUpdate(makeIndexable(title, type, url));
            }

            @Override
            public void handleFormUpdate(String publishKey, String variation, String title)
            {
                // Forms are identified by publish key and variation rather than by a numeric id.
                final String url = makeFormUrl(publishKey, variation);

                addUpdate(makeIndexable(title, "form", url));
            }


            @Override
            public void handleDelete(long id, String type)
            {
                final String url = makeUrl(id, type);
                // Types that makeUrl does not map were never indexed.
                if(url == null)
                    return;

                addDelete(url);
            }

            @Override
            public void handleFormDelete(String publishKey, String variation)
            {
                // This builds the same URL as handleFormUpdate, so the entry added there is the
                // one removed.
                addDelete(makeFormUrl(publishKey, variation));
            }

            /** Flushes remaining updates and deletes to Firebase. */
            public void finish()
            {
                if(!m_addsToReport.isEmpty())
                    flushUpdates();

                if(!m_deletesToReport.isEmpty())
                    flushDeletes();
            }

            /** Add an update */
            private void addUpdate(Indexable toAdd)
            {
                m_addsToReport.add(toAdd);
                // A flush empties the list, so with 600 adds, batches go out at the 256th and
                // 512th add and finish sends the last 88.
                if(m_addsToReport.size() == 256)
                    flushUpdates();
            }

            /** Add a delete */
            private void addDelete(String deleteUrl)
            {
                m_deletesToReport.add(deleteUrl);
                if(m_deletesToReport.size() == 256)
                    flushDeletes();
            }

            /** Flush outstanding updates */
            private void flushUpdates()
            {
                final Indexable[] updatePack = new Indexable[m_addsToReport.size()];
                m_addsToReport.toArray(updatePack);
                // The list is cleared after copying so it can collect the next batch.
                m_addsToReport.clear();

                FirebaseAppIndex.getInstance().update(updatePack);
            }

            /** Flush outstanding deletes */
            private void flushDeletes()
            {
                final String[] deletePack = new String[m_deletesToReport.size()];
                m_deletesToReport.toArray(deletePack);
                m_deletesToReport.clear();

                FirebaseAppIndex.getInstance().remove(deletePack);
            }

            /**
             * The starting capacity equals the batch size, so a full batch fits without the list
             * growing.
             */
            private final Collection<Indexable> m_addsToReport = new ArrayList<>(256);
            private final Collection<String> m_deletesToReport = new ArrayList<>(256);
        }

        private static final int JOB_ID = 2;

        private static final String ACTION_REBUILD = "rebuild";
        private static final String ACTION_REFRESH = "refresh";

        private static final String EXTRA_TRIGGERED = "triggered";

        /**
         * Static so it lasts across service instances within the process; 0 until the first update
         * runs.
         */
        private static long s_lastUpdated;
    }

    public static <T extends Locatable> void recordAccess(Session session, Locator<T> locator, String title)
    {
        final AppController appController = AppController.getInstance();
        appController.getFirebaseApp();

        // The locators recorded here (home objects, dashboards) never load a grid, the only use of
        // the local settings repository.
        final Locatable locatable = session.locate(null, locator);
        // Only home display items can produce a URL; any other located object is ignored.
        if(!(locatable instanceof HomeDisplayItem))
            return;

        // Sets m_url only for item kinds that have an index URL; empty visit methods leave it
        // null.
        class UrlVisitor implements HomeDisplayItem.Visitor
        {
            @Override
            public void visit(Sheet sheet)
            {
                m_url = makeUrl(sheet.getId(), "sheet");
            }

            @Override
            public void visit(Report report)
            {
                m_url = makeUrl(report.getId(), "report");
            }

            @Override
            public void visit(UserTemplate template)
            {
                // makeUrl has no "template" case, so a template leaves m_url null and no view is
                // recorded.
                m_url = makeUrl(template.getId(), "template");
            }

            @Override
            public void visit(AttachmentItem attachment)
            {
            }

            @Override
            public void visit(DashboardItem dashboard)
            {
                m_url = makeUrl(dashboard.getId(), "sight");
            }

            @Override
            public void visit(ProofItem proofItem)
            {
            }

            @Override
            public void visit(Form form)
            {
                // The form's query string serves as the variation, matching the URLs built by
                // handleFormUpdate and handleFormDelete.
                m_url = makeFormUrl(form.getPublishKey(), form.getQueryString());

            }

            @Override
            public void visit(Folder folder)
            {
            }

            @Override
            public void visit(Workspace workspace)
            {
            }

            @Override
            public void visit(Home home)
            {
            }

            @Override
            public void visit(WorkAppHomeItem workAppHomeItem)
            {
            }

            String m_url;
        }

        final UrlVisitor visitor = new UrlVisitor();
        ((HomeDisplayItem) locatable).accept(visitor);
        // Nothing is recorded when the item has no URL.
        if(visitor.m_url == null)
            return;

        final Action.Builder builder = new Action.Builder("ViewAction");
        // The action's metadata turns upload off.
        final Action action = builder.setObject(title, visitor.m_url).setMetadata(new Action.Metadata.Builder().setUpload(false)).build();
        // The action is reported only through end, with no matching start.
        FirebaseUserActions.getInstance().end(action);
    }

    /**
     * Poke the updater to rebuild the Firebase indexable list.
     *
     * @param context the context
     */
    public static void rebuildIndex(Context context)
    {
        Service.rebuild(context);
    }


    /**
     * Poke the updater to refresh the Firebase indexable list.
     *
     * @param context the context
     */
    public static void refreshIndex(Context context)
    {
        Service.refresh(context);
    }

    private static String makeUrl(long id, String type)
    {
        // "sight" is the type name for dashboards; makeIndexable labels the same type "Dashboard".
        switch(type)
        {
        case "sheet":
            return UriUtil.buildSheetUri(id).toString();
        case "report":
            return UriUtil.buildReportUri(id).toString();
        case "sight":
            return UriUtil.buildDashboardUri(id).toString();
        // Returns null for any other type; every caller checks for null before using the result.
        default:
            return null;
        }
    }

    private static String makeFormUrl(String publishKey, String variation)
    {
        // Every form URL is built with null as the first argument; the result depends only on the
        // publish key and variation.
        return UriUtil.buildFormUri(null, publishKey, variation).toString();
    }
}
