/*
 * The app's start: sets up the two preference stores and the network stack before any screen runs.
 */
package com.example.androidemptyproject

import android.app.Application
import android.content.pm.ApplicationInfo
import com.example.androidemptyproject.net.api.ApiConfig
import com.example.androidemptyproject.net.http.NetworkManager
import com.example.androidemptyproject.util.JournalPrefs
import com.example.androidemptyproject.util.UserPrefs

/**
 * 应用入口：初始化偏好存储与网络层。
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        UserPrefs.init(this)
        JournalPrefs.init(this)
        val debuggable = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        NetworkManager.init(this, ApiConfig.currentBaseUrl(debuggable))
    }
}
