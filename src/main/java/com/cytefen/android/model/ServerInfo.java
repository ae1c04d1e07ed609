/*
 * Loads and holds server configuration parsed from one JSON document: format definitions for two
 * sheet-engine builders, optional Azure and Apple sign-in settings, the host it belongs to and
 * when it was saved. loadLocal prefers a per-host file cached in the data directory and falls back
 * to the serverinfo.json asset bundled with the app. fetchIfNeeded uses needsRefresh to decide
 * whether to download; ServerInfoResponseProcessor writes the response to that same per-host file,
 * which is then reloaded into a new instance. The constructor parses the JSON twice, once into
 * StructuredObject tokens and once into a Moshi map, so every loader opens two streams. The owner
 * calls close to release m_cppFormatDefinitionsBuilder.
 */
package com.cytefen.android.model;

import android.content.res.AssetManager;
import android.net.Uri;

import com.cytefen.android.apiclientprovider.MoshiProviderKt;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.model.remote.requests.ServerInfoCall;
import com.cytefen.android.util.FileUtil;
import com.cytefen.android.util.JsonUtil;
import com.cytefen.android.util.StreamUtil;
import com.cytefen.smsheet.FormatDefinitionsBuilder;
import com.cytefen.smsheet.JsonParser;
import com.cytefen.smsheet.MultiClose;
import com.cytefen.smsheet.StructuredObject;
import com.cytefen.smsheet.async.CallbackFuture;
import com.cytefen.smsheet.async.ImmediateFuture;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * ServerInfo encapsulates data returned from the server-info method. This includes formats, Azure config, etc.
 */
public final class ServerInfo
{
    /**
     * Called from inside the remote-execution task, after the downloaded file has been reloaded,
     * with the new instance.
     */
    public interface FetchListener
    {
        void onServerInfoFetched(ServerInfo newServerInfo);
    }

    /**
     * Filled from the StructuredObject token tree and owned by this instance; close releases it.
     */
    public final FormatDefinitionsBuilder m_cppFormatDefinitionsBuilder;
    /**
     * Filled from the Moshi map of the "formats" object; close does not touch it.
     */
    public final com.cytefen.mobileshared.sheetengine.data.FormatDefinitionsBuilder m_kmmFormatDefinitionsBuilder;

    // empty for the packaged ServerInfo
    public final String m_host;
    /**
     * Null for the packaged info, which makes needsRefresh return true.
     */
    public final AzureConfig m_azureConfig;
    /**
     * Null for the packaged info; the isAppleSign methods treat null as disabled.
     */
    public final AppleSignInConfig m_appleSignInConfig;

    // -1 if ServerInfo not loaded from disk
    public final long m_lastRefreshed;

    /**
     * Only m_cppFormatDefinitionsBuilder is released here.
     */
    public void close()
    {
        m_cppFormatDefinitionsBuilder.close();
    }

    public final static class AppleSignInConfig
    {
        public boolean signInAllowed;
        public boolean signUpAllowed;
    }

    public final static class AzureConfig
    {
        public final String clientId;
        public final String resource;
        public final String authority;

        /**
         * Reads three string fields from the map that tokenAuthInfo points to inside structure.
         */
        public AzureConfig(StructuredObject structure, long tokenAuthInfo) throws IOException
        {
            clientId = JsonUtil.parseStringValue("clientId", structure, structure.getMapFieldValueToken(tokenAuthInfo, "clientId"));

            resource = JsonUtil.parseStringValue("clientId", structure, structure.getMapFieldValueToken(tokenAuthInfo, "resource"));

            authority = JsonUtil.parseStringValue("clientId", structure, structure.getMapFieldValueToken(tokenAuthInfo, "authority"));
        }
    }

    /**
     * Returns a cached per-host file when it exists and parses, otherwise the packaged asset; it
     * never returns null because load(am) throws RuntimeException when the asset cannot be read.
     */
    public static ServerInfo loadLocal(AssetManager am, File dataPath, Uri service)
    {
        final String host = service.getHost();

        // load the latest downloaded server info (if it exists)
        ServerInfo info = tryToLoad(getLocalFile(dataPath, host), host);

        if (info == null)
        {
            // there is no local file, try to load the packaged server info
            info = load(am);
        }

        return info;
    }

    /**
     * When fresh, returns a completed future holding this instance; otherwise returns the future
     * from model.remoteExecute, whose result is a new instance while this one stays unchanged.
     */
    public CallbackFuture<ServerInfo> fetchIfNeeded(Model model, File dataPath, Uri service, FetchListener listener)
    {
        final String host = service.getHost();

        if (!needsRefresh(host))
        {
            return new ImmediateFuture<>(this);
        }

        final File localFile = getLocalFile(dataPath, host);
        final ServerInfoResponseProcessor responseProcessor = new ServerInfoResponseProcessor(localFile);
        final ServerInfoCall<Void> fetchCall = new ServerInfoCall<>(model.getCallContext(), responseProcessor);
        // The call saves the response through responseProcessor, so load can read it back at once;
        // its file modification time becomes m_lastRefreshed. An IOException from either step
        // escapes the task.
        return model.remoteExecute(() -> {
            fetchCall.call();

            ServerInfo newServerInfo = load(localFile, host);
            if (listener != null)
            {
                listener.onServerInfoFetched(newServerInfo);
            }

            return newServerInfo;
        });
    }

    /**
     * configure the sheet engine to use the the format definitions in this server info as the default format
     */
    public void setSheetEngineFormat()
    {
        // Both builders are saved so the two sheet engines get the same default formats.
        m_cppFormatDefinitionsBuilder.save();
        m_kmmFormatDefinitionsBuilder.save();
    }

    /**
     * are the formats in the server info old or missing?
     */
    public final boolean needsRefresh(String host)
    {
        // without an Azure config (e.g. the packaged server info) always refresh
        if (m_azureConfig == null)
        {
            return true;
        }

        // refresh if we don't know when this ServerInfo was loaded
        if (m_lastRefreshed == -1)
        {
            return true;
        }

        // refresh if this ServerInfo is for a different host
        if (!host.equals(m_host))
        {
            return true;
        }

        final long msNow = System.currentTimeMillis();
        // handle the case where current time is less than the last refresh time
        if (msNow < m_lastRefreshed)
        {
            return true;
        }

        // Example: saved at 10:00 and checked at 11:59 gives 7,140,000 ms, so no refresh; checked
        // at 12:01 gives 7,260,000 ms, above 7,200,000, so refresh.
        final long dtRefreshMs = msNow - m_lastRefreshed;

        // refresh after two hours
        return dtRefreshMs > 7200000L;
    }

    /**
     * For host h the cache file is serverinfo_h.json inside dataPath, so each host keeps its own
     * copy.
     */
    public static File getLocalFile(File dataPath, String host)
    {
        return new File(dataPath, "serverinfo_" + host + ".json");
    }

    /**
     * Returns null when the file is absent or fails to parse; the IOException goes to metrics
     * instead of being rethrown so loadLocal can fall back to the packaged asset.
     */
    public static ServerInfo tryToLoad(File path, String host)
    {
        if (!path.exists())
        {
            return null;
        }

        try
        {
            return load(path, host);
        }
        catch (IOException e)
        {
            MetricsReporter.getInstance().reportException(e, "Unable to load cached format file");
            return null;
        }
    }

    public boolean isAppleSignInEnabled()
    {
        return m_appleSignInConfig != null && m_appleSignInConfig.signInAllowed;
    }

    public boolean isAppleSignUpEnabled()
    {
        return m_appleSignInConfig != null && m_appleSignInConfig.signUpAllowed;
    }

    /**
     * The file's modification time becomes the refresh timestamp; both streams are closed in
     * finally even when the constructor throws.
     */
    public static ServerInfo load(File file, String host) throws IOException
    {
        // two streams are required because the file is read twice, once per format parser
        FileInputStream formatStream = new FileInputStream(file);
        FileInputStream azureAuthStream = new FileInputStream(file);
        try
        {
            return new ServerInfo(formatStream, file.lastModified(), host, false, azureAuthStream);
        }
        finally
        {
            StreamUtil.closeStreamIgnoreIOException(formatStream);
            StreamUtil.closeStreamIgnoreIOException(azureAuthStream);
        }
    }

    public static ServerInfo load(AssetManager am)
    {
        try
        {
            // load the packaged format.
            // two streams are required because the file is read twice, once per format parser
            InputStream formatStream = am.open("serverinfo.json");
            InputStream azureAuthStream = am.open("serverinfo.json");
            try
            {
                // Timestamp -1, empty host and packaged=true skip the Azure and Apple sections and
                // make needsRefresh return true.
                return new ServerInfo(formatStream, -1, "", true, azureAuthStream);
            }
            finally
            {
                StreamUtil.closeStreamIgnoreIOException(formatStream);
                StreamUtil.closeStreamIgnoreIOException(azureAuthStream);
            }
        }
        catch (IOException e)
        {
            // The packaged format file cannot be loaded!
            throw new RuntimeException("Unable to load packaged format file", e);
        }
    }

    /** Saves the fetched server info response to disk */
    public static final class ServerInfoResponseProcessor implements ServerInfoCall.ResponseProcessor<Void>
    {
        public final File m_destinationFile;

        public ServerInfoResponseProcessor(File destinationFile)
        {
            m_destinationFile = destinationFile;
        }

        @Override
        public void processResult(InputStream jsonBytes) throws IOException
        {
            // Writes the response body to the per-host file that fetchIfNeeded reloads after the
            // call.
            FileUtil.saveAtomically(jsonBytes, m_destinationFile);
        }

        @Override
        public Void getResult()
        {
            // Nothing is returned; the data reaches the caller only through the saved file.
            return null;
        }
    }

    /**
     * Throws IOException when the root value or the "formats" field is missing, or when a
     * non-packaged document lacks azureAuthInfo.
     */
    public ServerInfo(InputStream formatStream, long lastRefreshed, String host, boolean packaged, InputStream azureAuthStream) throws IOException
    {
        // Collects the parser and parsed structure; they are closed in finally on success and
        // failure alike, since their tokens are only used inside this constructor.
        final MultiClose closeOnError = new MultiClose();

        FormatDefinitionsBuilder cppFormatDefinitionsBuilder = new FormatDefinitionsBuilder();
        final com.cytefen.mobileshared.sheetengine.data.FormatDefinitionsBuilder kmmFormatDefinitionsBuilder = new com.cytefen.mobileshared.sheetengine.data.FormatDefinitionsBuilder();
        try
        {
            final JsonParser jsonParser = closeOnError.add(new JsonParser());
            jsonParser.consume(formatStream);

            final StructuredObject structure = closeOnError.add(jsonParser.finish());
            final long tokenServerConfig = structure.getRootValueToken();
            // A token of 0 marks a missing value throughout this class.
            if (tokenServerConfig == 0)
            {
                throw new IOException("empty server info");
            }

            final long tokenFormats = structure.getMapFieldValueToken(tokenServerConfig, "formats");
            if (tokenFormats == 0)
            {
                throw new IOException("no formats in server info");
            }

            FormatLoader.load(structure, tokenFormats, cppFormatDefinitionsBuilder);

            // Second parse of the same JSON through Moshi; an empty map leaves the kmm builder
            // with no formats.
            Map<String, Object> tokenKmmFormats = ServerInfo.convertInputStreamToMap(azureAuthStream);
            if (!tokenKmmFormats.isEmpty())
            {
                FormatLoader.load(tokenKmmFormats, kmmFormatDefinitionsBuilder);
            }

            final AzureConfig azureConfig;
            final AppleSignInConfig appleSignInConfig;
            if (!packaged)
            {
                azureConfig = loadAzureConfig(structure, tokenServerConfig);
                appleSignInConfig = loadAppleSignInConfig(structure, tokenServerConfig);
            }
            else
            {
                azureConfig = null;
                appleSignInConfig = null;
            }

            m_host = host;
            m_lastRefreshed = lastRefreshed;
            this.m_cppFormatDefinitionsBuilder = cppFormatDefinitionsBuilder;
            this.m_kmmFormatDefinitionsBuilder = kmmFormatDefinitionsBuilder;
            // Clearing the local marks ownership as passed to the field, so finally does not close
            // the builder now held by this instance.
            cppFormatDefinitionsBuilder = null;
            m_azureConfig = azureConfig;
            m_appleSignInConfig = appleSignInConfig;
        }
        finally
        {
            closeOnError.close();

            // if the constructor didn't complete for some reason, we have to clean up the formatDefinitionsBuilder
            if (cppFormatDefinitionsBuilder != null)
            {
                cppFormatDefinitionsBuilder.close();
            }
        }
    }

    /**
     * Returns the "formats" object as a map, or an empty map when the JSON is the literal null or
     * has no "formats" field. The casts expect the root and "formats" to be JSON objects.
     */
    public static Map<String, Object> convertInputStreamToMap(InputStream azureAuthInfoStream) throws IOException {
        String jsonString = StreamUtil.convertInputStreamToString(azureAuthInfoStream);
        Map<String, Object> config = (Map<String, Object>) MoshiProviderKt.newMoshi().adapter(Object.class).fromJson(jsonString);
        if (config == null) {
            return new HashMap<>();
        }
        Map<String, Object> formatConfig = (Map<String, Object>) config.get("formats");
        if (formatConfig != null) {
            return formatConfig;
        }

        return new HashMap<>();
    }

    /**
     * A missing azureAuthInfo fails the whole load, so tryToLoad returns null for such a cached
     * file.
     */
    public final AzureConfig loadAzureConfig(StructuredObject structure, long tokenServerConfig) throws IOException
    {
        long tokenAzureAuthInfo = structure.getMapFieldValueToken(tokenServerConfig, "azureAuthInfo");
        if (tokenAzureAuthInfo == 0)
        {
            throw new IOException("no azure config in server info");
        }

        return new AzureConfig(structure, tokenAzureAuthInfo);
    }

    /**
     * Both flags start false and stay false when appleAuthInfos is missing or no entry matches.
     */
    public final AppleSignInConfig loadAppleSignInConfig(StructuredObject structure, long tokenServerConfig) throws IOException
    {
        final AppleSignInConfig appleSignInConfig = new AppleSignInConfig();

        // try to find Apple Auth Info
        long tokenAppleAuthInfos = structure.getMapFieldValueToken(tokenServerConfig, "appleAuthInfos");
        if (tokenAppleAuthInfos == 0)
        {
            return appleSignInConfig;
        }

        // look for the first apple auth entry with clientId 2
        int arraySize = structure.getArraySize(tokenAppleAuthInfos);
        for (int i = 0; i < arraySize; ++i)
        {
            long tokenElem = structure.getArrayElementValueToken(tokenAppleAuthInfos, i);
            if (tokenElem == 0)
            {
                continue;
            }
            long tokenClientId = structure.getMapFieldValueToken(tokenElem, "clientId");
            if (tokenClientId == 0)
            {
                continue;
            }
            // JSON numbers are read as doubles and truncated to int for the comparison.
            int clientId = (int)structure.getDouble(tokenClientId);

            // Example: for entries with clientId 1 and then clientId 2 with only signInAllowed
            // true, the second entry is used and signUpAllowed stays false; break means only the
            // first match counts.
            if (clientId == Integer.valueOf("2"))
            {
                long tokenAppleConfig = structure.getMapFieldValueToken(tokenElem, "signInAllowed");
                if (tokenAppleConfig != 0)
                {
                    appleSignInConfig.signInAllowed = structure.getBoolean(tokenAppleConfig);
                }

                tokenAppleConfig = structure.getMapFieldValueToken(tokenElem, "signUpAllowed");
                if (tokenAppleConfig != 0)
                {
                    appleSignInConfig.signUpAllowed = structure.getBoolean(tokenAppleConfig);
                }

                break;
            }
        }

        return appleSignInConfig;
    }
}
