/*
 * One solar term in full: its start date, tip, fish and layer, bait, and its articles, each of
 * which opens the article screen.
 */
package com.example.androidemptyproject.ui.school

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.example.androidemptyproject.R
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.ui.widget.PageHeader
import com.example.androidemptyproject.ui.wiki.ArticleDetailActivity
import com.example.androidemptyproject.util.SolarTermUtil

/**
 * 节气详情。
 */
class SolarTermDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both sources are loaded before any lookup below. The term and its articles come from
        // them.
        SolarTermUtil.load(this)
        EncyclopediaRepository.load(this)
        val termId = intent.getStringExtra(EXTRA_TERM_ID)
        // first throws NoSuchElementException when no term has this id, and also when the extra is
        // missing (null). Callers must open the screen through intent() with a known id.
        val term = SolarTermUtil.allTerms().first { it.id == termId }
        // Must come before the findViewById calls below, because those views live in the body
        // layout that this inflates into the frame.
        PageHeader.setContent(this, term.name, R.layout.activity_solar_term_detail)
        findViewById<TextView>(R.id.detail_meta).text = term.dateLabel()
        findViewById<TextView>(R.id.detail_intro).text = term.tip
        // The format string gets two arguments, the fish and then the layer.
        findViewById<TextView>(R.id.detail_fish_layer).text = getString(R.string.solar_detail_fishing, term.fish, term.layer)
        findViewById<TextView>(R.id.detail_bait).text = term.baitHint
        val container = findViewById<LinearLayout>(R.id.articles_container)
        // Ids with no matching article are dropped. The rest keep the order of articleIds, so an
        // article strip appears only for an article that exists.
        term.articleIds.mapNotNull { EncyclopediaRepository.byId(it) }.forEach { article ->
            val row = LayoutInflater.from(this).inflate(R.layout.item_almanac_article_strip, container, false)
            row.findViewById<TextView>(R.id.title).text = article.title
            row.setOnClickListener { startActivity(ArticleDetailActivity.intent(this, article.id)) }
            container.addView(row)
        }
    }

    companion object {
        private const val EXTRA_TERM_ID = "extra_term_id"

        /**
         * The only way the term id is passed in. onCreate needs it to find the term.
         */
        fun intent(context: Context, termId: String): Intent =
            Intent(context, SolarTermDetailActivity::class.java).putExtra(EXTRA_TERM_ID, termId)
    }
}
