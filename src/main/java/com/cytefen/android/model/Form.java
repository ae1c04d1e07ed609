package com.cytefen.android.model;

import com.cytefen.android.framework.model.CytefenItemId;
import com.cytefen.android.framework.network.CallException;
import com.cytefen.android.util.JsonUtil;
import com.cytefen.android.util.Recyclable;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Map;

@SuppressWarnings("squid:S1319")
public final class Form implements Locatable {
    public final String m_publishKey;
    public final String m_queryString;
    public final String m_name;
    public final String m_publishUrl;

    public Form(Bean bean) {
        m_name = bean.name;
        m_publishKey = bean.publishKey;
        m_publishUrl = bean.publishUrl;
        m_queryString = bean.queryString;
    }

    /**
     * A form is addressed in home by its publish key, which FormDataObject shares.
     */
    public static Locator<Form> getLocator(String publishKey) {
        return new Locator<>(Arrays.asList(CytefenItemId.HOME, new CytefenItemId(publishKey, "form")), Form.class);
    }

    public String getName() {
        return m_name;
    }
    public String getPublishKey() {
        return m_publishKey;
    }
    public String getQueryString() {
        return m_queryString;
    }

    public static final class Bean implements Recyclable, Cloneable {
        public String name;
        public String publishKey;
        public String publishType;
        public String publishUrl;
        public String queryString;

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

        public void load(Map<String, Object> json) throws IOException {
            name = JsonUtil.parseStringValue("title", json);
            publishKey = JsonUtil.parseStringValue("publishKey", json);
            // A missing flag counts as unpublished, and an explicit null is rejected too.
            Object isPublished = json.getOrDefault("published", false);
            if (isPublished == null || !((Boolean)isPublished)) {
                throw new CallException(HttpURLConnection.HTTP_NOT_FOUND, 1006, "Form not published");
            }
            publishType = JsonUtil.parseStringValue("publishType", json);
            publishUrl = JsonUtil.parseStringValue("publishUrl", json);
        }

        public boolean isForm() {
            // Case-insensitive, and a null publishType is not a form.
            return "FORM".equalsIgnoreCase(publishType);
        }


        public void recycle() {
            // queryString is set by callers rather than load, but it is cleared here as well.
            name = publishKey = publishType = publishUrl = queryString = null;
        }
    }
}
