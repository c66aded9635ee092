/*
 * Edge-to-edge helpers: the activity draws behind the system bars, and chosen views take the bars'
 * insets as padding or margin so that their content stays clear of them.
 */
package com.example.androidemptyproject.util

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

/**
 * 沉浸式状态栏与系统栏间距处理。
 */
object SystemBars {

    fun Activity.enableEdgeToEdge() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
    }

    /**
     * Adds the top and/or bottom system-bar inset to the view's own padding (or margin), keeping
     * the values it had in the layout as the base.
     */
    fun View.applySystemBarInsets(top: Boolean = false, bottom: Boolean = false, asPadding: Boolean = true) {
        val base = intArrayOf(paddingTop, paddingBottom)
        val params = layoutParams as? ViewGroup.MarginLayoutParams
        val baseMargin = intArrayOf(params?.topMargin ?: 0, params?.bottomMargin ?: 0)
        ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val addTop = if (top) bars.top else 0
            val addBottom = if (bottom) bars.bottom else 0
            if (asPadding) {
                view.setPadding(view.paddingLeft, base[0] + addTop, view.paddingRight, base[1] + addBottom)
            } else if (params != null) {
                params.topMargin = baseMargin[0] + addTop
                params.bottomMargin = baseMargin[1] + addBottom
                view.layoutParams = params
            }
            insets
        }
    }
}
