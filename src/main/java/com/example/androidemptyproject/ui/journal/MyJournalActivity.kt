/*
 * My journal: every trip, newest first, with its date, spot and status, or the empty state.
 */
package com.example.androidemptyproject.ui.journal

import android.os.Bundle
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.AppDatabase
import com.example.androidemptyproject.ui.widget.PageHeader
import com.example.androidemptyproject.ui.widget.Rows
import kotlinx.coroutines.launch

/**
 * 我的钓鱼日志。
 */
class MyJournalActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The trip rows go into the view with id content, which is found after setContent has run.
        PageHeader.setContent(this, getString(R.string.my_journal_title))
        lifecycleScope.launch {
            // The journal lists every trip, archived or not, newest first by dateMillis.
            val trips = AppDatabase.getInstance(this@MyJournalActivity).tripDao().getAll()
            val list = findViewById<LinearLayout>(R.id.content)
            // The empty state is added only when there are no trips. In that case forEach then
            // adds nothing.
            if (trips.isEmpty()) Rows.empty(list, R.string.empty_log_title, R.string.empty_log_message)
            trips.forEach { Rows.trip(list, it) }
        }
    }
}
