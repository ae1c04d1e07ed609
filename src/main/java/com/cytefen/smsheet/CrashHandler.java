/*
 * Collects native crash reports and turns them into readable records. Native init installs the
 * handler with a crash directory. getCrashes later lists the files named crash.log or crashN.log
 * in the directory returned by Library.getCrashPath, sorts them by N, reads each as UTF-8 text and
 * parses it as JSON into a CrashRecord. Each record holds the signal, the fault address, the crash
 * location and the call stack frames. Files that fail to read or parse are deleted, while parsed
 * ones stay on disk until the caller deletes their record.
 */
package com.cytefen.smsheet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Crash handler API
public final class CrashHandler {
    
    public static native void init(String crashPath, int flags);
    /**
     * Passes the same directory that getCrashes scans, so reports written after init are found on
     * the next listing.
     */
    public static void init(int flags) { init(Library.getCrashPath(), flags); }
    
    public static native void simulateCrash(int signal);
    
    public static final class Address {
        
        /**
         * Only "addr" is required. A missing "lib" or "sym" leaves module or function null, which
         * makes toString drop that part, and missing offsets default to 0. Long.decode accepts
         * decimal, 0x or # hex and leading-0 octal text, and its NumberFormatException is rethrown
         * as JSONException so callers handle a single failure type.
         */
        public Address(JSONObject description) throws JSONException {
            try {
                value = Long.decode(description.getString("addr"));
                module = description.optString("lib", null);
                moduleOffset = Long.decode(description.optString("liboff", "0")).longValue();
                function = description.optString("sym", null);
                functionOffset = Long.decode(description.optString("symoff", "0")).longValue();
            }
            catch (NumberFormatException nfe) {
                throw new JSONException("invalid number format");
            }
        }
        
        @Override
        public String toString() {
            StringBuilder address = new StringBuilder();
            
            // Example: value 0x1A2B, function "draw", functionOffset 16, module "libcore.so" and
            // moduleOffset 0x40 give "0x1A2B draw + 16, libcore.so + 0x40". The function offset
            // prints in decimal while the other two numbers print in hex.
            address.append(String.format("0x%X", value));
            if (function != null) {
                address.append(' ');
                address.append(function);
                address.append(" + ");
                address.append(String.format("%d", functionOffset));
            }
            if (module != null) {
                address.append(", ");
                address.append(module);
                address.append(" + ");
                address.append(String.format("0x%X", moduleOffset));
            }
            
            return address.toString();
        }
        
        public long value;
        public String module;
        public long moduleOffset;
        public String function;
        public long functionOffset;
    }
    
    /**
     * One parsed crash report. The no-argument constructor gives an empty call stack so toString
     * can run without frames.
     */
    public static final class CrashRecord {
        
        public CrashRecord() {
            callstack = new Address[0];
        }
        
        public CrashRecord(File file, JSONObject description) throws JSONException {
            m_file = file;
            
            // optInt yields 0 when "version" is absent, so a file with no version is rejected like
            // any version other than 1.
            int version = description.optInt("version");
            if (version != 1)
                throw new JSONException("unsupported crash log version");
            
            try {
                code = Integer.decode(description.getString("signal")).intValue();
                fault_addr = Long.decode(description.getString("fault_address")).longValue();
                address = new Address(description.getJSONObject("address"));
                
                // "frames" is optional. When it is absent the call stack is an empty array and
                // toString prints the no-callstack line; a single malformed frame aborts the whole
                // record.
                JSONArray jsonCallstack = description.optJSONArray("frames");
                int callstackLength = (jsonCallstack == null ? 0 :jsonCallstack.length());
                callstack = new Address[callstackLength];
                for (int i = 0; i < callstackLength; ++i) {
                    JSONObject jsonAddress = jsonCallstack.getJSONObject(i);
                    callstack[i] = new Address(jsonAddress);
                }
            }
            catch (NumberFormatException nfe) {
                throw new JSONException("invalid number format");
            }
        }
        
        /**
         * Removes the report file so it is not listed again. m_file is set only by the
         * file-parsing constructor.
         */
        public void delete() {
            m_file.delete();
        }
        
        @Override
        public String toString() {
            StringBuilder description = new StringBuilder();
            
            // Unknown codes fall back to the number, e.g. 11 prints "SIGSEGV" while 99 prints
            // "99".
            String signal = s_signalNames.get(code);
            if (signal == null)
                signal = Integer.toString(code);
            
            description.append("Signal: ");
            description.append(signal);
            description.append('\n');
            
            description.append("    At: ");
            description.append(address);
            description.append('\n');
            
            description.append("    Accessing: ");
            description.append(String.format("0x%X", fault_addr));
            description.append('\n');
            
            if (callstack.length > 0) {
                description.append("    Callstack\n");
                for (Address frame : callstack) {
                    description.append("            ");
                    description.append(frame);
                    description.append('\n');
                }
            }
            else {
                description.append("    No callstack available\n");
            }
            
            return description.toString();
        }
        
        public int code;
        public long fault_addr;
        public Address address;
        public Address[] callstack;
        public File m_file;
    }
    
    /**
     * Returns records in crash-number order as sorted by CrashFileMatcher. A missing or unlistable
     * directory yields an empty list.
     */
    public static List<CrashRecord> getCrashes() {
        ArrayList<CrashRecord> list = new ArrayList<CrashRecord>();
        
        File crashPath = new File(Library.getCrashPath());
        CrashFileMatcher matcher = new CrashFileMatcher();
        File[] crashFiles = matcher.getCrashFiles(crashPath);
        try {
            for (int i = 0, size = crashFiles.length; i < size; ++i) {
                CrashRecord record = readCrashFile(crashFiles[i]);
                if (record != null) {
                    list.add(record);
                    // Nulling the slot marks the file as kept. The finally block deletes every
                    // file whose slot is still set, including files not yet reached if an
                    // unchecked exception leaves the loop.
                    crashFiles[i] = null;
                }
            }
        }
        finally {
            // Files that could not be parsed are removed
            for (int i = 0, size = crashFiles.length; i < size; ++i) {
                if (crashFiles[i] != null)
                    crashFiles[i].delete();
            }
        }
        
        return list;
    }
    
    /**
     * Returns null on any read error or parse failure. Lines are appended without their line
     * breaks, and the joined text is parsed as one JSON object.
     */
    public static CrashRecord readCrashFile(File crashFile) {
        StringBuilder contentBuilder = new StringBuilder();
        
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(crashFile), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null)
                    contentBuilder.append(line);
            }
            finally {
                // Closing in finally releases the stream even when readLine throws; that
                // IOException is still caught outside and turns into null.
                reader.close();
            }
        }
        catch (IOException ioe) {
            return null;
        }
        
        String content = contentBuilder.toString();
        CrashRecord record = parseCrashRecord(crashFile, content);
        return record;
    }
    
    public static CrashRecord parseCrashRecord(File crashFile, String content) {
        JSONObject jsonContent;
        try {
            // Text that is not a JSON object and a record that CrashRecord rejects both surface as
            // JSONException and give null.
            jsonContent = new JSONObject(content);
            return new CrashRecord(crashFile, jsonContent);
        }
        catch (JSONException jsone) {
            return null;
        }
    }
    
    /**
     * Maps signal numbers to names for CrashRecord.toString; numbers outside this table print as
     * plain numbers.
     */
    public static final Map<Integer, String> s_signalNames;
    static {
        s_signalNames = new HashMap<Integer, String>();
        s_signalNames.put(Integer.valueOf(1), "SIGHUP");
        s_signalNames.put(Integer.valueOf(2), "SIGINT");
        s_signalNames.put(Integer.valueOf(3), "SIGQUIT");
        s_signalNames.put(Integer.valueOf(4), "SIGILL");
        s_signalNames.put(Integer.valueOf(5), "SIGTRAP");
        s_signalNames.put(Integer.valueOf(6), "SIGABRT");
        s_signalNames.put(Integer.valueOf(7), "SIGBUS");
        s_signalNames.put(Integer.valueOf(8), "SIGFPE");
        s_signalNames.put(Integer.valueOf(9), "SIGKILL");
        s_signalNames.put(Integer.valueOf(10), "SIGUSR1");
        s_signalNames.put(Integer.valueOf(11), "SIGSEGV");
        s_signalNames.put(Integer.valueOf(12), "SIGUSR2");
        s_signalNames.put(Integer.valueOf(13), "SIGPIPE");
        s_signalNames.put(Integer.valueOf(14), "SIGALRM");
        s_signalNames.put(Integer.valueOf(15), "SIGTERM");
        s_signalNames.put(Integer.valueOf(16), "SIGSTKFLT");
        s_signalNames.put(Integer.valueOf(17), "SIGCHLD");
        s_signalNames.put(Integer.valueOf(18), "SIGCONT");
        s_signalNames.put(Integer.valueOf(19), "SIGSTOP");
        s_signalNames.put(Integer.valueOf(20), "SIGTSTP");
        s_signalNames.put(Integer.valueOf(21), "SIGTTIN");
        s_signalNames.put(Integer.valueOf(22), "SIGTTOU");
        s_signalNames.put(Integer.valueOf(23), "SIGURG");
        s_signalNames.put(Integer.valueOf(24), "SIGXCPU");
        s_signalNames.put(Integer.valueOf(25), "SIGXFSZ");
        s_signalNames.put(Integer.valueOf(26), "SIGVTALRM");
        s_signalNames.put(Integer.valueOf(27), "SIGPROF");
        s_signalNames.put(Integer.valueOf(28), "SIGWINCH");
        s_signalNames.put(Integer.valueOf(29), "SIGIO");
        s_signalNames.put(Integer.valueOf(30), "SIGPWR");
        s_signalNames.put(Integer.valueOf(31), "SIGSYS");
        s_signalNames.put(Integer.valueOf(32), "SIGSWI");
    }

    /**
     * Serves as both the file filter and the sort order for crash files, and uses PATTERN for
     * both.
     */
    public static final class CrashFileMatcher implements FilenameFilter, Comparator<File> {
        
        public File[] getCrashFiles(File path) {
            File[] crashFiles = path.listFiles(this);
            // listFiles returns null when the path is not a listable directory, and an empty array
            // lets callers loop without a null check.
            if (crashFiles == null)
                return new File[0];
            Arrays.sort(crashFiles, this);
            return crashFiles;
        }
        
        @Override
        public boolean accept(File dir, String filename) {
            return PATTERN.matcher(filename).matches();
        }
        
        @Override
        public int compare(File left, File right) {
            // matches() must run before toMatchResult so that group(1) is available. compare only
            // receives names the filter accepted, so the match succeeds.
            Matcher leftMatch = PATTERN.matcher(left.getName());
            leftMatch.matches();
            Matcher rightMatch = PATTERN.matcher(right.getName());
            rightMatch.matches();
            
            MatchResult leftResult = leftMatch.toMatchResult();
            MatchResult rightResult = rightMatch.toMatchResult();
            
            String leftNumber = leftResult.group(1);
            String rightNumber = rightResult.group(1);
            
            if (leftNumber.equals(rightNumber))
                return 0;
            
            // An empty number (crash.log) sorts before any numbered file. Numbers compare as
            // integers, so crash2.log comes before crash10.log, although string order would put it
            // after.
            if (leftNumber.isEmpty())
                return -1;
            
            if (rightNumber.isEmpty())
                return 1;
            
            int leftValue = Integer.parseInt(leftNumber);
            int rightValue = Integer.parseInt(rightNumber);
            if (leftValue < rightValue)
                return -1;
            return leftValue == rightValue ? 0 : 1;
        }
        
        /**
         * Group 1 holds the optional digits: crash.log, crash0.log and crash17.log match, while
         * crashA.log does not.
         */
        public static final Pattern PATTERN = Pattern.compile("crash([0-9]*)\\.log");
    }
}
