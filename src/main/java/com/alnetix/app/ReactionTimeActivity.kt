/*
 * Runs a reaction-time game on one full-screen container: a tap starts a random wait, then the
 * background turns green and the time until the next tap is measured. Every tap goes through
 * handleTap, which picks the action from the current GameState, so one click listener drives all
 * phases. A Runnable posted on the main-thread Handler triggers the green phase, and an early tap
 * or onDestroy removes it. The measured milliseconds are saved through ScoreRepository in a
 * coroutine and handed to ResultActivity on the following tap.
 */
package com.alnetix.app

import android.animation.ObjectAnimator
import android.content.Context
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
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.alnetix.app.data.ScoreRepository
import kotlinx.coroutines.launch
import kotlin.random.Random

class ReactionTimeActivity : AppCompatActivity() {

    /**
     * Bound to the main looper, so the delayed showGreen runs on the UI thread and may change
     * views directly.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Wall-clock time in ms when green appeared; showResult subtracts it from the tap time.
     */
    private var greenTime: Long = 0L
    private var reactionTime: Int = 0
    private lateinit var repository: ScoreRepository

    enum class GameState { WAITING_TO_START, WAITING_FOR_GREEN, GREEN_SHOWING, SHOWING_RESULT, TOO_EARLY }
    private var state = GameState.WAITING_TO_START
    /**
     * Kept so tooEarly and onDestroy can cancel the pending switch to green.
     */
    private var scheduledRunnable: Runnable? = null

    private lateinit var container: FrameLayout
    private lateinit var instructionText: TextView
    private lateinit var resultText: TextView
    private lateinit var hintText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reaction)
        repository = ScoreRepository(this)

        container = findViewById(R.id.reactionContainer)
        instructionText = findViewById(R.id.instructionText)
        resultText = findViewById(R.id.resultText)
        hintText = findViewById(R.id.hintText)

        container.setOnClickListener { handleTap() }
        // Puts the game in WAITING_TO_START and fades the container in from fully transparent.
        resetToStart()
    }

    private fun handleTap() {
        // WAITING_TO_START and TOO_EARLY both begin a new wait, while a tap in SHOWING_RESULT
        // leaves this activity.
        when (state) {
            GameState.WAITING_TO_START -> startWaitingPhase()
            GameState.WAITING_FOR_GREEN -> tooEarly()
            GameState.GREEN_SHOWING -> showResult()
            GameState.SHOWING_RESULT -> showResultScreen()
            GameState.TOO_EARLY -> startWaitingPhase()
        }
    }

    private fun resetToStart() {
        state = GameState.WAITING_TO_START
        container.setBackgroundColor(ContextCompat.getColor(this, R.color.reaction_wait))
        instructionText.text = getString(R.string.reaction_tap_to_start)
        resultText.visibility = View.GONE
        hintText.visibility = View.GONE

        container.alpha = 0f
        container.animate().alpha(1f).setDuration(300).start()
    }

    private fun startWaitingPhase() {
        state = GameState.WAITING_FOR_GREEN
        container.setBackgroundColor(ContextCompat.getColor(this, R.color.reaction_wait))
        instructionText.text = getString(R.string.reaction_wait)
        resultText.visibility = View.GONE
        hintText.visibility = View.GONE

        instructionText.scaleX = 0.8f
        instructionText.scaleY = 0.8f
        instructionText.animate().scaleX(1f).scaleY(1f).setDuration(200).setInterpolator(OvershootInterpolator()).start()

        // The upper bound of nextLong is exclusive, so the wait is between 2000 and 5000 ms
        // inclusive.
        val delay = Random.nextLong(2000L, 5001L)
        scheduledRunnable = Runnable { showGreen() }
        handler.postDelayed(scheduledRunnable!!, delay)
    }

    private fun showGreen() {
        // The switch is skipped if the state has already left WAITING_FOR_GREEN when the runnable
        // runs.
        if (state != GameState.WAITING_FOR_GREEN) return

        state = GameState.GREEN_SHOWING
        greenTime = System.currentTimeMillis()

        container.setBackgroundColor(ContextCompat.getColor(this, R.color.reaction_go))
        instructionText.text = getString(R.string.reaction_tap_now)

        vibrate(50)

        instructionText.scaleX = 1.2f
        instructionText.scaleY = 1.2f
        instructionText.animate().scaleX(1f).scaleY(1f).setDuration(150).start()
    }

    private fun tooEarly() {
        // Cancelling the pending showGreen keeps the screen from turning green over the too-early
        // message.
        scheduledRunnable?.let { handler.removeCallbacks(it) }

        state = GameState.TOO_EARLY
        container.setBackgroundColor(ContextCompat.getColor(this, R.color.reaction_early))
        instructionText.text = getString(R.string.reaction_too_early)
        hintText.text = "Tapez pour réessayer"
        hintText.visibility = View.VISIBLE

        vibrate(100)

        // Keyframes swing the text left and right with shrinking amplitude, ending back at 0 over
        // 500 ms.
        val shake = ObjectAnimator.ofFloat(
            instructionText, "translationX",
            0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f
        )
        shake.duration = 500
        shake.start()
    }

    private fun showResult() {
        // For example, green at 10000 ms and a tap at 10245 ms give 245, which the thresholds
        // below rate "Excellent!".
        reactionTime = (System.currentTimeMillis() - greenTime).toInt()
        state = GameState.SHOWING_RESULT

        vibrate(30)

        container.setBackgroundColor(ContextCompat.getColor(this, R.color.reaction_go))
        instructionText.text = ""
        resultText.text = getString(R.string.result_ms, reactionTime)
        resultText.visibility = View.VISIBLE

        resultText.scaleX = 0.5f
        resultText.scaleY = 0.5f
        resultText.alpha = 0f
        resultText.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(300).setInterpolator(OvershootInterpolator()).start()

        // Thresholds are checked in order and the first match wins, so 199 is "Incroyable!" and
        // 400 or more is "Pas mal".
        val feedback = when {
            reactionTime < 200 -> "Incroyable!"
            reactionTime < 250 -> "Excellent!"
            reactionTime < 300 -> "Très bien!"
            reactionTime < 400 -> "Bien"
            else -> "Pas mal"
        }

        // launch returns at once, so the hint below is shown without waiting for the save;
        // lifecycleScope cancels the save if the activity is destroyed first.
        lifecycleScope.launch {
            repository.saveScore("reaction", reactionTime.toLong())
        }

        hintText.text = "$feedback\nTapez pour voir les résultats"
        hintText.visibility = View.VISIBLE
    }

    private fun showResultScreen() {
        val intent = Intent(this, ResultActivity::class.java)
        intent.putExtra("game_type", "reaction")
        // ResultActivity reads the time under this key as an Int extra.
        intent.putExtra("reaction_time", reactionTime)
        startActivity(intent)
        // Finishing removes this round from the back stack, so going back from the results does
        // not return to it.
        finish()
    }

    /**
     * Uses VibratorManager on API 31+, a one-shot VibrationEffect on API 26 to 30, and the plain
     * duration call below that; any exception is ignored so the game goes on without vibration.
     */
    private fun vibrate(durationMs: Long) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val vm = getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
                val vibrator = vm.defaultVibrator
                vibrator.vibrate(VibrationEffect.createOneShot(durationMs, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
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
        // Removing the pending runnable keeps showGreen from running after the activity is
        // destroyed.
        scheduledRunnable?.let { handler.removeCallbacks(it) }
    }
}
