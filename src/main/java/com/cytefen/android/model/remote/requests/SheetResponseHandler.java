/*
 * Parses a sheet response and passes its parts to the processor: the version, the sheet itself,
 * each form and the summary, then leaves the rest to GridResponseHandler. There is a Map path and
 * a deprecated token-based StructuredObject path, and the constructor sets the KMM flag from the
 * processor. The processor must also implement SheetGrid.RefreshResponseProcessor, because the
 * constructor casts it to that type. After each form, both paths check the thread's interrupt
 * flag, so a long form list can be abandoned midway.
 */
package com.cytefen.android.model.remote.requests;

import androidx.annotation.NonNull;

import com.cytefen.android.apiclientprovider.MoshiProviderKt;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.model.SheetGrid;
import com.cytefen.smsheet.StructuredObject;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Map;

public final class SheetResponseHandler<T> extends GridResponseHandler<T> {

    // Interface describes means of communication to model from call
    public interface ResponseProcessor<T> extends GridResponseHandler.ResponseProcessor<T> {
        void setVersion(long version);

        /**
         * @deprecated Call #setSelf(Map) instead
         */
        @Deprecated
        void setSelf(StructuredObject self, long selfToken) throws IOException;

        void setSelf(@NonNull Map<String, Object> self) throws IOException;

        /**
         * @deprecated Call #addForm(Map) instead
         */
        @Deprecated
        void addForm(StructuredObject form, long formToken) throws IOException;

        void addForm(@NonNull Map<String, Object> form) throws IOException;

        /**
         * @deprecated Call #addSheetSummary(String) instead
         */
        @Deprecated
        void addSheetSummary(StructuredObject summary, long summaryToken) throws IOException;

        void addSheetSummary(String summary) throws IOException;
    }

    public final SheetResponseHandler.ResponseProcessor<T> m_responseProcessor;
    /**
     * The same object as m_responseProcessor, seen through its refresh interface.
     */
    public final SheetGrid.RefreshResponseProcessor m_refreshResponseProcessor;

    public SheetResponseHandler(SheetResponseHandler.ResponseProcessor<T> responseProcessor) {
        super(responseProcessor);

        m_responseProcessor = responseProcessor;
        // A processor that does not implement RefreshResponseProcessor makes this cast throw
        // ClassCastException during construction.
        m_refreshResponseProcessor = (SheetGrid.RefreshResponseProcessor) responseProcessor;
        setKMMEnabled(m_refreshResponseProcessor.isKMMSheetEngineEnabled());
    }

    @Override
    public void processResult(@NonNull Map<String, Object> object) throws IOException {
        // The whole map goes to the sheet builder wrapper first, even when it is empty and nothing
        // else is processed.
        m_refreshResponseProcessor.getSheetBuilderWrapper().setSheetMap(object);
        try {
            if (!object.isEmpty()) {
                if (object.containsKey("version")) {
                    // The version arrives as a Double and is truncated, so 42.0 becomes 42.
                    double version = (Double) object.get("version");
                    m_responseProcessor.setVersion((int) version);
                }

                // setSelf receives the entire response map, not a sub-field of it.
                m_responseProcessor.setSelf(object);

                if (object.containsKey("forms")) {
                    ArrayList<Object> forms = (ArrayList<Object>) object.get("forms");
                    if (forms != null && !forms.isEmpty()) {
                        for (int i = 0, size = forms.size(); i < size; ++i) {
                            getResponseProcessor().addForm((Map<String, Object>) forms.get(i));

                            // Thread.interrupted clears the flag. InterruptedIOException is an
                            // IOException, so in this overload the catch below reports it and then
                            // rethrows it.
                            if (Thread.interrupted()) {
                                throw new InterruptedIOException();
                            }
                        }
                    }
                }

                if (object.containsKey("summary")) {
                    Object summary = object.get("summary");
                    if (summary != null) {
                        // The summary value is serialized back to JSON text with a freshly built
                        // Moshi instance, so the processor receives a String rather than a parsed
                        // structure.
                        Moshi moshi = MoshiProviderKt.newMoshi();
                        JsonAdapter<Object> jsonAdapter = moshi.adapter(Object.class);
                        String jsonString = jsonAdapter.toJson(summary);
                        m_responseProcessor.addSheetSummary(jsonString);
                    }
                }
                // Grid handling runs last, and only for a non-empty map.
                super.processResult(object);
            }
        } catch (IOException e) {
            // Any IOException, including the InterruptedIOException thrown above, is reported to
            // metrics and then rethrown.
            MetricsReporter.getInstance().reportException(e, "Trying to access a field that does not exists in KMM Sheet Engine map");
            throw e;
        }
    }

    @Override
    public SheetResponseHandler.ResponseProcessor<T> getResponseProcessor() {
        return m_responseProcessor;
    }

    @Deprecated
    @Override
    public void processResult(StructuredObject object, long self) throws IOException {
        // A 0 token means there is no version field; otherwise the number is read as a double and
        // truncated to int.
        long version = object.getMapFieldValueToken(self, "version");
        if (version != 0) {
            m_responseProcessor.setVersion((int) object.getDouble(version));
        }

        m_responseProcessor.setSelf(object, self);

        long formsToken = object.getMapFieldValueToken(self, "forms");
        if (formsToken != 0) {
            for (int i = 0, size = object.getArraySize(formsToken); i < size; ++i) {
                long formToken = object.getArrayElementValueToken(formsToken, i);

                getResponseProcessor().addForm(object, formToken);

                // On this path an interrupt propagates directly without a metrics report; as in
                // the Map path, the check also clears the flag.
                if (Thread.interrupted()) {
                    throw new InterruptedIOException();
                }
            }
        }

        long summaryToken = object.getMapFieldValueToken(self, "summary");
        if (summaryToken != 0) {
            processSummary(object, summaryToken);
        }
        // The grid part is handled only after self, forms and the summary have been passed on.
        super.processResult(object, self);
    }

    @Deprecated
    public final void processSummary(StructuredObject object, long summaryToken) throws IOException {
        // Passes the summary token straight to the deprecated processor method without converting
        // it to text.
        m_responseProcessor.addSheetSummary(object, summaryToken);
    }
}
