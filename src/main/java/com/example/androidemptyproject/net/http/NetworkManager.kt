/*
 * Builds and holds the single network stack: one Gson, one OkHttpClient with the logging and
 * header interceptors, and one Retrofit bound to a base address. init must run first.
 * createService and gson check the initialized flag and throw IllegalStateException otherwise.
 * Every service shares this client and converter, so timeouts and headers are set in one place.
 */
package com.example.androidemptyproject.net.http

import android.content.Context
import com.example.androidemptyproject.net.api.ApiConfig
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * 网络层单例：持有 OkHttpClient 与 Retrofit，供各业务 Service 通过 [createService] 取用。
 * 必须在 [Application.onCreate] 中调用 [init] 完成初始化后再使用。
 */
object NetworkManager {

    /**
     * The flag is written last in init, so a true value means all three fields are assigned.
     */
    @Volatile
    private var initialized = false

    private lateinit var gson: Gson
    private lateinit var okHttpClient: OkHttpClient
    private lateinit var retrofit: Retrofit

    /**
     * 使用 Application.Context 初始化网络栈，重复调用时直接返回。
     * @param context 建议传入 [android.app.Application]
     * @param baseUrl 以 "/" 结尾；缺省时使用 [ApiConfig.BASE_URL]
     * @param enableLog 是否记录请求/响应日志
     */
    @Synchronized
    fun init(context: Context, baseUrl: String = ApiConfig.BASE_URL, enableLog: Boolean = true) {
        // Repeat calls are ignored, so a later baseUrl or enableLog has no effect until
        // resetForTest clears the flag.
        if (initialized) return

        gson = GsonBuilder()
            .setLenient()
            .create()

        // HttpLogger is added first, so on the way out it runs before CommonHeaderInterceptor adds
        // its headers.
        val interceptors = buildList {
            if (enableLog) add(HttpLogger())
            add(CommonHeaderInterceptor())
        }

        okHttpClient = OkHttpClient.Builder()
            .connectTimeout(ApiConfig.CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(ApiConfig.READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(ApiConfig.WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .callTimeout(ApiConfig.CALL_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .apply {
                interceptors.forEach { addInterceptor(it) }
            }
            .build()

        retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

        initialized = true
    }

    /**
     * 创建指定接口的 Retrofit 实现。
     */
    fun <T> createService(serviceClass: Class<T>): T {
        check(initialized) { "NetworkManager 必须先在 Application.onCreate 中调用 init() 初始化" }
        return retrofit.create(serviceClass)
    }

    /**
     * 便捷创建（内联、类型安全）。
     */
    inline fun <reified T> createService(): T = createService(T::class.java)

    /**
     * 仅供单元测试：清除初始化标记，以便在测试间重新 [init]。
     * 不可在正式业务代码中调用。
     */
    @Synchronized
    fun resetForTest() {
        // Only the flag is cleared. The old client and Retrofit remain until the next init
        // replaces them.
        initialized = false
    }

    /**
     * 与 Retrofit 共用的 Gson（与 [init] 中 Retrofit 的转换器成对）。
     * 必须在 [init] 之后调用。
     */
    fun gson(): Gson {
        check(initialized) { "NetworkManager 必须先 init() 后才能使用 gson()" }
        return gson
    }
}
