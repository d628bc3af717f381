/*
 * Plays ChimpTestActivity under Robolectric by clicking its numbered cards, found by tag. A
 * correct run must move from level 4 with four cards to level 5 with five, while a wrong card ends
 * the game and reports the last completed level, 4, in the result intent and the saved scores.
 */
package com.alnetix.app

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChimpTestActivityTest {

    @Before
    fun setUp() = setUpGame()

    /**
     * Casts every child of the area to MaterialCardView, and single fails unless exactly one card
     * carries the number as its tag.
     */
    private fun card(area: FrameLayout, number: Int) =
        (0 until area.childCount).map { area.getChildAt(it) as MaterialCardView }.single { it.tag == number }

    @Test
    fun numbersInOrderAddOneAndAWrongCardEndsTheTest() {
        val game = Robolectric.buildActivity(ChimpTestActivity::class.java).setup().get()
        val area = game.findViewById<FrameLayout>(R.id.gameArea)
        val level = game.findViewById<TextView>(R.id.txtLevel)
        val status = game.findViewById<TextView>(R.id.txtStatus)
        game.findViewById<View>(R.id.btnStart).performClick()
        idleFor(500)
        assertEquals(game.getString(R.string.chimp_level, 4), level.text.toString())
        assertEquals(4, area.childCount)
        assertEquals(game.getString(R.string.chimp_memorize, 5), status.text.toString())

        // A second tap on 1 while it fades out is not judged again.
        card(area, 1).performClick()
        for (number in 1..4) card(area, number).performClick()
        idleFor(800)
        assertEquals(game.getString(R.string.chimp_level, 5), level.text.toString())
        assertEquals(5, area.childCount)

        // Card 1 is expected first, so tapping 2 is wrong at once.
        card(area, 2).performClick()
        assertEquals(game.getString(R.string.chimp_wrong), status.text.toString())
        idleFor(1500)

        val result = shadowOf(game).nextStartedActivity
        assertEquals("chimp", result.getStringExtra("game_type"))
        // Level 5 was not cleared, so the reported and saved level is 4.
        assertEquals(4, result.getIntExtra("level", -1))
        assertEquals(listOf(4L), savedScores("chimp"))
    }
}
