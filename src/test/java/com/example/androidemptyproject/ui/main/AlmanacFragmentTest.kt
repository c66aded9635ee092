/*
 * Checks the almanac dashboard on MainActivity's home tab. It must show the current solar term's
 * fish, layer, bait, time windows and first article, and a tap on the term grid rebinds all of
 * these to the picked term. The journal line must follow the trips in the database. Fields are
 * created per test instance, so each test gets a fresh database and a new activity. The last test
 * pins currentTerm and moonPhaseLabel to known dates.
 */
package com.example.androidemptyproject.ui.main

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.TestSupport
import com.example.androidemptyproject.TestSupport.text
import com.example.androidemptyproject.TestSupport.waitFor
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.util.SolarTerm
import com.example.androidemptyproject.util.SolarTermUtil
import com.example.androidemptyproject.util.SolarTermWindowsUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class AlmanacFragmentTest {

    /**
     * Created before the activity, so the activity's queries go to this new database.
     */
    private val db = TestSupport.freshDatabase()
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    /**
     * Looked up on each access, so it always reads the container's current views.
     */
    private val root: View get() = controller.get().findViewById(R.id.fragment_container)

    private fun assertShows(term: SolarTerm) {
        assertEquals(listOf(term.fish, term.layer, term.baitHint), listOf(R.id.tile_fish_value, R.id.tile_layer_value, R.id.tile_bait_value).map { root.text(it) })
        val windows = root.findViewById<LinearLayout>(R.id.time_windows)
        // Window rows are expected in the reverse order of windowsFor's list.
        assertEquals(SolarTermWindowsUtil.windowsFor(term.id).map { it.label }.reversed(), (0 until windows.childCount).map { windows.getChildAt(it).text(R.id.label) })
        assertEquals(EncyclopediaRepository.byId(term.articleIds[0])!!.title, root.findViewById<ViewGroup>(R.id.articles_strip).getChildAt(0).text(R.id.title))
    }

    @Test
    fun dashboardShowsTodaysTerm() {
        assertShows(SolarTermUtil.currentTerm())
        assertEquals(View.GONE, root.findViewById<View>(R.id.term_picked_line).visibility)
    }

    @Test
    fun gridTapPicksAndRebinds() {
        val terms = SolarTermUtil.allTerms()
        // The grid holds rows of four cells: index 2 is row 0, cell 2, and index 13 is row 3, cell
        // 1.
        listOf(2, 13).forEach { index ->
            val grid = root.findViewById<LinearLayout>(R.id.term_grid)
            (grid.getChildAt(index / 4) as ViewGroup).getChildAt(index % 4).performClick()
            assertShows(terms[index])
            assertTrue(root.text(R.id.term_picked_line).contains(terms[index].name))
            val cell = (grid.getChildAt(index / 4) as ViewGroup).getChildAt(index % 4) as TextView
            // The picked cell is drawn bold.
            assertEquals(Typeface.BOLD, cell.typeface.style)
        }
    }

    @Test
    fun journalLinePrefersPlannedThenLastCompleted() {
        // Pausing and resuming makes the fragment read the journal again after each insert.
        waitFor { root.text(R.id.journal_line) == "还没有出行记录" }
        TestSupport.trip(db, "ended", true, "东湖", 1_700_000_000_000)
        controller.pause().resume()
        waitFor { root.text(R.id.journal_line).startsWith("上次出行：东湖") }
        // A planned trip wins over the completed one, even with the same date.
        TestSupport.trip(db, "planned", false, "西湖", 1_700_000_000_000)
        controller.pause().resume()
        waitFor { root.text(R.id.journal_line).startsWith("计划出行：西湖") }
    }

    @Test
    fun currentTermAndMoonPhaseFollowTheDate() {
        // The term starting on 4 Feb holds on that day, the previous term still holds on 3 Feb,
        // and 2 Jan falls before January's first term, so it wraps to the last listed term.
        assertEquals("立春", SolarTermUtil.currentTerm(LocalDate.of(2026, 2, 4)).name)
        assertEquals("大寒", SolarTermUtil.currentTerm(LocalDate.of(2026, 2, 3)).name)
        assertEquals("冬至", SolarTermUtil.currentTerm(LocalDate.of(2027, 1, 2)).name)
        // 2024-01-11 is 8771 days after the reference new moon, which is 297 synodic months plus
        // about 0.42 days. 0.42 / 29.53 × 8 + 0.5 ≈ 0.61 gives index 0. On 2024-01-25 the age is
        // about 14.42 days, and 14.42 / 29.53 × 8 + 0.5 ≈ 4.41 gives index 4.
        assertEquals("新月", SolarTermUtil.moonPhaseLabel(LocalDate.of(2024, 1, 11)))
        assertEquals("满月", SolarTermUtil.moonPhaseLabel(LocalDate.of(2024, 1, 25)))
    }
}
