/*
 * Gathers the network constants (base addresses, success codes, timeouts, header names) and two
 * helpers that classify a response code. currentBaseUrl picks an address by build type,
 * CommonHeaderInterceptor reads the header values, and repositories call the success checks on
 * each response body.
 */
package com.example.androidemptyproject.net.api

/**
 * 网络与接口通用配置常量（集中管理，禁止在业务代码里写裸字符串/魔法值）。
 */
object ApiConfig {

    // ====== 服务基址 ======
    /** 默认 API 基址 */
    const val BASE_URL = "https://app.fishdiary.example/api/"
    /** 测试环境 API 基址 */
    const val DEBUG_BASE_URL = "https://app.fishdiary.example/api/"
    /** 正式环境 API 基址 */
    const val RELEASE_BASE_URL = "https://app.fishdiary.example/api/"

    /**
     * 根据构建类型返回基址：Debug -> DEBUG_BASE_URL，否则 RELEASE_BASE_URL。
     */
    fun currentBaseUrl(isDebug: Boolean): String =
        if (isDebug) DEBUG_BASE_URL else RELEASE_BASE_URL

    // ====== ApiResp.code 约定 ======
    // 0 / 1 / 200 都视为成功（见 [isSuccessV2]）。
    const val CODE_SUCCESS = 0
    /**
     * Code 1 is the only value isSuccessV2Strict accepts. For example, a body with code 0 passes
     * isSuccessV2 but fails the strict check.
     */
    const val CODE_SUCCESS_V2 = 1

    /** [isSuccessV2] 中同样视为成功的 code 值。 */
    const val CODE_HTTP_OK = 200

    // ====== 超时 ======
    const val CONNECT_TIMEOUT_SECONDS = 10L
    /**
     * These are all in seconds. Connect, read and write limit single socket phases.
     */
    const val READ_TIMEOUT_SECONDS = 15L
    const val WRITE_TIMEOUT_SECONDS = 15L
    /**
     * This caps the whole call from start to finish, so a slow response can fail here even when no
     * single read exceeds 15 seconds.
     */
    const val CALL_TIMEOUT_SECONDS = 30L

    // ====== 请求头字段名 ======
    const val HEADER_AUTHORIZATION = "Authorization"
    const val HEADER_USER_AGENT = "User-Agent"

    // ====== 默认值 ======
    const val BEARER_PREFIX = "Bearer "
    /** 默认 User-Agent，包含应用包名。 */
    const val USER_AGENT_DEFAULT = "AndroidEmptyProject/1.0 (com.tanklog.fishdiary; Android)"

    /**
     * 判断是否为业务成功：code 为 0、1 或 200。
     * @param code 响应体中的 code 字段，可能为 null（非预期但需容错）
     */
    fun isSuccessV2(code: Int?): Boolean =
        code == CODE_SUCCESS || code == CODE_SUCCESS_V2 || code == CODE_HTTP_OK

    /**
     * 仅严格“成功 code=1”时返回 true。
     * 供禁止将 HTTP 200 当作成功的解析使用。
     */
    fun isSuccessV2Strict(code: Int?): Boolean = code == CODE_SUCCESS_V2
}
