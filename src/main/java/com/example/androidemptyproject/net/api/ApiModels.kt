/*
 * The auth API's wire types: the common response envelope, the two request bodies, the login
 * result, and the exception that AuthRepository turns every failure into.
 */
package com.example.androidemptyproject.net.api

/**
 * 通用响应体：code 为业务码（见 [ApiConfig.isSuccessV2Strict]），data 可能为 null。
 */
data class ApiResp<T>(
    val code: Int,
    val message: String,
    val data: T?,
)

/**
 * 业务异常：服务端拒绝时带 code，网络/解析错误时 code 为 null。
 */
class ApiException(val code: Int?, message: String) : Exception(message) {
    constructor(message: String) : this(null, message)
}

/** 发送验证码请求体。 */
data class SendCodeReq(
    val phone: String,
    val packageName: String,
)

/** 登录请求体。 */
data class LoginReq(
    val phone: String,
    val code: String,
    val nickname: String,
    val packageName: String,
)

/** 登录成功返回的数据。 */
data class LoginData(
    val token: String,
)
