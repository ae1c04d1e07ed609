/*
 * Represents one dashboard: its id, whether it belongs to a work app, view-mode settings kept in
 * the local settings repository, and the latest Content loaded from the server. load() runs on a
 * sequential queue owned by this dashboard. If local settings have not been read yet, it reads
 * them first, then runs a load call whose RefreshResponseProcessor builds a fresh Content from the
 * response. The processor must see setSelf before createWidget and end, because both use the
 * Content that setSelf creates. end sorts the widgets and publishes the Content through an atomic
 * reference, so readers see either the old or the new Content in whole. save() writes the
 * view-mode settings back through the session's database write executor.
 */
package com.cytefen.android.model;

import android.graphics.Color;

import com.cytefen.android.contacts.model.Share;
import com.cytefen.android.framework.model.CytefenItemId;
import com.cytefen.android.framework.util.Transactional;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.model.remote.requests.LoadDashboardCall;
import com.cytefen.android.model.widgets.Widget;
import com.cytefen.android.model.widgets.WidgetFactory;
import com.cytefen.android.repositories.localsettings.LocalSettingsRepository;
import com.cytefen.android.util.ColorUtil;
import com.cytefen.android.util.JsonUtil;
import com.cytefen.android.ux.celldraw.CellStyleManager;
import com.cytefen.smsheet.AccessLevel;
import com.cytefen.smsheet.StructuredObject;
import com.cytefen.smsheet.async.CallbackFuture;
import com.cytefen.smsheet.async.Dispatcher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A dashboard sheet item.
 */
public final class Dashboard implements Locatable {

    public final boolean m_isWorkApp;
    public final long m_id;
    public final Session m_session;
    public final LocalSettingsRepository m_localSettingsRepository;
    public final CellStyleManager m_styleManager;
    /**
     * Holds the last fully built Content. It is empty (get returns null) until the first load's
     * end() sets it, and only end() replaces it.
     */
    public final AtomicReference<Content> m_content;
    public final DashboardCallFactory m_callFactory;

    /**
     * This queue belongs to this instance and runs commands one after another, so overlapping
     * load() calls on the same dashboard do not run at the same time.
     */
    public final Dispatcher.Queue m_remoteQueue;

    /**
     * The synchronized accessors read and write these fields under this object's lock.
     * loadLocalData fills them from stored settings.
     */
    public int m_lastViewMode;
    public String m_lastViewModePriorities;
    public boolean m_localLoaded;

    public Dashboard(Session session,
                     LocalSettingsRepository localSettingsRepository,
                     long id,
                     CellStyleManager styleManager,
                     boolean isWorkApp,
                     DashboardCallFactory callFactory) {
        m_session = session;
        m_localSettingsRepository = localSettingsRepository;
        m_id = id;
        m_styleManager = styleManager;
        m_content = new AtomicReference<>();
        m_remoteQueue = Dispatcher.getGlobal().newSequentialQueue();
        m_callFactory = callFactory;
        m_isWorkApp = isWorkApp;
    }

    public static Locator<Dashboard> getLocator(long id) {
        // The path is the content root followed by this dashboard's item id with type "sight". For
        // example, id 42 gives [CONTENT, (42, "sight")].
        return new Locator<>(Dashboard.getPath(id), Dashboard.class);
    }

    public static Locator<Dashboard> getWorkAppLocator(long id) {
        return new Locator<>(Dashboard.getWorkAppPath(id), Dashboard.class);
    }

    public Locator<Dashboard> getLocator() {
        // The two path layouts differ only in the item type string: "workapp_dashboard" for
        // work-app dashboards and "sight" otherwise.
        return m_isWorkApp ? Dashboard.getWorkAppLocator(m_id) : Dashboard.getLocator(m_id);
    }

    public synchronized String getViewModePriorities() {
        return m_lastViewModePriorities;
    }

    public synchronized int getLastViewMode() {
        return m_lastViewMode;
    }

    public synchronized void setLastViewMode(int value) {
        m_lastViewMode = value;
    }

    public void save() {
        m_session.dbWriteExecute(this::doSave);
    }

    public CallbackFuture<?> load() {
        // The call is created on the calling thread, before anything is queued. Its processor is
        // an inner instance, and its end() writes into this dashboard's content field.
        Callable<?> refresh = m_callFactory.createLoadDashboardCall(
                m_session.getCallContext(),
                m_id,
                new RefreshResponseProcessor());
        // If local settings were already read, only the refresh is queued. Otherwise a single
        // queued task reads them and then runs the refresh, so on first load the view-mode fields
        // are filled before the server call starts.
        if (isLocalLoaded()) {
            return remoteExecute(refresh);
        } else {
            return remoteExecute(() -> {
                loadLocalData();
                refresh.call();
                return null;
            });
        }
    }

    public Content getContent() {
        return m_content.get();
    }

    private static List<CytefenItemId> getPath(long dashboardId) {
        List<CytefenItemId> path = new ArrayList<>();
        path.add(CytefenItemId.CONTENT);
        path.add(new CytefenItemId(dashboardId, "sight"));
        return path;
    }

    private static List<CytefenItemId> getWorkAppPath(long dashboardId) {
        List<CytefenItemId> path = new ArrayList<>();
        path.add(CytefenItemId.CONTENT);
        path.add(new CytefenItemId(dashboardId, "workapp_dashboard"));
        return path;
    }

    /**
     * Every remote command on this dashboard goes through the one sequential queue.
     */
    public <T> CallbackFuture<T> remoteExecute(Callable<T> command) {
        return m_remoteQueue.submit(command);
    }

    private void loadLocalData() {
        LocalSettingsRepository.DashboardSettings settings =
                DashboardExtensionsKt.loadLocalDashboardData(m_localSettingsRepository, m_id);
        // With no stored settings, the fields keep their current values. The flag is still set, so
        // later loads skip reading local data.
        if (settings != null) {
            m_lastViewMode = settings.getLastViewMode();
            m_lastViewModePriorities = settings.getStoredViewModePriorities();
        }
        setLocalLoaded();
    }

    public final void doSave() {
        DashboardExtensionsKt.saveLocalDashboardData(
                m_localSettingsRepository,
                m_id,
                new LocalSettingsRepository.DashboardSettings(
                        m_lastViewMode, m_lastViewModePriorities == null ? "" : m_lastViewModePriorities));
    }

    private synchronized boolean isLocalLoaded() {
        return m_localLoaded;
    }

    private synchronized void setLocalLoaded() {
        m_localLoaded = true;
    }

    public boolean getIsInWorkApps() {
        return m_isWorkApp;
    }

    public static final class Content {
        public final String m_name;
        public final List<Widget> m_widgets;

        public boolean m_isFavorite;
        public int m_backgroundColor;
        /**
         * Integer rather than int, so that null can mean the server gave no usable default widget
         * colour.
         */
        public Integer m_defaultWidgetBackgroundColor;
        /**
         * Raw access-level string from the response, converted by Share.getAccessLevel on every
         * read.
         */
        public String m_accessLevel;

        public Content(CytefenItemBean itemBean) {
            m_name = itemBean.getName();
            m_isFavorite = itemBean.isFavorite();
            m_widgets = new ArrayList<>();
        }

        public String getName() {
            return m_name;
        }

        public boolean isFavorite() {
            return m_isFavorite;
        }

        public List<Widget> getWidgets() {
            return m_widgets;
        }

        public int getBackgroundColor() {
            return m_backgroundColor;
        }

        public Integer getDefaultWidgetBackgroundColor() {
            return m_defaultWidgetBackgroundColor;
        }

        public AccessLevel getAccessLevel() {
            return Share.getAccessLevel(m_accessLevel);
        }

        public void add(Widget widget) {
            m_widgets.add(widget);
        }

        public void setBackgroundColor(int backgroundColor) {
            m_backgroundColor = backgroundColor;
        }

        public void setDefaultWidgetBackgroundColor(Integer defaultWidgetBackgroundColor) {
            m_defaultWidgetBackgroundColor = defaultWidgetBackgroundColor;
        }

        public void setAccessLevel(String accessLevel) {
            m_accessLevel = accessLevel;
        }

        public boolean shouldWidgetHaveBorder() {
            // Widgets get a border only when the dashboard background is exactly white, which is
            // also the fallback that setSelf passes to the colour parser.
            return m_backgroundColor == Color.WHITE;
        }

        public final void sortWidgetsInDesktopLayoutOrder() {
            Collections.sort(m_widgets, Widget.getDesktopOrderComparator());
        }
    }

    public final class RefreshResponseProcessor implements
            LoadDashboardCall.ResponseProcessor<Void>, Transactional {
        /**
         * Content under construction for the current response. It shadows the outer field, which
         * is reached as Dashboard.this.m_content.
         */
        public Content m_content;

        @Override
        public void init() {
        }

        @Override
        public void setSelf(StructuredObject dashboardObj, long dashboardToken) throws IOException {
            CytefenItemBean item = new CytefenItemBean();
            item.load(dashboardObj, dashboardToken);
            m_content = new Content(item);

            // The dashboard background falls back to white, while the default widget colour below
            // falls back to null.
            final String backgroundColor = JsonUtil.parseStringValue("background color",
                    dashboardObj,
                    dashboardObj.getMapFieldValueToken(dashboardToken, "backgroundColor"), null);
            m_content.setBackgroundColor(
                    ColorUtil.getHtmlColor(backgroundColor, ColorUtil.HtmlColorMapping.Css, Color.WHITE));

            final String widgetBackgroundColor = JsonUtil.parseStringValue("default widget background color",
                    dashboardObj, dashboardObj.getMapFieldValueToken(dashboardToken, "defaultWidgetBackgroundColor"), null);
            m_content.setDefaultWidgetBackgroundColor(
                    ColorUtil.getHtmlColor(widgetBackgroundColor, ColorUtil.HtmlColorMapping.Css, null /*invalidDefault*/));

            long accessLevelToken = dashboardObj.getMapFieldValueToken(dashboardToken, "accessLevel");
            // A zero token means the response has no accessLevel field, and then the level
            // defaults to VIEWER.
            if (accessLevelToken != 0) {
                m_content.setAccessLevel(dashboardObj.getString(accessLevelToken));
            } else {
                m_content.setAccessLevel("VIEWER");
            }
        }

        @Override
        public void createWidget(StructuredObject widgetObj, long widgetToken) {
            // The border flag comes from the background colour set in setSelf. A widget whose
            // parsing throws IOException is logged and skipped, and the remaining widgets still
            // load.
            try {
                Widget widget = WidgetFactory.createWidget(widgetObj,
                        widgetToken,
                        m_styleManager,
                        m_content.shouldWidgetHaveBorder());
                m_content.add(widget);
            } catch (IOException e) {
                Logger.e("unable to create widget", e);
            }
        }

        @Override
        public void end() {
            // sort the widget list
            m_content.sortWidgetsInDesktopLayoutOrder();
            // Publishing comes after sorting, so getContent never returns an unsorted list.
            // Clearing the local field afterwards leaves the dashboard as the only holder of the
            // new Content.
            Dashboard.this.m_content.set(m_content);
            m_content = null;
        }

        @Override
        public Void getResult() {
            return null;
        }

        @Override
        public void close() {
        }
    }
}
