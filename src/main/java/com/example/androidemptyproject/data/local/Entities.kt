/*
 * The Room tables. Each entity holds only the fields that the screens read or write; times are
 * epoch milliseconds.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 出行记录：status 为 draft / planned / ended，completed 为已归档。
 */
@Entity(tableName = "trips")
data class Trip(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val status: String,
    val completed: Boolean,
    val spotNameSnapshot: String,
    val dateMillis: Long,
)

/** 渔获：属于一次出行，released 为放流。 */
@Entity(tableName = "catches")
data class Catch(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val tripId: Long,
    val species: String,
    val released: Boolean,
)

/** 用户自己的禁渔期笔记。 */
@Entity(tableName = "closed_season_notes")
data class ClosedSeasonNote(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val title: String,
    val body: String,
    val createdAt: Long,
)

/** 每日一题的作答，按日期（yyyy-MM-dd）一条。 */
@Entity(tableName = "daily_quiz")
data class DailyQuiz(
    @PrimaryKey val dateKey: String,
    val questionId: String,
    val chosenIndex: Int,
    val correct: Boolean,
)

/** 收藏的文章。 */
@Entity(tableName = "favorites")
data class Favorite(
    @PrimaryKey val articleId: String,
    val createdAt: Long,
)

/** 台钓调漂笔记。 */
@Entity(tableName = "float_notes")
data class FloatNote(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val water: String,
    val depth: String,
    val tune: String,
    val bait: String,
    val result: String,
    val dateMillis: Long,
)

/** 路径考试记录。 */
@Entity(tableName = "path_exams")
data class PathExam(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val pathId: String,
)

/** 已读文章，每篇一条。 */
@Entity(tableName = "read_progress")
data class ReadProgress(
    @PrimaryKey val articleId: String,
    val readAt: Long,
)

/** 已打勾的鱼种。 */
@Entity(tableName = "species_checks")
data class SpeciesCheck(
    @PrimaryKey val species: String,
    val checkedAt: Long,
)

/** 钓点。 */
@Entity(tableName = "spots")
data class Spot(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
)
