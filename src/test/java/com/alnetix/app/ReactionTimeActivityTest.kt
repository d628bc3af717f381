/*
 * Steps ReactionTimeActivity through its states with clicks on the container: a first click starts
 * the wait, and a click during the wait is a false start. After a new wait the green signal must
 * show within 5000 ms of clock. The test then checks the reaction time in the intent for
 * ResultActivity and the saved score.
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
class ReactionTimeActivityTest {

    @Before
    fun setUp() = setUpGame()

    @Test
    fun tapOnGreenMeasuresTheReactionAndAFalseStartWaitsAgain() {
        val game = Robolectric.buildActivity(ReactionTimeActivity::class.java).setup().get()
        val container = game.findViewById<View>(R.id.reactionContainer)
        val instruction = game.findViewById<TextView>(R.id.instructionText)

        container.performClick()
        assertEquals(game.getString(R.string.reaction_wait), instruction.text.toString())
        container.performClick()
        assertEquals(game.getString(R.string.reaction_too_early), instruction.text.toString())
        // A false start stays on its message however long the clock runs; only another click
        // starts a new wait.
        idleFor(6000)
        assertEquals(game.getString(R.string.reaction_too_early), instruction.text.toString())

        container.performClick()
        assertEquals(game.getString(R.string.reaction_wait), instruction.text.toString())
        idleFor(5000)
        assertEquals(game.getString(R.string.reaction_tap_now), instruction.text.toString())
        // Real time passes here, not looper time, which is why the reported reaction must be at
        // least 50 ms.
        Thread.sleep(50)
        container.performClick()
        container.performClick()

        val result = shadowOf(game).nextStartedActivity
        assertEquals(ResultActivity::class.java.name, result.component!!.className)
        assertEquals("reaction", result.getStringExtra("game_type"))
        val time = result.getIntExtra("reaction_time", -1)
        assertTrue("$time ms", time >= 50)
        assertEquals(listOf(time.toLong()), savedScores("reaction"))
    }
}
