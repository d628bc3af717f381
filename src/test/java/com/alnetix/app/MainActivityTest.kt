/*
 * Checks under Robolectric that the package's launch intent points at MainActivity, and that each
 * of the nine menu buttons starts its own screen.
 */
package com.alnetix.app

import android.content.Intent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun launcherStartsTheMenuWhoseButtonsOpenEachScreen() {
        val context = RuntimeEnvironment.getApplication()
        // The launch intent comes from the manifest's launcher entry; !! fails the test if there
        // is none.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)

        // The menu is built from the launch intent itself, as the launcher would start it.
        val menu = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        val screens = mapOf(
            R.id.btnReactionTime to ReactionTimeActivity::class.java,
            R.id.btnTapGame to TapGameActivity::class.java,
            R.id.btnAimTrainer to AimTrainerActivity::class.java,
            R.id.btnSequence to SequenceActivity::class.java,
            R.id.btnChimpTest to ChimpTestActivity::class.java,
            R.id.btnColorMatch to ColorMatchActivity::class.java,
            R.id.btnMovingTarget to MovingTargetActivity::class.java,
            R.id.btnFruitSlice to FruitSliceActivity::class.java,
            R.id.btnStatistics to StatisticsActivity::class.java
        )
        // nextStartedActivity removes the intent it returns, so each pass reads the one started by
        // its own click; mapOf keeps the listed order.
        for ((button, screen) in screens) {
            menu.findViewById<View>(button).performClick()
            val started: Intent = shadowOf(menu).nextStartedActivity
            assertEquals(screen.name, started.component!!.className)
        }
    }
}
