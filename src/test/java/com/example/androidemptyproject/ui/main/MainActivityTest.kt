/*
 * Checks that the app runs through its manifest Application class. MainActivity must open on the
 * home tab with AlmanacFragment. It then swaps fragments both through switchToTab and through a
 * tab click, and the selected state must follow the shown tab.
 */
package com.example.androidemptyproject.ui.main

import android.widget.TextView
import com.example.androidemptyproject.App
import com.example.androidemptyproject.R
import com.example.androidemptyproject.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsThroughManifestAndSwitchesTabs() {
        TestSupport.freshDatabase()
        assertTrue(RuntimeEnvironment.getApplication() is App)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragments = activity.supportFragmentManager
        assertTrue(fragments.findFragmentById(R.id.fragment_container) is AlmanacFragment)
        assertTrue(activity.findViewById<TextView>(R.id.tab_home).isSelected)

        // Fragment commits run later on the main thread, so executePendingTransactions runs before
        // each fragment check.
        activity.switchToTab(R.id.tab_mine)
        fragments.executePendingTransactions()
        assertTrue(fragments.findFragmentById(R.id.fragment_container) is MineFragment)
        activity.findViewById<TextView>(R.id.tab_discover).performClick()
        fragments.executePendingTransactions()
        assertTrue(fragments.findFragmentById(R.id.fragment_container) is SpotFragment)
        assertEquals(listOf(false, true, false), listOf(R.id.tab_home, R.id.tab_discover, R.id.tab_mine).map {
            activity.findViewById<TextView>(it).isSelected
        })
    }
}
