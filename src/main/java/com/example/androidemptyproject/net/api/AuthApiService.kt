/*
 * Retrofit declaration of the two auth calls. Paths are relative to the base address that
 * NetworkManager.init receives, which ends in "/api/".
 */
package com.example.androidemptyproject.net.api

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 鉴权接口：发送验证码、手机号 + 验证码登录。
 */
interface AuthApiService {

    @POST("auth/send-code")
    suspend fun sendCode(@Body req: SendCodeReq): ApiResp<Any>

    @POST("auth/login")
    suspend fun login(@Body req: LoginReq): ApiResp<LoginData>
}
