/*
 * The frame of the plain screens: activity_simple_toolbar (a title bar with back over a scrolling
 * column, content) with the screen's own body layout inflated into that column.
 */
package com.example.androidemptyproject.ui.widget

import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.example.androidemptyproject.R

/**
 * 页面标题栏与内容区。
 */
object PageHeader {

    /** Shows the frame titled [title], with [body] (0 for none) inside its content column. */
    fun setContent(activity: Activity, title: CharSequence, @LayoutRes body: Int = 0) {
        activity.setContentView(R.layout.activity_simple_toolbar)
        if (body != 0) activity.layoutInflater.inflate(body, activity.findViewById<ViewGroup>(R.id.content))
        bind(activity, title)
    }

    /** Binds the title bar of a layout that holds btn_back and toolbar_title. */
    fun bind(activity: Activity, title: CharSequence) {
        activity.findViewById<TextView>(R.id.toolbar_title).text = title
        activity.findViewById<TextView>(R.id.btn_back).setOnClickListener { activity.finish() }
    }
}
