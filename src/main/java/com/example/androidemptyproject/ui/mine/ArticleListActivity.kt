/*
 * Lists the articles the user favourited ("fav") or read ("read"), newest first, with their titles
 * from EncyclopediaRepository; a row opens the article, and an empty list shows its empty state.
 * The list is read again on every resume, so unfavouriting in the article shows on return.
 */
package com.example.androidemptyproject.ui.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.AppDatabase
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.ui.widget.PageHeader
import com.example.androidemptyproject.ui.widget.Rows
import com.example.androidemptyproject.ui.wiki.ArticleDetailActivity
import kotlinx.coroutines.launch

/**
 * 我的收藏 / 阅读记录。
 */
class ArticleListActivity : AppCompatActivity() {

    private val favorites by lazy { intent.getStringExtra(EXTRA_MODE) == MODE_FAV }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PageHeader.setContent(this, getString(if (favorites) R.string.mine_action_fav else R.string.mine_action_read))
        EncyclopediaRepository.load(this)
    }

    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            val db = AppDatabase.getInstance(this@ArticleListActivity)
            val rows = if (favorites) {
                db.favoriteDao().getAll().map { it.articleId to it.createdAt }
            } else {
                db.readProgressDao().getAll().map { it.articleId to it.readAt }
            }
            val list = findViewById<LinearLayout>(R.id.content)
            list.removeAllViews()
            if (rows.isEmpty()) {
                if (favorites) Rows.empty(list, R.string.empty_fav_title, R.string.empty_fav_message)
                else Rows.empty(list, R.string.empty_read_title, R.string.empty_read_message)
            }
            rows.forEach { (articleId, time) ->
                val article = EncyclopediaRepository.byId(articleId) ?: return@forEach
                Rows.twoLine(list, article.title, "${article.category} · ${Rows.date(time)}").setOnClickListener {
                    startActivity(ArticleDetailActivity.intent(this@ArticleListActivity, article.id))
                }
            }
        }
    }

    companion object {
        private const val EXTRA_MODE = "extra_mode"
        private const val MODE_FAV = "fav"

        /** [mode] is "fav" for favourites or "read" for the read history. */
        fun intent(context: Context, mode: String): Intent =
            Intent(context, ArticleListActivity::class.java).putExtra(EXTRA_MODE, mode)
    }
}
