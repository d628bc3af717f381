/*
 * Defines one saved game result as a row of the scores table, tagged with a gameType string and
 * stamped with its creation time.
 */
package com.alnetix.app.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "scores")
data class GameScore(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val gameType: String,
    val score: Long,
    val timestamp: Long = System.currentTimeMillis()
) {
    /**
     * Queries match gameType as plain text, so a stored row must use one of these strings exactly
     * to be found.
     */
    companion object {
        const val GAME_REACTION = "reaction"
        const val GAME_AIM = "aim"
        const val GAME_CHIMP = "chimp"
        const val GAME_NUMBER_MEMORY = "number_memory"
        const val GAME_TAP = "tap"
        const val GAME_FRUIT_SLICE = "fruit_slice"
        const val GAME_COLOR_MATCH = "color_match"
        const val GAME_SEQUENCE = "sequence"
        const val GAME_MOVING_TARGET = "moving_target"
    }
}
