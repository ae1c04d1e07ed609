/*
 * Keeps an in-memory table of accounts, each with a password and string key/value user data,
 * loaded once from accounts.json in the given directory and written back as JSON after changes.
 * There is one process-wide instance, so the location passed to the first getInstance call wins.
 * Every read, write and the save itself lock m_map, so a save never sees a half-applied change.
 * Each mutator raises m_dirtyEvent, whose Runnable calls doSave. doSave writes a temp file in the
 * same directory and renames it over accounts.json.
 */
package com.cytefen.android.auth;

import android.os.Bundle;

import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.FileUtil;
import com.cytefen.android.util.JsonUtil;
import com.cytefen.smsheet.JsonGenerator;
import com.cytefen.smsheet.JsonParser;
import com.cytefen.smsheet.MultiClose;
import com.cytefen.smsheet.StructuredObject;
import com.cytefen.smsheet.async.Dispatcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class InternalAccounts
{
    /**
     * Created on the first getInstance call; later calls return it and ignore their location
     * argument.
     */
    private static InternalAccounts s_instance;
    private final File m_file;
    private final Map<String, AccountData> m_map;
    /**
     * Raising this event is how a change leads to doSave; the constructor registers the Runnable
     * with the global Dispatcher.
     */
    private final Dispatcher.EventSource m_dirtyEvent;

    /**
     * Returned by load(File) when reading or parsing fails, so the instance starts with no
     * accounts and does not crash.
     */
    private static final Map<String, AccountData> s_emptyMap = new HashMap<>();

    public static synchronized InternalAccounts getInstance(File location)
    {
        if (s_instance == null)
        {
            s_instance = new InternalAccounts(location);
        }
        return s_instance;
    }

    private InternalAccounts(File location)
    {
        m_file = new File(location, "accounts.json");
        // Loading happens before the dirty event exists, so reading the file never triggers a
        // save.
        m_map = load(m_file);

        m_dirtyEvent = Dispatcher.getGlobal().newEventSource(new Runnable() {
            @Override
            public void run()
            {
                doSave();
            }
        });
    }

    public String getPassword(String account)
    {
        synchronized (m_map)
        {
            AccountData data = m_map.get(account);
            if (data != null)
            {
                return data.password;
            }
            return null;
        }
    }

    /**
     * Unknown accounts are ignored and raise no save; the account must first be created with
     * addAccount.
     */
    public void setPassword(String account, String password)
    {
        synchronized (m_map)
        {
            AccountData data = m_map.get(account);
            if (data != null)
            {
                data.password = password;
                m_dirtyEvent.raise();
            }
        }
    }

    public String getUserData(String account, String key)
    {
        synchronized (m_map)
        {
            AccountData data = m_map.get(account);
            if (data != null)
            {
                return data.userData.get(key);
            }
            return null;
        }
    }

    public void setUserData(String account, String key, String value)
    {
        synchronized (m_map)
        {
            AccountData data = m_map.get(account);
            if (data != null)
            {
                // A null value removes the key, so passing null is the way to delete a user-data
                // entry.
                if (value != null)
                {
                    data.userData.put(key, value);
                }
                else
                {
                    data.userData.remove(key);
                }
                m_dirtyEvent.raise();
            }
        }
    }

    public String[] getAccounts()
    {
        synchronized (m_map)
        {
            // The names are copied into an array under the lock, so callers get a snapshot that
            // later adds or removes do not change.
            String[] ret = new String[m_map.keySet().size()];
            return m_map.keySet().toArray(ret);
        }
    }

    public boolean addAccount(String account, String password, Bundle userData)
    {
        synchronized (m_map)
        {
            // An existing account is left unchanged, password included, and the call returns
            // false; only a new name is stored and saved.
            AccountData data = m_map.get(account);
            if (data == null)
            {
                data = new AccountData();
                data.password = password;
                if (userData != null)
                {
                    //noinspection ConstantConditions,Unchecked
                    for (String key : userData.keySet())
                    {
                        // Each Bundle value is stored as its toString text, so an Integer 5
                        // becomes "5"; reading it back gives a String.
                        data.userData.put(key, Assume.notNull(userData.get(key)).toString());
                    }
                }

                m_map.put(account, data);
                m_dirtyEvent.raise();
                return true;
            }

            return false;
        }
    }

    public AccountData removeAccount(String account)
    {
        synchronized (m_map)
        {
            AccountData oldData = m_map.remove(account);
            // The save is raised even when the name was not present, and the returned data is null
            // in that case.
            m_dirtyEvent.raise();
            return oldData;
        }
    }

    private static Map<String, AccountData> load(File sourceFile)
    {
        try (MultiClose ms = new MultiClose())
        {
            // A missing file is a normal first run: it yields a fresh empty map with no error
            // reported.
            if (!sourceFile.exists())
            {
                return new HashMap<>();
            }

            FileInputStream is = ms.add(new FileInputStream(sourceFile));
            JsonParser parser = ms.add(new JsonParser());

            // The whole file is read into memory and handed to the parser; the MultiClose closes
            // the stream, parser and parsed object when the try block ends.
            parser.consume(is.readAllBytes());
            StructuredObject data = ms.add(parser.finish());
            long rootValueToken = data.getRootValueToken();
            // A root token of 0 means the file parsed to nothing, and this is reported as an
            // error.
            if (rootValueToken == 0)
            {
                throw new IOException("empty accounts");
            }

            return load(data, rootValueToken);
        }
        catch (IOException e)
        {
            MetricsReporter.getInstance().reportException(e, "Unable to load cached format file");
            return s_emptyMap;
        }
    }

    private void doSave()
    {
        synchronized (m_map)
        {
            FileOutputStream os = null;
            File tmp = null;
            MultiClose mc = new MultiClose();
            try
            {
                // The temp file is created next to accounts.json, named from its base name plus
                // "_" and ending in ".tmp", so the rename stays within one directory.
                tmp = File.createTempFile(FileUtil.getBaseName(m_file) + "_", ".tmp", m_file.getParentFile()); //$NON-NLS-1$ //$NON-NLS-2$
                os = mc.add(new FileOutputStream(tmp));
                JsonGenerator h = mc.add(new JsonGenerator(os));
                save(h);
                h.flush();

                // The renamed file replaces accounts.json in one step. If the rename fails, the
                // IOException path reports it and the old file stays.
                if (!tmp.renameTo(m_file))
                {
                    throw new IOException("Unable to rename " + tmp + " to " + m_file);
                }
            }
            catch (IOException e)
            {
                MetricsReporter.getInstance().reportException(e, "Unable to load cached format file");
            }
            finally
            {
                // After a successful rename the temp path no longer exists, so this delete only
                // removes a leftover file when writing or renaming failed.
                if (tmp != null)
                {
                    Assume.resultDoesntMatter(tmp.delete());
                }
                mc.close();
            }
        }
    }
    
    /**
     * Reads {"version":N,"accounts":{name:{...}}}. A version above 0 or a missing "accounts"
     * object makes the whole load fail, and load(File) then returns the empty map.
     */
    private static Map<String, AccountData> load(final StructuredObject data, long rootValue) throws IOException
    {
        int version = JsonUtil.parseIntValue("version", data, data.getMapFieldValueToken(rootValue, "version"), 0);
        if (version > 0)
        {
            throw new IOException("unsupported version " + version);
        }

        long accountsToken = data.getMapFieldValueToken(rootValue, "accounts");
        if (accountsToken == 0)
        {
            throw new IOException("missing accounts");
        }

        final Map<String, AccountData> ret = new HashMap<>();
        data.forEachMapField(accountsToken, new StructuredObject.ObjectFieldHandler() {
            @Override
            public boolean handleField(String name, long value) throws IOException
            {
                // Each field of "accounts" becomes one entry keyed by its field name. A duplicate
                // name keeps the later one, because put replaces the earlier entry.
                AccountData accountData = new AccountData(data, value);
                ret.put(name, accountData);
                return true;
            }
        });
        return ret;
    }

    /**
     * Writes the same layout that load(StructuredObject, long) reads, always with version 0. It is
     * called from doSave while m_map is locked.
     */
    private void save(JsonGenerator h) throws IOException
    {
        h.writeStartObject();
        h.writeNumberField("version", 0); //$NON-NLS-1$

        h.writeObjectFieldStart("accounts");
        for (Map.Entry<String, AccountData> entry : m_map.entrySet())
        {
            h.writeFieldName(entry.getKey());
            entry.getValue().save(h);
        }
        h.writeEnd();

        h.writeEnd();
    }

    /**
     * Holds one account's stored values. The fields are public and mutable, so callers that change
     * them directly skip the lock and the save event.
     */
    public static final class AccountData
    {
        public String password;
        public final Map<String, String> userData = new HashMap<>();

        public AccountData()
        {
        }

        AccountData(final StructuredObject data, long rootValue) throws IOException
        {
            // Passes null as the fallback, so an account saved without a password loads with a
            // null password.
            password = JsonUtil.parseStringValue("password", data, data.getMapFieldValueToken(rootValue, "password"), null);
            long userDataToken = data.getMapFieldValueToken(rootValue, "userData");
            // A missing "userData" object leaves the map empty rather than failing the load.
            if (userDataToken != 0)
            {
                data.forEachMapField(userDataToken, new StructuredObject.ObjectFieldHandler() {
                    @Override
                    public boolean handleField(final String name, long value) throws IOException
                    {
                        userData.put(name, JsonUtil.parseStringValue(name, data, value));
                        return true;
                    }
                });
            }
        }

        public void save(JsonGenerator h) throws IOException
        {
            h.writeStartObject();

            // A null password is left out of the output, and loading maps its absence back to
            // null.
            if (password != null)
            {
                h.writeStringField("password", password);
            }

            // userData is final and set when the object is created, so the "userData" object is
            // always written, as {} when empty.
            if (userData != null)
            {
                h.writeObjectFieldStart("userData");
                for (Map.Entry<String, String> entry : userData.entrySet())
                {
                    h.writeStringField(entry.getKey(), entry.getValue());
                }
                h.writeEnd();
            }

            h.writeEnd();
        }
    }
}
