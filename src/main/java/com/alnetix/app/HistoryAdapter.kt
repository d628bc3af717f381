/*
 * Binds a list of GameScore entries to history rows showing a rank, a score text and a date.
 * ListAdapter diffs each submitted list on its own with DiffCallback and calls onBindViewHolder
 * for new or changed rows. The inner ViewHolder reads the adapter's formatScore function and
 * shared date format.
 */
package com.alnetix.app

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.alnetix.app.data.GameScore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * formatScore turns the raw Long score into display text, so one adapter can show scores from
 * games with different units.
 */
class HistoryAdapter(
    private val formatScore: (Long) -> String
) : ListAdapter<GameScore, HistoryAdapter.ViewHolder>(DiffCallback()) {

    /**
     * One formatter is shared by every row; score.timestamp is read as epoch milliseconds, so 0
     * would show the epoch start in the device's time zone.
     */
    private val dateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_history, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        // Rank is the 1-based list position, so it follows the order of the submitted list and not
        // any field of GameScore.
        holder.bind(item, position + 1)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val txtRank: TextView = itemView.findViewById(R.id.txtRank)
        private val txtScore: TextView = itemView.findViewById(R.id.txtScore)
        private val txtDate: TextView = itemView.findViewById(R.id.txtDate)

        fun bind(score: GameScore, rank: Int) {
            txtRank.text = "$rank"
            txtScore.text = formatScore(score.score)
            txtDate.text = dateFormat.format(Date(score.timestamp))
        }
    }

    class DiffCallback : DiffUtil.ItemCallback<GameScore>() {
        override fun areItemsTheSame(oldItem: GameScore, newItem: GameScore): Boolean {
            // Rows match by id, so an entry whose score changed is updated in place rather than
            // removed and re-added.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: GameScore, newItem: GameScore): Boolean {
            // Uses GameScore's equals to decide whether a matched row needs rebinding.
            return oldItem == newItem
        }
    }
}
