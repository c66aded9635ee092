/*
 * The bottom sheet that edits the profile text: nickname and bio, filled from JournalPrefs. Save
 * writes both back and calls the caller's onSaved; cancel only closes the sheet.
 */
package com.example.androidemptyproject.ui.mine

import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.example.androidemptyproject.R
import com.example.androidemptyproject.util.JournalPrefs
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * 编辑资料弹层。
 */
object EditProfileBottomSheet {

    fun show(fragment: Fragment, onSaved: () -> Unit) {
        val context = fragment.requireContext()
        val dialog = BottomSheetDialog(context)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_profile, null)
        val nickname = view.findViewById<EditText>(R.id.input_nickname)
        val bio = view.findViewById<EditText>(R.id.input_bio)
        nickname.setText(JournalPrefs.nickname)
        bio.setText(JournalPrefs.bio)
        view.findViewById<TextView>(R.id.btn_save).setOnClickListener {
            JournalPrefs.nickname = nickname.text.toString().trim()
            JournalPrefs.bio = bio.text.toString().trim()
            onSaved()
            dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.btn_cancel).setOnClickListener { dialog.dismiss() }
        dialog.setContentView(view)
        dialog.show()
    }
}
