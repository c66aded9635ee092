/*
 * The fishery book, in three parts picked from a tab row:
 * - calendar: a month grid (previous/next) that marks the days with trips and lists a picked day's
 *   trips;
 * - closed seasons: the presets from assets/closed_presets.json and the user's own notes, with an
 *   add dialog that refuses a note without a title;
 * - species: a checklist from assets/species.json whose checks (SpeciesCheck) are the mine tab's
 *   species count.
 */
package com.example.androidemptyproject.ui.fishery

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.AppDatabase
import com.example.androidemptyproject.data.local.ClosedSeasonNote
import com.example.androidemptyproject.data.local.SpeciesCheck
import com.example.androidemptyproject.data.local.Trip
import com.example.androidemptyproject.ui.widget.PageHeader
import com.example.androidemptyproject.ui.widget.Rows
import com.example.androidemptyproject.ui.widget.TabVisuals
import com.example.androidemptyproject.util.readJsonAsset
import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import kotlinx.coroutines.launch

/**
 * 渔事簿：出行日历、禁渔期、鱼种清单。
 */
class FisheryBookActivity : AppCompatActivity() {

    /**
     * These fields are filled from each object in closed_presets.json. title and period together
     * make a row's first line, such as "title（period）", and note is its second line.
     */
    private class Preset(val title: String, val period: String, val note: String)

    /**
     * The database is fetched lazily, on first use. The first use comes when the calendar tab is
     * bound at the end of onCreate.
     */
    private val db by lazy { AppDatabase.getInstance(this) }
    /**
     * The order here must match the layout list and the when branches in showTab: 0 is the
     * calendar, 1 the closed seasons, 2 the species.
     */
    private val tabTitles = listOf(R.string.fishery_tab_calendar, R.string.fishery_tab_closed, R.string.fishery_tab_species)
    private lateinit var tabs: LinearLayout
    private lateinit var content: FrameLayout
    /**
     * This is the month the calendar shows. It starts at the current month and keeps its value
     * when the user switches tabs, so going back to the calendar shows the last month viewed.
     */
    private var month: YearMonth = YearMonth.now()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hub_tabs)
        PageHeader.bind(this, getString(R.string.fishery_book_title))
        tabs = findViewById(R.id.tabs)
        content = findViewById(R.id.content)
        // Each tab has width 0 and weight 1, so the three share the row equally. A click passes
        // the tab's position to showTab.
        tabTitles.forEachIndexed { index, title ->
            tabs.addView(
                TextView(this).apply {
                    setText(title)
                    gravity = Gravity.CENTER
                    setPadding(0, 24, 0, 24)
                    layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                    setOnClickListener { showTab(index) }
                },
            )
        }
        showTab(0)
    }

    private fun showTab(index: Int) {
        // Every tab is marked on each switch, and only the one at index is marked as selected.
        for (i in 0 until tabs.childCount) {
            TabVisuals.markTab(tabs.getChildAt(i) as TextView, i == index)
        }
        // The old page is dropped before the new one is inflated, so only one tab's views are ever
        // inside content.
        content.removeAllViews()
        val layout = listOf(
            R.layout.fragment_fishery_calendar_tab,
            R.layout.fragment_fishery_closed_tab,
            R.layout.fragment_fishery_species_tab,
        )[index]
        // With attachToRoot set to true, inflate returns content itself, not the inflated root.
        // The bind methods therefore look up their ids anywhere inside content.
        val page = LayoutInflater.from(this).inflate(layout, content, true)
        when (index) {
            0 -> bindCalendar(page)
            1 -> bindClosed(page)
            else -> bindSpecies(page)
        }
    }

    private fun bindCalendar(page: View) {
        // Each tap moves month by one and rebinds the same page, which sets the listeners, the
        // label and the grid again for the new month.
        page.findViewById<View>(R.id.btn_prev_month).setOnClickListener { month = month.minusMonths(1); bindCalendar(page) }
        page.findViewById<View>(R.id.btn_next_month).setOnClickListener { month = month.plusMonths(1); bindCalendar(page) }
        page.findViewById<TextView>(R.id.month_label).text = "${month.year}年${month.monthValue}月"
        lifecycleScope.launch {
            val zone = ZoneId.systemDefault()
            // Every trip is loaded and grouped by its calendar day in the device's zone, so a
            // trip's day is its local day, not its UTC day.
            val byDay = db.tripDao().getAll().groupBy { Instant.ofEpochMilli(it.dateMillis).atZone(zone).toLocalDate() }
            val grid = page.findViewById<LinearLayout>(R.id.calendar_grid)
            grid.removeAllViews()
            // Monday first: blanks before the 1st, then the days, seven to a row.
            val blanks = month.atDay(1).dayOfWeek.value - 1
            // Example: if the 1st is a Wednesday, dayOfWeek.value is 3, giving 2 blanks. A 31-day
            // month then has 33 cells, which chunk into four full weeks and a last row of 5.
            val cells = List(blanks) { null } + (1..month.lengthOfMonth()).map { month.atDay(it) }
            cells.chunked(7).forEach { week ->
                val row = LinearLayout(this@FisheryBookActivity)
                (0 until 7).forEach { i ->
                    val day = week.getOrNull(i)
                    // day is null for the leading blanks and, through getOrNull, for the slots
                    // after the end of a short last row. Only real days that have at least one
                    // trip are marked.
                    val marked = day != null && byDay.containsKey(day)
                    row.addView(
                        TextView(this@FisheryBookActivity).apply {
                            layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                            gravity = Gravity.CENTER
                            setPadding(0, 16, 0, 16)
                            // Blank cells get empty text, so they still take their share of the
                            // row width.
                            text = day?.dayOfMonth?.toString().orEmpty()
                            if (marked) {
                                setTypeface(typeface, Typeface.BOLD)
                                setTextColor(ContextCompat.getColor(context, R.color.white))
                                setBackgroundResource(R.drawable.bg_primary_button)
                            }
                            // Only real days are clickable. An unmarked day passes an empty list,
                            // which shows the "no trip" message.
                            if (day != null) setOnClickListener { showDay(page, day, byDay[day].orEmpty()) }
                        },
                    )
                }
                grid.addView(row)
            }
        }
    }

    private fun showDay(page: View, day: LocalDate, trips: List<Trip>) {
        // The day is formatted as "M月d日" and placed into whichever string fits, the no-trip one or
        // the trip-list one.
        page.findViewById<TextView>(R.id.day_summary).text = getString(
            if (trips.isEmpty()) R.string.fishery_no_trip_on_day else R.string.fishery_day_trips,
            "${day.monthValue}月${day.dayOfMonth}日",
        )
        val list = page.findViewById<LinearLayout>(R.id.list)
        // The list is cleared first, so picking a second day replaces the first day's rows. Rows
        // keep getAll's newest-first order.
        list.removeAllViews()
        trips.forEach { Rows.trip(list, it) }
    }

    private fun bindClosed(page: View) {
        // The presets are read from assets again each time this tab is opened, because showTab
        // rebuilds the page on every switch.
        val presets = readJsonAsset<Array<Preset>>("closed_presets.json").toList()
        val presetList = page.findViewById<LinearLayout>(R.id.preset_list)
        presets.forEach { Rows.twoLine(presetList, "${it.title}（${it.period}）", it.note) }
        page.findViewById<View>(R.id.btn_add_note).setOnClickListener { showAddNote(page) }
        refreshNotes(page)
    }

    /**
     * The container is cleared before it is refilled, so repeated refreshes never duplicate notes.
     * The empty-state text is shown only when no notes exist.
     */
    private fun refreshNotes(page: View) {
        lifecycleScope.launch {
            val notes = db.closedSeasonNoteDao().getAll()
            val container = page.findViewById<LinearLayout>(R.id.my_notes_container)
            container.removeAllViews()
            if (notes.isEmpty()) {
                container.addView(TextView(this@FisheryBookActivity).apply { setText(R.string.fishery_no_my_notes) })
            }
            notes.forEach { Rows.twoLine(container, it.title, it.body) }
        }
    }

    private fun showAddNote(page: View) {
        val form = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(48, 16, 48, 0) }
        val title = EditText(this).apply { setHint(R.string.fishery_note_title_hint) }
        val body = EditText(this).apply { setHint(R.string.fishery_note_body_hint) }
        form.addView(title)
        form.addView(body)
        AlertDialog.Builder(this)
            .setTitle(R.string.fishery_add_note)
            .setView(form)
            .setPositiveButton(R.string.common_confirm) { _, _ ->
                val noteTitle = title.text.toString().trim()
                // A title that is blank after trimming only shows the toast and saves nothing. The
                // dialog closes either way, since the positive button dismisses it.
                if (noteTitle.isEmpty()) {
                    Toast.makeText(this, R.string.fishery_note_title_required, Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                // refreshNotes runs after the insert has finished in the same coroutine, so the
                // new note is in the list it reads.
                lifecycleScope.launch {
                    db.closedSeasonNoteDao().insert(
                        ClosedSeasonNote(title = noteTitle, body = body.text.toString().trim(), createdAt = System.currentTimeMillis()),
                    )
                    refreshNotes(page)
                }
            }
            .setNegativeButton(R.string.common_cancel, null)
            .show()
    }

    private fun bindSpecies(page: View) {
        // The checklist follows species.json in file order. Names with no row in species_checks
        // are shown unchecked.
        val species = readJsonAsset<Array<String>>("species.json").toList()
        val checklist = page.findViewById<LinearLayout>(R.id.checklist)
        lifecycleScope.launch {
            val checked = db.speciesCheckDao().getAll().map { it.species }.toSet()
            species.forEach { name ->
                val box = LayoutInflater.from(this@FisheryBookActivity).inflate(R.layout.item_species_check, checklist, false) as CheckBox
                box.text = name
                // The checked state is restored before the listener is attached, so restoring it
                // does not fire an insert or delete.
                box.isChecked = name in checked
                box.setOnCheckedChangeListener { _, isChecked ->
                    lifecycleScope.launch {
                        // A new timestamp is built on each toggle. Insert replaces the row for
                        // this species, and delete matches on the species alone, so the timestamp
                        // does not matter there.
                        val check = SpeciesCheck(name, System.currentTimeMillis())
                        if (isChecked) db.speciesCheckDao().insert(check) else db.speciesCheckDao().delete(check)
                    }
                }
                checklist.addView(box)
            }
        }
    }

    companion object {
        /**
         * Other screens call this to open the fishery book without naming the activity class.
         */
        fun intent(context: Context): Intent = Intent(context, FisheryBookActivity::class.java)
    }
}
