/*
 * The badge wall. Each badge in assets/badges.json names one count the database holds (reads,
 * favourites, completed trips, released catches, species checked, quiz answers, path exams, float
 * notes, spots, closed-season notes) and how many it needs; it is unlocked when the count reaches
 * that. The summary reads unlocked/total.
 */
package com.example.androidemptyproject.ui.mine

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.AppDatabase
import com.example.androidemptyproject.ui.widget.PageHeader
import com.example.androidemptyproject.util.readJsonAsset
import kotlinx.coroutines.launch

/**
 * 徽章墙。
 */
class BadgeListActivity : AppCompatActivity() {

    /** A badge: [key] names the count it watches, [need] the count that unlocks it. */
    private class Badge(val key: String, val title: String, val desc: String, val need: Int)

    /**
     * Each key in badges.json needs an entry here, because a cell's icon is looked up with
     * getValue, which throws for a key that is missing; the keys match those counts() returns.
     */
    private val icons = mapOf(
        "read" to R.drawable.ic_badge_term_scroll,
        "favorite" to R.drawable.ic_badge_yu_stamp,
        "trip" to R.drawable.ic_badge_shore_judge,
        "release" to R.drawable.ic_badge_release,
        "species" to R.drawable.ic_badge_variety,
        "quiz" to R.drawable.ic_badge_quiz_mark,
        "path" to R.drawable.ic_badge_path_seal,
        "float" to R.drawable.ic_badge_float_replay,
        "spot" to R.drawable.ic_badge_spot_pin,
        "closed" to R.drawable.ic_badge_guard_line,
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PageHeader.setContent(this, getString(R.string.badge_wall_title), R.layout.activity_badge_wall)
        /**
         * Gson fills each Badge's key, title, desc and need from the matching JSON field names.
         * The asset is read before the coroutine starts, so the badge list is ready when the
         * counts arrive.
         */
        val badges = readJsonAsset<Array<Badge>>("badges.json").toList()
        lifecycleScope.launch {
            // counts() suspends while the DAOs are queried. Running it in lifecycleScope ties the
            // work to this activity, so it is cancelled if the screen is destroyed first.
            val counts = counts()
            val grid = findViewById<LinearLayout>(R.id.badge_grid)
            // Counted inside the loop and used once after it, so the summary counts exactly the
            // cells just added.
            var unlockedCount = 0
            badges.forEach { badge ->
                val unlocked = (counts[badge.key] ?: 0) >= badge.need
                if (unlocked) unlockedCount++
                val cell = LayoutInflater.from(this@BadgeListActivity).inflate(R.layout.item_badge_cell, grid, false)
                cell.findViewById<ImageView>(R.id.badge_icon).apply {
                    setImageResource(icons.getValue(badge.key))
                    // Locked badges keep their icon but are drawn at 30% opacity.
                    alpha = if (unlocked) 1f else 0.3f
                }
                cell.findViewById<TextView>(R.id.badge_title).text = badge.title
                cell.findViewById<TextView>(R.id.badge_desc).text = badge.desc
                cell.findViewById<TextView>(R.id.badge_status).apply {
                    setText(if (unlocked) R.string.badge_unlocked else R.string.badge_locked)
                    setTextColor(
                        ContextCompat.getColor(this@BadgeListActivity, if (unlocked) R.color.brand_primary else R.color.text_gray),
                    )
                }
                grid.addView(cell)
            }
            // The summary gets two numbers: the unlocked count and the total. With 10 badges and 3
            // reached, it is filled with 3 and 10.
            findViewById<TextView>(R.id.badge_summary).text =
                getString(R.string.badge_wall_summary, unlockedCount, badges.size)
        }
    }

    /**
     * Counts are gathered in different ways. Some use a DAO count(), others the size of getAll().
     * Trips count only completed ones, and releases count only catches whose released flag is
     * true. Each key must match a badge key, or that badge reads 0.
     */
    private suspend fun counts(): Map<String, Int> {
        val db = AppDatabase.getInstance(this)
        return mapOf(
            "read" to db.readProgressDao().count(),
            "favorite" to db.favoriteDao().getAll().size,
            "trip" to db.tripDao().getByCompleted(true).size,
            "release" to db.catchDao().getAll().count { it.released },
            "species" to db.speciesCheckDao().count(),
            "quiz" to db.dailyQuizDao().count(),
            "path" to db.pathExamDao().getAll().size,
            "float" to db.floatNoteDao().getAll().size,
            "spot" to db.spotDao().count(),
            "closed" to db.closedSeasonNoteDao().getAll().size,
        )
    }
}
