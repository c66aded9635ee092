/*
 * The float-fishing notes: every note, newest first (water, depth, tune, bait, result, date), and
 * an editor dialog (activity_float_note_editor) that adds one.
 */
package com.example.androidemptyproject.ui.school

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.AppDatabase
import com.example.androidemptyproject.data.local.FloatNote
import com.example.androidemptyproject.ui.widget.PageHeader
import com.example.androidemptyproject.ui.widget.Rows
import kotlinx.coroutines.launch

/**
 * 调漂笔记。
 */
class FloatNoteListActivity : AppCompatActivity() {

    /**
     * Built on first use, which is the refresh() that onCreate starts.
     */
    private val dao by lazy { AppDatabase.getInstance(this).floatNoteDao() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PageHeader.setContent(this, getString(R.string.float_notes_title))
        // The frame's action button is shown only on screens that use it. Here it opens the
        // editor.
        findViewById<TextView>(R.id.btn_action).apply {
            setText(R.string.float_note_edit)
            visibility = View.VISIBLE
            setOnClickListener { showEditor() }
        }
        // Fills the list once on open. Later fills come only from saving a note, not from
        // onResume.
        refresh()
    }

    private fun refresh() {
        lifecycleScope.launch {
            val list = findViewById<LinearLayout>(R.id.content)
            // Clearing first keeps rows from doubling when refresh() runs again after an insert.
            list.removeAllViews()
            // Rows follow the order getAll returns. No empty state is added, so an empty list
            // shows nothing.
            dao.getAll().forEach { note ->
                Rows.twoLine(
                    list,
                    "${note.water} · ${note.depth} · ${note.tune}",
                    "${Rows.date(note.dateMillis)} · ${note.bait} · ${note.result}",
                )
            }
        }
    }

    private fun showEditor() {
        // Inflated with no parent, because the dialog's setView attaches it.
        val view = LayoutInflater.from(this).inflate(R.layout.activity_float_note_editor, null)
        // Reads the field when called, which is when confirm is pressed, so it gets what the user
        // typed. Values are trimmed and may be empty strings.
        fun text(id: Int) = view.findViewById<EditText>(id).text.toString().trim()
        AlertDialog.Builder(this)
            .setTitle(R.string.float_note_edit)
            .setView(view)
            .setPositiveButton(R.string.common_confirm) { _, _ ->
                lifecycleScope.launch {
                    // The note is stamped with the current time, not a date the user picks.
                    dao.insert(
                        FloatNote(
                            water = text(R.id.input_water),
                            depth = text(R.id.input_depth),
                            tune = text(R.id.input_tune),
                            bait = text(R.id.input_bait),
                            result = text(R.id.input_result),
                            dateMillis = System.currentTimeMillis(),
                        ),
                    )
                    // Runs after the insert in the same coroutine, so the new note is in the list
                    // that is read.
                    refresh()
                }
            }
            .setNegativeButton(R.string.common_cancel, null)
            .show()
    }
}
