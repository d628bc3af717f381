/*
 * Shows statistics for one selected game: three totals, a list of recent scores and a line chart
 * of those scores. Eight buttons across three toggle groups act as one selector; each click sets
 * currentGameType, installs a new history adapter and calls loadStats. loadStats starts two
 * coroutines on the lifecycle scope: one reads the totals once, and one collects a flow of the 20
 * most recent scores, which fills both the list and the chart. formatScore turns a raw Long into
 * text by game type, and the totals, list rows and chart marker all use it. onCreate must call
 * setupViews before setupGameSelector and setupChart, because both use the views and adapter that
 * setupViews binds.
 */
package com.alnetix.app

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.alnetix.app.data.GameScore
import com.alnetix.app.data.ScoreRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class StatisticsActivity : AppCompatActivity() {

    private lateinit var repository: ScoreRepository
    
    // Views
    private lateinit var txtGamesPlayed: TextView
    private lateinit var txtBestScore: TextView
    private lateinit var txtAverageScore: TextView
    private lateinit var txtNoHistory: TextView
    private lateinit var historyRecyclerView: RecyclerView
    private lateinit var evolutionChart: LineChart
    
    private lateinit var historyAdapter: HistoryAdapter
    
    /**
     * Starts as "reaction" to match the button checked in setupGameSelector. The adapter
     * formatters and the marker read it each time they format, so they always follow the game
     * selected at that moment.
     */
    private var currentGameType: String = "reaction"
    /**
     * Set by the history collector in oldest-first order, and emptied when a game has no scores.
     */
    private var currentScores: List<GameScore> = emptyList()
    /**
     * Only the first chart fill is animated; later data changes just redraw.
     */
    private var isFirstLoad = true
    // The loads of the game shown now. A new game cancels them, so an older game's figures or
    // scores cannot land over its own.
    private var statsJob: Job? = null
    private var historyJob: Job? = null
    /**
     * Each group only knows its own buttons, so selectGame unchecks the other two to keep a single
     * game checked across all three.
     */
    private lateinit var toggleGroup1: MaterialButtonToggleGroup
    private lateinit var toggleGroup2: MaterialButtonToggleGroup
    private lateinit var toggleGroup3: MaterialButtonToggleGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_statistics)

        repository = ScoreRepository(this)

        setupToolbar()
        setupViews()
        setupGameSelector()
        setupChart()
        
        // Initial load
        loadStats(currentGameType)
    }

    private fun setupToolbar() {
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    private fun setupViews() {
        historyRecyclerView = findViewById(R.id.historyRecyclerView)
        evolutionChart = findViewById(R.id.evolutionChart)
        txtGamesPlayed = findViewById(R.id.txtGamesPlayed)
        txtBestScore = findViewById(R.id.txtBestScore)
        txtAverageScore = findViewById(R.id.txtAverageScore)
        txtNoHistory = findViewById(R.id.txtNoHistory)

        // Setup History Adapter
        historyAdapter = HistoryAdapter { score ->
            formatScore(score, currentGameType)
        }
        historyRecyclerView.layoutManager = LinearLayoutManager(this)
        // The formatter lambda reads currentGameType when a row is formatted instead of capturing
        // it here.
        historyRecyclerView.adapter = historyAdapter
    }

    private fun setupGameSelector() {
        toggleGroup1 = findViewById(R.id.gameToggleGroup)
        toggleGroup2 = findViewById(R.id.gameToggleGroup2)
        toggleGroup3 = findViewById(R.id.gameToggleGroup3)
        
        val btnReaction = findViewById<MaterialButton>(R.id.btnReaction)
        val btnTap = findViewById<MaterialButton>(R.id.btnTap)
        val btnAim = findViewById<MaterialButton>(R.id.btnAim)
        val btnSequence = findViewById<MaterialButton>(R.id.btnSequence)
        val btnChimp = findViewById<MaterialButton>(R.id.btnChimp)
        val btnColor = findViewById<MaterialButton>(R.id.btnColor)
        val btnMoving = findViewById<MaterialButton>(R.id.btnMoving)
        val btnFruit = findViewById<MaterialButton>(R.id.btnFruit)

        // Order matters: the type is set before the new adapter and before loadStats, so anything
        // formatted after a click uses the new game's units.
        fun selectGame(gameType: String, ownerGroup: MaterialButtonToggleGroup) {
            // Clear selection in other groups
            listOf(toggleGroup1, toggleGroup2, toggleGroup3).forEach { group ->
                if (group != ownerGroup) {
                    group.clearChecked()
                }
            }
            
            currentGameType = gameType
            // Fresh adapter for the selected game
            historyAdapter = HistoryAdapter { score -> formatScore(score, currentGameType) }
            // A new adapter means the previous game's rows are not shown under the new game. It
            // only gets scores when the history flow emits for the new game.
            historyRecyclerView.adapter = historyAdapter
            
            loadStats(gameType)
        }

        // Initialize first one as checked
        btnReaction.isChecked = true

        // These type strings must match the cases in formatScore; any other value falls through to
        // a plain number. Clicking the game that is already selected reloads it.
        btnReaction.setOnClickListener { selectGame("reaction", toggleGroup1) }
        btnTap.setOnClickListener { selectGame("tap", toggleGroup1) }
        btnAim.setOnClickListener { selectGame("aim", toggleGroup1) }
        
        btnSequence.setOnClickListener { selectGame("sequence", toggleGroup2) }
        btnChimp.setOnClickListener { selectGame("chimp", toggleGroup2) }
        
        btnColor.setOnClickListener { selectGame("color_match", toggleGroup3) }
        btnMoving.setOnClickListener { selectGame("moving_target", toggleGroup3) }
        btnFruit.setOnClickListener { selectGame("fruit_slice", toggleGroup3) }
    }

    private fun setupChart() {
        evolutionChart.apply {
            description.isEnabled = false
            setTouchEnabled(true)
            isDragEnabled = true
            setScaleEnabled(false)
            setPinchZoom(false)
            setDrawGridBackground(false)
            
            legend.isEnabled = false
            setExtraOffsets(10f, 20f, 10f, 20f)

            xAxis.apply {
                position = XAxis.XAxisPosition.BOTTOM
                setDrawGridLines(false)
                // Keeps axis labels on whole steps, matching the integer attempt positions that
                // updateChart uses as x values.
                granularity = 1f
                textColor = ContextCompat.getColor(this@StatisticsActivity, R.color.text_secondary)
                textSize = 10f
                axisLineColor = ContextCompat.getColor(this@StatisticsActivity, R.color.text_hint)
                setDrawAxisLine(true)
                axisLineWidth = 1f
            }

            axisLeft.apply {
                setDrawGridLines(true)
                gridColor = Color.parseColor("#E5E5E5")
                gridLineWidth = 0.5f
                textColor = ContextCompat.getColor(this@StatisticsActivity, R.color.text_secondary)
                textSize = 10f
                axisLineColor = ContextCompat.getColor(this@StatisticsActivity, R.color.text_hint)
                setDrawAxisLine(true)
                axisLineWidth = 1f
            }
            
            axisRight.isEnabled = false

            // This text is shown whenever the chart holds no data, for example after clear() on an
            // empty history.
            setNoDataText(getString(R.string.no_history))
            setNoDataTextColor(ContextCompat.getColor(this@StatisticsActivity, R.color.text_secondary))
            
            // Shown on a tapped point; it reads the GameScore that updateChart attaches to each
            // entry.
            marker = ChartMarkerView(this@StatisticsActivity)
        }
    }

    private fun loadStats(gameType: String) {
        // Stats
        statsJob?.cancel()
        statsJob = lifecycleScope.launch {
            val gamesCount = repository.getGameCount(gameType)
            val bestScore = repository.getBestScore(gameType)
            val averageScore = repository.getAverageScore(gameType)

            txtGamesPlayed.text = gamesCount.toString()
            txtBestScore.text = if (bestScore != null) formatScore(bestScore, gameType) else "--"
            // A null best or average shows "--". If the average is fractional, toLong drops the
            // fraction: 254.7 for reaction shows as "254 ms".
            txtAverageScore.text = if (averageScore != null) formatScore(averageScore.toLong(), gameType) else "--"
        }

        // History & Chart
        historyJob?.cancel()
        historyJob = lifecycleScope.launch {
            // The collector stays active while the activity's scope lives, so newly saved scores
            // refresh the list and chart. collectLatest drops the handling of an older emission
            // when a newer one arrives.
            repository.getRecentScores(gameType, 20).collectLatest { scores ->
                if (scores.isEmpty()) {
                    txtNoHistory.visibility = View.VISIBLE
                    historyRecyclerView.visibility = View.GONE
                    // Clearing the chart shows its no-data text, and emptying currentScores drops
                    // the old points.
                    evolutionChart.clear()
                    currentScores = emptyList()
                } else {
                    txtNoHistory.visibility = View.GONE
                    historyRecyclerView.visibility = View.VISIBLE
                    
                    // The list keeps the repository's order; only the chart gets the reversed
                    // copy.
                    historyAdapter.submitList(scores)
                    
                    // Prepare chart data (chronological order)
                    currentScores = scores.reversed()
                    updateChart(currentScores)
                }
            }
        }
    }

    private fun updateChart(scores: List<GameScore>) {
        // x is the attempt's position, not its time. Three scores, oldest first, give x = 0, 1, 2,
        // and the marker shows these as attempts #1 to #3. The GameScore itself rides along as the
        // entry's data.
        val entries = scores.mapIndexed { index, gameScore ->
            Entry(index.toFloat(), gameScore.score.toFloat(), gameScore)
        }

        val primaryColor = ContextCompat.getColor(this, R.color.primary)
        val chartLineColor = ContextCompat.getColor(this, R.color.chart_line)

        val dataSet = LineDataSet(entries, "Score").apply {
            color = chartLineColor
            setCircleColor(chartLineColor)
            lineWidth = 3f
            circleRadius = 6f
            setCircleHoleRadius(3f)
            circleHoleColor = Color.WHITE
            setDrawValues(false)
            setDrawFilled(true)
            
            // Gradient fill
            val gradientColors = intArrayOf(
                Color.argb(100, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor)),
                Color.argb(10, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor))
            )
            // A top-to-bottom fade in the primary colour, from alpha 100 of 255 under the line
            // down to alpha 10 at the axis.
            val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors)
            fillDrawable = gradientDrawable
            
            // Smooths the line between points; 0.2 keeps the curve close to the straight segments.
            mode = LineDataSet.Mode.CUBIC_BEZIER
            cubicIntensity = 0.2f
            setDrawHighlightIndicators(true)
            highLightColor = primaryColor
            highlightLineWidth = 1.5f
            enableDashedHighlightLine(10f, 5f, 0f)
        }

        // Each emission replaces the whole data set; nothing is appended.
        evolutionChart.data = LineData(dataSet)
        
        // animateX redraws the chart itself, so only the other branch needs invalidate to show the
        // new data.
        if (isFirstLoad) {
            evolutionChart.animateX(500)
            isFirstLoad = false
        } else {
            evolutionChart.invalidate()
        }
    }

    /**
     * Tap scores are stored in milliseconds and shown as seconds: 1234 becomes "1.23 s".
     * String.format uses the default locale, so the decimal mark may be a comma. Level games show
     * "Niveau", and point games show "pts".
     */
    private fun formatScore(score: Long, gameType: String): String {
        return when (gameType) {
            "tap" -> String.format("%.2f s", score / 1000.0)
            "reaction", "color_match" -> "$score ms"
            "chimp", "sequence" -> "Niveau $score"
            "aim", "fruit_slice", "moving_target" -> "$score pts"
            else -> score.toString()
        }
    }

    /**
     * An inner class, so it can call formatScore and read currentGameType from the activity.
     */
    inner class ChartMarkerView(context: Context) : MarkerView(context, R.layout.chart_marker) {
        private val txtAttempt: TextView = findViewById(R.id.txtAttempt)
        private val txtScore: TextView = findViewById(R.id.txtScore)
        private val txtDate: TextView = findViewById(R.id.txtDate)
        /**
         * Uses the device's default locale, for example "05/03/2024 14:07".
         */
        private val dateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())

        override fun refreshContent(e: Entry?, highlight: Highlight?) {
            if (e != null) {
                // x holds the position set by updateChart, so x = 0 is shown as "Essai #1".
                val index = e.x.toInt()
                val gameScore = e.data as? GameScore
                
                txtAttempt.text = "Essai #${index + 1}"
                // The score text comes from the entry's y value, not from the attached GameScore.
                txtScore.text = formatScore(e.y.toLong(), currentGameType)
                
                // The date is shown only when the entry carries a GameScore; otherwise the line is
                // hidden instead of keeping an old date.
                if (gameScore != null) {
                    txtDate.text = dateFormat.format(Date(gameScore.timestamp))
                    txtDate.visibility = View.VISIBLE
                } else {
                    txtDate.visibility = View.GONE
                }
            }
            // super is called after the texts change, so the marker is measured and laid out with
            // its new content.
            super.refreshContent(e, highlight)
        }

        override fun getOffset(): MPPointF {
            // Centres the marker horizontally on the point, with its bottom 10 px above it. For a
            // width of 200 and a height of 80, the offset is (-100, -90).
            return MPPointF(-(width / 2f), -height.toFloat() - 10f)
        }
    }
}
