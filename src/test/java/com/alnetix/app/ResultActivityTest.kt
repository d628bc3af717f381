/*
 * Opens ResultActivity under Robolectric with hand-built extras. The tests check how each game
 * type is labelled, formatted and rated, the reaction rating bands at their edges, the fallback
 * when no game type is given, and where the two buttons lead.
 */
package com.alnetix.app

import android.content.Intent
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ResultActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Puts each extra with its Kotlin type, so Int and Long stay distinct in the intent; values of
     * any other type go through a String cast, which throws for non-strings.
     */
    private fun show(vararg extras: Pair<String, Any>): ResultActivity {
        val intent = Intent(app, ResultActivity::class.java)
        for ((key, value) in extras) {
            when (value) {
                is Int -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                else -> intent.putExtra(key, value as String)
            }
        }
        return Robolectric.buildActivity(ResultActivity::class.java, intent).setup().get()
    }

    private fun ResultActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun reactionTimeShowsMillisecondsAndItsRating() {
        val result = show("game_type" to "reaction", "reaction_time" to 250)

        assertEquals(app.getString(R.string.result_reaction_time), result.text(R.id.mainResultLabel))
        assertEquals("250 ms", result.text(R.id.mainResultValue))
        assertEquals(app.getString(R.string.good), result.text(R.id.feedbackText))
        // A reaction result has no second value, so that row is hidden.
        assertEquals(View.GONE, result.findViewById<View>(R.id.secondaryResultValue).visibility)
    }

    @Test
    fun tapChallengeShowsTotalInSecondsAndAverageOnTheSecondRow() {
        val result = show("game_type" to "tap", "total_time" to 4250L, "average_time" to 170L)

        assertEquals(app.getString(R.string.result_total_time), result.text(R.id.mainResultLabel))
        // 4250 ms is shown in seconds with two decimals as 4.25 s, while the 170 ms average stays
        // in milliseconds.
        assertEquals("4.25 s", result.text(R.id.mainResultValue))
        assertEquals(app.getString(R.string.result_average_time), result.text(R.id.secondaryResultLabel))
        assertEquals("170 ms", result.text(R.id.secondaryResultValue))
        assertEquals(View.VISIBLE, result.findViewById<View>(R.id.secondaryResultValue).visibility)
        assertEquals(app.getString(R.string.excellent), result.text(R.id.feedbackText))
    }

    @Test
    fun scoreGameShowsPoints() {
        val result = show("game_type" to "moving", "score" to 25)

        assertEquals(app.getString(R.string.result_score), result.text(R.id.mainResultLabel))
        assertEquals("25 pts", result.text(R.id.mainResultValue))
        // 25 points for the moving game rate as good.
        assertEquals(app.getString(R.string.good), result.text(R.id.feedbackText))
    }

    @Test
    fun reactionRatingBandsChangeAtTheirEdges() {
        // Each pair sits on one side of a band edge: below 200 ms is excellent, 200 to 299 good,
        // 300 to 399 average, and 400 and up slow.
        val bands = mapOf(
            199 to R.string.excellent, 200 to R.string.good, 299 to R.string.good,
            300 to R.string.average, 399 to R.string.average, 400 to R.string.slow
        )
        for ((time, rating) in bands) {
            val result = show("game_type" to "reaction", "reaction_time" to time)
            assertEquals("$time ms", app.getString(rating), result.text(R.id.feedbackText))
        }
    }

    @Test
    fun missingGameTypeFallsBackToTheReactionScreen() {
        // Without game_type the screen treats the extras as a reaction result, and 420 ms falls in
        // the slow band.
        val result = show("reaction_time" to 420)

        assertEquals(app.getString(R.string.result_reaction_time), result.text(R.id.mainResultLabel))
        assertEquals("420 ms", result.text(R.id.mainResultValue))
        assertEquals(app.getString(R.string.slow), result.text(R.id.feedbackText))
    }

    @Test
    fun playAgainStartsTheGameThatSentTheResult() {
        val result = show("game_type" to "fruit", "score" to 120)

        // game_type fruit maps back to FruitSliceActivity, and the result screen then finishes
        // itself.
        result.findViewById<View>(R.id.btnPlayAgain).performClick()

        assertEquals(FruitSliceActivity::class.java.name, shadowOf(result).nextStartedActivity.component!!.className)
        assertTrue(result.isFinishing)
    }

    @Test
    fun menuReturnsToTheExistingMenu() {
        val result = show("game_type" to "chimp", "level" to 6)

        result.findViewById<View>(R.id.btnMenu).performClick()

        val started = shadowOf(result).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        // CLEAR_TOP brings back the menu already on the stack instead of stacking another one.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertTrue(result.isFinishing)
    }
}
