/*
 * Reads a JSON file from the app's assets into the given type with Gson; every asset loader uses it.
 */
package com.example.androidemptyproject.util

import android.content.Context
import com.google.gson.Gson

/** Parses assets/[name] as a [T]. */
inline fun <reified T> Context.readJsonAsset(name: String): T =
    assets.open(name).bufferedReader().use { Gson().fromJson(it, T::class.java) }
