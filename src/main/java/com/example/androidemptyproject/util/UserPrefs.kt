/*
 * Keeps the signed-in user's access token in SharedPreferences. init must run first, as the
 * Application does; CommonHeaderInterceptor reads the token on every request.
 */
package com.example.androidemptyproject.util

import android.content.Context
import android.content.SharedPreferences

/**
 * 登录状态存储（Access Token）。
 */
object UserPrefs {

    private const val FILE_NAME = "user_prefs"
    private const val KEY_ACCESS_TOKEN = "access_token"

    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    }

    fun getAccessToken(): String? = prefs.getString(KEY_ACCESS_TOKEN, null)

    fun saveAccessToken(token: String) {
        prefs.edit().putString(KEY_ACCESS_TOKEN, token).apply()
    }

    fun isLoggedIn(): Boolean = !getAccessToken().isNullOrEmpty()

    fun clear() {
        prefs.edit().clear().apply()
    }
}
