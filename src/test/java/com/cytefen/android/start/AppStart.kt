package com.cytefen.android.start

import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import androidx.work.impl.WorkManagerImpl
import com.cytefen.android.framework.activity.PermissionDescriptor
import com.cytefen.android.framework.activity.Permitter
import com.cytefen.android.framework.network.ApiRequester
import com.cytefen.android.AppController
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.apiclientprovider.signIn
import com.cytefen.android.activity.intro.IntroActivity
import com.cytefen.android.activity.launcher.LauncherActivity
import com.cytefen.android.activity.launcher.LoginActivity
import com.cytefen.android.activity.launcher.SetPasswordActivity
import com.cytefen.android.activity.webdoc.CustomWelcomeScreenActivity
import com.cytefen.android.auth.InternalAccounts
import com.cytefen.android.auth.ui.AddAccountActivity
import com.cytefen.stubserver.StubServer
import com.cytefen.android.framework.loader.AppInitializerAsync
import com.cytefen.android.initializers.ModelInitializer
import com.cytefen.smsheet.async.Dispatcher
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.util.concurrent.ExecutorService

/**
 * The start of the app under Robolectric, as Android does it: the Application (Cytefen, built by
 * Robolectric from the manifest) pointed at a server through its own URL settings, then the
 * launcher activity, then each activity that the shown one starts, until one starts none. The
 * start's main (Start.kt) and the launch tests both go through here.
 */
object AppStart {
    private val app: Cytefen get() = ApplicationProvider.getApplicationContext()

    /**
     * The environment CUSTOM with the app's URL preferences at the server on 127.0.0.1:[port], and
     * accounts in the app's internal store.
     */
    fun pointAt(port: Int) {
        val base = "http://127.0.0.1:$port"
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("cytefen.environment", "CUSTOM")
            .putString("cytefen.api.base.url", "$base/2.0")
            .putString("cytefen.api.workapps.url", base)
            .putString("cytefen.web.base.url", base)
            .putString("cytefen.app.base.url", base)
            .putString("cytefen.collaboration.url", "ws://127.0.0.1:$port")
            // Settings of this API version, as a started app holds them: URL settings stored under
            // no or another API version are dropped at the model's first start (ModelInitializer),
            // and a later process would use the production address.
            .putString("cytefen.api.version", AppController.API_VERSION.toString())
            // Robolectric's system account manager answers with canned results: the app's own
            // setting keeps the accounts in its internal store instead.
            .putBoolean("cytefen.no.android.account.manager", true)
            .commit()
        AppController.getInstance().invalidateRegionData()
        // Installed as by adb: no store is the install source (the sheet engine's start reads it).
        shadowOf(app.packageManager).setInstallSourceInfo(app.packageName, null, null)
    }

    /**
     * Idles the main looper until [condition] holds; false when [millis] pass first. With [clock], the
     * looper's clock runs that much each turn (delays, animation frames, lists that lay out on the next
     * frame). The one way the tests wait: for a condition, with a bound that a loaded machine still meets.
     */
    fun idleUntil(millis: Long = 60_000, clock: Duration? = null, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (!condition()) {
            layOutStrandedViews()
            if (clock == null) shadowOf(Looper.getMainLooper()).idle() else shadowOf(Looper.getMainLooper()).idleFor(clock)
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(10)
        }
        return true
    }

    /**
     * Asks again for the layout of each shown view whose request stopped below its window: its
     * parent was laid out without it (seen on home's Offline page, a ViewPager2 page: the list
     * asks for a layout, its SwipeRefreshLayout and all above it up to the window don't), so no
     * traversal is scheduled and no idle lays the list out. The next idle's traversal then does.
     */
    private fun layOutStrandedViews() {
        fun walk(view: View) {
            if (view.visibility == View.GONE) return
            if (view.isLayoutRequested && (view.parent as? View)?.isLayoutRequested == false) view.requestLayout()
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        val global = Class.forName("android.view.WindowManagerGlobal")
        val windows = global.getDeclaredField("mViews").apply { isAccessible = true }.get(global.getMethod("getInstance").invoke(null)) as List<*>
        windows.toList().forEach { walk(it as View) }
    }

    /**
     * Shows [intent]'s activity, then each one it starts, until none is started within [settle] ms;
     * returns the activities shown, in order (the last is the screen reached).
     */
    fun follow(intent: Intent, settle: Long = 3_000): List<Activity> {
        val shown = mutableListOf<Activity>()
        var next: Intent? = intent
        while (next != null) {
            val current = next!!
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(current.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(cls, current).setup().visible().get()
            shown += activity
            next = null
            idleUntil(settle) {
                next = shadowOf(activity).nextStartedActivity ?: shadowOf(app).nextStartedActivity
                next != null
            }
        }
        return shown
    }

    /** Opens the app as the launcher icon does. */
    fun launch(): List<Activity> = follow(
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LauncherActivity::class.java)
    )

    /** The texts (or, where empty, the hints) of the visible text views on [activity]'s screen. */
    fun screenTexts(activity: Activity): List<String> {
        val texts = mutableListOf<String>()
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView) {
                val text = view.text?.toString().orEmpty().ifBlank { view.hint?.toString().orEmpty() }
                if (text.isNotBlank()) texts += text.trim()
            }
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return texts
    }

    /** [root] (a window's top view) drawn as the screen draws it (needs Robolectric's native graphics). */
    fun drawn(root: View): Bitmap {
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        return bitmap
    }

    /** Draws [activity]'s window into [file] as a PNG and returns the drawing (needs Robolectric's native graphics). */
    fun savePng(activity: Activity, file: File): Bitmap {
        val bitmap = drawn(activity.window.decorView)
        file.absoluteFile.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return bitmap
    }

    /** [view]'s place in its window: left, top, right, bottom. */
    fun placeInWindow(view: View): Rect {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        return Rect(at[0], at[1], at[0] + view.width, at[1] + view.height)
    }

    /** Whether [view] is shown with a size, wholly inside its window (or, unless [across], only between its top and bottom). */
    fun insideWindow(view: View, across: Boolean = true): Boolean {
        val place = placeInWindow(view)
        return view.isShown && view.width > 0 && view.height > 0 && place.top >= 0 && place.bottom <= view.rootView.height &&
            (!across || place.left >= 0 && place.right <= view.rootView.width)
    }

    /** A finger's tap on [view]'s window at [x], [y] of [view] (its middle unless given). */
    fun tapOnScreen(view: View, x: Float = view.width / 2f, y: Float = view.height / 2f) {
        val place = placeInWindow(view)
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            view.rootView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, place.left + x, place.top + y, 0))
        }
    }

    /**
     * Opens the app and enters [email] on the sign-in screens that [launch] reaches, up to the
     * password screen; returns the activities shown (LoginActivity, then the add-account screen).
     */
    fun openPasswordScreen(email: String): List<Activity> {
        val shown = launch()
        val addAccount = shown.last() as AddAccountActivity
        addAccount.findViewById<View>(R.id.login)!!.performClick()
        idleUntil { addAccount.findViewById<View>(R.id.email) != null }
        addAccount.findViewById<EditText>(R.id.email)!!.setText(email)
        addAccount.findViewById<View>(R.id.sign_up)!!.performClick()
        idleUntil { addAccount.findViewById<View>(R.id.password) != null }
        return shown
    }

    /** [openPasswordScreen], then enters [password] and continues. */
    fun enterPassword(email: String, password: String): List<Activity> {
        val shown = openPasswordScreen(email)
        shown.last().findViewById<EditText>(R.id.password)!!.setText(password)
        shown.last().findViewById<View>(R.id.continue_button)!!.performClick()
        return shown
    }

    /**
     * Signs in with [email] and [password] ([enterPassword]) and follows what LoginActivity starts
     * with the result; returns the screen reached (home, past the first run's push intro unless
     * [pastPushIntro] is false).
     */
    fun signIn(email: String, password: String, pastPushIntro: Boolean = true): Activity =
        finishSignIn(enterPassword(email, password), pastPushIntro)

    /**
     * Carries on from the screens [shown], which end with the one that LoginActivity started for
     * a result (the add-account screen, or the validation of a stored account), once that one
     * signs in; returns the screen reached (home, past the first run's push intro unless
     * [pastPushIntro] is false).
     */
    fun finishSignIn(shown: List<Activity>, pastPushIntro: Boolean = true): Activity {
        val login = shown.first { it is LoginActivity }
        val addAccount = shown.last()
        check(idleUntil { addAccount.isFinishing }) { "sign-in did not finish: ${screenTexts(addAccount)}; ${busyThreads()}" }

        // The add-account screen's result goes back to LoginActivity, which carries on as the app does.
        val result = shadowOf(addAccount)
        check(result.resultCode == Activity.RESULT_OK) { "sign-in refused" }
        returnResult(login, addAccount)
        // The readiness steps of a first sign-in (the user agreement where not yet accepted, the
        // attribution pass, the organization's welcome screen, then the what's-new intro)
        // are LoginActivity's children: each one's result goes back to it, until it relaunches.
        var next = nextStarted(login)
        while (next.component!!.className != LauncherActivity::class.java.name) {
            @Suppress("UNCHECKED_CAST")
            val child = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            if (child is IntroActivity) child.findViewById<View>(R.id.intro_got_it)!!.performClick()
            // The user agreement of a user who has not accepted it yet, and the organization's
            // welcome screen: the user accepts them.
            val accept = when (child) {
                is SetPasswordActivity -> R.id.continueButton
                is CustomWelcomeScreenActivity -> R.id.accept_button
                else -> null
            }
            if (accept != null) {
                child.findViewById<View>(accept)!!.performClick()
                check(idleUntil { child.isFinishing }) { "${child.javaClass.simpleName} was not accepted" }
            }
            shadowOf(login).receiveResult(next, Activity.RESULT_OK, shadowOf(child).resultIntent)
            next = nextStarted(login)
        }
        val home = follow(next).last()
        // A first sign-in opens home on the push notifications intro: "Not now".
        if (pastPushIntro) home.findViewById<View>(R.id.go_to_home)?.performClick()
        return home
    }

    /** Hands the result of [child], which LoginActivity [login] started for a result, back to it. */
    fun returnResult(login: Activity, child: Activity) {
        // The request code that LoginActivity started the child's screen with.
        val started = generateSequence { shadowOf(login).nextStartedActivityForResult }
            .first { it.intent.component?.className == child.javaClass.name }
        (login as LoginActivity).onActivityResult(started.requestCode, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    }

    /**
     * As when Android ends the app's process while the user is signed in: what only the process
     * held (the session, the signed-in state) is gone; the stored account stays.
     */
    fun restartProcess() {
        app.finishAllActivities()
        while (shadowOf(app).nextStartedActivity != null) {
            // the ended process starts none of the screens it asked for
        }
        AppController.getInstance().model.endSession(app)
        app.closeSessionComponent()
        // The login state controller is built on the model: both are built afresh.
        AppInitializerAsync.getInstance(app).invalidateCache(ModelInitializer::class.java)
    }

    /** The app's frames of each thread that runs or waits in the app's code (for a failed wait's message). */
    private fun busyThreads(): String = Thread.getAllStackTraces().entries.mapNotNull { (thread, frames) ->
        frames.filter { it.className.startsWith("com.cytefen") }.take(3).takeIf { it.isNotEmpty() }?.let { "${thread.name}: $it" }
    }.joinToString("; ")

    private fun nextStarted(from: Activity): Intent {
        var next: Intent? = null
        check(idleUntil { next = shadowOf(from).nextStartedActivity; next != null }) {
            "nothing started from ${from.javaClass.simpleName}"
        }
        return next!!
    }

    /**
     * What the server on [port] answers the user (signing in afresh over HTTP) for [path], by default
     * the user's profile; empty if the sign-in is refused.
     */
    fun serverProfile(server: StubServer, email: String, password: String, path: String = "internal/me"): JsonObject {
        val token = runBlocking { server.signIn(email, password) }.body()?.accessToken ?: return JsonObject()
        val base = server.baseUrl()
        val me = URL("$base/$path").openConnection() as HttpURLConnection
        me.setRequestProperty("Authorization", "Bearer $token")
        return JsonParser.parseString(me.inputStream.reader().readText()).asJsonObject
    }

    /** The stand-in server's store, which it keeps to itself (tests hold it to hold the server's answers, or seed it). */
    fun serverStore(server: StubServer): Any = StubServer::class.java.getDeclaredField("store").apply { isAccessible = true }.get(server)

    /** What [server] recorded of the kind [kind] (requests and mails that it keeps only as records), oldest first. */
    fun recorded(server: StubServer, kind: String): List<JsonObject> {
        val store = serverStore(server)
        val records = store.javaClass.getDeclaredField("records").apply { isAccessible = true }.get(store) as JsonArray
        return synchronized(store) { records.map { it.asJsonObject }.filter { it["kind"].asString == kind } }
    }

    /**
     * Ends the screens that are still shown (Robolectric leaves them resumed), as a user leaving them
     * ends them (finished, so that an open sheet drops its edit and its grid events stop), and runs what
     * their ending posts: a late background answer of this test could
     * otherwise still lay one out in the next test (home's pager attaching its Recents page), which then
     * injects through the next test's app controller, where there is no session yet.
     */
    fun closeScreens() {
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null) as Any
        val windows = (global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<*>).map { it as View }
        val activities = windows.mapNotNull { window ->
            generateSequence(window.findViewById<View>(android.R.id.content)?.context) { (it as? ContextWrapper)?.baseContext }
                .firstOrNull { it is Activity } as Activity?
        }.distinct().filter { !it.isDestroyed }
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        // What the shown screens have posted (a menu refresh) runs while they still stand.
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(Looper.getMainLooper()).runPaused {
            for (activity in activities) {
                activity.finish()
                val state = (activity as? LifecycleOwner)?.lifecycle?.currentState
                if (state == null || state.isAtLeast(Lifecycle.State.RESUMED)) instrumentation.callActivityOnPause(activity)
                if (state == null || state.isAtLeast(Lifecycle.State.STARTED)) {
                    ReflectionHelpers.callInstanceMethod<Any>(activity, "performStop",
                        ReflectionHelpers.ClassParameter.from(Boolean::class.javaPrimitiveType, true),
                        ReflectionHelpers.ClassParameter.from(String::class.java, "closeScreens"))
                }
                instrumentation.callActivityOnDestroy(activity)
            }
        }
        windows.filter { it.isAttachedToWindow }.forEach { global.javaClass.getMethod("removeView", View::class.java, Boolean::class.javaPrimitiveType).invoke(global, it, true) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Undoes what the Application's start leaves in static state (Koin, the app controller, the
     * initializer cache, WorkManager), so that the next test's Cytefen starts afresh. The test's screens
     * end first: an open sheet's grid events would otherwise keep calling this test's server and app.
     */
    fun reset() {
        closeScreens()
        // Work stops first: a worker running after this would bring the app controller back with this test's context.
        WorkManagerImpl.getInstance()?.let {
            it.cancelAllWork().result.get()
            it.workDatabase.close()
            (it.configuration.taskExecutor as? ExecutorService)?.shutdown()
        }
        clearProcessStatics()
    }

    /**
     * Empties the statics that a new app process starts without. [reset] does it when a test ends;
     * [AppRunner] does it again right before each test's Application is created, since a finished
     * test's late background call (an HTTP retry, a token refresh) can build them anew in between,
     * with its own test's context (`AppController.init`, `AppInitializerAsync.getInstance`,
     * `WorkManager.getInstance`, `InternalAccounts.getInstance`), and the next app would start from those.
     */
    fun clearProcessStatics() {
        stopKoin()
        AppController.s_instance = null
        AppInitializerAsync::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // The next test's Cytefen initializes its own WorkManager only when none is left from this one.
        WorkManagerImpl.setDelegate(null)
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        Dispatcher.s_global.set(null)
        // The process-wide request limiter starts empty in each new app process.
        val limiter = ApiRequester::class.java.getDeclaredField("s_rateLimiter").apply { isAccessible = true }.get(null)
        limiter.javaClass.getDeclaredField("count").apply { isAccessible = true }.setInt(limiter, 0)
        InternalAccounts::class.java.getDeclaredField("s_instance").apply { isAccessible = true }.set(null, null)
        // So do the in-memory request counts of Permitter's permissions: an earlier test's requests would leave none to ask with.
        val requests = PermissionDescriptor::class.java.getDeclaredField("inMemoryRequests").apply { isAccessible = true }
        Permitter::class.java.fields.filter { it.type == PermissionDescriptor::class.java }.forEach { requests.setInt(it.get(null), 0) }
    }
}
