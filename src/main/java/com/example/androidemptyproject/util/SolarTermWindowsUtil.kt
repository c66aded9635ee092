/*
 * Loads assets/time_windows.json: each term belongs to a season, and each season has its good
 * fishing windows of the day. Also holds the disclaimer shown under them.
 */
package com.example.androidemptyproject.util

import android.content.Context

/** 一个时段：名称、时间范围、提示。 */
data class TimeWindow(
    val label: String,
    val range: String,
    val hint: String,
)

/**
 * 节气对应的作钓时段。
 */
object SolarTermWindowsUtil {

    private class WindowsData(
        val disclaimer: String,
        val seasons: Map<String, String>,
        val windows: Map<String, List<TimeWindow>>,
    )

    private var data: WindowsData? = null

    fun load(context: Context) {
        if (data != null) return
        data = context.readJsonAsset<WindowsData>("time_windows.json")
    }

    fun windowsFor(termId: String): List<TimeWindow> =
        data?.let { it.windows[it.seasons[termId]] }.orEmpty()

    fun disclaimerText(): String = data?.disclaimer.orEmpty()
}
