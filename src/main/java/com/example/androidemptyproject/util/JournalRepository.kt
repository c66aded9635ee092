/*
 * The journal's read side over the shared AppDatabase: trips by completed state, the read count and
 * the two DAOs the mine tab counts from. Both ways of getting it (a plain function for the almanac,
 * a Context extension for the mine tab) return a repository over the same database instance.
 */
package com.example.androidemptyproject.util

import android.content.Context
import com.example.androidemptyproject.data.local.AppDatabase
import com.example.androidemptyproject.data.local.PathExamDao
import com.example.androidemptyproject.data.local.SpeciesCheckDao
import com.example.androidemptyproject.data.local.Trip

/**
 * 钓鱼日志仓库。
 */
class JournalRepository(private val db: AppDatabase) {

    /** 已完成（归档）或未完成（草稿/计划）的出行，最新在前。 */
    suspend fun getTrips(completed: Boolean): List<Trip> = db.tripDao().getByCompleted(completed)

    suspend fun readCount(): Int = db.readProgressDao().count()

    fun pathExamDao(): PathExamDao = db.pathExamDao()

    fun speciesCheckDao(): SpeciesCheckDao = db.speciesCheckDao()
}

fun journalRepository(context: Context): JournalRepository =
    JournalRepository(AppDatabase.getInstance(context))

/** The same repository for callers that hold a Context; JvmName keeps the two apart on the JVM. */
@JvmName("journalRepositoryOf")
fun Context.journalRepository(): JournalRepository = journalRepository(this)
