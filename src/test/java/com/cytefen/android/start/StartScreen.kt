package com.cytefen.android.start

import com.cytefen.android.Cytefen
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * What Start.kt's main runs through JUnitCore: the app started under Robolectric against the
 * server that main started; prints the texts of the screen it reaches and saves it as a PNG.
 */
@RunWith(AppRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Cytefen::class, qualifiers = "w411dp-h891dp")
class StartScreen {
    @Test
    fun show() {
        AppStart.pointAt(System.getProperty(Start.PORT)!!.toInt())
        val screen = AppStart.launch().last()
        println("Screen: ${screen.javaClass.name}")
        AppStart.screenTexts(screen).forEach { println("  $it") }
        val png = File(System.getProperty(Start.PNG)!!)
        AppStart.savePng(screen, png)
        println("Saved ${png.path}")
    }
}
