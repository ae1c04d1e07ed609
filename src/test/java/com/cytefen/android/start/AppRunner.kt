package com.cytefen.android.start

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.Sandbox
import java.lang.reflect.Method

/**
 * The runner of the start and of the tests of the started app: Robolectric with the host's
 * keystore ([HostKeyStore]) installed before the Application is created, and each test's
 * Application started, as in a new process, from empty statics ([AppStart.clearProcessStatics]).
 */
class AppRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init {
        HostKeyStore.install()
    }

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        // AppStart as the sandbox loads it (the app's classes there are the ones the test uses).
        val appStart = Class.forName(AppStart::class.java.name, true, bootstrappedMethod.declaringClass.classLoader)
        appStart.getMethod("clearProcessStatics").invoke(appStart.getField("INSTANCE").get(null))
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}
