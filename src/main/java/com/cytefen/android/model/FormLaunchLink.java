/*
 * Resolves a link to a published form from its publish key and query string. resolveLocal gives a
 * form link at once when the original URL is recognised as a form URL, and null otherwise.
 * resolveRemote asks the server for the published container. ResponseProcessor then chooses
 * between a form link and an unhandled published container link.
 */
package com.cytefen.android.model;

import android.net.Uri;

import com.cytefen.android.framework.model.ServerRegion;
import com.cytefen.android.model.remote.requests.GetPublishedContainerCall;
import com.cytefen.android.util.UrlUtil;
import com.cytefen.smsheet.StructuredObject;
import com.cytefen.smsheet.async.CallbackFuture;

import java.io.IOException;

public class FormLaunchLink extends BaseLaunchLink {

    public final String m_key;
    public final String m_queryString;
    /**
     * resolveLocal checks it, and it is passed on for containers that are not forms.
     */
    public final String m_originalUrl;
    public final ServerRegion m_serverRegion;

    public FormLaunchLink(String key, String queryString, String url, ServerRegion serverRegion) {
        m_key = key;
        m_queryString = queryString;
        m_originalUrl = url;
        m_serverRegion = serverRegion;
    }

    @Override
    public LinkResolver.Result resolveLocal() {
        Uri uri = Uri.parse(m_originalUrl);
        if (!UrlUtil.isForm(uri)) {
            return null;
        }
        return new LinkResolver.FormLink(m_key, m_queryString);
    }

    @Override
    public CallbackFuture<LinkResolver.Result> resolveRemote(Session session) {
        GetPublishedContainerCall call = new GetPublishedContainerCall(
                session.getCallContext(),
                m_key,
                m_queryString,
                new ResponseProcessor(session));

        return session.remoteExecute(call);
    }

    @Override
    public ServerRegion getServerRegion() {
        return m_serverRegion;
    }

    /**
     * An inner class, so it reads m_originalUrl from the enclosing link.
     */
    public final class ResponseProcessor implements GetPublishedContainerCall.ResponseProcessor {
        public final Session m_session;
        public LinkResolver.Result m_result;

        public ResponseProcessor(Session session) {
            m_session = session;
        }

        /**
         * bean.load throws if the container is not published, so m_result stays null then. A
         * published container of type FORM gives a form link, and any other type keeps the
         * original URL for other handling.
         */
        @Override
        public boolean onResolved(String queryString, StructuredObject sobj, long token) throws IOException {

            Form.Bean bean = new Form.Bean();
            bean.load(sobj, token);

            bean.queryString = queryString;
            if (bean.isForm()) {
                m_result = new LinkResolver.FormLink(bean.publishKey, queryString);
            } else {
                m_result = new LinkResolver.UnhandledPublishedContainerLink(m_originalUrl.toString());
            }
            return true;
        }

        @Override
        public LinkResolver.Result getResult() {
            return m_result;
        }
    }
}
