/*
 * Robolectric tests of StatisticsActivity, which shows one game's score count, best and average, a
 * history list and a line chart. setUp calls clearScores before each test, and ScoreRepository
 * seeds the scores before the activity is built. Each test waits with awaitMain until the loaded
 * figures appear, then asserts. The expected texts fix the formats: reaction times as "N ms", tap
 * times in seconds, chimp scores as "Niveau N" and "--" when there is no score.
 */
package com.alnetix.app

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alnetix.app.data.ScoreRepository
import com.github.mikephil.charting.charts.LineChart
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButtonToggleGroup
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StatisticsActivityTest {

    @Before
    fun setUp() = clearScores()

    /**
     * Saves one game's scores in the order given. The 5 ms pause keeps the saves apart in time,
     * which the newest-first history and the oldest-first chart rely on.
     */
    private fun save(gameType: String, vararg scores: Long) = runBlocking {
        val repository = ScoreRepository(RuntimeEnvironment.getApplication())
        for (score in scores) {
            repository.saveScore(gameType, score)
            Thread.sleep(5)
        }
    }

    private fun open() = Robolectric.buildActivity(StatisticsActivity::class.java).setup().get()

    private fun StatisticsActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun withoutScoresShowsDashesAndTheNoHistoryTextAndTheBackArrowCloses() {
        val stats = open()
        awaitMain { stats.text(R.id.txtGamesPlayed) == "0" }

        assertEquals("--", stats.text(R.id.txtBestScore))
        assertEquals("--", stats.text(R.id.txtAverageScore))
        assertEquals(View.VISIBLE, stats.findViewById<View>(R.id.txtNoHistory).visibility)
        assertNull(stats.findViewById<LineChart>(R.id.evolutionChart).data)

        // The navigation arrow is the toolbar's only ImageButton child, so single() both finds it
        // and fails if another ImageButton appears.
        val toolbar = stats.findViewById<MaterialToolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<ImageButton>().single().performClick()
        assertTrue(stats.isFinishing)
    }

    @Test
    fun reactionScoresShowTheirFiguresHistoryAndChartOldestFirst() {
        // 300 is saved before 245, so 245 is the newest score and, as the lower time, the best.
        // The average (300 + 245) / 2 = 272.5 is expected as 272 ms.
        save("reaction", 300, 245)
        val stats = open()
        val history = stats.findViewById<RecyclerView>(R.id.historyRecyclerView)
        val chart = stats.findViewById<LineChart>(R.id.evolutionChart)
        // Waits for the count, both history rows and the chart data together, so that no assertion
        // runs on a half-filled screen.
        awaitMain { stats.text(R.id.txtGamesPlayed) == "2" && history.childCount == 2 && chart.data != null }

        assertEquals("245 ms", stats.text(R.id.txtBestScore))
        assertEquals("272 ms", stats.text(R.id.txtAverageScore))
        val newest = history.getChildAt(0)
        assertEquals("1", newest.findViewById<TextView>(R.id.txtRank).text.toString())
        assertEquals("245 ms", newest.findViewById<TextView>(R.id.txtScore).text.toString())
        // The chart runs oldest first, the reverse of the history list: 300, then 245.
        assertEquals(listOf(300f, 245f), chart.data.dataSet.entries.map { it.y })

        // A press one pixel inside the right edge lies nearest the last entry. This chart picks
        // that entry on ACTION_DOWN and fills the marker then, so the marker can be read at once.
        val now = SystemClock.uptimeMillis()
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, chart.width - 1f, chart.height / 2f, 0))
        assertEquals("Essai #2", chart.marker.findViewById<TextView>(R.id.txtAttempt).text.toString())
        assertEquals("245 ms", chart.marker.findViewById<TextView>(R.id.txtScore).text.toString())
    }

    @Test
    fun anotherGameButtonShowsThatGameAndClearsTheOtherGroups() {
        save("tap", 4250)
        save("chimp", 7)
        val stats = open()
        val group1 = stats.findViewById<MaterialButtonToggleGroup>(R.id.gameToggleGroup)
        val group2 = stats.findViewById<MaterialButtonToggleGroup>(R.id.gameToggleGroup2)
        // The game shown on opening has none of these scores, so its count is 0.
        awaitMain { stats.text(R.id.txtGamesPlayed) == "0" }

        stats.findViewById<View>(R.id.btnChimp).performClick()
        // Waits for the chimp figures, so that the chimp game is shown before the tap game is chosen.
        awaitMain { stats.text(R.id.txtBestScore) == "Niveau 7" }
        // Chimp and tap sit in different toggle groups. Checking a button in one group leaves the
        // other group with no checked button.
        assertEquals(View.NO_ID, group1.checkedButtonId)
        stats.findViewById<View>(R.id.btnTap).performClick()
        awaitMain { stats.text(R.id.txtBestScore) == "4.25 s" }

        assertEquals(R.id.btnTap, group1.checkedButtonId)
        assertEquals(View.NO_ID, group2.checkedButtonId)
        assertEquals("1", stats.text(R.id.txtGamesPlayed))
    }

    @Test
    fun aNewScoreOfTheGameShownBeforeLeavesTheNowShownGamesHistoryAndChart() {
        save("reaction", 300)
        save("chimp", 7)
        val stats = open()
        val history = stats.findViewById<RecyclerView>(R.id.historyRecyclerView)
        val chart = stats.findViewById<LineChart>(R.id.evolutionChart)
        awaitMain { stats.text(R.id.txtBestScore) == "300 ms" && chart.data != null }

        stats.findViewById<View>(R.id.btnChimp).performClick()
        awaitMain { stats.text(R.id.txtBestScore) == "Niveau 7" && chart.data.dataSet.entries.map { it.y } == listOf(7f) }
        // These reaction scores arrive while chimp is shown, so they must not reach the history or
        // the chart.
        save("reaction", 250, 200)
        // Gives the reaction history, which the screen no longer shows, time to be read again.
        repeat(50) { awaitMain { true }; Thread.sleep(20) }

        // After the wait there is still the single chimp point and one history row.
        assertEquals(listOf(7f), chart.data.dataSet.entries.map { it.y })
        assertEquals(1, history.childCount)
    }
}
