/*
 * Runs a timed color-matching game of 15 rounds, in which each round shows a random target color
 * with its name and number, and the player taps the matching card out of nine colored cards.
 * onCreate binds the views, paints the cards and shows a start overlay. Tapping the overlay calls
 * startGame, which resets the counters and calls nextRound. Each card tap goes through
 * onColorSelected, which scores the tap and posts the next round on the main-thread handler, while
 * the gameStarted and canClick flags decide which taps count. After the last round, endGame
 * averages the total time, saves it through ScoreRepository and opens ResultActivity with that
 * average.
 */
package com.alnetix.app

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.google.android.material.card.MaterialCardView
import com.alnetix.app.data.ScoreRepository

import kotlinx.coroutines.launch

class ColorMatchActivity : AppCompatActivity() {

    private lateinit var repository: ScoreRepository

    private lateinit var txtRound: TextView
    private lateinit var txtColorName: TextView
    private lateinit var txtBestTime: TextView
    private lateinit var txtLastTime: TextView
    private lateinit var targetColorView: View
    private lateinit var targetNumberText: TextView
    private lateinit var startOverlay: View
    private lateinit var txtStartMessage: TextView
    /**
     * Holds the cards in the same order as colors, because setupColorButtons pairs them by index,
     * so btnColor1 becomes red with number 1.
     */
    private lateinit var colorButtons: List<MaterialCardView>

    /**
     * The id decides whether a tap is correct, and the number is drawn on each card and on the
     * target.
     */
    data class ColorData(val name: String, val colorRes: Int, val id: String, val number: Int)

    private val colors = listOf(
        ColorData("Rouge", R.color.red, "red", 1),
        ColorData("Vert", R.color.green, "green", 2),
        ColorData("Bleu", R.color.blue, "blue", 3),
        ColorData("Jaune", R.color.yellow, "yellow", 4),
        ColorData("Violet", R.color.purple, "purple", 5),
        ColorData("Orange", R.color.orange, "orange", 6),
        ColorData("Rose", R.color.pink, "pink", 7),
        ColorData("Cyan", R.color.cyan, "cyan", 8),
        ColorData("Marron", R.color.brown, "brown", 9)
    )

    /**
     * Holds 0 before the first round and is raised by nextRound, so it reads 1 through 15 during
     * play.
     */
    private var currentRound = 0
    private val totalRounds = 15
    /**
     * Adds up every correct reaction time, and every wrong reaction time plus a 1000 ms penalty.
     */
    private var totalReactionTime = 0L
    private var startTime = 0L
    /**
     * Long.MAX_VALUE makes the first correct reaction of a game always become the best time.
     */
    private var bestTime = Long.MAX_VALUE
    private var currentTargetColor: ColorData? = null
    private var gameStarted = false
    private var wrongCount = 0

    /**
     * Posts the delayed round changes and the stroke reset on the UI thread, and onDestroy clears
     * it.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set to false from a tap until the next round begins, so taps during the 200 or 500 ms delay
     * are ignored.
     */
    private var canClick = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_color_match)

        repository = ScoreRepository(this)

        setupViews()
        setupColorButtons()
        showStartScreen()
    }

    private fun setupViews() {
        txtRound = findViewById(R.id.txtRound)
        txtColorName = findViewById(R.id.txtColorName)
        txtBestTime = findViewById(R.id.txtBestTime)
        txtLastTime = findViewById(R.id.txtLastTime)
        targetColorView = findViewById(R.id.targetColorView)
        targetNumberText = findViewById(R.id.targetNumberText)
        startOverlay = findViewById(R.id.startOverlay)
        txtStartMessage = findViewById(R.id.txtStartMessage)

        colorButtons = listOf(
            findViewById(R.id.btnColor1),
            findViewById(R.id.btnColor2),
            findViewById(R.id.btnColor3),
            findViewById(R.id.btnColor4),
            findViewById(R.id.btnColor5),
            findViewById(R.id.btnColor6),
            findViewById(R.id.btnColor7),
            findViewById(R.id.btnColor8),
            findViewById(R.id.btnColor9)
        )

        // Starts a game only when none is running, so repeated taps on the overlay are ignored.
        startOverlay.setOnClickListener {
            if (!gameStarted) {
                startGame()
            }
        }
    }

    private fun setupColorButtons() {
        colorButtons.forEachIndexed { index, button ->
            val colorData = colors[index]
            button.setCardBackgroundColor(ContextCompat.getColor(this, colorData.colorRes))

            // Ajouter le numéro au centre du bouton
            val numberText = TextView(this).apply {
                text = colorData.number.toString()
                textSize = 28f
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
                setShadowLayer(4f, 2f, 2f, Color.BLACK)
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
            // The number view is added as a child of the card, and onColorSelected later finds the
            // correct card by reading child 0, so this text must stay the card's first child.
            button.addView(numberText)

            button.setOnClickListener {
                if (gameStarted && canClick) {
                    onColorSelected(colorData, button)
                }
            }
        }
    }

    private fun showStartScreen() {
        startOverlay.visibility = View.VISIBLE
        txtStartMessage.visibility = View.VISIBLE
        txtStartMessage.text = getString(R.string.color_start)
        txtBestTime.visibility = View.GONE
        txtLastTime.visibility = View.GONE
    }

    /**
     * Resets every per-game value before the first round, so a new game never carries over the
     * previous totals.
     */
    private fun startGame() {
        gameStarted = true
        currentRound = 0
        totalReactionTime = 0
        bestTime = Long.MAX_VALUE
        wrongCount = 0

        startOverlay.visibility = View.GONE
        txtStartMessage.visibility = View.GONE
        txtBestTime.visibility = View.VISIBLE
        txtLastTime.visibility = View.VISIBLE

        txtBestTime.text = "Meilleur: --"
        txtLastTime.text = ""

        nextRound()
    }

    private fun nextRound() {
        // The round is incremented before the limit check, so the 16th call finds 16 > 15 and ends
        // the game instead of showing a round.
        currentRound++
        canClick = true

        if (currentRound > totalRounds) {
            endGame()
            return
        }

        txtRound.text = getString(R.string.color_round, currentRound, totalRounds)

        // Choisir une couleur aléatoire
        val targetColor = colors.random()
        currentTargetColor = targetColor

        // Afficher la couleur à cliquer
        targetColorView.setBackgroundColor(ContextCompat.getColor(this, targetColor.colorRes))
        txtColorName.text = targetColor.name
        targetNumberText.text = targetColor.number.toString()

        // Animation
        targetColorView.scaleX = 0.8f
        targetColorView.scaleY = 0.8f
        targetColorView.animate()
            .scaleX(1f)
            .scaleY(1f)
            .setDuration(150)
            .setInterpolator(OvershootInterpolator())
            .start()

        // The clock starts right after the scale animation is launched, which runs for 150 ms
        // without blocking, so the measured time includes that animation.
        startTime = System.currentTimeMillis()
    }

    private fun onColorSelected(colorData: ColorData, button: MaterialCardView) {
        // Reaction time is taken before any other work, so the button animation and the vibration
        // are not counted.
        val reactionTime = System.currentTimeMillis() - startTime
        canClick = false

        // Animation du bouton
        button.animate()
            .scaleX(0.9f)
            .scaleY(0.9f)
            .setDuration(50)
            .withEndAction {
                button.animate().scaleX(1f).scaleY(1f).setDuration(50).start()
            }
            .start()

        // Vérifier si c'est la bonne couleur
        if (colorData.id == currentTargetColor?.id) {
            vibrate(20) // Vibration courte de confirmation

            totalReactionTime += reactionTime

            if (reactionTime < bestTime) {
                bestTime = reactionTime
                txtBestTime.text = "Meilleur: ${bestTime}ms"
            }

            txtLastTime.text = "${reactionTime}ms"
            txtLastTime.setTextColor(ContextCompat.getColor(this, R.color.green))

            // Waits 200 ms before the next round, and canClick stays false meanwhile.
            handler.postDelayed({ nextRound() }, 200)
        } else {
            // Mauvaise couleur - vibration longue et pénalité
            vibrate(100) // Vibration longue d'erreur
            wrongCount++
            val penalty = 1000L // 1 seconde de pénalité
            // For example, a wrong tap after 600 ms adds 1600 ms to the total.
            totalReactionTime += reactionTime + penalty

            // Afficher la pénalité
            txtLastTime.text = "+${penalty}ms"
            txtLastTime.setTextColor(ContextCompat.getColor(this, R.color.red))

            // Signaler l'erreur
            txtColorName.text = "Erreur!"

            // Mettre en surbrillance le bon bouton
            val correctButton = colorButtons.find {
                (it.getChildAt(0) as? TextView)?.text == currentTargetColor?.number.toString()
            }
            correctButton?.let {
                it.strokeWidth = 8
                it.strokeColor = Color.WHITE
                // Removes the highlight after 400 ms, which is before the next round starts at 500
                // ms.
                handler.postDelayed({
                    it.strokeWidth = 0
                }, 400)
            }

            handler.postDelayed({ nextRound() }, 500)
        }
    }

    private fun endGame() {
        gameStarted = false
        // Divides by the 15 rounds with integer division, so a total of 9007 ms gives an average
        // of 600 ms.
        val avgTime = totalReactionTime / totalRounds

        lifecycleScope.launch {
            repository.saveScore("color_match", avgTime)
        }

        val intent = Intent(this, ResultActivity::class.java)
        intent.putExtra("game_type", "color")
        // The result screen receives the average as an Int rather than a Long.
        intent.putExtra("reaction_time", avgTime.toInt())
        startActivity(intent)
        finish()
    }

    /**
     * Chooses the API by platform level: VibratorManager on S and above, a one-shot
     * VibrationEffect on O and above, and the legacy duration call below O. Any exception, such as
     * a device without a vibrator, is swallowed, so the game simply continues without feedback.
     */
    private fun vibrate(duration: Long) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val vibratorManager = getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
                val vibrator = vibratorManager.defaultVibrator
                vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    @Suppress("DEPRECATION")
                    vibrator.vibrate(duration)
                }
            }
        } catch (e: Exception) {
            // Ignore si pas possible
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops every pending callback, so no nextRound or stroke reset runs after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null)
    }
}
