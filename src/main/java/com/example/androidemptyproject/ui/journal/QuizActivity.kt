/*
 * The daily quiz: today's question from QuizRepository with its options. Picking one shows right or
 * wrong with the explanation and stores the answer for today (DailyQuiz); opening the screen again
 * the same day shows that answer instead of asking again.
 */
package com.example.androidemptyproject.ui.journal

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.AppDatabase
import com.example.androidemptyproject.data.local.DailyQuiz
import com.example.androidemptyproject.encyclopedia.QuizRepository
import com.example.androidemptyproject.ui.widget.PageHeader
import kotlinx.coroutines.launch
import java.time.LocalDate

/**
 * 每日一题。
 */
class QuizActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PageHeader.setContent(this, getString(R.string.mine_action_quiz), R.layout.activity_quiz)
        // The questions must be loaded before questionForToday. Once they are loaded, later calls
        // return at once.
        QuizRepository.load(this)
        // The question index is the epoch day modulo the number of questions. For example, with 10
        // questions, epoch day 19000 gives index 0 and the next day gives index 1.
        val question = QuizRepository.questionForToday()
        // LocalDate.toString gives yyyy-MM-dd, the same form as DailyQuiz's key.
        val dateKey = LocalDate.now().toString()
        val dao = AppDatabase.getInstance(this).dailyQuizDao()
        findViewById<TextView>(R.id.prompt).text = question.prompt
        val options = findViewById<LinearLayout>(R.id.options)
        val result = findViewById<TextView>(R.id.result)

        // Disabling every option allows only one answer per visit, and only the chosen row is
        // marked as selected. The verdict compares the choice with question.answer.
        fun showAnswer(chosen: Int) {
            for (i in 0 until options.childCount) {
                options.getChildAt(i).isEnabled = false
                options.getChildAt(i).isSelected = i == chosen
            }
            val verdict = getString(if (chosen == question.answer) R.string.quiz_correct else R.string.quiz_wrong)
            result.text = "$verdict\n${question.explanation}"
        }

        question.options.forEachIndexed { index, option ->
            val row = LayoutInflater.from(this).inflate(R.layout.item_quiz_option, options, false) as TextView
            row.text = option
            // The screen updates at once and the save runs afterwards. Because the DAO uses
            // REPLACE, a later save for the same day overwrites the earlier one.
            row.setOnClickListener {
                showAnswer(index)
                lifecycleScope.launch {
                    dao.insert(DailyQuiz(dateKey, question.id, index, index == question.answer))
                }
            }
            options.addView(row)
        }
        // This runs after the option rows have been added, so showAnswer can find and disable
        // them.
        lifecycleScope.launch {
            // A stored answer is shown only if it belongs to today's question. If the day now maps
            // to a different question, the old answer is ignored and the question is asked again.
            dao.get(dateKey)?.takeIf { it.questionId == question.id }?.let { showAnswer(it.chosenIndex) }
        }
    }
}
