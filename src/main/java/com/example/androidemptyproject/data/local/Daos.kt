/*
 * The ten DAOs that AppDatabase hands out, each with only the queries that the screens run. Lists
 * come newest first.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * Both queries sort by dateMillis descending, so the newest trip comes first. getByCompleted(true)
 * returns only the archived trips, and the statistics page counts those.
 */
@Dao
interface TripDao {
    @Query("SELECT * FROM trips WHERE completed = :completed ORDER BY dateMillis DESC")
    suspend fun getByCompleted(completed: Boolean): List<Trip>

    @Query("SELECT * FROM trips ORDER BY dateMillis DESC")
    suspend fun getAll(): List<Trip>
}

@Dao
interface CatchDao {
    /**
     * There is no ORDER BY here, so rows come back in no set order; StatsActivity does its own
     * grouping and sorting.
     */
    @Query("SELECT * FROM catches")
    suspend fun getAll(): List<Catch>
}

@Dao
interface ClosedSeasonNoteDao {
    /**
     * Sorting by createdAt descending puts a newly inserted note at the top of the fishery book's
     * note list.
     */
    @Query("SELECT * FROM closed_season_notes ORDER BY createdAt DESC")
    suspend fun getAll(): List<ClosedSeasonNote>

    @Insert
    suspend fun insert(note: ClosedSeasonNote)
}

@Dao
interface DailyQuizDao {
    /**
     * dateKey is the primary key, so at most one row matches. The result is null when that day has
     * no answer yet.
     */
    @Query("SELECT * FROM daily_quiz WHERE dateKey = :dateKey")
    suspend fun get(dateKey: String): DailyQuiz?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(answer: DailyQuiz)

    /**
     * There is one row per answered day, so this is the number of days on which the quiz was
     * answered.
     */
    @Query("SELECT COUNT(*) FROM daily_quiz")
    suspend fun count(): Int
}

@Dao
interface FavoriteDao {
    @Query("SELECT * FROM favorites ORDER BY createdAt DESC")
    suspend fun getAll(): List<Favorite>

    /**
     * Room turns the count into a Boolean, with zero as false. articleId is the key, so the count
     * can only be 0 or 1.
     */
    @Query("SELECT COUNT(*) FROM favorites WHERE articleId = :articleId")
    suspend fun isFavorite(articleId: String): Boolean

    /**
     * With REPLACE, favouriting an article a second time overwrites its createdAt instead of
     * failing on the duplicate key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(favorite: Favorite)

    /**
     * An id that has no row deletes nothing and raises no error.
     */
    @Query("DELETE FROM favorites WHERE articleId = :articleId")
    suspend fun delete(articleId: String)
}

@Dao
interface FloatNoteDao {
    @Query("SELECT * FROM float_notes ORDER BY dateMillis DESC")
    suspend fun getAll(): List<FloatNote>

    @Insert
    suspend fun insert(note: FloatNote)
}

@Dao
interface PathExamDao {
    @Query("SELECT * FROM path_exams")
    suspend fun getAll(): List<PathExam>
}

@Dao
interface ReadProgressDao {
    @Query("SELECT * FROM read_progress ORDER BY readAt DESC")
    suspend fun getAll(): List<ReadProgress>

    /**
     * This works like isFavorite: a count of 0 or 1 on the articleId key, read as a Boolean.
     */
    @Query("SELECT COUNT(*) FROM read_progress WHERE articleId = :articleId")
    suspend fun isRead(articleId: String): Boolean

    /**
     * With REPLACE, reading an article again refreshes its readAt, which moves it to the top of
     * getAll.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(progress: ReadProgress)

    @Query("SELECT COUNT(*) FROM read_progress")
    suspend fun count(): Int
}

@Dao
interface SpeciesCheckDao {
    @Query("SELECT * FROM species_checks")
    suspend fun getAll(): List<SpeciesCheck>

    /**
     * Ticking a species that already has a row replaces that row, so there is still only one row
     * per species.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(check: SpeciesCheck)

    @Delete
    suspend fun delete(check: SpeciesCheck)

    @Query("SELECT COUNT(*) FROM species_checks")
    suspend fun count(): Int
}

@Dao
interface SpotDao {
    /**
     * This DAO has only a count; no spot rows are read here.
     */
    @Query("SELECT COUNT(*) FROM spots")
    suspend fun count(): Int
}
