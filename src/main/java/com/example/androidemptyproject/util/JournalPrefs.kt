/*
 * Keeps the profile text (nickname and bio) in SharedPreferences. init must run first, as the
 * Application does; a blank value means the screen shows its default.
 */
package com.example.androidemptyproject.util

import android.content.Context
import android.content.SharedPreferences

/**
 * 个人资料存储（昵称、简介）。
 */
object JournalPrefs {

    private const val FILE_NAME = "journal_prefs"
    private const val KEY_NICKNAME = "nickname"
    private const val KEY_BIO = "bio"

    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    }

    var nickname: String
        get() = prefs.getString(KEY_NICKNAME, "").orEmpty()
        set(value) = prefs.edit().putString(KEY_NICKNAME, value).apply()

    var bio: String
        get() = prefs.getString(KEY_BIO, "").orEmpty()
        set(value) = prefs.edit().putString(KEY_BIO, value).apply()
}
