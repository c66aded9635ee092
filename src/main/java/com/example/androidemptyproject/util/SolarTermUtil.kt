/*
 * Loads the 24 solar terms from assets/solar_terms.json (listed in calendar order, from Minor Cold
 * in January) and answers which term today falls in and which phase the moon is in.
 */
package com.example.androidemptyproject.util

import android.content.Context
import java.time.LocalDate
import java.time.MonthDay
import java.time.temporal.ChronoUnit

/**
 * 节气与月相工具。
 */
object SolarTermUtil {

    /** A new moon on 2000-01-06; phases are counted from it in synodic months. */
    private val KNOWN_NEW_MOON: LocalDate = LocalDate.of(2000, 1, 6)
    private const val SYNODIC_MONTH_DAYS = 29.530588853
    private val PHASE_NAMES = listOf("新月", "蛾眉月", "上弦月", "盈凸月", "满月", "亏凸月", "下弦月", "残月")

    private var terms: List<SolarTerm> = emptyList()

    fun load(context: Context) {
        if (terms.isNotEmpty()) return
        terms = context.readJsonAsset<Array<SolarTerm>>("solar_terms.json").toList()
    }

    fun allTerms(): List<SolarTerm> = terms

    /**
     * The term whose start is the latest one on or before [today]; before January's first term
     * that is the last term of the previous year.
     */
    fun currentTerm(today: LocalDate = LocalDate.now()): SolarTerm {
        val day = MonthDay.from(today)
        return terms.lastOrNull { !MonthDay.of(it.month, it.day).isAfter(day) } ?: terms.last()
    }

    /** Names the moon's phase on [today], one of eight, from its age in the synodic month. */
    fun moonPhaseLabel(today: LocalDate = LocalDate.now()): String {
        val days = ChronoUnit.DAYS.between(KNOWN_NEW_MOON, today).toDouble()
        val age = ((days % SYNODIC_MONTH_DAYS) + SYNODIC_MONTH_DAYS) % SYNODIC_MONTH_DAYS
        val index = (age / SYNODIC_MONTH_DAYS * PHASE_NAMES.size + 0.5).toInt() % PHASE_NAMES.size
        return PHASE_NAMES[index]
    }
}
