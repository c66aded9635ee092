/*
 * Sends verification-code and login requests and turns each outcome into a Result. Both calls run
 * on the IO dispatcher and accept only code 1 as success. Every failure ends as an ApiException: a
 * server rejection keeps the server code and message, while thrown errors such as network or
 * parsing failures get a readable message from friendlyMessage.
 */
package com.example.androidemptyproject.ui.login

import com.example.androidemptyproject.config.AppConfig
import com.example.androidemptyproject.net.api.ApiConfig
import com.example.androidemptyproject.net.api.ApiException
import com.example.androidemptyproject.net.api.AuthApiService
import com.example.androidemptyproject.net.api.LoginData
import com.example.androidemptyproject.net.api.LoginReq
import com.example.androidemptyproject.net.api.SendCodeReq
import com.example.androidemptyproject.net.http.NetworkManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 鉴权仓库：发送验证码与登录请求，负责统一处理后端返回。
 */
class AuthRepository {

    /**
     * This is resolved when the repository is constructed, so NetworkManager.init must already
     * have run or construction throws.
     */
    private val api: AuthApiService = NetworkManager.createService(AuthApiService::class.java)

    /**
     * 发送验证码。
     */
    suspend fun sendCode(phone: String): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val resp = api.sendCode(SendCodeReq(phone = phone, packageName = AppConfig.PACKAGE_NAME))
            // This is the strict check, so a body with code 0 or 200 counts as a failure here.
            if (ApiConfig.isSuccessV2Strict(resp.code)) {
                Unit
            } else {
                throw ApiException(resp.code, resp.message.ifBlank { "发送验证码失败" })
            }
        }.recoverCatching { e ->
            when (e) {
                is ApiException -> throw e
                else -> throw ApiException(friendlyMessage(e))
            }
        }
    }

    /**
     * 登录。
     */
    suspend fun login(phone: String, code: String): Result<LoginData> = withContext(Dispatchers.IO) {
        runCatching {
            val resp = api.login(
                LoginReq(
                    phone = phone,
                    code = code,
                    nickname = AppConfig.APP_NAME,
                    packageName = AppConfig.PACKAGE_NAME
                )
            )
            val data = resp.data
            // Success also needs non-null data. A body with code 1 but no data becomes a failure
            // carrying the server message.
            if (ApiConfig.isSuccessV2Strict(resp.code) && data != null) {
                data
            } else {
                throw ApiException(resp.code, resp.message.ifBlank { "登录失败" })
            }
        }.recoverCatching { e ->
            when (e) {
                is ApiException -> throw e
                else -> throw ApiException(friendlyMessage(e))
            }
        }
    }

    /**
     * Matches the throwable's message against substrings in the listed order, and the first match
     * wins. For example, "Failed to connect to host" gives the connection-failure text. Unmatched
     * messages pass through unchanged, and a null or blank one gives the generic failure text.
     */
    private fun friendlyMessage(e: Throwable): String {
        val raw = e.message?.takeIf { it.isNotBlank() }
        return when {
            raw == null -> "网络请求失败"
            raw.contains("argument type mismatch", ignoreCase = true) -> "请求参数类型错误"
            raw.contains("connect timed out", ignoreCase = true) -> "网络连接超时"
            raw.contains("Failed to connect", ignoreCase = true) -> "网络连接失败"
            raw.contains("Unable to resolve host", ignoreCase = true) -> "无法解析服务器地址"
            raw.contains("JSON", ignoreCase = true) -> "服务器返回数据异常"
            else -> raw
        }
    }
}
