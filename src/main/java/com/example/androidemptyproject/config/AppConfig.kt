/*
 * Holds fixed app-wide values: the package and display names sent with auth requests, the page
 * addresses and contact email shown to users, and the splash countdown length.
 */
package com.example.androidemptyproject.config

/**
 * 应用级常量配置。
 */
object AppConfig {

    /** 应用包名，登录/验证码请求参数使用此固定值，禁止硬编码。 */
    const val PACKAGE_NAME = "com.tanklog.fishdiary"

    /** 应用显示名称（固定展示）。 */
    const val APP_NAME = "舒渔速通"

    /**
     * These page addresses are compile-time constants, so every screen that opens them gets the
     * same value.
     */
    const val USER_AGREEMENT_URL = "https://app.fishdiary.example/agreement/YOUR_APP_ID/user"
    const val PRIVACY_POLICY_URL = "https://app.fishdiary.example/agreement/YOUR_APP_ID/privacy"
    const val ABOUT_US_URL = "https://app.fishdiary.example/about"
    const val BUSINESS_COOPERATION_URL = "https://app.fishdiary.example/business"

    /** 商务合作 / 联系我们邮箱（固定展示） */
    const val CONTACT_EMAIL = "contact@fishdiary.example"

    /** 启动页倒计时（秒），默认 3 */
    const val SPLASH_COUNTDOWN_SECONDS = 3
}
