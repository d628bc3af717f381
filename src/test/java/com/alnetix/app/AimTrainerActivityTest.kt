/*
 * Drives AimTrainerActivity under Robolectric by dispatching touches straight to its
 * ShrinkingTargetView children and clicks to the game area, then reads the score, precision, combo
 * and progress texts. Each step advances the paused looper clock with idleFor, so timing follows
 * the activity's own delays. The first test also checks the extras of the started result screen
 * and the score saved under the aim key.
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
class AimTrainerActivityTest {

    @Before
    fun setUp() = setUpGame()

    private fun AimTrainerActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Parses a title such as "Score: 120" into 120; a negative title such as "Score: -50" parses
     * too.
     */
    private fun score(game: AimTrainerActivity) = game.text(R.id.txtTitle).removePrefix("Score: ").toInt()

    /**
     * Touches the centre of the live target, or the corner of its square outside the disc, after the 200 ms
     * pause that comes before it.
     */
    private fun hitTarget(area: FrameLayout, atCorner: Boolean = false) {
        idleFor(250)
        // The last ShrinkingTargetView child is taken as the live one; last throws if none has
        // been added yet.
        val target = (0 until area.childCount).map { area.getChildAt(it) }
            .filterIsInstance<AimTrainerActivity.ShrinkingTargetView>().last()
        // Coordinates are local to the target because the event goes to the target itself; (0, 0)
        // is its top left corner.
        val x = if (atCorner) 0f else target.width / 2f
        val y = if (atCorner) 0f else target.height / 2f
        val now = SystemClock.uptimeMillis()
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
    }

    @Test
    fun hitsAndMissesScoreUntilTwentyFiveTargetsAreResolved() {
        val game = Robolectric.buildActivity(AimTrainerActivity::class.java).setup().get()
        val area = game.findViewById<FrameLayout>(R.id.gameArea)
        game.findViewById<View>(R.id.btnStart).performClick()

        hitTarget(area)
        val first = score(game)
        assertTrue(first > 0)
        assertEquals("Precision: 100%", game.text(R.id.txtAccuracy))
        hitTarget(area)
        assertEquals("Combo x2", game.text(R.id.txtCombo))
        assertTrue(score(game) > first)

        val beforeMiss = score(game)
        idleFor(250)
        // A click on the area rather than on a target is a miss, which here costs exactly 50
        // points.
        area.performClick()
        assertEquals(beforeMiss - 50, score(game))
        // Two hits out of three attempts give 66.7 per cent, shown as 66.
        assertEquals("Precision: 66%", game.text(R.id.txtAccuracy))
        assertEquals(View.GONE, game.findViewById<View>(R.id.txtCombo).visibility)
        assertEquals("3 / 25", game.text(R.id.txtProgress))

        // Two hits and a miss made three of the 25; these 22 hits make up the rest, after which
        // the result screen must have been started.
        repeat(22) { hitTarget(area) }

        val result = shadowOf(game).nextStartedActivity
        assertEquals("aim", result.getStringExtra("game_type"))
        assertEquals(score(game), result.getIntExtra("score", -1))
        assertEquals(1, result.getIntExtra("level", -1))
        // The saved list holds exactly one entry, equal to the final score on screen.
        assertEquals(listOf(score(game).toLong()), savedScores("aim"))
    }

    @Test
    fun aTouchOnTheTargetsCornerIsAMissAndTheTargetStillShrinksAndExpires() {
        val game = Robolectric.buildActivity(AimTrainerActivity::class.java).setup().get()
        val area = game.findViewById<FrameLayout>(R.id.gameArea)
        game.findViewById<View>(R.id.btnStart).performClick()

        hitTarget(area, atCorner = true)
        assertEquals("1 / 25", game.text(R.id.txtProgress))
        // The first target lasts 2200 ms, then the next one comes 200 ms later.
        idleFor(2300)
        // hitTarget already waited 250 ms, so the clock is 2550 ms past the start when progress is
        // read again.
        assertEquals("2 / 25", game.text(R.id.txtProgress))
        hitTarget(area)
        assertEquals("3 / 25", game.text(R.id.txtProgress))
    }
}
