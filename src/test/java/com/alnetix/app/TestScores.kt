package com.alnetix.app

import com.alnetix.app.data.ScoreRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment

/** The scores stored under a game's key, waiting for a save that a game started in the background. */
fun savedScores(gameType: String): List<Long> {
    val repository = ScoreRepository(RuntimeEnvironment.getApplication())
    repeat(100) {
        val scores = runBlocking { repository.getScoresByGame(gameType).first() }
        if (scores.isNotEmpty()) return scores.map { it.score }
        Thread.sleep(20)
    }
    return emptyList()
}

fun clearScores() = runBlocking { ScoreRepository(RuntimeEnvironment.getApplication()).clearAllScores() }
