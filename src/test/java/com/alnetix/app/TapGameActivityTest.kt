/*
 * Robolectric test of one full TapGameActivity round. It steps through a countdown from 3 to GO!,
 * a short delay before the target appears, and TOTAL_TARGETS taps. The round ends by starting the
 * result screen with the game type, total time and average time, and by saving the total for the
 * tap game. idleFor is given the milliseconds to pass between steps.
 */
package com.alnetix.app

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TapGameActivityTest {

    @Before
    fun setUp() = setUpGame()

    @Test
    fun countdownThenTwentyFiveHitsGiveTotalAndAverageTimes() {
        val game = Robolectric.buildActivity(TapGameActivity::class.java).setup().get()
        val countdown = game.findViewById<TextView>(R.id.countdownText)
        val target = game.findViewById<View>(R.id.targetButton)

        game.findViewById<View>(R.id.startButton).performClick()
        assertEquals("3", countdown.text.toString())
        // After 2000 ms the countdown has gone from 3 to 1, and 1000 ms later it shows GO!.
        idleFor(2000)
        assertEquals("1", countdown.text.toString())
        idleFor(1000)
        assertEquals("GO!", countdown.text.toString())
        assertEquals(View.GONE, target.visibility)
        // The target stays hidden at GO! and appears within the next 500 ms, with 25 taps left.
        idleFor(500)
        assertEquals(View.VISIBLE, target.visibility)
        assertEquals(game.getString(R.string.tap_remaining, 25), game.findViewById<TextView>(R.id.remainingText).text.toString())

        repeat(TapGameActivity.TOTAL_TARGETS) {
            target.performClick()
            idleFor(200)
        }

        val result = shadowOf(game).nextStartedActivity
        assertEquals("tap", result.getStringExtra("game_type"))
        val total = result.getLongExtra("total_time", -1)
        assertTrue(total >= 0)
        // The average is the total divided by 25 in Long division, for example 5012 / 25 = 200.
        assertEquals(total / 25, result.getLongExtra("average_time", -1))
        assertEquals(listOf(total), savedScores("tap"))
    }
}
