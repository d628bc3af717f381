/*
 * Plays all 15 rounds of ColorMatchActivity under Robolectric. Each round it finds the right card
 * as the one whose label matches the target text, and it answers wrongly in rounds 5, 10 and 15.
 * It then checks the averaged reaction time in the result intent and the one saved score.
 */
package com.alnetix.app

import android.view.View
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ColorMatchActivityTest {

    @Before
    fun setUp() = setUpGame()

    private fun ColorMatchActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun fifteenRoundsAverageTheTimesWithASecondForEachWrongAnswer() {
        val game = Robolectric.buildActivity(ColorMatchActivity::class.java).setup().get()
        val ids = listOf(R.id.btnColor1, R.id.btnColor2, R.id.btnColor3, R.id.btnColor4, R.id.btnColor5,
            R.id.btnColor6, R.id.btnColor7, R.id.btnColor8, R.id.btnColor9)
        val cards = ids.map { game.findViewById<MaterialCardView>(it) }
        game.findViewById<View>(R.id.startOverlay).performClick()

        for (round in 1..15) {
            assertEquals(game.getString(R.string.color_round, round, 15), game.text(R.id.txtRound))
            // single fails unless exactly one of the nine cards shows the target text.
            val right = cards.single { (it.getChildAt(0) as TextView).text.toString() == game.text(R.id.targetNumberText) }
            if (round % 5 == 0) {
                // Any card other than the right one, compared by identity, counts as a wrong
                // answer.
                cards.first { it !== right }.performClick()
                assertEquals("Erreur!", game.text(R.id.txtColorName))
                assertEquals("+1000ms", game.text(R.id.txtLastTime))
                idleFor(500)
            } else {
                right.performClick()
                idleFor(200)
            }
        }

        val result = shadowOf(game).nextStartedActivity
        assertEquals("color", result.getStringExtra("game_type"))
        val average = result.getIntExtra("reaction_time", -1)
        // Three wrong answers add 3000 ms over 15 rounds; the answers themselves took only moments.
        assertTrue("$average ms", average in 200 until 300)
        // The intent names the game color, yet the score is stored under color_match.
        assertEquals(listOf(average.toLong()), savedScores("color_match"))
    }
}
