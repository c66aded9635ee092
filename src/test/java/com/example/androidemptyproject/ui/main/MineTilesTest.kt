/*
 * Opens each screen behind the Mine tab's tiles and checks what it shows against rows put in with
 * SQL. The screens are the spot board columns, the fishery book's calendar, notes and species
 * list, float notes, article lists, badges, stats and the journal. Most checks read every shown
 * text in the window through shown. waitFor lets database work resume on the main looper before
 * each assertion. confirm presses a dialog's positive button and idles the looper so that the
 * button's effect is applied.
 */
package com.example.androidemptyproject.ui.main

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.example.androidemptyproject.R
import com.example.androidemptyproject.TestSupport
import com.example.androidemptyproject.TestSupport.text
import com.example.androidemptyproject.TestSupport.texts
import com.example.androidemptyproject.TestSupport.waitFor
import com.example.androidemptyproject.ui.fishery.FisheryBookActivity
import com.example.androidemptyproject.ui.journal.MyJournalActivity
import com.example.androidemptyproject.ui.journal.StatsActivity
import com.example.androidemptyproject.ui.mine.ArticleListActivity
import com.example.androidemptyproject.ui.mine.BadgeListActivity
import com.example.androidemptyproject.ui.school.FloatNoteListActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MineTilesTest {

    private val db = TestSupport.freshDatabase()
    private val app = RuntimeEnvironment.getApplication()

    private fun <T : Activity> start(type: Class<T>) = Robolectric.buildActivity(type).setup().get()
    private fun shown(activity: Activity) = texts(activity.window.decorView)
    /**
     * Fails with a cast error unless the latest dialog is an AlertDialog.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun tilesOpenTheirScreens() {
        val main = start(MainActivity::class.java)
        main.switchToTab(R.id.tab_mine)
        main.supportFragmentManager.executePendingTransactions()
        val grid = main.findViewById<ViewGroup>(R.id.action_grid)
        // Flattens the grid's rows into one tile list in reading order.
        val tiles = (0 until grid.childCount).flatMap { row -> (grid.getChildAt(row) as ViewGroup).let { r -> (0 until r.childCount).map { r.getChildAt(it) } } }
        // Every listed tile must start an activity, and the short class name is cut down to its
        // simple name. Tiles 4 and 5 both open ArticleListActivity.
        val opened = listOf(0, 2, 3, 4, 5, 6, 7, 8).map { tiles[it].performClick(); shadowOf(main).nextStartedActivity.component!!.shortClassName.substringAfterLast('.') }
        assertEquals(listOf("FisheryBookActivity", "QuizActivity", "FloatNoteListActivity", "ArticleListActivity", "ArticleListActivity", "BadgeListActivity", "StatsActivity", "MyJournalActivity"), opened)
        // Tile 1 switches MainActivity to the spot tab in place rather than starting an activity.
        tiles[1].performClick()
        main.supportFragmentManager.executePendingTransactions()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragment_container) is SpotFragment)
    }

    @Test
    fun spotBoardShowsColumnsAndEmptyStates() {
        val main = start(MainActivity::class.java)
        main.switchToTab(R.id.tab_discover)
        main.supportFragmentManager.executePendingTransactions()
        // Before any trip exists, the draft column must show its empty text.
        waitFor { shown(main).contains("没有草稿") }
        TestSupport.trip(db, "draft", false, "草稿湖", 1)
        TestSupport.trip(db, "ended", true, "归档湖", 2)
        // After the inserts, a column tap must show counts that include the new rows: one draft,
        // no plans, one archived.
        main.findViewById<View>(R.id.tab_archive).performClick()
        waitFor { shown(main).containsAll(listOf("草稿（1）", "计划（0）", "归档（1）", "归档湖")) }
        main.findViewById<View>(R.id.tab_planned).performClick()
        waitFor { shown(main).contains("没有计划") }
    }

    @Test
    fun fisheryBookCalendarNotesAndSpecies() {
        // A completed trip dated now must appear under today's calendar cell.
        TestSupport.trip(db, "ended", true, "东湖", System.currentTimeMillis())
        val book = Robolectric.buildActivity(FisheryBookActivity::class.java, FisheryBookActivity.intent(app)).setup().get()
        val today = java.time.LocalDate.now()
        waitFor { book.findViewById<ViewGroup>(R.id.calendar_grid).childCount > 0 }
        val cells = texts(book.findViewById(R.id.calendar_grid))
        val grid = book.findViewById<ViewGroup>(R.id.calendar_grid)
        // The cells are laid out in rows of seven, so the index of today's number gives the row as
        // index / 7 and the cell as index % 7. For example, index 17 is row 2, cell 3.
        val index = cells.indexOf(today.dayOfMonth.toString())
        (grid.getChildAt(index / 7) as ViewGroup).getChildAt(index % 7).performClick()
        assertTrue(shown(book).containsAll(listOf("${today.monthValue}月${today.dayOfMonth}日 的出行", "东湖")))

        val tabs = book.findViewById<ViewGroup>(R.id.tabs)
        // Tab 1 holds the notes. Saving with no title must show 请填写标题 and add no note.
        tabs.getChildAt(1).performClick()
        book.findViewById<View>(R.id.btn_add_note).performClick()
        confirm()
        assertEquals("请填写标题", ShadowToast.getTextOfLatestToast())
        // The first child of the first group in the dialog's custom view is treated as the title
        // field.
        book.findViewById<View>(R.id.btn_add_note).performClick()
        (ShadowDialog.getLatestDialog().findViewById<ViewGroup>(androidx.appcompat.R.id.custom).getChildAt(0) as ViewGroup).getChildAt(0).let { (it as EditText).setText("春季禁渔") }
        confirm()
        waitFor { shown(book).contains("春季禁渔") }

        tabs.getChildAt(2).performClick()
        // Tab 2 holds the species checklist; checking its first box must add one species_checks
        // row.
        waitFor { book.findViewById<ViewGroup>(R.id.checklist).childCount > 0 }
        (book.findViewById<ViewGroup>(R.id.checklist).getChildAt(0) as CheckBox).isChecked = true
        waitFor { runBlocking { db.speciesCheckDao().count() } == 1 }
    }

    @Test
    fun floatNoteIsAdded() {
        val notes = start(FloatNoteListActivity::class.java)
        notes.findViewById<View>(R.id.btn_action).performClick()
        // Only the water field is filled, and the new row must start with it.
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.input_water).setText("水库")
        confirm()
        waitFor { shown(notes).any { it.startsWith("水库") } }
    }

    @Test
    fun articleListsShowEmptyStatesAndRows() {
        // With no favourites, the fav list shows its empty text.
        val favorites = Robolectric.buildActivity(ArticleListActivity::class.java, ArticleListActivity.intent(app, "fav")).setup().get()
        waitFor { shown(favorites).contains("还没有收藏") }
        TestSupport.sql(db, "INSERT INTO read_progress VALUES('a1', 1)")
        val read = Robolectric.buildActivity(ArticleListActivity::class.java, ArticleListActivity.intent(app, "read")).setup().get()
        // Article a1, marked read with SQL, must appear in the read list under this title.
        waitFor { shown(read).contains("冬季钓鲫要点") }
        read.findViewById<ViewGroup>(R.id.content).getChildAt(0).performClick()
        // Tapping a row must start the article page with the row's id in extra_article_id.
        assertEquals("a1", shadowOf(read).nextStartedActivity.getStringExtra("extra_article_id"))
    }

    @Test
    fun badgesUnlockAtTheirCount() {
        val none = start(BadgeListActivity::class.java)
        // With no rows, none of the ten badges is unlocked. A single read article must unlock the
        // first badge in the grid.
        waitFor { none.text(R.id.badge_summary) == "已解锁 0 / 10" }
        TestSupport.sql(db, "INSERT INTO read_progress VALUES('a1', 1)")
        val badges = start(BadgeListActivity::class.java)
        waitFor { badges.text(R.id.badge_summary) == "已解锁 1 / 10" }
        assertEquals("已解锁", badges.findViewById<ViewGroup>(R.id.badge_grid).getChildAt(0).text(R.id.badge_status))
    }

    @Test
    fun statsAndJournalFollowTheRows() {
        val empty = listOf(start(StatsActivity::class.java), start(MyJournalActivity::class.java))
        // With no trips, stats show a 0% release ratio and the journal shows its empty text.
        waitFor { empty[0].text(R.id.release_ratio) == "放流率 0%" && shown(empty[1]).contains("还没有日志") }
        TestSupport.trip(db, "ended", true, "东湖", 1)
        TestSupport.trip(db, "planned", false, "西湖", 2)
        // Two catches on trip 1, one of them released, give 2 fish and a 50% release ratio.
        TestSupport.sql(db, "INSERT INTO catches(tripId, species, released) VALUES(1, '鲫鱼', 1), (1, '鲫鱼', 0)")
        val stats = start(StatsActivity::class.java)
        waitFor { shown(stats).containsAll(listOf("完成出行 1 次 · 渔获 2 尾", "放流率 50%", "鲫鱼", "2 尾")) }
        val journal = start(MyJournalActivity::class.java)
        // The journal must list both trips, planned included, newest date first: 西湖 at 2 before 东湖
        // at 1.
        waitFor { shown(journal).filter { it.endsWith("湖") } == listOf("西湖", "东湖") }
    }
}
