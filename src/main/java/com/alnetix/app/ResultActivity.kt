/*
 * Shows the outcome of a finished mini-game and offers to replay that game or return to the main
 * menu. The game is chosen by a type key read from the launching Intent. onCreate binds the views,
 * reads the type and dispatches to one display method. That method reads its own extras, fills the
 * main result line, shows or hides the secondary line, and picks one of four feedback strings from
 * fixed thresholds. The type is kept in a field so the replay button can reopen the matching
 * activity, and both buttons finish this screen after starting the next one.
 */
package com.alnetix.app

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.button.MaterialButton

/**
 * Activité de résultats qui affiche les scores pour tous les jeux.
 */
class ResultActivity : AppCompatActivity() {

    /**
     * These views are bound in initViews; any display method or listener that runs before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var feedbackText: TextView
    private lateinit var mainResultLabel: TextView
    private lateinit var mainResultValue: TextView
    private lateinit var secondaryResultLabel: TextView
    private lateinit var secondaryResultValue: TextView
    private lateinit var btnPlayAgain: MaterialButton
    private lateinit var btnMenu: MaterialButton

    /**
     * Replaced in onCreate from the Intent, then read again by playAgain to pick which game to
     * relaunch.
     */
    private var gameType: String = GAME_REACTION

    /**
     * Extra keys are read with getIntExtra or getLongExtra below, so senders must store a matching
     * type or the default 0 is displayed.
     */
    companion object {
        const val EXTRA_GAME_TYPE = "game_type"
        const val EXTRA_REACTION_TIME = "reaction_time"
        const val EXTRA_TOTAL_TIME = "total_time"
        const val EXTRA_AVERAGE_TIME = "average_time"
        const val EXTRA_SCORE = "score"
        const val EXTRA_LEVEL = "level"

        /**
         * These values are matched in both displayResults and playAgain, so a new game type needs
         * a branch in each.
         */
        const val GAME_REACTION = "reaction"
        const val GAME_TAP = "tap"
        const val GAME_COLOR = "color"
        const val GAME_SEQUENCE = "sequence"
        const val GAME_MOVING = "moving"
        const val GAME_CHIMP = "chimp"
        const val GAME_AIM = "aim"
        const val GAME_FRUIT = "fruit"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)

        // Views must be bound before displayResults writes into them.
        initViews()

        // A launch without a type falls back to the reaction game. With no time extra it shows 0
        // ms, and 0 < 200 gives the excellent feedback.
        gameType = intent.getStringExtra(EXTRA_GAME_TYPE) ?: GAME_REACTION
        displayResults()

        btnPlayAgain.setOnClickListener { playAgain() }
        btnMenu.setOnClickListener { goToMenu() }
    }

    private fun initViews() {
        feedbackText = findViewById(R.id.feedbackText)
        mainResultLabel = findViewById(R.id.mainResultLabel)
        mainResultValue = findViewById(R.id.mainResultValue)
        secondaryResultLabel = findViewById(R.id.secondaryResultLabel)
        secondaryResultValue = findViewById(R.id.secondaryResultValue)
        btnPlayAgain = findViewById(R.id.btnPlayAgain)
        btnMenu = findViewById(R.id.btnMenu)
    }

    private fun displayResults() {
        // A type outside these constants matches no branch, so the views keep whatever the layout
        // sets.
        when (gameType) {
            GAME_REACTION -> displayReactionResults()
            GAME_TAP -> displayTapResults()
            GAME_COLOR -> displayColorResults()
            GAME_SEQUENCE -> displaySequenceResults()
            GAME_MOVING -> displayMovingResults()
            GAME_CHIMP -> displayChimpResults()
            GAME_AIM -> displayAimResults()
            GAME_FRUIT -> displayFruitResults()
        }
    }

    /**
     * Lower is better here. For example, 250 ms fails the < 200 test and passes < 300, giving
     * good.
     */
    private fun displayReactionResults() {
        val reactionTime = intent.getIntExtra(EXTRA_REACTION_TIME, 0)
        mainResultLabel.text = getString(R.string.result_reaction_time)
        mainResultValue.text = getString(R.string.result_ms, reactionTime)

        feedbackText.text = when {
            reactionTime < 200 -> getString(R.string.excellent)
            reactionTime < 300 -> getString(R.string.good)
            reactionTime < 400 -> getString(R.string.average)
            else -> getString(R.string.slow)
        }

        secondaryResultLabel.visibility = View.GONE
        secondaryResultValue.visibility = View.GONE
    }

    private fun displayTapResults() {
        // Both values are Long milliseconds. The total is shown in seconds as a Double, so 12345
        // becomes 12.345.
        val totalTime = intent.getLongExtra(EXTRA_TOTAL_TIME, 0)
        val averageTime = intent.getLongExtra(EXTRA_AVERAGE_TIME, 0)

        mainResultLabel.text = getString(R.string.result_total_time)
        mainResultValue.text = getString(R.string.result_seconds, totalTime / 1000.0)

        secondaryResultLabel.text = getString(R.string.result_average_time)
        // The average is narrowed to Int for the same result_ms format the other games pass an Int
        // to.
        secondaryResultValue.text = getString(R.string.result_ms, averageTime.toInt())
        // Only the tap game shows the secondary line. Every other display method sets it to GONE
        // explicitly.
        secondaryResultLabel.visibility = View.VISIBLE
        secondaryResultValue.visibility = View.VISIBLE

        // Rating uses the average, not the total. For example, 450 ms falls in the 300–499 band,
        // giving good.
        feedbackText.text = when {
            averageTime < 300 -> getString(R.string.excellent)
            averageTime < 500 -> getString(R.string.good)
            averageTime < 700 -> getString(R.string.average)
            else -> getString(R.string.slow)
        }
    }

    private fun displayColorResults() {
        // The color game's average arrives under the reaction-time key, so its sender must use
        // EXTRA_REACTION_TIME.
        val averageTime = intent.getIntExtra(EXTRA_REACTION_TIME, 0)
        mainResultLabel.text = getString(R.string.result_average_time)
        mainResultValue.text = getString(R.string.result_ms, averageTime)

        // With wider bands than the reaction game, 550 ms still rates good.
        feedbackText.text = when {
            averageTime < 400 -> getString(R.string.excellent)
            averageTime < 600 -> getString(R.string.good)
            averageTime < 800 -> getString(R.string.average)
            else -> getString(R.string.slow)
        }

        secondaryResultLabel.visibility = View.GONE
        secondaryResultValue.visibility = View.GONE
    }

    private fun displaySequenceResults() {
        val level = intent.getIntExtra(EXTRA_LEVEL, 0)

        mainResultLabel.text = getString(R.string.result_level_reached)
        mainResultValue.text = level.toString()

        // Higher is better. For example, level 8 fails >= 10 and passes >= 7, giving good.
        feedbackText.text = when {
            level >= 10 -> getString(R.string.excellent)
            level >= 7 -> getString(R.string.good)
            level >= 4 -> getString(R.string.average)
            else -> getString(R.string.slow)
        }

        secondaryResultLabel.visibility = View.GONE
        secondaryResultValue.visibility = View.GONE
    }

    private fun displayMovingResults() {
        val score = intent.getIntExtra(EXTRA_SCORE, 0)

        mainResultLabel.text = getString(R.string.result_score)
        mainResultValue.text = getString(R.string.result_points, score)

        secondaryResultLabel.visibility = View.GONE
        secondaryResultValue.visibility = View.GONE

        // A score of 25 passes >= 20 but not >= 30, giving good.
        feedbackText.text = when {
            score >= 30 -> getString(R.string.excellent)
            score >= 20 -> getString(R.string.good)
            score >= 10 -> getString(R.string.average)
            else -> getString(R.string.slow)
        }
    }

    private fun displayChimpResults() {
        val level = intent.getIntExtra(EXTRA_LEVEL, 0)

        mainResultLabel.text = getString(R.string.result_level_reached)
        mainResultValue.text = level.toString()

        // The chimp game uses tighter bands than sequence, so level 6 rates only average.
        feedbackText.text = when {
            level >= 9 -> getString(R.string.excellent)
            level >= 7 -> getString(R.string.good)
            level >= 5 -> getString(R.string.average)
            else -> getString(R.string.slow)
        }

        secondaryResultLabel.visibility = View.GONE
        secondaryResultValue.visibility = View.GONE
    }

    private fun displayAimResults() {
        val score = intent.getIntExtra(EXTRA_SCORE, 0)

        mainResultLabel.text = getString(R.string.result_score)
        mainResultValue.text = getString(R.string.result_points, score)

        secondaryResultLabel.visibility = View.GONE
        secondaryResultValue.visibility = View.GONE

        // Scores run on a larger scale than the moving-target game; for example, 1200 passes >=
        // 1000, giving good.
        feedbackText.text = when {
            score >= 1500 -> getString(R.string.excellent)
            score >= 1000 -> getString(R.string.good)
            score >= 500 -> getString(R.string.average)
            else -> getString(R.string.slow)
        }
    }

    private fun displayFruitResults() {
        val score = intent.getIntExtra(EXTRA_SCORE, 0)

        mainResultLabel.text = getString(R.string.result_score)
        mainResultValue.text = getString(R.string.result_points, score)

        secondaryResultLabel.visibility = View.GONE
        secondaryResultValue.visibility = View.GONE

        // A score of 200 sits in the 150–299 band, giving average.
        feedbackText.text = when {
            score >= 500 -> getString(R.string.excellent)
            score >= 300 -> getString(R.string.good)
            score >= 150 -> getString(R.string.average)
            else -> getString(R.string.slow)
        }
    }

    private fun playAgain() {
        // Any unmatched type sends the player to the main menu instead of a game.
        val activityClass = when (gameType) {
            GAME_REACTION -> ReactionTimeActivity::class.java
            GAME_TAP -> TapGameActivity::class.java
            GAME_COLOR -> ColorMatchActivity::class.java
            GAME_SEQUENCE -> SequenceActivity::class.java
            GAME_MOVING -> MovingTargetActivity::class.java
            GAME_CHIMP -> ChimpTestActivity::class.java
            GAME_AIM -> AimTrainerActivity::class.java
            GAME_FRUIT -> FruitSliceActivity::class.java
            else -> MainActivity::class.java
        }

        // The new Intent carries no extras, so the game starts fresh. finish() keeps Back from
        // returning to this result screen.
        val intent = Intent(this, activityClass)
        startActivity(intent)
        finish()
    }

    private fun goToMenu() {
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP reuses an existing MainActivity in the task and closes the activities above
        // it, so the menu is not stacked on old game screens.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }
}
