/*
 * Runs a timed swipe-to-slice game. startGame resets the counters, starts a 60-second
 * CountDownTimer and starts a spawn loop that reposts itself on the main-thread Handler. Each
 * FruitView rides its own ValueAnimator along a parabola. Touch moves feed SliceTrailView for
 * drawing and checkSlice for hit tests. Score, lives and combo are shared fields changed by both
 * the animators and touch handling, and updateUI repaints them. endGame stops the timer and every
 * pending callback and animator, saves the score through ScoreRepository, then opens
 * ResultActivity and finishes.
 */
package com.alnetix.app

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.alnetix.app.data.ScoreRepository
import kotlin.math.cos
import kotlin.math.sqrt
import kotlin.random.Random
import kotlinx.coroutines.launch

/**
 * Everything here starts from main-thread callbacks: the click and touch listeners, Handler posts,
 * animator updates and the timer created in startGame. That is why the mutable fields below are
 * read and written without locking.
 */
class FruitSliceActivity : AppCompatActivity() {

    private lateinit var txtScore: TextView
    private lateinit var txtTime: TextView
    private lateinit var txtLives: TextView
    private lateinit var txtCombo: TextView
    private lateinit var gameArea: FrameLayout
    private lateinit var startOverlay: View
    private lateinit var startContent: View
    private lateinit var sliceView: SliceTrailView

    private lateinit var repository: ScoreRepository

    private var score = 0
    /**
     * Starts at 3 and is reset to 3 by startGame; each missed fruit and each sliced bomb subtracts
     * one, and reaching 0 ends the game.
     */
    private var lives = 3
    /**
     * Counts fruit slices that each land within comboTimeout of the previous one; a missed fruit
     * or a bomb resets it to 0.
     */
    private var combo = 0
    private var gameStarted = false
    /**
     * Wall-clock time of the last fruit slice; starting at 0 makes the first slice's gap huge, so
     * combo starts at 1.
     */
    private var lastSliceTime = 0L

    /**
     * Shared by the spawn loop, delayed fruit removal and SliceTrailView's trail clearing, so one
     * removeCallbacksAndMessages(null) stops all of them.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var gameTimer: CountDownTimer? = null
    private val gameDuration = 60000L
    private val comboTimeout = 1000L

    /**
     * Fruits and bombs currently in gameArea; sliced ones stay here until their delayed removal
     * runs.
     */
    private val fruits = mutableListOf<FruitView>()
    /**
     * Keyed by view so removeFruit can cancel exactly that fruit's flight.
     */
    private val animators = mutableMapOf<FruitView, ValueAnimator>()

    /**
     * points is the base score before the combo multiplier, and colorRes is resolved by FruitView.
     * Bombs have no entry here and are carried as a null type.
     */
    enum class FruitType(val points: Int, val colorRes: Int, val emoji: String) {
        APPLE(10, R.color.red, "🍎"),
        ORANGE(10, R.color.orange, "🍊"),
        LEMON(10, R.color.yellow, "🍋"),
        WATERMELON(15, R.color.green, "🍉"),
        GRAPE(15, R.color.purple, "🍇"),
        PEACH(10, R.color.pink, "🍑"),
        BANANA(20, R.color.yellow, "🍌"),
        GOLDEN(50, R.color.yellow, "⭐")
    }

    /**
     * Builds the repository and views and shows the start overlay; nothing spawns until the start
     * button calls startGame.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fruit_slice)

        repository = ScoreRepository(this)
        setupViews()
        showStartScreen()
    }

    private fun setupViews() {
        txtScore = findViewById(R.id.txtScore)
        txtTime = findViewById(R.id.txtTime)
        txtLives = findViewById(R.id.txtLives)
        txtCombo = findViewById(R.id.txtCombo)
        gameArea = findViewById(R.id.gameArea)
        startOverlay = findViewById(R.id.startOverlay)
        startContent = findViewById(R.id.startContent)

        // Ajouter la trace de tranche
        sliceView = SliceTrailView(this)
        // Added before any fruit, and FrameLayout draws later children on top, so the trail
        // renders beneath fruits and score popups.
        gameArea.addView(sliceView, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ))

        findViewById<MaterialButton>(R.id.btnStart).setOnClickListener {
            startGame()
        }

        // Returning true even before the game starts keeps gameArea as the target of the whole
        // gesture, so MOVE and UP events follow a DOWN.
        gameArea.setOnTouchListener { _, event ->
            if (gameStarted) {
                handleTouch(event)
            }
            true
        }
    }

    private fun showStartScreen() {
        startOverlay.visibility = View.VISIBLE
        startContent.visibility = View.VISIBLE
    }

    /**
     * Counters are reset before updateUI so the HUD shows 0 points and three hearts. If the area
     * has not been laid out yet, spawnFruit retries on its own.
     */
    private fun startGame() {
        gameStarted = true
        score = 0
        lives = 3
        combo = 0
        startOverlay.visibility = View.GONE
        startContent.visibility = View.GONE
        updateUI()
        spawnFruit()

        // Ticks every 100 ms, and integer division truncates the display: 59950 ms left shows
        // "59s". onFinish ends the round through the same path as losing all lives.
        gameTimer = object : CountDownTimer(gameDuration, 100) {
            override fun onTick(millisUntilFinished: Long) {
                val seconds = millisUntilFinished / 1000
                txtTime.text = "${seconds}s"
            }
            override fun onFinish() {
                endGame()
            }
        }.start()
    }

    private fun updateUI() {
        txtScore.text = "$score"
        // String.repeat rejects a negative count, so lives is clamped at 0 in case it drops below
        // zero.
        txtLives.text = "❤".repeat(lives.coerceAtLeast(0))

        // The combo label appears only from 2 slices up and pulses to 1.2× and back in two 100 ms
        // steps.
        if (combo > 1) {
            txtCombo.visibility = View.VISIBLE
            txtCombo.text = "x$combo COMBO!"
            txtCombo.animate()
                .scaleX(1.2f)
                .scaleY(1.2f)
                .setDuration(100)
                .withEndAction {
                    txtCombo.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
                }
                .start()
        } else {
            txtCombo.visibility = View.INVISIBLE
        }
    }

    /**
     * Reschedules itself at the end and stops once gameStarted is false, which endGame sets;
     * endGame also drops any queued call.
     */
    private fun spawnFruit() {
        if (!gameStarted) return

        val areaWidth = gameArea.width
        val areaHeight = gameArea.height
        // 80 dp in pixels; at density 2.0 that is 160 px, used as both the view size and the side
        // margin.
        val fruitSize = (80 * resources.displayMetrics.density).toInt()

        // Before the first layout the width and height are 0, so this polls every 100 ms until the
        // area is big enough.
        if (areaWidth <= fruitSize || areaHeight <= fruitSize) {
            handler.postDelayed({ spawnFruit() }, 100)
            return
        }

        // The bands are cumulative: [0,0.02) gives GOLDEN 2%, then BANANA 8%, WATERMELON 10% and
        // GRAPE 10%. The remaining 70% is split evenly over four fruits, 17.5% each.
        val random = Random.nextFloat()
        val type = when {
            random < 0.02f -> FruitType.GOLDEN
            random < 0.1f -> FruitType.BANANA
            random < 0.2f -> FruitType.WATERMELON
            random < 0.3f -> FruitType.GRAPE
            else -> listOf(FruitType.APPLE, FruitType.ORANGE, FruitType.LEMON, FruitType.PEACH).random()
        }

        // Rolled independently of the type, so about 10% of spawns are bombs; the chosen type is
        // dropped by passing null.
        val isBomb = Random.nextFloat() < 0.1f
        val fruit = FruitView(this, fruitSize, if (isBomb) null else type)

        fruit.layoutParams = FrameLayout.LayoutParams(fruitSize, fruitSize)

        // Keeps the spawn at least one fruit width from the left edge and at least one fruit width
        // short of the right edge.
        val startX = Random.nextInt(fruitSize, areaWidth - fruitSize).toFloat()
        fruit.x = startX
        // y equals the area height, so the view's top edge sits on the bottom edge and the fruit
        // starts just out of sight.
        fruit.y = areaHeight.toFloat()

        gameArea.addView(fruit)
        fruits.add(fruit)

        // Animation physique (Gravité simulée)
        val maxHeight = Random.nextInt(areaHeight / 6, areaHeight / 3).toFloat()
        // A drift in [-150, 150) px, clamped so the end position keeps the whole view inside the
        // area.
        val xDriftTotal = Random.nextInt(-150, 150).toFloat()
        val endX = (startX + xDriftTotal).coerceIn(0f, (areaWidth - fruitSize).toFloat())

        // A null interpolator makes ValueAnimator use linear timing, so progress equals elapsed
        // time divided by 2800 ms and the arc comes only from the formula below.
        val animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 2800L
            // Linear but we calculate ycurve below
            interpolator = null
            addUpdateListener { animation ->
                val progress = animation.animatedValue as Float
                
                // Updates that arrive after endGame has cleared the flag are ignored.
                if (!gameStarted) return@addUpdateListener
                
                // Mouvement X (Dérive)
                val currentX = startX + (endX - startX) * progress
                
                // Mouvement Y : Courbe parabolique
                // Y(t) = areaHeight - (areaHeight - maxHeight) * 4 * t * (1 - t)
                // On utilise 4u(1-u) pour que Y(0) = areaHeight et Y(1) = areaHeight
                val yParabola = 4 * progress * (1 - progress)
                // Worked example with areaHeight 1200 and maxHeight 300: at progress 0.5 the
                // factor is 1, giving y = 300; at 0.25 it is 0.75, giving y = 1200 − 900·0.75 =
                // 525.
                val currentY = areaHeight - (areaHeight - maxHeight) * yParabola
                
                fruit.x = currentX
                fruit.y = currentY
                // Two full turns over the flight.
                fruit.rotation = progress * 720f

                // Sortie d'écran (fin de la trajectoire)
                if ((progress >= 1f || currentY > areaHeight + fruitSize) && !fruit.isSliced) {
                    if (!isBomb) {
                        lives--
                        combo = 0
                        updateUI()
                        if (lives <= 0) {
                            endGame()
                            // endGame has already removed every view and cleared the lists, so
                            // removeFruit is skipped.
                            return@addUpdateListener
                        }
                    }
                    removeFruit(fruit)
                }
            }
            start()
        }

        // Stored so that removeFruit and endGame can cancel the flight.
        animators[fruit] = animator

        // The until bound is exclusive, so the next spawn comes 300 to 699 ms later.
        val delay = Random.nextLong(300, 700)
        handler.postDelayed({ spawnFruit() }, delay)
    }

    /**
     * The last accepted touch point; it becomes the start of the next hit-test segment.
     */
    private var lastTouchX = 0f
    private var lastTouchY = 0f
    private var isSwiping = false

    private fun handleTouch(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = event.x
                lastTouchY = event.y
                isSwiping = true
                sliceView.startSlice(event.x, event.y)
            }

            MotionEvent.ACTION_MOVE -> {
                if (isSwiping) {
                    val dx = event.x - lastTouchX
                    val dy = event.y - lastTouchY
                    val distance = sqrt(dx * dx + dy * dy)
                    
                    // Moves of 5 px or less are not accepted and do not advance lastTouch, so
                    // small steps build up into one segment measured from the last accepted point.
                    if (distance > 5f) {
                        sliceView.addSlicePoint(event.x, event.y)
                        
                        // Vérifier la tranche
                        checkSlice(lastTouchX, lastTouchY, event.x, event.y)
                        
                        // Advanced only after the check, so consecutive segments chain end to
                        // start with no gap in coverage.
                        lastTouchX = event.x
                        lastTouchY = event.y
                    }
                }
            }

            // A cancelled gesture is finished like a lift, so no later MOVE extends a stale trail.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isSwiping = false
                sliceView.endSlice()
            }
        }
        return true
    }

    /**
     * Tests every unsliced fruit against the segment from (x1,y1) to (x2,y2). A hit sets isSliced
     * at once, which stops later segments and the off-screen check from counting it again. Removal
     * is delayed 250 ms so the cut or explosion drawing stays visible.
     */
    private fun checkSlice(x1: Float, y1: Float, x2: Float, y2: Float) {
        val currentTime = System.currentTimeMillis()

        for (fruit in fruits) {
            if (fruit.isSliced) continue

            val fruitCenterX = fruit.x + fruit.width / 2
            val fruitCenterY = fruit.y + fruit.height / 2
            // Hit radius is 1.2× half the view width: a 160 px fruit gets 96 px.
            val fruitRadius = fruit.width / 2f * 1.2f // Hitbox un peu plus généreuse

            if (lineCircleIntersection(x1, y1, x2, y2, fruitCenterX, fruitCenterY, fruitRadius)) {
                fruit.isSliced = true

                // A null type marks a bomb.
                if (fruit.fruitType == null) {
                    // Bombe
                    lives--
                    combo = 0
                    updateUI()
                    fruit.showExplosion()
                    vibrate(100)
                    showScorePopup(fruitCenterX, fruitCenterY, "-💣", Color.RED)
                    if (lives <= 0) {
                        endGame()
                        // endGame has cleared fruits, and going on with this loop would advance an
                        // iterator over a list changed mid-iteration, so the method leaves here.
                        return
                    }
                } else {
                    // Gestion du combo
                    if (currentTime - lastSliceTime < comboTimeout) {
                        combo++
                    } else {
                        combo = 1
                    }
                    lastSliceTime = currentTime

                    // Calcul des points
                    val basePoints = fruit.fruitType.points
                    // Each combo step past the first adds 0.5: combo 3 gives 2.0, so a banana
                    // scores 40. toInt truncates, so a grape at combo 2 gives 15·1.5 = 22.5 → 22.
                    val comboMultiplier = if (combo > 1) 1 + (combo - 1) * 0.5f else 1f
                    val points = (basePoints * comboMultiplier).toInt()

                    score += points
                    updateUI()

                    fruit.showSlice()
                    vibrate(20)
                    
                    // Golden fruit gets its own fixed popup color; the others use the green
                    // resource.
                    val color = if (fruit.fruitType == FruitType.GOLDEN) 
                        Color.parseColor("#FFD700") else ContextCompat.getColor(this, R.color.green)
                    showScorePopup(fruitCenterX, fruitCenterY, "+$points", color)
                }

                // Queued for bombs and fruits alike. If the fruit has already been removed by
                // then, removeFruit finds nothing to do.
                handler.postDelayed({ removeFruit(fruit) }, 250)
            }
        }
    }

    /**
     * The view is measured with UNSPECIFIED specs before it is added, so its size is known and the
     * text can be centred on (x, y). It rises 100 px and fades over 600 ms, then removes itself
     * from gameArea.
     */
    private fun showScorePopup(x: Float, y: Float, text: String, color: Int) {
        val popup = TextView(this).apply {
            this.text = text
            textSize = 24f
            setTextColor(color)
            setShadowLayer(4f, 2f, 2f, Color.BLACK)
            measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        }
        
        popup.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        
        popup.x = x - popup.measuredWidth / 2
        popup.y = y - popup.measuredHeight / 2
        
        gameArea.addView(popup)
        
        popup.animate()
            .translationYBy(-100f)
            .alpha(0f)
            .setDuration(600)
            .setInterpolator(AccelerateInterpolator())
            .withEndAction { gameArea.removeView(popup) }
            .start()
    }

    /**
     * Solves for where the parametric segment P(t) = P1 + t·(P2 − P1) meets the circle |P − C| =
     * r, as a·t² + b·t + c = 0. It returns true when a root lies within the segment, t in [0,1].
     * Example: the segment (0,0)→(10,0) against centre (5,0) with r 2 gives a=100, b=−100, c=21,
     * discriminant 1600, roots 0.3 and 0.7, so it returns true. Only boundary crossings count: a
     * segment wholly inside the circle has t1 < 0 and t2 > 1.
     */
    private fun lineCircleIntersection(
        x1: Float, y1: Float, x2: Float, y2: Float,
        cx: Float, cy: Float, r: Float
    ): Boolean {
        val dx = x2 - x1
        val dy = y2 - y1
        val fx = x1 - cx
        val fy = y1 - cy

        val a = dx * dx + dy * dy
        // A zero-length segment would make a 0 and divide by zero below.
        if (a == 0f) return false // Éviter la division par zéro
        
        val b = 2 * (fx * dx + fy * dy)
        val c = (fx * fx + fy * fy) - r * r

        val discriminant = b * b - 4 * a * c
        if (discriminant < 0) return false

        val t1 = (-b - sqrt(discriminant)) / (2 * a)
        val t2 = (-b + sqrt(discriminant)) / (2 * a)

        return (t1 in 0f..1f) || (t2 in 0f..1f)
    }

    /**
     * Called both from the animator's off-screen branch and from the delayed post after a slice,
     * so it may run twice for one fruit. A second run finds no animator, and neither removeView
     * nor list removal has anything to remove.
     */
    private fun removeFruit(fruit: FruitView) {
        animators[fruit]?.cancel()
        animators.remove(fruit)
        gameArea.removeView(fruit)
        fruits.remove(fruit)
    }

    /**
     * The flag is cleared first so any update or spawn still in flight returns early. Clearing the
     * shared Handler also drops queued fruit removals and SliceTrailView's pending clear. The save
     * runs asynchronously under key "fruit_slice" as a Long, while ResultActivity receives "fruit"
     * and the score as an Int.
     */
    private fun endGame() {
        gameStarted = false
        gameTimer?.cancel()
        handler.removeCallbacksAndMessages(null)

        animators.values.forEach { it.cancel() }
        animators.clear()
        fruits.forEach { gameArea.removeView(it) }
        fruits.clear()

        lifecycleScope.launch {
            repository.saveScore("fruit_slice", score.toLong())
        }

        startActivity(Intent(this, ResultActivity::class.java).apply {
            putExtra("game_type", "fruit")
            putExtra("score", score)
        })
        finish()
    }

    @Suppress("DEPRECATION")
    private fun vibrate(duration: Long) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val vibratorManager = getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
                val vibrator = vibratorManager.defaultVibrator
                vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    vibrator.vibrate(duration)
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Repeats endGame's teardown without saving or navigating, so no timer tick, spawn post or
     * animator update reaches a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        gameStarted = false
        gameTimer?.cancel()
        handler.removeCallbacksAndMessages(null)
        animators.values.forEach { it.cancel() }
    }

    // Vue d'un fruit ou d'une bombe
    inner class FruitView(
        context: Context,
        private val size: Int,
        val fruitType: FruitType?
    ) : View(context) {

        /**
         * Set by checkSlice when the swipe crosses the fruit; both checkSlice and the flight
         * animator read it to avoid counting the fruit twice.
         */
        var isSliced = false

        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
        }
        private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 3f
        }

        /**
         * Resolved once in init; bombs use a fixed dark color.
         */
        private val fruitColor: Int
        private var showingSlice = false
        private var showingExplosion = false
        /**
         * A random angle in [0,360) that sets the direction of the cut line drawn after slicing.
         */
        private var sliceAngle = Random.nextFloat() * 360

        init {
            fruitColor = if (fruitType != null) {
                ContextCompat.getColor(context, fruitType.colorRes)
            } else {
                Color.parseColor("#2D2D2D")
            }
        }

        fun showSlice() {
            showingSlice = true
            invalidate()
        }

        fun showExplosion() {
            showingExplosion = true
            invalidate()
        }

        /**
         * Explosion takes priority over slice, and neither flag is ever cleared, so the sliced or
         * exploded look lasts until removal. The radius is 85% of half the size: a 160 px view
         * draws r = 68.
         */
        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            
            val cx = width / 2f
            val cy = height / 2f
            val r = (size / 2f) * 0.85f

            if (showingExplosion) {
                drawExplosion(canvas, cx, cy, r)
            } else if (showingSlice) {
                drawSlicedFruit(canvas, cx, cy, r)
            } else {
                drawFruit(canvas, cx, cy, r)
            }
        }

        /**
         * Draws eight rays, one every 45°, from 0.3r out to 1.5r, then a translucent core. The
         * shared paint's style is switched to STROKE for the rays and set back to FILL before the
         * core.
         */
        private fun drawExplosion(canvas: Canvas, cx: Float, cy: Float, r: Float) {
            // Dessiner des étincelles/explosion
            for (i in 0 until 8) {
                val angle = Math.toRadians((i * 45).toDouble())
                paint.color = Color.parseColor("#FF6B35")
                
                val innerR = r * 0.3f
                val outerR = r * 1.5f
                
                val startX = cx + (cos(angle) * innerR).toFloat()
                val startY = cy + (kotlin.math.sin(angle) * innerR).toFloat()
                val endX = cx + (cos(angle) * outerR).toFloat()
                val endY = cy + (kotlin.math.sin(angle) * outerR).toFloat()
                
                paint.strokeWidth = 8f
                paint.style = Paint.Style.STROKE
                canvas.drawLine(startX, startY, endX, endY, paint)
            }
            
            // Centre de l'explosion
            paint.style = Paint.Style.FILL
            paint.color = Color.parseColor("#EF4444")
            // Set after the color because setColor also replaces the alpha.
            paint.alpha = 180
            canvas.drawCircle(cx, cy, r * 0.8f, paint)
        }

        /**
         * Each half is drawn under the same rotation by sliceAngle about the centre. It is clipped
         * to its side of a line offset 4 px from the centre, and its circles are shifted 8 px
         * outward, which leaves a visible gap. save/restore keeps each half's rotation and clip
         * from leaking into the other.
         */
        private fun drawSlicedFruit(canvas: Canvas, cx: Float, cy: Float, r: Float) {
            val halfGap = 8f
            
            // Moitié gauche
            paint.color = fruitColor
            paint.alpha = 255
            canvas.save()
            canvas.rotate(sliceAngle, cx, cy)
            canvas.clipRect(0f, 0f, cx - halfGap / 2, height.toFloat())
            canvas.drawCircle(cx - halfGap, cy, r, paint)
            // Bord coupé (couleur plus claire)
            paint.color = lightenColor(fruitColor)
            // The smaller, lighter disc is the exposed flesh on the cut face.
            canvas.drawCircle(cx - halfGap, cy, r * 0.7f, paint)
            canvas.restore()
            
            // Moitié droite
            paint.color = fruitColor
            canvas.save()
            canvas.rotate(sliceAngle, cx, cy)
            canvas.clipRect(cx + halfGap / 2, 0f, width.toFloat(), height.toFloat())
            canvas.drawCircle(cx + halfGap, cy, r, paint)
            paint.color = lightenColor(fruitColor)
            canvas.drawCircle(cx + halfGap, cy, r * 0.7f, paint)
            canvas.restore()
        }

        /**
         * A bomb is a dark body with a highlight, a fuse drawn with strokePaint and a two-circle
         * spark. A fruit is a base disc with a lighter inner disc and a faint white highlight.
         * APPLE, ORANGE and PEACH get a leaf, and GOLDEN gets a translucent halo and a white star.
         */
        private fun drawFruit(canvas: Canvas, cx: Float, cy: Float, r: Float) {
            if (fruitType == null) {
                // Dessiner une bombe
                paint.color = Color.parseColor("#2D2D2D")
                canvas.drawCircle(cx, cy, r, paint)
                paint.color = Color.parseColor("#4D4D4D")
                canvas.drawCircle(cx - r * 0.3f, cy - r * 0.3f, r * 0.2f, paint)
                // Mèche
                strokePaint.color = Color.parseColor("#8B4513")
                strokePaint.strokeWidth = 6f
                canvas.drawLine(cx, cy - r, cx + 10f, cy - r - 25f, strokePaint)
                paint.color = Color.parseColor("#FF6B35")
                canvas.drawCircle(cx + 10f, cy - r - 25f, 10f, paint)
                paint.color = Color.parseColor("#FFD700")
                canvas.drawCircle(cx + 10f, cy - r - 25f, 5f, paint)
            } else {
                // Dessiner le fruit
                paint.color = fruitColor
                canvas.drawCircle(cx, cy, r, paint)
                
                // Reflet intérieur
                paint.color = lightenColor(fruitColor)
                canvas.drawCircle(cx, cy, r * 0.75f, paint)
                
                // Brillance
                paint.color = Color.WHITE
                // Alpha goes back to 255 after the highlight so later draws with this shared paint
                // are opaque.
                paint.alpha = 60
                canvas.drawCircle(cx - r * 0.3f, cy - r * 0.3f, r * 0.25f, paint)
                paint.alpha = 255
                
                // Feuilles pour certains fruits
                if (fruitType in listOf(FruitType.APPLE, FruitType.ORANGE, FruitType.PEACH)) {
                    paint.color = Color.parseColor("#22C55E")
                    val leafPath = Path().apply {
                        moveTo(cx, cy - r)
                        // Two quadratic curves go out to a tip 30 px above the top of the fruit
                        // and come back to the start, closing a leaf shape.
                        quadTo(cx + 15f, cy - r - 20f, cx + 5f, cy - r - 30f)
                        quadTo(cx - 5f, cy - r - 15f, cx, cy - r)
                    }
                    canvas.drawPath(leafPath, paint)
                }
                
                // Étoile pour le fruit doré
                if (fruitType == FruitType.GOLDEN) {
                    paint.color = Color.parseColor("#FFD700")
                    paint.alpha = 100
                    canvas.drawCircle(cx, cy, r * 1.2f, paint)
                    paint.alpha = 255
                    paint.color = Color.WHITE
                    drawStar(canvas, cx, cy, r * 0.5f, r * 0.25f, 5)
                }
            }
        }

        /**
         * Places 2·points vertices π/points apart, alternating outer and inner radius, starting at
         * −π/2 so the first tip points straight up. With 5 points the step is 36° and the outer
         * tips sit at −90°, −18°, 54°, 126° and 198°.
         */
        private fun drawStar(canvas: Canvas, cx: Float, cy: Float, outerR: Float, innerR: Float, points: Int) {
            val path = Path()
            val angle = Math.PI / points
            
            for (i in 0 until points * 2) {
                val r = if (i % 2 == 0) outerR else innerR
                val currAngle = i * angle - Math.PI / 2
                val x = cx + (cos(currAngle) * r).toFloat()
                val y = cy + (kotlin.math.sin(currAngle) * r).toFloat()
                
                if (i == 0) path.moveTo(x, y)
                else path.lineTo(x, y)
            }
            path.close()
            canvas.drawPath(path, paint)
        }

        /**
         * Multiplies each channel by 1.3 and caps it at 255, so 100 becomes 130 and 200 becomes
         * 255. Black stays black, and Color.rgb returns an opaque result.
         */
        private fun lightenColor(color: Int): Int {
            val factor = 1.3f
            val r = ((Color.red(color) * factor).toInt()).coerceAtMost(255)
            val g = ((Color.green(color) * factor).toInt()).coerceAtMost(255)
            val b = ((Color.blue(color) * factor).toInt()).coerceAtMost(255)
            return Color.rgb(r, g, b)
        }
    }

    // Vue pour la trace de tranche
    inner class SliceTrailView(context: Context) : View(context) {

        /**
         * Keeps only the most recent points, so the trail shortens behind the finger; path is
         * rebuilt from them on each new point.
         */
        private val points = mutableListOf<Pair<Float, Float>>()
        private val path = Path()
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeWidth = 12f
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }
        /**
         * A wider, translucent stroke drawn under the main line as a halo.
         */
        private val glowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeWidth = 24f
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            alpha = 80
        }

        /**
         * Set by startSlice and cleared by endSlice; addSlicePoint does nothing outside that
         * window.
         */
        private var isDrawing = false

        fun startSlice(x: Float, y: Float) {
            points.clear()
            points.add(Pair(x, y))
            path.reset()
            path.moveTo(x, y)
            isDrawing = true
            invalidate()
        }

        fun addSlicePoint(x: Float, y: Float) {
            if (!isDrawing) return
            
            points.add(Pair(x, y))
            // Caps the trail at 20 points by dropping the oldest.
            if (points.size > 20) points.removeAt(0) // Limiter la longueur de la trace
            
            path.reset()
            if (points.isNotEmpty()) {
                path.moveTo(points[0].first, points[0].second)
                for (i in 1 until points.size) {
                    path.lineTo(points[i].first, points[i].second)
                }
            }
            invalidate()
        }

        /**
         * The trail is cleared 80 ms after lift through the activity's Handler, so endGame's
         * removeCallbacksAndMessages also cancels this clear.
         */
        fun endSlice() {
            isDrawing = false
            // Effacer la trace après un court délai
            handler.postDelayed({
                points.clear()
                path.reset()
                invalidate()
            }, 80)
        }

        /**
         * A lone tap leaves one point, so nothing is drawn. The gradient runs from the oldest to
         * the newest point, placing the white centre stop midway along the trail, and it is
         * rebuilt each frame because the endpoints move.
         */
        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            
            if (points.size < 2) return
            
            // Dessiner le halo
            glowPaint.color = Color.argb(80, 255, 255, 255)
            canvas.drawPath(path, glowPaint)
            
            // Dessiner la ligne principale avec dégradé
            val gradient = LinearGradient(
                points.first().first, points.first().second,
                points.last().first, points.last().second,
                intArrayOf(
                    Color.parseColor("#60A5FA"),
                    Color.WHITE,
                    Color.parseColor("#60A5FA")
                ),
                null,
                Shader.TileMode.CLAMP
            )
            paint.shader = gradient
            canvas.drawPath(path, paint)
        }
    }
}
