/*
 * The about page: intro, features and compliance texts, the installed version, and AppConfig's
 * about and business addresses and contact email (linked by the TextView's autoLink).
 */
package com.example.androidemptyproject.ui.mine

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.example.androidemptyproject.R
import com.example.androidemptyproject.config.AppConfig
import com.example.androidemptyproject.ui.widget.PageHeader

/**
 * 关于我们。
 */
class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PageHeader.setContent(this, getString(R.string.about_toolbar_title), R.layout.activity_about)
        val version = packageManager.getPackageInfo(packageName, 0).versionName
        findViewById<TextView>(R.id.about_version).text = "${AppConfig.APP_NAME} v$version"
        findViewById<TextView>(R.id.value).text = listOf(
            AppConfig.ABOUT_US_URL,
            AppConfig.BUSINESS_COOPERATION_URL,
            AppConfig.CONTACT_EMAIL,
        ).joinToString("\n")
    }
}
