/*
 * Represents a published form item in home and stores it in the table that FormSerializer
 * describes. An instance is built from a server Bean or a database LocalBean. sameAs and update
 * compare and copy the changeable URL and query string on top of the base leaf fields. doSave
 * writes every field through one shared LocalBean. The publish key is fixed at construction and
 * serves both for the locator and as the row key when deleting.
 */
package com.cytefen.android.model;

import com.cytefen.android.db.Database;
import com.cytefen.android.framework.model.CytefenItemId;
import com.cytefen.android.framework.network.CallException;
import com.cytefen.android.model.serialization.DbOperations;
import com.cytefen.android.model.serialization.FormSerializer;
import com.cytefen.android.util.Comparison;
import com.cytefen.android.util.JsonUtil;
import com.cytefen.android.util.Recyclable;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A published form. Home keeps the forms it lists as leaf items; a sheet's own forms have no home.
 */
@SuppressWarnings("squid:S1319")
public final class Form extends HomeLeafItem {
    /**
     * One bean reused by every doSave call; each call sets the form fields on it again before
     * packing.
     */
    private final static FormSerializer.LocalBean s_dbSaveBean = new FormSerializer.LocalBean();

    public final String m_publishKey;
    /**
     * Bean.load does not read it; callers such as FormLaunchLink set it on the bean before a Form
     * is built.
     */
    public String m_queryString;
    public String m_publishUrl;

    /**
     * Creates a form with no home container.
     */
    public Form(Bean bean) {
        this(null, bean);
    }

    /**
     * The home serves as both the parent container and the owning home.
     */
    Form(Home home, Bean bean) {
        super(home, home, bean);
        m_publishKey = bean.publishKey;
        m_publishUrl = bean.publishUrl;
        m_queryString = bean.queryString;
    }

    Form(Home home, FormSerializer.LocalBean bean) {
        super(home, home, bean);
        m_publishKey = bean.publishKey;
        m_publishUrl = bean.publishUrl;
        m_queryString = bean.queryString;
    }

    /**
     * The publish key is not compared, because it identifies the form and is final; beyond the
     * base fields, only the URL and query string are checked.
     */
    synchronized boolean sameAs(Home home, Bean bean) {
        return sameAs((HomeContainer) home, (HomeLeafItem.Bean) bean)
                && Comparison.equals(m_publishUrl, bean.publishUrl)
                && Comparison.equals(m_queryString, bean.queryString);
    }

    /**
     * Leaves m_publishKey as it is, since the field is final.
     */
    synchronized void update(Home home, Bean bean) {
        update((HomeContainer) home, (HomeLeafItem.Bean) bean);
        m_publishUrl = bean.publishUrl;
        m_queryString = bean.queryString;
    }

    @Override
    public Locator<Form> getLocator() {
        return getLocator(m_publishKey);
    }

    @Override
    public <V extends HomeDisplayItem.Visitor> V accept(V v) {
        v.visit(this);
        return v;
    }

    /**
     * A form is a leaf, so it can only be the end of a path; any id left in the path is an error.
     */
    @Override
    Locatable locateItem(final List<CytefenItemId> path) {
        if (!path.isEmpty()) {
            throw new RuntimeException("invalid path");
        }
        return this;
    }

    /**
     * Replaces this form's row with the current values, packed from the shared bean.
     */
    @Override
    void doSave(final Database.Transaction tx, final DbOperations operations) {
        fill(s_dbSaveBean);
        s_dbSaveBean.publishKey = m_publishKey;
        s_dbSaveBean.publishUrl = m_publishUrl;
        s_dbSaveBean.queryString = m_queryString;
        operations.replaceTableRow(tx, FormSerializer.TABLE_DESCRIPTOR, s_dbSaveBean.pack(), null);
    }

    @Override
    void delete(Database.Transaction tx, DbOperations operations) {
        // The row is keyed by the publish key.
        operations.deleteTableRow(tx, FormSerializer.TABLE_DESCRIPTOR, m_publishKey);
    }

    @Override
    String getDbType() {
        return "form";
    }

    /**
     * A form is addressed in home by its publish key, which FormDataObject shares.
     */
    public static Locator<Form> getLocator(String publishKey) {
        return new Locator<>(Arrays.asList(CytefenItemId.HOME, new CytefenItemId(publishKey, "form")), Form.class);
    }

    public String getPublishKey() {
        return m_publishKey;
    }
    public String getQueryString() {
        return m_queryString;
    }

    public static final class Bean extends HomeLeafItem.Bean implements Recyclable, Cloneable {
        public String publishKey;
        public String publishType;
        public String publishUrl;
        public String queryString;

        /**
         * Throws a not-found CallException with code 1006 when the form is not published, before
         * the type and URL are read.
         */
        @Deprecated
        public void load(StructuredObject sobj, long token) throws IOException {
            name = JsonUtil.parseStringValue("title", sobj, sobj.getMapFieldValueToken(token, "title"));
            publishKey = JsonUtil.parseStringValue("publishKey", sobj, sobj.getMapFieldValueToken(token, "publishKey"));
            boolean published = JsonUtil.parseBooleanValue("published", sobj, sobj.getMapFieldValueToken(token, "published"), false);
            if (!published) {
                throw new CallException(HttpURLConnection.HTTP_NOT_FOUND, 1006, "Form not published");
            }
            publishType = JsonUtil.parseStringValue("publishType", sobj, sobj.getMapFieldValueToken(token, "publishType"));
            publishUrl = JsonUtil.parseStringValue("publishUrl", sobj, sobj.getMapFieldValueToken(token, "publishUrl"));
        }

        /**
         * A missing or null "published" entry counts as unpublished and is rejected with the same
         * not-found error. queryString is left untouched here.
         */
        public void load(Map<String, Object> json) throws IOException {
            name = JsonUtil.parseStringValue("title", json);
            publishKey = JsonUtil.parseStringValue("publishKey", json);
            Object isPublished = json.getOrDefault("published", false);
            if (isPublished == null || !((Boolean)isPublished)) {
                throw new CallException(HttpURLConnection.HTTP_NOT_FOUND, 1006, "Form not published");
            }
            publishType = JsonUtil.parseStringValue("publishType", json);
            publishUrl = JsonUtil.parseStringValue("publishUrl", json);
        }

        /**
         * Case-insensitive, so "form" counts too; a null publishType gives false.
         */
        public boolean isForm() {
            return "FORM".equalsIgnoreCase(publishType);
        }


        /**
         * Clears every field, so a recycled bean carries nothing into its next load.
         */
        public void recycle() {
            super.recycle();
            name = publishKey = publishType = publishUrl = queryString = null;
        }
    }
}
