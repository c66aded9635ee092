/*
 * The spot tab: a board of the user's trips in three columns (drafts, planned, archive) with their
 * counts. Picking a column lists its trips, newest first, or that column's empty state. The board
 * is read again on every resume.
 */
package com.example.androidemptyproject.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.AppDatabase
import com.example.androidemptyproject.data.local.Trip
import com.example.androidemptyproject.ui.widget.Rows
import com.example.androidemptyproject.ui.widget.TabVisuals
import kotlinx.coroutines.launch

/**
 * 钓点页：出行看板（草稿 / 计划 / 归档）。
 */
class SpotFragment : Fragment() {

    /**
     * One column of the board: its tab, the tab's count format, the empty-state texts and the trip
     * status (as Rows.status names it) that it holds.
     */
    private class Column(
        val tabId: Int,
        val countFmt: Int,
        val emptyTitle: Int,
        val emptyMessage: Int,
        val status: Int,
    ) {
        fun holds(trip: Trip) = Rows.status(trip) == status
    }

    private val columns = listOf(
        Column(
            R.id.tab_draft, R.string.spot_tab_draft_fmt, R.string.spot_empty_draft_title, R.string.spot_empty_draft_message,
            R.string.trip_status_draft,
        ),
        Column(
            R.id.tab_planned, R.string.spot_tab_planned_fmt, R.string.spot_empty_planned_title, R.string.spot_empty_planned_message,
            R.string.trip_status_planned,
        ),
        Column(
            R.id.tab_archive, R.string.spot_tab_archive_fmt, R.string.spot_empty_archive_title, R.string.spot_empty_archive_message,
            R.string.trip_status_ended,
        ),
    )

    private var selected = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_spot, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        columns.forEachIndexed { index, column ->
            view.findViewById<View>(column.tabId).setOnClickListener {
                selected = index
                refresh(view)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        view?.let { refresh(it) }
    }

    private fun refresh(root: View) {
        lifecycleScope.launch {
            val trips = AppDatabase.getInstance(requireContext()).tripDao().getAll()
            columns.forEachIndexed { index, column ->
                val tab = root.findViewById<TextView>(column.tabId)
                tab.text = getString(column.countFmt, trips.count(column::holds))
                TabVisuals.markTab(tab, index == selected)
            }
            val column = columns[selected]
            val list = root.findViewById<LinearLayout>(R.id.list)
            list.removeAllViews()
            val shown = trips.filter(column::holds)
            if (shown.isEmpty()) Rows.empty(list, column.emptyTitle, column.emptyMessage)
            shown.forEach { Rows.trip(list, it) }
        }
    }
}
