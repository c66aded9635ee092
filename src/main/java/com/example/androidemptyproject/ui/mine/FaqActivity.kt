/*
 * The FAQ page: a header and one card for each FAQ string. Each string holds the question on its
 * first line and the answer after it.
 */
package com.example.androidemptyproject.ui.mine

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.example.androidemptyproject.R
import com.example.androidemptyproject.ui.widget.PageHeader

/**
 * 常见问题。
 */
class FaqActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PageHeader.setContent(this, getString(R.string.faq_toolbar_title), R.layout.activity_faq)
        val list = findViewById<LinearLayout>(R.id.faq_list)
        listOf(R.string.faq_hint_offline, R.string.faq_hint_storage, R.string.faq_hint_achievement).forEach { res ->
            val (question, answer) = getString(res).split("\n", limit = 2)
            val card = LayoutInflater.from(this).inflate(R.layout.item_faq_card, list, false)
            card.findViewById<TextView>(R.id.faq_q).text = question
            card.findViewById<TextView>(R.id.faq_a).text = answer
            list.addView(card)
        }
    }
}
