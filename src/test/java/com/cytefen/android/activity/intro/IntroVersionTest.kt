package com.cytefen.android.activity.intro

import android.app.Application
import com.cytefen.mobileshared.version.SoftwareVersion
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The what's-new gate of the launch readiness (NeedToShowIntro): a fresh install or an upgrade past
 * a significant release shows the intro once; a patch release, the same release or a downgrade
 * does not.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IntroVersionTest {
    private fun v(major: Int, minor: Int, release: Int = 0, build: Int = 0) = SoftwareVersion(major, minor, release, build)

    @Test
    fun aFreshInstallShowsTheIntro() {
        assertTrue(IntroActivity.shouldDisplayForVersion(null, v(7, 2, 1, 5)))
    }

    @Test
    fun anUpgradePastASignificantReleaseShowsItOnce() {
        assertTrue(IntroActivity.shouldDisplayForVersion(v(6, 8, 3), v(7, 2, 0, 10)))
        // After the last-run version is updated to the current one, it stays hidden.
        assertFalse(IntroActivity.shouldDisplayForVersion(v(7, 2, 0, 10), v(7, 2, 0, 10)))
    }

    @Test
    fun aPatchWithinTheSameSignificantReleaseDoesNotShowIt() {
        assertFalse(IntroActivity.shouldDisplayForVersion(v(7, 2, 0, 10), v(7, 2, 4, 1)))
        assertFalse(IntroActivity.shouldDisplayForVersion(v(6, 8, 0), v(6, 9, 0)))
    }

    @Test
    fun aDowngradeNeverShowsIt() {
        assertFalse(IntroActivity.shouldDisplayForVersion(v(7, 2, 0), v(6, 0, 0)))
    }

    @Test
    fun fromBeforeEverySignificantReleaseOnlyASignificantCurrentShowsIt() {
        assertFalse(IntroActivity.shouldDisplayForVersion(v(0, 5), v(0, 9)))
        assertTrue(IntroActivity.shouldDisplayForVersion(v(0, 5), v(1, 0)))
    }
}
