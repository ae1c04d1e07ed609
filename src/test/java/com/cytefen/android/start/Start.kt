package com.cytefen.android.start

import com.cytefen.stubserver.StubServer
import org.junit.runner.JUnitCore
import kotlin.system.exitProcess

/**
 * The start: `mvn -q test-compile exec:exec`. Starts the stand-in server (stubs/server) on
 * 127.0.0.1 at a free port, then the app under Robolectric (StartScreen); args: [png file].
 */
object Start {
    const val PORT = "cytefen.start.port"
    const val PNG = "cytefen.start.png"

    @JvmStatic
    fun main(args: Array<String>) {
        val server = StubServer().start(0)
        println("Stand-in server: ${server.baseUrl()}")
        System.setProperty(PORT, server.port().toString())
        System.setProperty(PNG, args.getOrElse(0) { "target/start/screen.png" })
        val result = try {
            JUnitCore.runClasses(StartScreen::class.java)
        } finally {
            server.stop()
        }
        result.failures.forEach { println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}
