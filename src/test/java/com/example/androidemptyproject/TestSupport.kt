/*
 * Helpers shared by the Robolectric tests: a fresh database per test, rows put in with plain SQL,
 * waiting for coroutines that resume on the main looper, and reading the texts a view shows.
 */
package com.example.androidemptyproject

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.androidemptyproject.data.local.AppDatabase
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

object TestSupport {

    /** Drops the database singleton, so each test opens a new database in its own app. */
    fun freshDatabase(): AppDatabase {
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        return AppDatabase.getInstance(RuntimeEnvironment.getApplication())
    }

    fun sql(db: AppDatabase, statement: String, vararg args: Any) =
        db.openHelper.writableDatabase.execSQL(statement, args)

    fun trip(db: AppDatabase, status: String, completed: Boolean, spot: String, dateMillis: Long) =
        sql(db, "INSERT INTO trips(status, completed, spotNameSnapshot, dateMillis) VALUES(?,?,?,?)", status, if (completed) 1 else 0, spot, dateMillis)

    /** Runs the main looper until [done] holds, for up to five seconds. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    /** Every text shown under [view], in layout order. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()
}
