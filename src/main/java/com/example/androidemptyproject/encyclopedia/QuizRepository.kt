/*
 * Loads the quiz questions from assets/quiz.json and picks the day's question from the date, so
 * the same question holds all day.
 */
package com.example.androidemptyproject.encyclopedia

import android.content.Context
import com.example.androidemptyproject.util.readJsonAsset
import java.time.LocalDate

/** 测验题：answer 为正确选项的下标。 */
data class QuizQuestion(
    val id: String,
    val prompt: String,
    val options: List<String>,
    val answer: Int,
    val explanation: String,
)

/**
 * 每日一题仓库。
 */
object QuizRepository {

    private var questions: List<QuizQuestion> = emptyList()

    fun load(context: Context) {
        if (questions.isNotEmpty()) return
        questions = context.readJsonAsset<Array<QuizQuestion>>("quiz.json").toList()
    }

    fun questionForToday(today: LocalDate = LocalDate.now()): QuizQuestion =
        questions[Math.floorMod(today.toEpochDay(), questions.size.toLong()).toInt()]
}
