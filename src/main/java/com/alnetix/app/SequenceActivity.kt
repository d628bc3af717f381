/*
 * A memory game: nine cards light up in a growing random order, and the player must tap them back
 * in the same order. Playback is a batch of delayed callbacks on a main-thread handler, and input
 * is blocked while it runs. A correct full repeat schedules the next level, which adds one more
 * step. A wrong tap saves the number of completed levels, shows the expected card in green, and
 * opens the result screen. The flags gameStarted and isShowingSequence, together with playerIndex,
 * are the shared state that decides whether a tap counts.
 */
package com.alnetix.app

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.card.MaterialCardView
import com.alnetix.app.data.ScoreRepository
import kotlinx.coroutines.launch

class SequenceActivity : AppCompatActivity() {

    private lateinit var txtLevel: TextView
    private lateinit var txtStatus: TextView
    private lateinit var txtProgress: TextView
    private lateinit var buttons: List<MaterialCardView>
    private lateinit var repository: ScoreRepository
    
    // Écran de démarrage
    private lateinit var startOverlay: View
    private lateinit var txtStartMessage: TextView

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Holds button indices from 0 to 8. Each level appends exactly one index, so its size always
     * equals level.
     */
    private val sequence = mutableListOf<Int>()
    /**
     * Position in sequence that the next tap must match. It is reset at every level and only
     * advances on a correct tap.
     */
    private var playerIndex = 0
    private var level = 0
    /**
     * Set for the whole playback, so taps made while cards are flashing are ignored.
     */
    private var isShowingSequence = false
    private var gameStarted = false

    // Couleurs pour chaque bouton (quand il brille) - utilise les ressources
    private val buttonColors by lazy {
        // Order matches the buttons list, so card i flashes in colour i when it is highlighted.
        listOf(
            ContextCompat.getColor(this, R.color.red),
            ContextCompat.getColor(this, R.color.orange),
            ContextCompat.getColor(this, R.color.yellow),
            ContextCompat.getColor(this, R.color.green),
            ContextCompat.getColor(this, R.color.cyan),
            ContextCompat.getColor(this, R.color.blue),
            ContextCompat.getColor(this, R.color.purple),
            ContextCompat.getColor(this, R.color.pink),
            ContextCompat.getColor(this, R.color.primary)
        )
    }

    private val normalColor by lazy { ContextCompat.getColor(this, R.color.primary_light) }
    private val wrongColor by lazy { ContextCompat.getColor(this, R.color.red) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sequence)

        repository = ScoreRepository(this)
        setupViews()
        showStartScreen()
    }

    private fun setupViews() {
        txtLevel = findViewById(R.id.txtLevel)
        txtStatus = findViewById(R.id.txtStatus)
        txtProgress = findViewById(R.id.txtProgress)
        startOverlay = findViewById(R.id.startOverlay)
        txtStartMessage = findViewById(R.id.txtStartMessage)
        
        buttons = listOf(
            findViewById(R.id.btn0),
            findViewById(R.id.btn1),
            findViewById(R.id.btn2),
            findViewById(R.id.btn3),
            findViewById(R.id.btn4),
            findViewById(R.id.btn5),
            findViewById(R.id.btn6),
            findViewById(R.id.btn7),
            findViewById(R.id.btn8)
        )

        buttons.forEachIndexed { index, button ->
            button.setOnClickListener {
                // Taps only count during an active game and outside playback.
                if (gameStarted && !isShowingSequence) onButtonClicked(index)
            }
        }
        
        startOverlay.setOnClickListener {
            // The overlay only starts a game when none is running, so extra taps on it cannot
            // reset a game in progress.
            if (!gameStarted) startGame()
        }
    }
    
    private fun showStartScreen() {
        startOverlay.visibility = View.VISIBLE
        txtStartMessage.visibility = View.VISIBLE
        txtStartMessage.text = getString(R.string.sequence_start)
        txtProgress.visibility = View.GONE
    }
    
    private fun startGame() {
        gameStarted = true
        level = 0
        sequence.clear()
        startOverlay.visibility = View.GONE
        txtStartMessage.visibility = View.GONE
        txtProgress.visibility = View.GONE
        nextLevel()
    }

    private fun nextLevel() {
        // Level is incremented before the step is added, so level 1 plays a one-step sequence.
        level++
        playerIndex = 0
        txtLevel.text = getString(R.string.sequence_level, level)
        txtStatus.text = getString(R.string.sequence_watch)
        
        txtLevel.scaleX = 1.3f
        txtLevel.scaleY = 1.3f
        txtLevel.animate().scaleX(1f).scaleY(1f).setDuration(200).setInterpolator(OvershootInterpolator()).start()
        
        // Indices are drawn independently, so the same card can appear several times, even back to
        // back.
        sequence.add((0..8).random())
        // The 700 ms wait leaves time for the level label animation before playback begins.
        handler.postDelayed({ showSequence() }, 700)
    }

    private fun updateProgress() {
        txtProgress.text = "$playerIndex / ${sequence.size}"
        txtProgress.visibility = View.VISIBLE
    }

    private fun showSequence() {
        isShowingSequence = true
        setButtonsEnabled(false)
        var delay = 0L
        // At level 3, flash is 300 - 30 = 270 ms and pause is 150 - 15 = 135 ms. Flash bottoms out
        // at 150 ms from level 15 on. Pause bottoms out at 100 ms from level 10 on.
        val flashDuration = (300L - (level * 10L).coerceAtMost(150L)).coerceAtLeast(150L)
        val pauseDuration = (150L - (level * 5L).coerceAtMost(50L)).coerceAtLeast(100L)

        // Every on/off step is posted at once with growing offsets. At level 3 the cards turn on
        // at 0, 405 and 810 ms, turn off at 270, 675 and 1080 ms, and input reopens at 1215 ms.
        sequence.forEach { buttonIndex ->
            handler.postDelayed({
                highlightButton(buttonIndex, true)
                vibrate(30)
            }, delay)
            delay += flashDuration
            handler.postDelayed({ highlightButton(buttonIndex, false) }, delay)
            delay += pauseDuration
        }
        // Runs after the last pause, and it is the only place that clears isShowingSequence.
        handler.postDelayed({
            isShowingSequence = false
            setButtonsEnabled(true)
            txtStatus.text = getString(R.string.sequence_your_turn)
            updateProgress()
        }, delay)
    }

    /**
     * Turning a card on changes its scale at once, while turning it off animates the scale back
     * over 100 ms.
     */
    private fun highlightButton(index: Int, highlight: Boolean) {
        val button = buttons[index]
        if (highlight) {
            button.setCardBackgroundColor(buttonColors[index])
            button.scaleX = 1.1f
            button.scaleY = 1.1f
            button.cardElevation = 12f
        } else {
            button.setCardBackgroundColor(normalColor)
            button.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
            button.cardElevation = 4f
        }
    }

    private fun onButtonClicked(index: Int) {
        // Sequence already completed, waiting for the next level
        if (playerIndex >= sequence.size) return

        highlightButton(index, true)
        vibrate(20)
        // Gives a short 150 ms flash as feedback for each tap, whether the tap is right or wrong.
        handler.postDelayed({ highlightButton(index, false) }, 150)

        if (index == sequence[playerIndex]) {
            playerIndex++
            updateProgress()
            if (playerIndex >= sequence.size) {
                txtStatus.text = "Bravo!"
                // The short pause lets the player see the success message before the next level
                // starts and adds a step.
                handler.postDelayed({ nextLevel() }, 600)
            }
        } else {
            buttons[index].setCardBackgroundColor(wrongColor)
            vibrate(100)
            endGame()
        }
    }

    private fun setButtonsEnabled(enabled: Boolean) {
        buttons.forEach { it.isClickable = enabled }
    }

    private fun endGame() {
        gameStarted = false
        setButtonsEnabled(false)
        txtStatus.text = getString(R.string.sequence_wrong)
        
        // Montrer la bonne réponse (bouton vert)
        val correctIndex = sequence[playerIndex]
        handler.postDelayed({
            buttons[correctIndex].setCardBackgroundColor(ContextCompat.getColor(this, R.color.green))
        }, 300)
        
        // Only completed levels are saved: failing during level 4 stores 3.
        lifecycleScope.launch { repository.saveScore("sequence", (level - 1).toLong()) }
        
        // The 1800 ms delay leaves the wrong and correct colours visible before this screen is
        // replaced and finished.
        handler.postDelayed({
            val i = Intent(this, ResultActivity::class.java)
            i.putExtra("game_type", "sequence")
            i.putExtra("level", level - 1)
            startActivity(i)
            finish()
        }, 1800)
    }

    /**
     * Chooses a vibration API based on the Android version: VibratorManager from Android S,
     * VibrationEffect from Android O, and the older duration call below that. Any exception is
     * ignored so that haptics never interrupt the game.
     */
    private fun vibrate(durationMs: Long) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val vibratorManager = getSystemService(VIBRATOR_MANAGER_SERVICE) as VibratorManager
                val vibrator = vibratorManager.defaultVibrator
                vibrator.vibrate(VibrationEffect.createOneShot(durationMs, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(durationMs, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    @Suppress("DEPRECATION")
                    vibrator.vibrate(durationMs)
                }
            }
        } catch (_: Exception) {}
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops every pending playback, level and result callback so that none of them runs after
        // the activity is destroyed.
        handler.removeCallbacksAndMessages(null)
    }
}
