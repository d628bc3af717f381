/*
 * Runs one round of the Tap Challenge: after a 3-2-1 countdown, a single button is moved to 25
 * random spots in turn, shrinking as the round goes on, and each tap's reaction time is recorded.
 * Control flows from the start button to startCountdown, then startGame, then alternates between
 * showNextTarget and onTargetHit. Each hit's hide animation calls either showNextTarget again or
 * endGame. The methods share targetsRemaining, startTime, lastTargetTime and tapTimes. endGame
 * saves the total time, opens ResultActivity and finishes this activity.
 */
package com.alnetix.app

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.google.android.material.button.MaterialButton
import com.alnetix.app.data.ScoreRepository

import kotlin.random.Random

import kotlinx.coroutines.launch

/**
 * TapGameActivity - Gameplay for the Tap Challenge.
 *
 * 25 targets, random positions, shrinking sizes.
 * Pre-game countdown (3-2-1).
 * Saves the total time through the score repository.
 */
class TapGameActivity : AppCompatActivity() {

    // UI Elements
    private lateinit var gameArea: FrameLayout
    private lateinit var targetButton: MaterialButton
    private lateinit var startOverlay: LinearLayout
    private lateinit var headerOverlay: LinearLayout
    private lateinit var remainingText: TextView
    private lateinit var startButton: MaterialButton
    private lateinit var countdownText: TextView
    private lateinit var lastTapTimeText: TextView
    private lateinit var bestTapTimeText: TextView
    
    // Data
    private lateinit var repository: ScoreRepository
    /**
     * Runs on the main looper so the delayed countdown and tint steps can touch views directly.
     * onDestroy clears its queue.
     */
    private val handler = Handler(Looper.getMainLooper())
    
    // Game state
    private var targetsRemaining = TOTAL_TARGETS
    private var startTime = 0L
    /**
     * Set when each target finishes being placed. onTargetHit subtracts it to get that target's
     * reaction time.
     */
    private var lastTargetTime = 0L
    /**
     * Filled once by the layout listener in onCreate. While still 0, showNextTarget reads the view
     * size itself.
     */
    private var gameAreaWidth = 0
    private var gameAreaHeight = 0
    
    // Target size settings
    private val baseTargetSize = 80  // dp
    /**
     * Set on each call to showNextTarget and kept in dp, not pixels.
     */
    private var currentTargetSize = baseTargetSize
    
    // Statistics
    private val tapTimes = mutableListOf<Long>()
    
    companion object {
        const val TOTAL_TARGETS = 25
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tap)

        repository = ScoreRepository(this)
        
        // Initialize views
        gameArea = findViewById(R.id.gameArea)
        targetButton = findViewById(R.id.targetButton)
        startOverlay = findViewById(R.id.startOverlay)
        headerOverlay = findViewById(R.id.headerOverlay)
        remainingText = findViewById(R.id.remainingText)
        startButton = findViewById(R.id.startButton)
        countdownText = findViewById(R.id.countdownText)
        lastTapTimeText = findViewById(R.id.lastTapTimeText)
        bestTapTimeText = findViewById(R.id.bestTapTimeText)

        // Setup listeners
        startButton.setOnClickListener {
            startCountdown()
        }
        
        targetButton.setOnClickListener {
            onTargetHit()
        }
        
        // Get game area dimensions after layout
        gameArea.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removes itself so the size is read once, from the first completed layout.
                gameArea.viewTreeObserver.removeOnGlobalLayoutListener(this)
                gameAreaWidth = gameArea.width
                gameAreaHeight = gameArea.height
            }
        })
    }

    private fun startCountdown() {
        startButton.visibility = View.GONE
        countdownText.visibility = View.VISIBLE
        
        // Captured and decremented by the runnable below, so the screen shows 3, 2 and 1 one
        // second apart. "GO!" appears 500 ms before play starts, about 3.5 s after the tap.
        var count = 3
        val countRunnable = object : Runnable {
            override fun run() {
                if (count > 0) {
                    countdownText.text = count.toString()
                    countdownText.scaleX = 1.5f
                    countdownText.scaleY = 1.5f
                    countdownText.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300).start()
                    vibrate(30)
                    count--
                    handler.postDelayed(this, 1000)
                } else {
                    countdownText.text = "GO!"
                    vibrate(50)
                    handler.postDelayed({
                        countdownText.visibility = View.GONE
                        startOverlay.visibility = View.GONE
                        startGame()
                    }, 500)
                }
            }
        }
        // Runs the first step at once. Later steps are posted to the handler.
        countRunnable.run()
    }

    private fun startGame() {
        targetsRemaining = TOTAL_TARGETS
        tapTimes.clear()
        // Timing starts only after the countdown, so the total covers the 25 targets and their
        // animations only.
        startTime = System.currentTimeMillis()
        lastTargetTime = startTime
        
        headerOverlay.visibility = View.VISIBLE
        lastTapTimeText.visibility = View.GONE
        bestTapTimeText.visibility = View.GONE
        
        updateRemainingText()
        showNextTarget()
    }

    private fun showNextTarget() {
        // Ensure we have dimensions
        if (gameAreaWidth == 0 || gameAreaHeight == 0) {
            gameAreaWidth = gameArea.width
            gameAreaHeight = gameArea.height
        }
        
        // Calculate progressive difficulty (targets get smaller)
        val progress = 1f - (targetsRemaining.toFloat() / TOTAL_TARGETS)
        
        // Target size decreases as game progresses (80dp -> about 68dp)
        currentTargetSize = (baseTargetSize * 0.7f + baseTargetSize * 0.3f * (1f - 0.5f * progress)).toInt()
        
        // Targets are placed below the header
        val headerHeight = headerOverlay.height
        
        // Set target size
        val density = resources.displayMetrics.density
        // Converts dp to pixels. For example, 80 dp at density 2.75 gives 220 px.
        val targetSizePx = (currentTargetSize * density).toInt()
        
        val params = targetButton.layoutParams
        params.width = targetSizePx
        params.height = targetSizePx
        targetButton.layoutParams = params
        // Half the side length, so the button is drawn as a circle.
        targetButton.cornerRadius = targetSizePx / 2
        
        // Random position within game area (excluding header)
        val maxX = (gameAreaWidth - targetSizePx).coerceAtLeast(0)
        // The header height is subtracted so the target's vertical range starts below the header.
        // Both limits are floored at 0 so a small area pins the target to the left edge and just
        // below the header.
        val maxY = (gameAreaHeight - targetSizePx - headerHeight).coerceAtLeast(0)
        
        val randomX = if (maxX > 0) Random.nextInt(maxX) else 0
        // nextInt(from, until) excludes the upper bound, so y falls in [headerHeight, headerHeight
        // + maxY). For example, with a 1500 px area, a 220 px target and a 200 px header, y is in
        // [200, 1280).
        val randomY = if (maxY > 0) Random.nextInt(headerHeight, headerHeight + maxY) else headerHeight
        
        targetButton.x = randomX.toFloat()
        targetButton.y = randomY.toFloat()
        
        // Animate appearance
        targetButton.scaleX = 0f
        // Starts from zero scale and full transparency so the overshoot animation below pops the
        // target in.
        targetButton.scaleY = 0f
        targetButton.alpha = 0f
        targetButton.visibility = View.VISIBLE
        
        targetButton.animate()
            .scaleX(1f)
            .scaleY(1f)
            .alpha(1f)
            .setDuration(150)
            .setInterpolator(OvershootInterpolator(1.5f))
            .start()
        
        // Start time for this target
        lastTargetTime = System.currentTimeMillis()
    }

    private fun onTargetHit() {
        // Calculate time for this tap
        val tapTime = System.currentTimeMillis() - lastTargetTime
        tapTimes.add(tapTime)
        
        vibrate(20)
        
        // Show last tap time
        lastTapTimeText.text = "${tapTime}ms"
        lastTapTimeText.visibility = View.VISIBLE
        
        // Show best time
        val bestTime = tapTimes.minOrNull() ?: tapTime
        bestTapTimeText.text = "Meilleur: ${bestTime}ms"
        bestTapTimeText.visibility = View.VISIBLE
        
        // Flash effect
        val originalColor = ContextCompat.getColor(this, R.color.target_color)
        // Flashes the button white for 50 ms, then restores the target_color tint through the
        // handler.
        targetButton.backgroundTintList = ColorStateList.valueOf(android.graphics.Color.WHITE)
        handler.postDelayed({
            targetButton.backgroundTintList = ColorStateList.valueOf(originalColor)
        }, 50)
        
        // Hide current target with animation
        targetButton.animate()
            .scaleX(1.3f)
            .scaleY(1.3f)
            .alpha(0f)
            .setDuration(100)
            .withEndAction {
                // The count drops only after the hide animation ends, so the next target appears,
                // or the round ends, once the old one has faded.
                targetsRemaining--
                updateRemainingText()
                
                if (targetsRemaining <= 0) {
                    endGame()
                } else {
                    showNextTarget()
                }
            }
            .start()
    }

    private fun updateRemainingText() {
        remainingText.text = getString(R.string.tap_remaining, targetsRemaining)
    }

    private fun endGame() {
        val totalTime = System.currentTimeMillis() - startTime
        // Integer division in milliseconds. For example, a 13 010 ms total gives 520.
        val averageTime = totalTime / TOTAL_TARGETS
        val bestTapTime = tapTimes.minOrNull() ?: 0L
        
        // Hide target
        targetButton.visibility = View.GONE
        
        // Save score
        lifecycleScope.launch {
            // Runs as a coroutine in this activity's lifecycle scope, while navigation continues
            // without waiting for it.
            repository.saveScore("tap", totalTime)
        }
        
        // Navigate to Result
        val intent = Intent(this, ResultActivity::class.java).apply {
            putExtra("game_type", "tap")
            putExtra("total_time", totalTime)
            // ResultActivity receives only the game type, total and average.
            putExtra("average_time", averageTime)
        }
        startActivity(intent)
        finish()
    }

    private fun vibrate(durationMs: Long) {
        try {
            // On API 31+ the vibrator comes from VibratorManager. API 26–30 use VibrationEffect on
            // the older service, and earlier versions use the plain duration call.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                val vibratorManager = getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
                vibratorManager.defaultVibrator.vibrate(VibrationEffect.createOneShot(durationMs, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(durationMs, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    vibrator.vibrate(durationMs)
                }
            }
        } catch (e: Exception) { }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending countdown steps and tint restores so they do not run after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null)
    }
}
