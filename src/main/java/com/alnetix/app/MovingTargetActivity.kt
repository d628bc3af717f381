/*
 * Runs a 30-second tapping game on a 3x3 grid of cards, where one card at a time is lit as the
 * target. Tapping the overlay calls startGame, which starts the countdown and the first
 * showNextTarget. Each target posts a miss timeout on the main handler. A hit in onCellClicked or
 * a timeout in onTargetMissed clears activeCell and posts the next showNextTarget. When the
 * countdown ends, endGame saves the score and opens ResultActivity. The gameStarted flag and
 * activeCell guard every delayed callback, and the one handler carries both timeouts and
 * next-target delays.
 */
package com.alnetix.app

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.view.View
import android.widget.GridLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.card.MaterialCardView
import com.alnetix.app.data.ScoreRepository
import kotlin.random.Random
import kotlinx.coroutines.launch

class MovingTargetActivity : AppCompatActivity() {

    private lateinit var repository: ScoreRepository
    private lateinit var txtScore: TextView
    private lateinit var txtTime: TextView
    private lateinit var txtCombo: TextView
    private lateinit var gridLayout: GridLayout
    private lateinit var startOverlay: View
    private lateinit var txtStartMessage: TextView

    // Grid de 3x3
    private val gridCells = mutableListOf<MaterialCardView>()
    /**
     * A value of -1 means no cell counts as a hit, so taps are ignored between targets.
     */
    private var activeCell = -1  // Célula atualmente ativa
    private var previousCell = -1  // Última célula acesa
    /**
     * Runs on the main looper, so posted callbacks and click listeners never overlap.
     * removeCallbacksAndMessages(null) drops both pending miss timeouts and next-target posts at
     * once.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var gameTimer: CountDownTimer? = null

    private var score = 0
    private var gameStarted = false

    // Configurações de dificuldade
    private val gameDuration = 30000L // 30 segundos
    /**
     * Reset to 1000 in startGame and shortened after every hit.
     */
    private var currentShowTime = 1000L // Tempo inicial que o alvo fica visível (ms)
    private val minShowTime = 400L // Tempo mínimo (ficar mais difícil)

    // Feedback visual
    private val normalColor by lazy { ContextCompat.getColor(this, R.color.primary_light) }
    /**
     * These are lazy so the colors are resolved on first use in setupGrid, when the activity's
     * resources are available.
     */
    private val targetColor by lazy { ContextCompat.getColor(this, R.color.primary) }
    private val hitColor by lazy { ContextCompat.getColor(this, R.color.green) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_moving_target)

        repository = ScoreRepository(this)

        // Order matters here: setupGrid needs gridLayout, and showStartScreen needs the overlay
        // views, so setupViews must run first.
        setupViews()
        setupGrid()
        showStartScreen()
    }

    private fun setupViews() {
        txtScore = findViewById(R.id.txtProgress) // Usando o txtProgress como score
        txtTime = findViewById(R.id.txtTime)
        txtCombo = findViewById(R.id.txtCombo)
        gridLayout = findViewById(R.id.moleGrid)
        startOverlay = findViewById(R.id.startOverlay)
        txtStartMessage = findViewById(R.id.txtStartMessage)

        // The overlay tap is the only way into startGame. The gameStarted check stops a second tap
        // from starting a second timer.
        startOverlay.setOnClickListener {
            if (!gameStarted) {
                startGame()
            }
        }
    }

    private fun setupGrid() {
        gridCells.clear()
        gridLayout.removeAllViews()

        // Cell sizes are in dp converted to pixels; at density 2.0 each cell is 180 px square.
        val cellSize = (90 * resources.displayMetrics.density).toInt()

        // Indices 0..8 match both the positions in gridCells and the range of Random.nextInt(9).
        // Each listener captures its own i.
        for (i in 0 until 9) {
            val cell = MaterialCardView(this).apply {
                val params = GridLayout.LayoutParams().apply {
                    width = cellSize
                    height = cellSize
                    // These margins are raw pixels and are not scaled by density.
                    setMargins(8, 8, 8, 8)
                }
                layoutParams = params
                radius = 16 * resources.displayMetrics.density
                cardElevation = 4 * resources.displayMetrics.density
                setCardBackgroundColor(normalColor)

                setOnClickListener {
                    onCellClicked(i)
                }
            }
            gridCells.add(cell)
            gridLayout.addView(cell)
        }
    }

    private fun showStartScreen() {
        startOverlay.visibility = View.VISIBLE
        txtStartMessage.visibility = View.VISIBLE
        txtStartMessage.text = getString(R.string.moving_start)
        txtCombo.visibility = View.GONE
    }

    private fun startGame() {
        // The flag is set before showNextTarget, which returns at once while it is false.
        gameStarted = true
        score = 0
        currentShowTime = 1000L

        startOverlay.visibility = View.GONE
        txtStartMessage.visibility = View.GONE
        txtCombo.visibility = View.GONE
        updateScore()

        // Timer do jogo
        gameTimer = object : CountDownTimer(gameDuration, 100) {
            override fun onTick(millisUntilFinished: Long) {
                val seconds = millisUntilFinished / 1000
                txtTime.text = "${seconds}s"
            }

            override fun onFinish() {
                endGame()
            }
        }.start()

        // Inicia o ciclo
        showNextTarget()
    }

    private fun updateScore() {
        txtScore.text = "Score: $score"
    }

    private fun showNextTarget() {
        if (!gameStarted) return

        // Remove cor da célula anterior
        if (activeCell >= 0 && activeCell < gridCells.size) {
            // After a hit or a miss, activeCell is already -1, so this only clears a cell that is
            // still lit.
            gridCells[activeCell].setCardBackgroundColor(normalColor)
        }

        // Escolhe nova célula aleatória (diferente da anterior)
        var newCell: Int
        // activeCell is already -1 after a hit or a miss, so the last lit cell is kept in
        // previousCell. The first draw of the game is always accepted.
        do {
            // One of the nine cells is excluded, so each draw succeeds with probability 8/9 and
            // the loop rarely repeats.
            newCell = Random.nextInt(9)
        } while (newCell == previousCell)

        activeCell = newCell
        previousCell = newCell
        // The target stays lit for currentShowTime unless it is tapped first.
        gridCells[activeCell].setCardBackgroundColor(targetColor)

        // Agenda o desaparecimento se o usuário não clicar
        handler.postDelayed({
            onTargetMissed()
        }, currentShowTime)
    }

    private fun onCellClicked(cellIndex: Int) {
        if (!gameStarted) return

        // Taps on any other cell are ignored, including the green hit cell during its 150 ms
        // flash, because activeCell is -1 by then.
        if (cellIndex == activeCell) {
            // Acertou o alvo!
            score++
            updateScore()
            vibrate(20)

            // Cancela o timeout do alvo anterior
            handler.removeCallbacksAndMessages(null)

            // Feedback visual de acerto
            gridCells[cellIndex].setCardBackgroundColor(hitColor)
            // Clearing activeCell stops a double tap from scoring twice. The show time then drops
            // 5% and is truncated, so 1000 → 950 → 902 → 856, reaching the 400 ms floor after
            // about 18 hits.
            activeCell = -1

            // Torna o jogo mais rápido conforme progride
            currentShowTime = (currentShowTime * 0.95).toLong().coerceAtLeast(minShowTime)

            // Próximo alvo após breve delay
            handler.postDelayed({
                // Resets the hit cell from green just before the next target is lit.
                gridCells[cellIndex].setCardBackgroundColor(normalColor)
                showNextTarget()
            }, 150)
        }
        // Se clicar errado, não faz nada
    }

    private fun onTargetMissed() {
        // Returns early if the game has ended or the target was already handled.
        if (!gameStarted || activeCell < 0) return

        // Alvo não foi clicado a tempo - próximo!
        vibrate(30) // Feedback negativo leve

        gridCells[activeCell].setCardBackgroundColor(normalColor)
        activeCell = -1

        // Próximo alvo
        handler.postDelayed({
            // There is a 100 ms gap after a miss, against 150 ms after a hit.
            showNextTarget()
        }, 100)
    }

    private fun endGame() {
        // The flag is cleared first so that any callback already running stops at its guard.
        gameStarted = false
        handler.removeCallbacksAndMessages(null)

        lifecycleScope.launch {
            // Saved under the key "moving_target", while ResultActivity receives the type
            // "moving". The score is stored as a Long but passed on as an Int extra.
            repository.saveScore("moving_target", score.toLong())
        }

        val intent = Intent(this, ResultActivity::class.java).apply {
            putExtra("game_type", "moving")
            putExtra("score", score)
        }
        startActivity(intent)
        finish()
    }

    @Suppress("DEPRECATION")
    private fun vibrate(durationMs: Long) {
        try {
            // API 31+ uses VibratorManager, API 26–30 uses VibrationEffect on Vibrator, and older
            // versions take a raw duration in milliseconds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val vm = getSystemService(VIBRATOR_MANAGER_SERVICE) as VibratorManager
                vm.defaultVibrator.vibrate(VibrationEffect.createOneShot(durationMs, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(durationMs, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    vibrator.vibrate(durationMs)
                }
            }
        } catch (e: Exception) {
            // Vibração é secundária.
        }
    }

    /**
     * Leaving mid-game, for example with Back, stops the timer and pending posts, so endGame and
     * showNextTarget can't run after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        gameStarted = false
        gameTimer?.cancel()
        handler.removeCallbacksAndMessages(null)
    }
}
