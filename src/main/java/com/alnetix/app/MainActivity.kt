/*
 * Serves as the menu screen: each of nine buttons starts one activity, eight games plus a
 * statistics screen. Every listener builds an explicit Intent from this activity to a fixed target
 * class. It holds no state, and it does not call finish, so it stays under the launched screen in
 * the back stack.
 */
package com.alnetix.app

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must contain every button id looked up below, or findViewById returns null
        // and the listener setup throws.
        setContentView(R.layout.activity_main)

        findViewById<MaterialButton>(R.id.btnReactionTime).setOnClickListener {
            startActivity(Intent(this, ReactionTimeActivity::class.java))
        }

        findViewById<MaterialButton>(R.id.btnTapGame).setOnClickListener {
            startActivity(Intent(this, TapGameActivity::class.java))
        }

        findViewById<MaterialButton>(R.id.btnAimTrainer).setOnClickListener {
            startActivity(Intent(this, AimTrainerActivity::class.java))
        }

        findViewById<MaterialButton>(R.id.btnSequence).setOnClickListener {
            startActivity(Intent(this, SequenceActivity::class.java))
        }

        findViewById<MaterialButton>(R.id.btnChimpTest).setOnClickListener {
            startActivity(Intent(this, ChimpTestActivity::class.java))
        }

        findViewById<MaterialButton>(R.id.btnColorMatch).setOnClickListener {
            startActivity(Intent(this, ColorMatchActivity::class.java))
        }

        findViewById<MaterialButton>(R.id.btnMovingTarget).setOnClickListener {
            startActivity(Intent(this, MovingTargetActivity::class.java))
        }

        findViewById<MaterialButton>(R.id.btnFruitSlice).setOnClickListener {
            startActivity(Intent(this, FruitSliceActivity::class.java))
        }

        // The only button that does not open a game.
        findViewById<MaterialButton>(R.id.btnStatistics).setOnClickListener {
            startActivity(Intent(this, StatisticsActivity::class.java))
        }
    }
}
