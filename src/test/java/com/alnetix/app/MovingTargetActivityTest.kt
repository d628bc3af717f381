/*
 * Plays MovingTargetActivity under Robolectric. The lit cell among the nine grid cards is told
 * apart by its primary background colour; taps on unlit cells must not score, and a tap on the lit
 * one adds a point. The game must end only once 30 s of clock have passed, reporting and saving
 * that single point.
 */
package com.alnetix.app

import android.widget.GridLayout
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MovingTargetActivityTest {

    @Before
    fun setUp() = setUpGame()

    @Test
    fun hittingTheLitCellScoresUntilTheThirtySecondTimerEnds() {
        val game = Robolectric.buildActivity(MovingTargetActivity::class.java).setup().get()
        val grid = game.findViewById<GridLayout>(R.id.moleGrid)
        val score = game.findViewById<TextView>(R.id.txtProgress)
        game.findViewById<android.view.View>(R.id.startOverlay).performClick()

        val lit = game.getColor(R.color.primary)
        val cells = (0 until grid.childCount).map { grid.getChildAt(it) as MaterialCardView }
        assertEquals(9, cells.size)
        // Clicking every unlit cell first shows that such taps leave the score at 0.
        cells.filter { it.cardBackgroundColor.defaultColor != lit }.forEach { it.performClick() }
        assertEquals("Score: 0", score.text.toString())
        // single fails unless exactly one cell is lit.
        cells.single { it.cardBackgroundColor.defaultColor == lit }.performClick()
        assertEquals("Score: 1", score.text.toString())

        // 29 s is not yet the end; one more second reaches the 30 s limit.
        idleFor(29_000)
        assertNull(shadowOf(game).peekNextStartedActivity())
        idleFor(1_000)

        val result = shadowOf(game).nextStartedActivity
        assertEquals("moving", result.getStringExtra("game_type"))
        assertEquals(1, result.getIntExtra("score", -1))
        // The intent says moving, but the score is saved under moving_target.
        assertEquals(listOf(1L), savedScores("moving_target"))
    }
}
