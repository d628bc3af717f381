/*
 * Robolectric tests of ScoreRepository. Each test runs in runBlocking after clearAllScores has
 * emptied the storage. They fix the query rules: getGameCount counts every saved row of a game,
 * while getBestScore and getAverageScore use only scores above zero and give null when none
 * qualify. The best score is the lowest one. getRecentScores gives a game's rows newest first, cut
 * to the limit.
 */
package com.alnetix.app.data

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ScoreRepositoryTest {

    private lateinit var repository: ScoreRepository

    @Before
    fun setUp() = runBlocking {
        repository = ScoreRepository(RuntimeEnvironment.getApplication())
        repository.clearAllScores()
    }

    @Test
    fun figuresCountEveryRowButRankOnlyScoresAboveZero() = runBlocking {
        repository.saveScore(GameScore.GAME_REACTION, 300)
        repository.saveScore(GameScore.GAME_REACTION, 200)
        repository.saveScore(GameScore.GAME_REACTION, 0)
        repository.saveScore(GameScore.GAME_TAP, 5000)

        // Row order is not under test here, so both lists are sorted.
        assertEquals(listOf(300L, 200L, 0L).sorted(),
            repository.getScoresByGame(GameScore.GAME_REACTION).first().map { it.score }.sorted())
        assertEquals(3, repository.getGameCount(GameScore.GAME_REACTION))
        assertEquals(200L, repository.getBestScore(GameScore.GAME_REACTION))
        // Only scores above zero are averaged, (300 + 200) / 2 = 250, though the 0 row is still
        // among the 3 counted.
        assertEquals(250.0, repository.getAverageScore(GameScore.GAME_REACTION)!!, 0.001)
    }

    @Test
    fun noQualifyingScoreGivesNullBestAndAverage() = runBlocking {
        repository.saveScore(GameScore.GAME_SEQUENCE, 0)

        assertEquals(1, repository.getGameCount(GameScore.GAME_SEQUENCE))
        assertNull(repository.getBestScore(GameScore.GAME_SEQUENCE))
        assertNull(repository.getAverageScore(GameScore.GAME_SEQUENCE))
        // A game with no rows at all also gives null.
        assertNull(repository.getBestScore(GameScore.GAME_AIM))
    }

    @Test
    fun recentScoresComeNewestFirstAndLimitedUntilCleared() = runBlocking {
        for (score in listOf(100L, 200L, 300L)) {
            repository.saveScore(GameScore.GAME_AIM, score)
            // The pause keeps the saves apart in time, so newest first reads 300, 200, 100 and the
            // limit of 2 keeps 300 and 200.
            Thread.sleep(5)
        }

        assertEquals(listOf(300L, 200L), repository.getRecentScores(GameScore.GAME_AIM, 2).first().map { it.score })

        repository.clearAllScores()
        assertEquals(0, repository.getGameCount(GameScore.GAME_AIM))
        // With its default limit, the recent list is empty once the scores are cleared.
        assertEquals(emptyList<GameScore>(), repository.getRecentScores(GameScore.GAME_AIM).first())
    }
}
