/*
 * Tests FruitSliceActivity under Robolectric. It waits for a fruit that sits fully above the
 * bottom of the area with no other fruit close by, slices it with a short swipe of down, move and
 * up events sent to the game area, and checks the score. It then lets the clock run until three
 * lives are lost and the result screen starts, expecting the sliced fruit's points to be the
 * final, reported and saved score.
 */
package com.alnetix.app

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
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
class FruitSliceActivityTest {

    @Before
    fun setUp() = setUpGame()

    private fun fruits(area: FrameLayout) =
        (0 until area.childCount).map { area.getChildAt(it) }.filterIsInstance<FruitSliceActivity.FruitView>()

    private fun touch(area: View, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        area.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    @Test
    fun swipeAcrossAFruitScoresItsPointsAndThreeLostLivesEndTheGame() {
        val game = Robolectric.buildActivity(FruitSliceActivity::class.java).setup().get()
        val area = game.findViewById<FrameLayout>(R.id.gameArea)
        game.findViewById<View>(R.id.btnStart).performClick()
        assertEquals("❤❤❤", game.findViewById<TextView>(R.id.txtLives).text.toString())

        // A fruit in view with no other fruit near it, so that the short swipe into it crosses it alone.
        var alone: FruitSliceActivity.FruitView? = null
        // Polls every 50 ms for at most 100 steps, which is 5 s of clock; if no such fruit shows
        // up, alone stays null and the !! below fails the test.
        for (step in 0 until 100) {
            idleFor(50)
            val all = fruits(area)
            alone = all.firstOrNull { f ->
                f.fruitType != null && f.y + f.height < area.height &&
                    all.none { it !== f && Math.hypot((it.x - f.x).toDouble(), (it.y - f.y).toDouble()) < 1.3 * f.width }
            }
            if (alone != null) break
        }
        val fruit = alone!!
        val cx = fruit.x + fruit.width / 2
        val cy = fruit.y + fruit.height / 2
        // The swipe starts 0.6 widths plus 6 px left of the centre, just outside the fruit's left
        // edge at 0.5 widths: for a width of 100 it starts 66 px left of the centre, 16 px outside
        // the edge.
        touch(area, MotionEvent.ACTION_DOWN, cx - 0.6f * fruit.width - 6, cy)
        touch(area, MotionEvent.ACTION_MOVE, cx, cy)
        touch(area, MotionEvent.ACTION_UP, cx, cy)

        val points = fruit.fruitType!!.points
        assertTrue(fruit.isSliced)
        assertEquals("$points", game.findViewById<TextView>(R.id.txtScore).text.toString())

        // Runs up to 600 steps of 100 ms, which is 60 s of clock, and stops once an activity has
        // been started; peek leaves that intent queued for the read below.
        repeat(600) { if (shadowOf(game).peekNextStartedActivity() == null) idleFor(100) }
        // An empty lives text means all three hearts shown at the start are gone.
        assertEquals("", game.findViewById<TextView>(R.id.txtLives).text.toString())
        val result = shadowOf(game).nextStartedActivity
        assertEquals("fruit", result.getStringExtra("game_type"))
        assertEquals(points, result.getIntExtra("score", -1))
        // The intent says fruit, but the score is saved under fruit_slice.
        assertEquals(listOf(points.toLong()), savedScores("fruit_slice"))
    }
}
