/*
 * One of the 24 solar terms as read from assets/solar_terms.json: its start date (month and day),
 * the fish, water layer and bait it suits, a tip, and the ids of its encyclopedia articles.
 */
package com.example.androidemptyproject.util

/**
 * 节气。
 */
data class SolarTerm(
    val id: String,
    val name: String,
    val month: Int,
    val day: Int,
    val fish: String,
    val layer: String,
    val baitHint: String,
    val tip: String,
    val articleIds: List<String>,
) {
    /** 起始日期，例如 "2月4日"。 */
    fun dateLabel(): String = "${month}月${day}日"
}
