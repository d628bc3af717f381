/*
 * Runs a number-order memory game. startGame resets the level to 4 and calls startLevel, which
 * defers placeNumbers. placeNumbers scatters numbered cards, and a five-second countdown then
 * blanks them through hideNumbers. Each tap goes to onNumberClicked, which advances the expected
 * number, starts a larger round after the last card, or on a wrong tap reveals the answer and
 * calls endGame. All timing runs through one main-thread Handler, and the flags gameStarted and
 * isMemorizing decide whether a callback that is still queued has any effect when it fires.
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
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.alnetix.app.data.ScoreRepository

import kotlin.math.abs
import kotlin.random.Random

import kotlinx.coroutines.launch

class ChimpTestActivity : AppCompatActivity() {

    private lateinit var repository: ScoreRepository
    /**
     * Cards in the current round; it starts at 4 and grows by one for each round cleared.
     */
    private var level = 4
    /**
     * The 1-based number the next correct tap must carry; startLevel resets it to 1.
     */
    private var nextExpectedNumber = 1
    private var gameStarted = false
    private var isMemorizing = false

    private lateinit var gameArea: FrameLayout
    private lateinit var txtLevel: TextView
    private lateinit var txtStatus: TextView
    private lateinit var txtProgress: TextView
    private lateinit var startOverlay: View
    private lateinit var startContent: LinearLayout

    private val numberViews = mutableListOf<MaterialCardView>()
    /**
     * Posted callbacks run on the main thread, so they can touch views; onDestroy clears every
     * pending one.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var memorizeCountdown = 5
    private var countdownRunnable: Runnable? = null
    private var numbersHidden = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chimp)

        repository = ScoreRepository(this)

        txtLevel = findViewById(R.id.txtLevel)
        txtStatus = findViewById(R.id.txtStatus)
        txtProgress = findViewById(R.id.txtProgress)
        gameArea = findViewById(R.id.gameArea)
        startOverlay = findViewById(R.id.startOverlay)
        startContent = findViewById(R.id.startContent)

        val btnStart: MaterialButton = findViewById(R.id.btnStart)
        btnStart.setOnClickListener { startGame() }
    }

    private fun startGame() {
        // While this is false, onNumberClicked ignores taps and hideNumbers' queued steps do
        // nothing.
        gameStarted = true
        level = 4
        startOverlay.visibility = View.GONE
        startContent.visibility = View.GONE
        txtProgress.visibility = View.GONE
        startLevel()
    }

    private fun startLevel() {
        nextExpectedNumber = 1
        numbersHidden = false

        txtLevel.text = getString(R.string.chimp_level, level)
        txtStatus.text = getString(R.string.chimp_instruction)

        txtLevel.scaleX = 1.3f
        txtLevel.scaleY = 1.3f
        txtLevel.animate().scaleX(1f).scaleY(1f).setDuration(200).setInterpolator(OvershootInterpolator()).start()

        // Placement reads the area's width and height, so it runs from a posted message rather
        // than inline, when the area may not have been laid out yet.
        gameArea.post {
            placeNumbers()
        }
    }

    private fun placeNumbers() {
        gameArea.removeAllViews()
        numberViews.clear()

        val areaWidth = gameArea.width
        val areaHeight = gameArea.height
        // 65 dp in pixels; at density 2.0 this is 130 px.
        val cardSize = (65 * resources.displayMetrics.density).toInt()

        val positions = mutableListOf<Pair<Int, Int>>()

        // Each card gets up to 100 random tries at a spot at least card size plus 10 px from every
        // earlier card on one axis; after 100 tries the last spot is kept even if it overlaps.
        // coerceAtLeast(1) keeps the bound valid when the area is smaller than a card, which pins
        // the coordinate to 0.
        for (i in 1..level) {
            var attempts = 0
            var x: Int
            var y: Int
            do {
                x = Random.nextInt(0, (areaWidth - cardSize).coerceAtLeast(1))
                y = Random.nextInt(0, (areaHeight - cardSize).coerceAtLeast(1))
                attempts++
            } while (attempts < 100 && positions.any { (px, py) ->
                abs(px - x) < cardSize + 10 && abs(py - y) < cardSize + 10
            })
            positions.add(Pair(x, y))
        }

        for (i in 1..level) {
            val card = MaterialCardView(this).apply {
                layoutParams = FrameLayout.LayoutParams(cardSize, cardSize)
                radius = 16 * resources.displayMetrics.density
                cardElevation = 8 * resources.displayMetrics.density
                setCardBackgroundColor(ContextCompat.getColor(this@ChimpTestActivity, R.color.primary))
            }

            val text = TextView(this).apply {
                text = i.toString()
                textSize = 22f
                setTextColor(Color.WHITE)
                gravity = android.view.Gravity.CENTER
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            }

            card.addView(text)
            // The number lives in the tag, so onNumberClicked can still judge a card after
            // hideNumbers blanks its text.
            card.tag = i
            card.x = positions[i - 1].first.toFloat()
            card.y = positions[i - 1].second.toFloat()

            card.setOnClickListener { onNumberClicked(card) }

            // Animate entrance
            card.scaleX = 0f
            card.scaleY = 0f
            card.alpha = 0f
            numberViews.add(card)
            gameArea.addView(card)

            // Staggers the pop-ins: card i starts at i × 50 ms, so with 4 cards the last one
            // starts at 200 ms.
            handler.postDelayed({
                card.animate().scaleX(1f).scaleY(1f).alpha(1f)
                    .setDuration(150)
                    .setInterpolator(OvershootInterpolator(1.2f))
                    .start()
            }, (i * 50).toLong())
        }

        // Start memorization countdown after all numbers are displayed
        handler.postDelayed({
            // The delay is level × 50 + 200 ms, which is 400 ms for 4 cards, by which time the
            // last 150 ms entrance has finished.
            startMemorizationCountdown()
        }, (level * 50 + 200).toLong())
    }

    private fun startMemorizationCountdown() {
        isMemorizing = true
        memorizeCountdown = 5

        updateMemorizeStatus()

        // Ticks once per second. The first tick, after 1000 ms, turns 5 into 4, so the status
        // shows 5, 4, 3, 2, 1 and the fifth tick, about 5 s in, hides the numbers. The
        // isMemorizing check stops a tick that was already queued when a tap ended memorizing
        // early.
        val runnable = object : Runnable {
            override fun run() {
                if (!isMemorizing) return
                memorizeCountdown--
                if (memorizeCountdown > 0) {
                    updateMemorizeStatus()
                    // Pulse animation
                    txtStatus.scaleX = 1.2f
                    txtStatus.scaleY = 1.2f
                    txtStatus.animate().scaleX(1f).scaleY(1f).setDuration(200).start()
                    handler.postDelayed(this, 1000)
                } else {
                    // Countdown finished — hide numbers
                    isMemorizing = false
                    hideNumbers()
                    txtStatus.text = getString(R.string.chimp_go)
                    vibrate(50)
                }
            }
        }
        countdownRunnable = runnable
        handler.postDelayed(runnable, 1000)
    }

    private fun updateMemorizeStatus() {
        txtStatus.text = getString(R.string.chimp_memorize, memorizeCountdown)
    }

    /**
     * Runs on the first tap during memorizing. It cancels the queued tick and hides the numbers at
     * once.
     */
    private fun endMemorizationEarly() {
        isMemorizing = false
        countdownRunnable?.let { handler.removeCallbacks(it) }
        countdownRunnable = null
        hideNumbers()
        txtStatus.text = getString(R.string.chimp_go)
    }

    private fun onNumberClicked(card: MaterialCardView) {
        if (!gameStarted) return

        // Any click during memorization ends it
        if (isMemorizing) {
            endMemorizationEarly()
        }

        val clickedNumber = card.tag as Int

        if (clickedNumber == nextExpectedNumber) {
            vibrate(20)
            // Unhooked at once, so a second tap during the fade-out is not judged again.
            card.setOnClickListener(null)
            card.animate().scaleX(1.2f).scaleY(1.2f).alpha(0f)
                .setDuration(150)
                .withEndAction {
                    card.visibility = View.INVISIBLE
                }.start()
            nextExpectedNumber++

            if (nextExpectedNumber > level) {
                level++
                txtStatus.text = "Bravo!"
                handler.postDelayed({ startLevel() }, 700)
            }
        } else {
            vibrate(100)
            card.setCardBackgroundColor(ContextCompat.getColor(this, R.color.red))

            // On a wrong tap, the tapped card turns red and the expected card turns green with its
            // number written back.
            val correctCard = numberViews.find { it.tag == nextExpectedNumber }
            correctCard?.let {
                val text = it.getChildAt(0) as TextView
                text.text = nextExpectedNumber.toString()
                it.setCardBackgroundColor(ContextCompat.getColor(this, R.color.green))
            }

            endGame()
        }
    }

    /**
     * Blanks the cards 30 ms apart, in list order.
     */
    private fun hideNumbers() {
        numbersHidden = true
        numberViews.forEachIndexed { index, card ->
            handler.postDelayed({
                // After a wrong card the reveal and its colours stay.
                if (!gameStarted) return@postDelayed
                val text = card.getChildAt(0) as TextView
                text.text = ""
                card.setCardBackgroundColor(ContextCompat.getColor(this, R.color.primary_light))
            }, (index * 30).toLong())
        }
    }

    private fun endGame() {
        gameStarted = false
        txtStatus.text = getString(R.string.chimp_wrong)

        // The failed round was not cleared, so the score is the last cleared card count. Failing
        // at level 6 saves 5, and failing the first round saves 3.
        val finalLevel = level - 1
        // The save runs as a coroutine in the activity's lifecycleScope and is not awaited before
        // the delayed result launch below.
        lifecycleScope.launch {
            repository.saveScore("chimp", finalLevel.toLong())
        }

        // The 1.5 s delay keeps the red and green reveal on screen. finish then closes this screen
        // so it is not left under the result screen.
        handler.postDelayed({
            val intent = Intent(this, ResultActivity::class.java).apply {
                putExtra("game_type", "chimp")
                putExtra("level", finalLevel)
            }
            startActivity(intent)
            finish()
        }, 1500)
    }

    /**
     * Picks the vibrator API by SDK level. Any exception is swallowed, so a failed vibration never
     * interrupts the game.
     */
    private fun vibrate(duration: Long) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val vibratorManager = getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
                vibratorManager.defaultVibrator.vibrate(
                    VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE)
                )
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
        } catch (_: Exception) {}
    }

    override fun onDestroy() {
        super.onDestroy()
        countdownRunnable?.let { handler.removeCallbacks(it) }
        // Passing null drops every pending callback, including the staggered animations, the
        // countdown, a queued startLevel and the delayed result launch.
        handler.removeCallbacksAndMessages(null)
    }
}
