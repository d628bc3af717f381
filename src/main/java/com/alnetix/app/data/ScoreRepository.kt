/*
 * Gives the rest of the app one place to record and read game scores, passing each call straight
 * to the DAO of the shared database. Saving builds a new row that takes its id and timestamp from
 * the defaults. Listing calls return Flows that keep updating, and statistics calls are suspend
 * functions that must run in a coroutine.
 */
package com.alnetix.app.data

import android.content.Context
import kotlinx.coroutines.flow.Flow

class ScoreRepository(context: Context) {
    
    private val dao = AppDatabase.getDatabase(context).gameScoreDao()
    
    suspend fun saveScore(gameType: String, score: Long) {
        dao.insert(GameScore(gameType = gameType, score = score))
    }
    
    fun getScoresByGame(gameType: String): Flow<List<GameScore>> {
        return dao.getScoresByGame(gameType)
    }
    
    fun getRecentScores(gameType: String, limit: Int = 20): Flow<List<GameScore>> {
        return dao.getRecentScores(gameType, limit)
    }
    
    suspend fun getAverageScore(gameType: String): Double? {
        return dao.getAverageScore(gameType)
    }
    
    suspend fun getBestScore(gameType: String): Long? {
        return dao.getBestScore(gameType)
    }
    
    suspend fun getWorstScore(gameType: String): Long? {
        return dao.getWorstScore(gameType)
    }
    
    suspend fun getGameCount(gameType: String): Int {
        return dao.getGameCount(gameType)
    }
    
    /**
     * The default of 50 newest rows spans every game type.
     */
    fun getAllRecentScores(limit: Int = 50): Flow<List<GameScore>> {
        return dao.getAllRecentScores(limit)
    }
    
    fun getTopScores(gameType: String): Flow<List<GameScore>> {
        return dao.getTopScores(gameType)
    }

    suspend fun clearAllScores() {
        dao.deleteAll()
    }
}
