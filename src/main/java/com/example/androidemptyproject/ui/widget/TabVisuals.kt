/*
 * Shared look of the tab pages: the page background, the banner at the top of a tab
 * (view_tab_banner: an image with a title and subtitle over it) and the colour of a selected tab.
 */
package com.example.androidemptyproject.ui.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.example.androidemptyproject.R

/**
 * 标签页背景与横幅。
 */
object TabVisuals {

    fun bindBackground(root: View, @DrawableRes drawable: Int) {
        root.setBackgroundResource(drawable)
    }

    fun bindBanner(banner: View, @DrawableRes image: Int, @StringRes title: Int, @StringRes subtitle: Int) {
        banner.findViewById<ImageView>(R.id.banner_image).setImageResource(image)
        banner.findViewById<TextView>(R.id.banner_title).setText(title)
        banner.findViewById<TextView>(R.id.banner_subtitle).setText(subtitle)
    }

    /** Colours [tab] as the selected tab or as one of the others. */
    fun markTab(tab: TextView, selected: Boolean) {
        tab.setTextColor(ContextCompat.getColor(tab.context, if (selected) R.color.tab_selected else R.color.tab_unselected))
    }
}
