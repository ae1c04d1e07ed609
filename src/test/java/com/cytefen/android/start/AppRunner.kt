package com.cytefen.android.start

import org.robolectric.RobolectricTestRunner

/**
 * The runner of the start and of the tests of the started app: Robolectric with the host's
 * keystore ([HostKeyStore]) installed before the Application is created.
 */
class AppRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init {
        HostKeyStore.install()
    }
}
