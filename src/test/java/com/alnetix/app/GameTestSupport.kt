package com.alnetix.app

import android.os.Looper.getMainLooper
import com.alnetix.app.data.ScoreRepository
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/** Runs the main looper until the condition holds, for work that Room finishes on its own threads. */
fun awaitMain(condition: () -> Boolean) {
    repeat(100) {
        shadowOf(getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    assertTrue("condition never held", condition())
}

/** Advances the main looper's clock in 10 ms steps, running each task when it falls due. */
fun idleFor(millis: Long) = repeat((millis / 10).toInt()) { shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10)) }

/** The scores stored under a game's key, once the save that a game started in the background is done. */
fun savedScores(gameType: String): List<Long> {
    val repository = ScoreRepository(RuntimeEnvironment.getApplication())
    var scores = emptyList<Long>()
    awaitMain {
        scores = runBlocking { repository.getScoresByGame(gameType).first() }.map { it.score }
        scores.isNotEmpty()
    }
    return scores
}

/**
 * Empties the score table, and makes frames wait for the clock, so that animations take their real time
 * instead of running to their end whenever the looper idles.
 */
fun setUpGame() {
    clearScores()
    ShadowChoreographer.setPaused(true)
}

fun clearScores() = runBlocking { ScoreRepository(RuntimeEnvironment.getApplication()).clearAllScores() }
