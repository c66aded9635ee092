/*
 * The launcher screen: a fragment container above a bottom bar of three tabs (almanac, spots,
 * mine). switchToTab shows the tab's fragment and marks the tab in the bar; other screens call it
 * to move between tabs.
 */
package com.example.androidemptyproject.ui.main

import android.graphics.Typeface
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.example.androidemptyproject.R
import com.example.androidemptyproject.ui.widget.TabVisuals

/**
 * 主页：底部三个标签（百科 / 钓点 / 我的）。
 */
class MainActivity : AppCompatActivity() {

    private val tabIds = listOf(R.id.tab_home, R.id.tab_discover, R.id.tab_mine)

    /** The id of the tab shown now; kept across recreation so the bar marks the right tab. */
    private var selectedTab = R.id.tab_home

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        tabIds.forEach { id -> findViewById<TextView>(id).setOnClickListener { switchToTab(id) } }
        if (savedInstanceState == null) {
            switchToTab(R.id.tab_home)
        } else {
            selectedTab = savedInstanceState.getInt(KEY_TAB, R.id.tab_home)
            markSelected()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_TAB, selectedTab)
    }

    /** Shows the fragment of [tabId] (one of tab_home, tab_discover, tab_mine). */
    fun switchToTab(tabId: Int) {
        val fragment: Fragment = when (tabId) {
            R.id.tab_discover -> SpotFragment()
            R.id.tab_mine -> MineFragment()
            else -> AlmanacFragment()
        }
        selectedTab = tabId
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commit()
        markSelected()
    }

    private fun markSelected() {
        tabIds.forEach { id ->
            val tab = findViewById<TextView>(id)
            val selected = id == selectedTab
            tab.isSelected = selected
            TabVisuals.markTab(tab, selected)
            tab.setTypeface(null, if (selected) Typeface.BOLD else Typeface.NORMAL)
        }
    }

    private companion object {
        const val KEY_TAB = "selected_tab"
    }
}
