/*
 * OkHttp interceptor that stamps each outgoing request with a fixed User-Agent and, when a stored
 * access token exists, a Bearer Authorization header, then passes the rebuilt request down the
 * chain.
 */
package com.example.androidemptyproject.net.http

import com.example.androidemptyproject.net.api.ApiConfig
import com.example.androidemptyproject.util.UserPrefs
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 公共请求头：
 * - User-Agent：始终携带。
 * - Authorization：仅当本地有登录 Token 时携带。
 *
 * 从 [com.example.androidemptyproject.util.UserPrefs] 读取 Access Token。
 */
class CommonHeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
            .header(ApiConfig.HEADER_USER_AGENT, ApiConfig.USER_AGENT_DEFAULT)
        // The token is read on every request, so logging in or out takes effect on the next call
        // without rebuilding the client.
        val token = UserPrefs.getAccessToken()
        if (!token.isNullOrEmpty()) {
            // header() replaces any Authorization value already on the request instead of adding a
            // second one.
            builder.header(ApiConfig.HEADER_AUTHORIZATION, "${ApiConfig.BEARER_PREFIX}$token")
        }
        return chain.proceed(builder.build())
    }
}
