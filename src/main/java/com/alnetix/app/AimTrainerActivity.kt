/*
 * Runs a 25-target aim round in which each target appears at a random spot, shrinks to nothing,
 * and is scored on how close to its center and how early it is tapped. The start button calls
 * startGame, which schedules spawnTarget. A hit or an expiry ends the current target and schedules
 * the next spawn, while a tap off the target counts as a miss and leaves it in place. Only one
 * target is live at a time, held in currentTarget and currentAnimator. The gameStarted flag turns
 * late callbacks into no-ops, and endGame saves the score and opens the result screen.
 */
package com.alnetix.app

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.alnetix.app.data.ScoreRepository
import kotlin.math.sqrt
import kotlin.random.Random
import kotlinx.coroutines.launch

class AimTrainerActivity : AppCompatActivity() {
    
    /**
     * Used only by endGame to store the final score under the "aim" key.
     */
    private lateinit var repository: ScoreRepository
    
    // UI
    private lateinit var txtProgress: TextView
    /**
     * Bound to the title view in onCreate, which here shows the running score.
     */
    private lateinit var txtScore: TextView
    private lateinit var txtCombo: TextView
    private lateinit var txtAccuracy: TextView
    private lateinit var gameArea: FrameLayout
    private lateinit var startOverlay: View
    private lateinit var startContent: LinearLayout
    
    // Game
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Checked by every spawn, hit, miss and expiry handler, so callbacks that arrive after endGame
     * or onDestroy change nothing.
     */
    private var gameStarted = false
    /**
     * Null in the gap between a hit or expiry and the next spawn, so taps on the game area during
     * that gap are ignored.
     */
    private var currentTarget: ShrinkingTargetView? = null
    /**
     * Cancelled on a hit so the target does not also expire, and cancelled in onDestroy.
     */
    private var currentAnimator: ValueAnimator? = null
    
    /**
     * Hits plus misses count toward totalTargets, and misses include both off-target taps and
     * expired targets.
     */
    private var targetsHit = 0
    private var targetsMissed = 0
    private var totalScore = 0
    private var combo = 0
    private var maxCombo = 0
    
    /**
     * Round length, which also drives the difficulty curve in spawnTarget.
     */
    private val totalTargets = 25
    /**
     * Taken only for off-target taps, and the total is floored at zero; an expired target costs no
     * points.
     */
    private val missPenalty = 50 // Modéré

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aim)
        repository = ScoreRepository(this)
        
        txtProgress = findViewById(R.id.txtProgress)
        txtScore = findViewById(R.id.txtTitle)
        txtCombo = findViewById(R.id.txtCombo)
        txtAccuracy = findViewById(R.id.txtAccuracy)
        gameArea = findViewById(R.id.gameArea)
        startOverlay = findViewById(R.id.startOverlay)
        startContent = findViewById(R.id.startContent)
        
        val btnStart = findViewById<MaterialButton>(R.id.btnStart)
        btnStart.setOnClickListener { 
            startGame() 
        }
        
        // The target view consumes its own ACTION_DOWN, so this fires for taps that land on the
        // area outside it.
        gameArea.setOnClickListener {
            if (gameStarted && currentTarget != null) {
                onMissedClick()
            }
        }
    }

    private fun startGame() {
        gameStarted = true
        targetsHit = 0
        targetsMissed = 0
        totalScore = 0
        combo = 0
        maxCombo = 0
        
        startOverlay.visibility = View.GONE
        startContent.visibility = View.GONE
        txtCombo.visibility = View.GONE
        txtAccuracy.visibility = View.VISIBLE
        
        updateProgress()
        // Posted so that spawnTarget reads gameArea's size after layout rather than zero.
        gameArea.post { spawnTarget() }
    }

    private fun updateProgress() {
        val total = targetsHit + targetsMissed
        txtProgress.text = "$total / $totalTargets"
        txtScore.text = "Score: $totalScore"
        
        if (total > 0) {
            // Integer percentage, truncated: 7 hits out of 9 gives 700 / 9 = 77.
            val accuracy = (targetsHit * 100) / total
            txtAccuracy.text = "Precision: $accuracy%"
        }
        
        // The combo label appears only from the second consecutive hit and pops from 1.3x back to
        // normal size.
        if (combo > 1) {
            txtCombo.text = "Combo x$combo"
            txtCombo.visibility = View.VISIBLE
            txtCombo.scaleX = 1.3f
            txtCombo.scaleY = 1.3f
            txtCombo.animate().scaleX(1f).scaleY(1f).setDuration(150).start()
        } else {
            txtCombo.visibility = View.GONE
        }
    }

    private fun spawnTarget() {
        if (!gameStarted) return
        
        val areaWidth = gameArea.width
        val areaHeight = gameArea.height
        
        // Difficulty scaling
        val progress = (targetsHit + targetsMissed).toFloat() / totalTargets
        val maxSizeDp = 140 - (progress * 40).toInt()
        val maxSizePx = (maxSizeDp * resources.displayMetrics.density).toInt()
        val duration = 2200L - (progress * 700).toLong() // 2200ms -> ~1500ms
        
        // Retries every 100 ms until the area is larger than the target, which also keeps the
        // Random.nextInt bounds below positive.
        if (areaWidth <= maxSizePx || areaHeight <= maxSizePx) {
            handler.postDelayed({ spawnTarget() }, 100)
            return
        }
        
        // The callback passes currentTarget rather than this view, and onTargetHit then rejects it
        // unless it is still the current one. The coordinates are local to the target view.
        val target = ShrinkingTargetView(this, maxSizePx) { x, y ->
            currentTarget?.let { onTargetHit(it, x, y) }
        }
        
        val params = FrameLayout.LayoutParams(maxSizePx, maxSizePx)
        target.layoutParams = params
        
        // Upper bounds are exclusive and subtract the size, so the whole square stays inside the
        // area.
        val x = Random.nextInt(0, areaWidth - maxSizePx)
        val y = Random.nextInt(0, areaHeight - maxSizePx)
        target.x = x.toFloat()
        target.y = y.toFloat()
        
        currentTarget = target
        gameArea.addView(target)
        
        // Spawn animation
        target.scaleX = 0f
        target.scaleY = 0f
        target.animate()
            .scaleX(1f)
            .scaleY(1f)
            .setDuration(100)
            .setInterpolator(OvershootInterpolator(1.2f))
            .start()
        
        // Shrink animation
        val animator = ValueAnimator.ofFloat(1f, 0f).apply {
            this.duration = duration
            interpolator = LinearInterpolator()
            addUpdateListener { anim ->
                val scale = anim.animatedValue as Float
                target.setScale(scale)
                // The linear animator ends on exactly 0f, which is when the target counts as
                // expired. onTargetHit cancels the animator on a hit, so a hit target does not
                // also expire.
                if (scale <= 0f) {
                    onTargetExpired(target)
                }
            }
        }
        currentAnimator = animator
        animator.start()
    }

    /**
     * Decides whether a tap on the target view is a real hit by comparing it with the currently
     * drawn circle, then scores it and schedules the next target or ends the round.
     */
    private fun onTargetHit(target: ShrinkingTargetView, clickX: Float, clickY: Float) {
        if (!gameStarted || target != currentTarget) return
        
        // Calculate accuracy
        val centerX = target.width / 2f
        val centerY = target.height / 2f
        val distFromCenter = sqrt(
            (clickX - centerX) * (clickX - centerX) + 
            (clickY - centerY) * (clickY - centerY)
        )
        // This is the radius actually drawn, so a tap inside the square view but outside the
        // shrunken circle is handled as a miss and the target keeps shrinking.
        val maxRadius = (target.maxSize / 2f) * target.currentScale
        
        if (distFromCenter > maxRadius) {
            onMissedClick()
            return
        }
        
        currentAnimator?.cancel()
        
        vibrate(20)
        
        // Runs from 1 at the exact center down to 0 at the edge.
        val accuracy = 1f - (distFromCenter / maxRadius).coerceIn(0f, 1f)
        
        // Score calculation
        // Base: 50 max + 50 bonus timing
        val baseScore = (accuracy * 50f).toInt() 
        val timingBonus = (target.currentScale * 50f).toInt()
        val hitScore = baseScore + timingBonus
        
        combo++
        if (combo > maxCombo) maxCombo = combo
        
        // Grows by 0.1 per consecutive hit with no cap; a miss or an expiry resets it.
        val comboMultiplier = 1f + (combo - 1) * 0.1f
        val finalScore = (hitScore * comboMultiplier).toInt()
        
        totalScore += finalScore
        
        showScorePopup(target.x + target.width/2, target.y, finalScore, accuracy, false)
        
        target.animate()
            .scaleX(1.5f)
            .scaleY(1.5f)
            .alpha(0f)
            .setDuration(150)
            .setInterpolator(AccelerateInterpolator())
            .withEndAction { gameArea.removeView(target) }
            .start()
        
        // Cleared at once so that taps during the 200 ms wait before the next spawn are ignored.
        currentTarget = null
        targetsHit++
        updateProgress()
        
        if (targetsHit + targetsMissed >= totalTargets) {
            endGame()
        } else {
            handler.postDelayed({ spawnTarget() }, 200)
        }
    }

    /**
     * Reached both from game-area taps and from taps on the target outside its drawn circle.
     */
    private fun onMissedClick() {
        if (!gameStarted) return
        
        combo = 0
        totalScore -= missPenalty
        if (totalScore < 0) totalScore = 0
        
        vibrate(50)
        
        // The penalty popup is always shown at the center of the area, not where the tap landed.
        val centerX = gameArea.width / 2f
        val centerY = gameArea.height / 2f
        showScorePopup(centerX, centerY, -missPenalty, 0f, true)
        
        targetsMissed++
        updateProgress()
        
        // When a miss ends the round, the live target is removed and its animator cancelled so
        // nothing keeps running.
        if (targetsHit + targetsMissed >= totalTargets) {
            currentTarget?.let { gameArea.removeView(it) }
            currentTarget = null
            currentAnimator?.cancel()
            endGame()
        }
    }

    /**
     * Colors a hit popup by accuracy: above 0.7 green, above 0.4 orange, otherwise yellow; so 0.5
     * is orange. Each popup floats up 100 px, fades over 600 ms and then removes itself.
     */
    private fun showScorePopup(x: Float, y: Float, score: Int, accuracy: Float, isMiss: Boolean) {
        val popup = TextView(this).apply {
            text = if (isMiss) "$score" else "+$score"
            textSize = if (isMiss) 28f else 24f
            setTextColor(when {
                isMiss -> android.graphics.Color.RED
                accuracy > 0.7f -> ContextCompat.getColor(context, R.color.green)
                accuracy > 0.4f -> ContextCompat.getColor(context, R.color.orange)
                else -> ContextCompat.getColor(context, R.color.yellow)
            })
            setShadowLayer(4f, 2f, 2f, android.graphics.Color.BLACK)
        }
        
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        popup.layoutParams = params
        popup.x = x - 30
        popup.y = y - 30
        
        gameArea.addView(popup)
        
        popup.animate()
            .translationYBy(-100f)
            .alpha(0f)
            .setDuration(600)
            .withEndAction { gameArea.removeView(popup) }
            .start()
    }

    /**
     * Counts as a miss and resets the combo, but unlike an off-target tap it takes no points.
     */
    private fun onTargetExpired(target: ShrinkingTargetView) {
        if (!gameStarted || target != currentTarget) return
        
        combo = 0
        vibrate(50)
        
        gameArea.removeView(target)
        currentTarget = null
        targetsMissed++
        updateProgress()
        
        if (targetsHit + targetsMissed >= totalTargets) {
            endGame()
        } else {
            handler.postDelayed({ spawnTarget() }, 200)
        }
    }

    /**
     * gameStarted is cleared first so that pending spawns and animator callbacks do nothing. The
     * save is launched in lifecycleScope just before finish() is called.
     */
    private fun endGame() {
        gameStarted = false
        
        lifecycleScope.launch {
            repository.saveScore("aim", totalScore.toLong())
        }
        
        val intent = Intent(this, ResultActivity::class.java)
        intent.putExtra("game_type", "aim")
        intent.putExtra("score", totalScore)
        // The "level" extra carries the miss count for this game.
        intent.putExtra("level", targetsMissed)
        startActivity(intent)
        finish()
    }

    /**
     * Picks the vibration API by SDK level, and any exception is swallowed so haptics cannot
     * interrupt play.
     */
    private fun vibrate(ms: Long) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                val vm = getSystemService(VIBRATOR_MANAGER_SERVICE) as android.os.VibratorManager
                vm.defaultVibrator.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                val v = getSystemService(VIBRATOR_SERVICE) as Vibrator
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    @Suppress("DEPRECATION")
                    v.vibrate(ms)
                }
            }
        } catch (e: Exception) { }
    }

    /**
     * Stops the shrink animator and drops pending spawns so no callback touches the views
     * afterwards.
     */
    override fun onDestroy() {
        super.onDestroy()
        gameStarted = false
        currentAnimator?.cancel()
        handler.removeCallbacksAndMessages(null)
    }

    // CUSTOM VIEW POUR LA CIBLE
    inner class ShrinkingTargetView(
        context: Context,
        val maxSize: Int,
        private val onHit: (Float, Float) -> Unit
    ) : View(context) {
        
        /**
         * Fraction of maxSize that is drawn. onTargetHit also reads it for the hit radius and the
         * timing bonus.
         */
        var currentScale = 1.0f
            private set
        
        private val paintOuter = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(context, R.color.blue)
            style = Paint.Style.FILL
        }
        private val paintMiddle = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(context, R.color.cyan)
            style = Paint.Style.FILL
        }
        private val paintInner = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(context, R.color.red)
            style = Paint.Style.FILL
        }
        private val paintCenter = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(context, R.color.on_primary)
            style = Paint.Style.FILL
        }
        private val paintGlow = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = android.graphics.Color.argb(50, 255, 255, 255)
            style = Paint.Style.STROKE
            strokeWidth = 4f
        }
        
        init {
            // Only ACTION_DOWN is handled and consumed, so a tap counts when the finger lands, not
            // when it lifts.
            setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    onHit(event.x, event.y)
                    true
                } else false
            }
        }
        
        /**
         * Invalidates so the next frame redraws the circle at the new radius.
         */
        fun setScale(scale: Float) {
            currentScale = scale
            invalidate()
        }
        
        /**
         * Draws four filled rings at 100%, 75%, 50% and 25% of the radius plus a faint outline 2
         * px outside them. For example, with maxSize 300 px and scale 0.5 the rings measure 75,
         * 56.25, 37.5 and 18.75 px.
         */
        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            val cx = width / 2f
            val cy = height / 2f
            val radius = (maxSize / 2f) * currentScale
            
            canvas.drawCircle(cx, cy, radius + 2, paintGlow)
            canvas.drawCircle(cx, cy, radius, paintOuter)
            canvas.drawCircle(cx, cy, radius * 0.75f, paintMiddle)
            canvas.drawCircle(cx, cy, radius * 0.5f, paintInner)
            canvas.drawCircle(cx, cy, radius * 0.25f, paintCenter)
        }
    }
}
