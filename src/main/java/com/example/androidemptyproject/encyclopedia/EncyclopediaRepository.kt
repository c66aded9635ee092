/*
 * Loads the encyclopedia articles from assets/articles.json and finds one by id. The solar terms'
 * articleIds and the read and favourite records point at these ids.
 */
package com.example.androidemptyproject.encyclopedia

import android.content.Context
import com.example.androidemptyproject.util.readJsonAsset

/** 文章的一节。 */
data class ArticleSection(
    val title: String,
    val body: String,
)

/** 百科文章。 */
data class Article(
    val id: String,
    val title: String,
    val category: String,
    val minutes: Int,
    val sections: List<ArticleSection>,
)

/**
 * 百科文章仓库。
 */
object EncyclopediaRepository {

    private var articles: Map<String, Article> = emptyMap()

    fun load(context: Context) {
        if (articles.isNotEmpty()) return
        articles = context.readJsonAsset<Array<Article>>("articles.json").associateBy { it.id }
    }

    fun byId(id: String): Article? = articles[id]
}
