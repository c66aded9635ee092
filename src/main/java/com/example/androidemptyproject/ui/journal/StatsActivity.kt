/*
 * The statistics page: completed trips, catches, the share of catches released, and a row per
 * species with its catch count, most caught first.
 */
package com.example.androidemptyproject.ui.journal

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.AppDatabase
import com.example.androidemptyproject.ui.widget.PageHeader
import com.example.androidemptyproject.ui.widget.Rows
import kotlinx.coroutines.launch

/**
 * 钓鱼统计。
 */
class StatsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PageHeader.setContent(this, getString(R.string.mine_action_stats), R.layout.activity_stats)
        lifecycleScope.launch {
            val db = AppDatabase.getInstance(this@StatsActivity)
            val trips = db.tripDao().getByCompleted(true).size
            val catches = db.catchDao().getAll()
            findViewById<TextView>(R.id.summary).text = getString(R.string.spot_stats_format, trips, catches.size)
            // With no catches the ratio is 0 rather than a division by zero.
            val ratio = if (catches.isEmpty()) 0 else catches.count { it.released } * 100 / catches.size
            findViewById<TextView>(R.id.release_ratio).text = getString(R.string.stats_release_ratio, ratio)
            val bars = findViewById<LinearLayout>(R.id.species_bars)
            catches.groupingBy { it.species }.eachCount().entries.sortedByDescending { it.value }.forEach { (species, count) ->
                Rows.twoLine(bars, species, getString(R.string.species_catch_count, count))
            }
        }
    }
}
