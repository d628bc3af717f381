/*
 * Declares the Room queries over the scores table, each filtered by gameType except the all-games
 * listing and the wipe. Flow queries emit again when the table changes, while suspend queries
 * return one value. Only positive scores count toward the average, best and top list, so a zero
 * score is left out there.
 */
package com.alnetix.app.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface GameScoreDao {
    @Query("SELECT * FROM scores WHERE gameType = :gameType ORDER BY timestamp DESC")
    fun getScoresByGame(gameType: String): Flow<List<GameScore>>
    
    @Query("SELECT * FROM scores WHERE gameType = :gameType ORDER BY timestamp DESC LIMIT :limit")
    fun getRecentScores(gameType: String, limit: Int): Flow<List<GameScore>>
    
    /**
     * Ascending order, matching MIN as the best, means a lower score ranks higher; for example,
     * 180 ranks above 250.
     */
    @Query("SELECT * FROM scores WHERE gameType = :gameType AND score > 0 ORDER BY score ASC LIMIT 10")
    fun getTopScores(gameType: String): Flow<List<GameScore>>
    
    @Query("SELECT AVG(score) FROM scores WHERE gameType = :gameType AND score > 0")
    suspend fun getAverageScore(gameType: String): Double?
    
    @Query("SELECT MIN(score) FROM scores WHERE gameType = :gameType AND score > 0")
    suspend fun getBestScore(gameType: String): Long?
    
    @Query("SELECT MAX(score) FROM scores WHERE gameType = :gameType")
    suspend fun getWorstScore(gameType: String): Long?
    
    @Query("SELECT COUNT(*) FROM scores WHERE gameType = :gameType")
    suspend fun getGameCount(gameType: String): Int
    
    @Query("SELECT * FROM scores ORDER BY timestamp DESC LIMIT :limit")
    fun getAllRecentScores(limit: Int): Flow<List<GameScore>>
    
    @Insert
    suspend fun insert(score: GameScore)

    @Query("DELETE FROM scores")
    suspend fun deleteAll()
}
