/*
 * Defines the local Room database and hands out one shared instance. Room supplies each DAO
 * accessor, and callers reach the database only through getInstance.
 */
package com.example.androidemptyproject.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * 本地 Room 数据库，单例获取。
 */
@Database(
    entities = [
        Trip::class, Catch::class, ClosedSeasonNote::class, DailyQuiz::class, Favorite::class,
        FloatNote::class, PathExam::class, ReadProgress::class, SpeciesCheck::class, Spot::class,
    ],
    version = 1,
    exportSchema = false,
)
abstract class AppDatabase : RoomDatabase() {

    abstract fun tripDao(): TripDao
    abstract fun catchDao(): CatchDao
    abstract fun closedSeasonNoteDao(): ClosedSeasonNoteDao
    abstract fun dailyQuizDao(): DailyQuizDao
    abstract fun favoriteDao(): FavoriteDao
    abstract fun floatNoteDao(): FloatNoteDao
    abstract fun pathExamDao(): PathExamDao
    abstract fun readProgressDao(): ReadProgressDao
    abstract fun speciesCheckDao(): SpeciesCheckDao
    abstract fun spotDao(): SpotDao

    companion object {

        /**
         * Volatile makes a write from one thread visible to the unsynchronized first read in
         * getInstance.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase =
            INSTANCE ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both saw null from
                // building two databases. With no migration, a schema version change drops and
                // recreates the tables, so stored rows are lost.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "fishing_journal.db",
                )
                    .fallbackToDestructiveMigration()
                    .build()
                    .also { INSTANCE = it }
            }
    }
}
