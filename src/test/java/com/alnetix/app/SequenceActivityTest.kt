/*
 * Plays SequenceActivity under Robolectric by watching which of its nine cards light up during the
 * replay, read off their background colours, and then tapping them back. Level 1 must show one
 * step; clearing it leads to level 2, whose two steps start with the same one; and a wrong tap
 * ends the game with level 1 reported and saved.
 */
package com.alnetix.app

import android.view.View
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
class SequenceActivityTest {

    @Before
    fun setUp() = setUpGame()

    private fun SequenceActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The buttons that light up during the replay, in order, read off their colours. */
    private fun watch(game: SequenceActivity, cards: List<MaterialCardView>): List<Int> {
        // Polls in 10 ms steps, up to 1000 times or 10 s of clock, and returns as soon as the
        // status reads your turn. A step is recorded when a card leaves primary_light and differs
        // from the previous poll. Since lit falls back to -1 between flashes, the same card
        // flashing twice is recorded twice. If two cards are lit at once, only the first index
        // counts.
        val normal = game.getColor(R.color.primary_light)
        val shown = mutableListOf<Int>()
        var lit = -1
        repeat(1000) {
            if (game.text(R.id.txtStatus) == game.getString(R.string.sequence_your_turn)) return shown
            idleFor(10)
            val now = cards.indexOfFirst { it.cardBackgroundColor.defaultColor != normal }
            if (now != -1 && now != lit) shown.add(now)
            lit = now
        }
        return shown
    }

    @Test
    fun repeatingTheStepsClimbsALevelAndAWrongTapEndsIt() {
        val game = Robolectric.buildActivity(SequenceActivity::class.java).setup().get()
        val ids = listOf(R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8)
        val cards = ids.map { game.findViewById<MaterialCardView>(it) }
        game.findViewById<View>(R.id.startOverlay).performClick()
        assertEquals(game.getString(R.string.sequence_level, 1), game.text(R.id.txtLevel))

        val first = watch(game, cards)
        assertEquals(1, first.size)
        assertEquals("0 / 1", game.text(R.id.txtProgress))
        assertEquals(View.VISIBLE, game.findViewById<View>(R.id.txtProgress).visibility)
        cards[first[0]].performClick()
        assertEquals("1 / 1", game.text(R.id.txtProgress))

        idleFor(600)
        assertEquals(game.getString(R.string.sequence_level, 2), game.text(R.id.txtLevel))
        val second = watch(game, cards)
        assertEquals(2, second.size)
        // The level 2 sequence keeps the step from level 1 as its first.
        assertEquals(first[0], second[0])
        assertEquals("0 / 2", game.text(R.id.txtProgress))

        // The neighbouring index, wrapping 8 to 0, always differs from the expected first step, so
        // this tap is wrong.
        cards[(second[0] + 1) % 9].performClick()
        assertEquals(game.getString(R.string.sequence_wrong), game.text(R.id.txtStatus))
        idleFor(1800)

        val result = shadowOf(game).nextStartedActivity
        assertEquals("sequence", result.getStringExtra("game_type"))
        // Level 2 was not cleared, so the reported and saved level is 1.
        assertEquals(1, result.getIntExtra("level", -1))
        assertEquals(listOf(1L), savedScores("sequence"))
    }
}
