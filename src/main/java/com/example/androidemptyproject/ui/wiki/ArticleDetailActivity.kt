/*
 * One encyclopedia article: title, category, read time and sections. "Mark read" stores a read
 * record (one per article, so marking again keeps one) and "favourite" toggles a Favorite; both
 * buttons show the stored state whenever the screen opens.
 */
package com.example.androidemptyproject.ui.wiki

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.AppDatabase
import com.example.androidemptyproject.data.local.Favorite
import com.example.androidemptyproject.data.local.ReadProgress
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.ui.widget.PageHeader
import kotlinx.coroutines.launch

/**
 * 文章详情。
 */
class ArticleDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The frame and body must be in place before the findViewById calls below.
        PageHeader.setContent(this, getString(R.string.article_toolbar_title), R.layout.activity_article_detail)
        // Loads the articles so byId below can find this one.
        EncyclopediaRepository.load(this)
        // A missing or unknown id closes the screen at once and returns from onCreate. The buttons
        // and database work below never run for it.
        val article = EncyclopediaRepository.byId(intent.getStringExtra(EXTRA_ARTICLE_ID).orEmpty()) ?: return finish()
        findViewById<TextView>(R.id.title).text = article.title
        findViewById<TextView>(R.id.article_category).text = article.category
        findViewById<TextView>(R.id.article_read_meta).text = getString(R.string.read_minutes, article.minutes)
        val sections = findViewById<LinearLayout>(R.id.article_sections)
        // One inflated section per entry, added in the article's order.
        article.sections.forEach { section ->
            val view = LayoutInflater.from(this).inflate(R.layout.item_article_section, sections, false)
            view.findViewById<TextView>(R.id.section_title).text = section.title
            view.findViewById<TextView>(R.id.section_body).text = section.body
            sections.addView(view)
        }

        val db = AppDatabase.getInstance(this)
        val btnRead = findViewById<TextView>(R.id.btn_read)
        val btnFav = findViewById<TextView>(R.id.btn_fav)
        // The label and the selected state of the buttons come only from this function. Every
        // change goes through refresh(), so the buttons show what is stored.
        fun showState(read: Boolean, favorite: Boolean) {
            btnRead.setText(if (read) R.string.article_marked_read else R.string.article_action_mark_read)
            btnFav.setText(if (favorite) R.string.article_action_fav_done else R.string.article_action_fav)
            btnFav.isSelected = favorite
        }
        // Reads both flags from the database, never from the buttons, so the buttons match what is
        // stored after each write.
        suspend fun refresh() = showState(db.readProgressDao().isRead(article.id), db.favoriteDao().isFavorite(article.id))

        btnRead.setOnClickListener {
            lifecycleScope.launch {
                // The timestamp records when the article was marked read. The read-history list
                // shows it.
                db.readProgressDao().insert(ReadProgress(article.id, System.currentTimeMillis()))
                refresh()
            }
        }
        btnFav.setOnClickListener {
            lifecycleScope.launch {
                // The toggle checks the stored state at click time. Tapping twice adds the
                // favourite and then removes it.
                if (db.favoriteDao().isFavorite(article.id)) {
                    db.favoriteDao().delete(article.id)
                } else {
                    db.favoriteDao().insert(Favorite(article.id, System.currentTimeMillis()))
                }
                // Runs after the write in the same coroutine, so the new state is the one shown.
                refresh()
            }
        }
        // Sets the buttons from stored state as soon as the screen opens.
        lifecycleScope.launch { refresh() }
    }

    companion object {
        private const val EXTRA_ARTICLE_ID = "extra_article_id"

        /**
         * The only way the article id is passed in. Without it, onCreate finishes at once.
         */
        fun intent(context: Context, articleId: String): Intent =
            Intent(context, ArticleDetailActivity::class.java).putExtra(EXTRA_ARTICLE_ID, articleId)
    }
}
