/*
 * Brings up the native sheet engine once shared preferences are available. create can first sleep
 * for a configured delay, and it logs install-source details when the wrapper library cannot be
 * found. It then starts the native library, connects the shared engine's formatter and error
 * callbacks to the native Formatter and MetricsReporter, loads the symbol map and sets up the
 * crash handler. Crash records left from an earlier session are reported and deleted on a
 * background coroutine.
 */
package com.cytefen.android.initializers

import android.content.Context
import android.content.pm.InstallSourceInfo
import android.os.Build
import com.cytefen.android.SharedPreferencesManager
import com.cytefen.android.framework.loader.AppInitializerAsync
import com.cytefen.android.framework.loader.Initializer
import com.cytefen.android.framework.sheetengine.toPredecessors
import com.cytefen.android.logger.Logger
import com.cytefen.android.metrics.MetricsReporter
import com.cytefen.android.ux.symbols.SymbolMap
import com.cytefen.mobileshared.sheetengine.data.format.CellValueFormatter
import com.cytefen.mobileshared.util.ClientErrorReporter
import com.cytefen.smsheet.CrashHandler
import com.cytefen.smsheet.Formatter
import com.cytefen.smsheet.Library
import dalvik.system.BaseDexClassLoader
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SheetEngineInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        val sharedPrefs = AppInitializerAsync.getInstance(context)
            .initializeComponent(SharedPreferencesInitializer::class.java) as SharedPreferencesManager
        // The default of 0 means no delay; only a positive stored value makes the calling thread
        // sleep, and it stays blocked for the whole delay.
        val delayInMs: Long = sharedPrefs.getLoadSheetEngineDelay(0L)
        if (delayInMs > 0) {
            try {
                Thread.sleep(delayInMs)
            } catch (e: InterruptedException) {
            }
        }

        val loader = context.classLoader
        // A missing wrapper library is only logged along with install-source details;
        // Library.start below still runs. A host whose loader is no dex loader (the JVM's) counts as
        // not finding it.
        if ((loader as? BaseDexClassLoader)?.findLibrary("smsheet-wrapper") == null) {
            // Report initiating package
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val installSource: InstallSourceInfo = context.getPackageManager().getInstallSourceInfo("com.cytefen.android")
                MetricsReporter.getInstance().reportLog("install initiating package: ${installSource.initiatingPackageName}")
                MetricsReporter.getInstance().reportLog("install initiating package signing info: ${installSource.initiatingPackageSigningInfo}")
                MetricsReporter.getInstance().reportLog("installing package name: ${installSource.installingPackageName}")
                MetricsReporter.getInstance().reportLog("install originating package name: ${installSource.originatingPackageName}")
            } else {
                val installingAppPackageName = context.getPackageManager().getInstallerPackageName("com.cytefen.android")
                MetricsReporter.getInstance().reportLog("installing package name: ${installingAppPackageName}")
            }

            Logger.w("Failed to find \"smsheet-wrapper\" library")
        }

        // Initialize the native engine.
        Library.start(context)
        performInitialKmmSheetEngineConfiguration()
        val resources = context.getResources()
        SymbolMap.getInstance().load(resources)

        CrashHandler.init(3)
        // Crash reporting runs off the startup thread, so reading and deleting crash records does
        // not hold up create.
        GlobalScope.launch {
            reportNativeCrashes()
        }
    }

    override fun dependencies(): MutableList<Class<out Initializer<*>>> =
        mutableListOf(SharedPreferencesInitializer::class.java)

    fun performInitialKmmSheetEngineConfiguration() {
        // Set up callbacks for KMM to use for formatting cell values
        setupCellFormatterCallbacks()

        // Set up error reporting
        setupErrorReporting()
    }

    fun setupCellFormatterCallbacks() {
        // Each callback turns a null from Formatter into an empty string, so the shared engine
        // always gets a String back.
        CellValueFormatter.formatDouble = { value, data -> Formatter.formatDouble(value, data) ?: "" }
        CellValueFormatter.formatDate = { value, data -> Formatter.formatDate(value, data) ?: "" }
        CellValueFormatter.formatDateTime = { value, data -> Formatter.formatDateTime(value, data) ?: "" }
        CellValueFormatter.formatProjectDate = { value, data -> Formatter.formatDateTime(value, data) ?: "" }
        // Predecessor data is converted by toPredecessors and turned into an array before
        // formatting.
        CellValueFormatter.formatProjectPredecessors = { predecessors, data ->
            Formatter.formatProjectPredecessors(
                toPredecessors(predecessors.predecessors).toTypedArray(), data
            )
                ?: ""
        }
    }

    fun setupErrorReporting() {
        // Non-fatal errors raised inside the shared engine are forwarded to metrics under a fixed
        // label.
        ClientErrorReporter.shared.setNonFatalErrorCallback { error ->
            MetricsReporter.getInstance().reportException(error, "KMM Sheet Engine exception")
        }
    }

    fun reportNativeCrashes() {
        val records = CrashHandler.getCrashes()
        for (record in records) {
            MetricsReporter.getInstance().reportException(
                NativeCrash(record),
                "native crash from previous session"
            )
            // Each record is deleted right after it is reported, so it is not sent again on the
            // next launch; if reportException throws, that record and any after it are not
            // deleted.
            record.delete()
        }
    }

    /**
     * Wraps a crash record as an exception so it can go through reportException, with the record's
     * toString as the message.
     */
    class NativeCrash(record: CrashHandler.CrashRecord) : RuntimeException(record.toString()) {
        companion object
    }
}
