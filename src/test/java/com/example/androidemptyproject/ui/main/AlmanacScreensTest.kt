/*
 * Follows the dashboard into its detail screens. A long press on a grid cell opens the term
 * detail, a strip article opens its page with read and favourite buttons, the inline quiz opens
 * today's question, and the layer tile opens the layer guide. Each screen is reached through open,
 * which clicks in MainActivity, checks which activity was started and builds it from that same
 * intent, so extras arrive as in the app. Saved results are checked by counting database rows and
 * by building the screen again.
 */
package com.example.androidemptyproject.ui.main

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.example.androidemptyproject.R
import com.example.androidemptyproject.TestSupport
import com.example.androidemptyproject.TestSupport.text
import com.example.androidemptyproject.TestSupport.texts
import com.example.androidemptyproject.TestSupport.waitFor
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.encyclopedia.QuizRepository
import com.example.androidemptyproject.ui.journal.QuizActivity
import com.example.androidemptyproject.ui.layer.LayerGuideActivity
import com.example.androidemptyproject.ui.school.SolarTermDetailActivity
import com.example.androidemptyproject.ui.wiki.ArticleDetailActivity
import com.example.androidemptyproject.util.SolarTermUtil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AlmanacScreensTest {

    private val db = TestSupport.freshDatabase()
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * nextStartedActivity takes the intent off the queue, so each click must start one activity.
     * The !! fails the test if the intent names no component.
     */
    private fun <T : AppCompatActivity> open(type: Class<T>, click: () -> Unit): T {
        click()
        val intent: Intent = shadowOf(main).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    @Test
    fun longPressOpensTermDetailWithArticles() {
        // Row 1, cell 1 of a four-wide grid is term index 5.
        val term = SolarTermUtil.allTerms()[5]
        val grid = main.findViewById<LinearLayout>(R.id.term_grid)
        val detail = open(SolarTermDetailActivity::class.java) { (grid.getChildAt(1) as ViewGroup).getChildAt(1).performLongClick() }
        // texts reads only shown views, so these four values must be visible somewhere in the
        // window.
        assertTrue(texts(detail.window.decorView).containsAll(listOf(term.name, term.dateLabel(), term.tip, term.baitHint)))
        val articles = detail.findViewById<LinearLayout>(R.id.articles_container)
        assertEquals(term.articleIds.map { EncyclopediaRepository.byId(it)!!.title }, (0 until articles.childCount).map { articles.getChildAt(it).text(R.id.title) })
    }

    @Test
    fun articleIsMarkedReadOnceAndFavourited() {
        val strip = main.findViewById<LinearLayout>(R.id.articles_strip)
        val article = open(ArticleDetailActivity::class.java) { strip.getChildAt(0).performClick() }
        assertEquals(strip.getChildAt(0).text(R.id.title), article.text(R.id.title))
        // Tapping read twice must still leave a single read_progress row.
        repeat(2) { article.findViewById<View>(R.id.btn_read).performClick() }
        article.findViewById<View>(R.id.btn_fav).performClick()
        waitFor { article.text(R.id.btn_read) == "已读" && article.text(R.id.btn_fav) == "已收藏" }
        assertEquals(1, runBlocking { db.readProgressDao().count() })
        // A second activity built from the same intent must load the read and favourite state
        // again from the database.
        val again = Robolectric.buildActivity(ArticleDetailActivity::class.java, article.intent).setup().get()
        waitFor { again.text(R.id.btn_read) == "已读" && again.text(R.id.btn_fav) == "已收藏" }
    }

    @Test
    fun quizAnswerIsKeptForTheDay() {
        val question = QuizRepository.questionForToday()
        val quiz = open(QuizActivity::class.java) { main.findViewById<View>(R.id.btn_quiz_inline).performClick() }
        assertEquals(question.prompt, quiz.text(R.id.prompt))
        // Clicking the option at the answer index must give the correct-answer line followed by
        // the explanation.
        quiz.findViewById<ViewGroup>(R.id.options).getChildAt(question.answer).performClick()
        assertEquals("回答正确！\n${question.explanation}", quiz.text(R.id.result))
        waitFor { runBlocking { db.dailyQuizDao().count() } == 1 }
        // A new QuizActivity started without extras must show the answer already given today.
        val again = Robolectric.buildActivity(QuizActivity::class.java).setup().get()
        waitFor { again.text(R.id.result).startsWith("回答正确") }
    }

    @Test
    fun layerGuideMarksTheCurrentLayer() {
        val term = SolarTermUtil.currentTerm()
        val guide = open(LayerGuideActivity::class.java) { main.findViewById<View>(R.id.tile_layer).performClick() }
        val rows = guide.findViewById<LinearLayout>(R.id.content)
        // Only rows with a visible badge count as marked. Exactly one must be marked, the current
        // term's layer, and its badge must name the term.
        val marked = (0 until rows.childCount).map { rows.getChildAt(it) }.filter { it.findViewById<View>(R.id.badge).visibility == View.VISIBLE }
        assertEquals(listOf(term.layer), marked.map { it.text(R.id.name) })
        assertEquals(term.name, marked[0].text(R.id.badge))
    }
}
