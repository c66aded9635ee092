/*
 * Covers the Mine tab. Its stat rail counts rows put in with SQL, the profile sheet saves a
 * nickname and a bio, and logout asks for confirmation and clears the token. The FAQ and About
 * links must open their screens, and the journal repository splits trips by completion. mine
 * builds a new MainActivity on each call, switches to the Mine tab and returns the fragment
 * container as the root for lookups.
 */
package com.example.androidemptyproject.ui.main

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.example.androidemptyproject.R
import com.example.androidemptyproject.TestSupport
import com.example.androidemptyproject.TestSupport.text
import com.example.androidemptyproject.TestSupport.waitFor
import com.example.androidemptyproject.config.AppConfig
import com.example.androidemptyproject.ui.mine.AboutActivity
import com.example.androidemptyproject.ui.mine.FaqActivity
import com.example.androidemptyproject.util.SolarTermUtil
import com.example.androidemptyproject.util.UserPrefs
import com.example.androidemptyproject.util.journalRepository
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

@RunWith(RobolectricTestRunner::class)
class MineFragmentTest {

    /**
     * Reset per test instance, so rows inserted by one test never reach another.
     */
    private val db = TestSupport.freshDatabase()

    private fun mine(): View {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.switchToTab(R.id.tab_mine)
        activity.supportFragmentManager.executePendingTransactions()
        return activity.findViewById(R.id.fragment_container)
    }

    @Test
    fun showsProfileTermCountsAndTiles() {
        // The rows are two read articles, one completed and one planned trip, one path exam and
        // three checked species. The first four rail numbers must then read 2, 1, 1, 3.
        listOf("a1", "a2").forEach { TestSupport.sql(db, "INSERT INTO read_progress VALUES(?, 1)", it) }
        TestSupport.trip(db, "ended", true, "东湖", 1)
        TestSupport.trip(db, "planned", false, "西湖", 2)
        TestSupport.sql(db, "INSERT INTO path_exams(pathId) VALUES('p1')")
        listOf("鲫鱼", "鲤鱼", "草鱼").forEach { TestSupport.sql(db, "INSERT INTO species_checks VALUES(?, 1)", it) }
        val root = mine()
        val rail = root.findViewById<ViewGroup>(R.id.stat_rail)
        waitFor { (0 until 4).map { rail.getChildAt(it).text(R.id.stat_num) } == listOf("2", "1", "1", "3") }
        assertEquals("钓友", root.text(R.id.tv_nickname))
        assertEquals("当前节气 · ${SolarTermUtil.currentTerm().name}", root.text(R.id.tv_term_name))
        val grid = root.findViewById<ViewGroup>(R.id.action_grid)
        // The action grid holds rows of tiles; summing the children of all rows must give ten
        // tiles.
        assertEquals(10, (0 until grid.childCount).sumOf { (grid.getChildAt(it) as ViewGroup).childCount })
    }

    @Test
    fun editProfileSavesAndEmptyNicknameFallsBack() {
        val root = mine()
        // Each pair holds what is typed and what the header must show; an empty nickname falls
        // back to 钓友.
        listOf("老王" to "老王", "" to "钓友").forEach { (typed, shown) ->
            root.findViewById<View>(R.id.ll_user_info).performClick()
            val sheet = ShadowDialog.getLatestDialog()
            sheet.findViewById<EditText>(R.id.input_nickname).setText(typed)
            sheet.findViewById<EditText>(R.id.input_bio).setText("爱钓鲫鱼")
            sheet.findViewById<View>(R.id.btn_save).performClick()
            assertEquals(listOf(shown, "爱钓鲫鱼"), listOf(root.text(R.id.tv_nickname), root.text(R.id.tv_bio)))
        }
    }

    @Test
    fun logoutAsksThenShowsTheLoginHint() {
        // The token is saved before the tab is built, so the tab starts in the logged-in state.
        UserPrefs.saveAccessToken("token")
        val root = mine()
        assertEquals("退出登录", root.text(R.id.tv_login_hint))
        // Logout must ask first; only the dialog's positive button goes on to log out.
        root.findViewById<View>(R.id.btn_logout).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // waitFor runs the main looper until the token is gone, and the header is checked after
        // that.
        waitFor { !UserPrefs.isLoggedIn() }
        assertEquals("立即登录", root.text(R.id.tv_login_hint))
        assertEquals(View.GONE, root.findViewById<View>(R.id.btn_logout).visibility)
    }

    @Test
    fun faqAndAboutOpenWithTheirText() {
        val root = mine()
        val activity = root.context as MainActivity
        root.findViewById<View>(R.id.link_faq).performClick()
        val faq = Robolectric.buildActivity(FaqActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("没有网络能用吗？", faq.findViewById<ViewGroup>(R.id.faq_list).getChildAt(0).text(R.id.faq_q))
        root.findViewById<View>(R.id.link_about).performClick()
        val about = Robolectric.buildActivity(AboutActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // On a view, findViewById returns the view itself when the ids match, so
        // text(R.id.about_version) reads that view's own text.
        assertTrue(about.findViewById<View>(R.id.about_version).text(R.id.about_version).endsWith("v1.0"))
        assertTrue(about.findViewById<View>(R.id.value).text(R.id.value).contains(AppConfig.CONTACT_EMAIL))
    }

    @Test
    fun repositorySplitsTripsByCompletedNewestFirst() {
        // getTrips(false) must return both incomplete trips, draft and planned, newest date first:
        // C at 3 before A at 1. getTrips(true) must return only the completed trip.
        TestSupport.trip(db, "draft", false, "A", 1)
        TestSupport.trip(db, "ended", true, "B", 2)
        TestSupport.trip(db, "planned", false, "C", 3)
        val repo = RuntimeEnvironment.getApplication().journalRepository()
        assertEquals(listOf("C", "A"), runBlocking { repo.getTrips(false) }.map { it.spotNameSnapshot })
        assertEquals(listOf("B"), runBlocking { repo.getTrips(true) }.map { it.spotNameSnapshot })
    }
}
