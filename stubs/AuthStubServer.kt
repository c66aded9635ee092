/*
 * STAND-IN for the sign-in server, which can't be had here. It serves the two paths that
 * AuthApiService calls on 127.0.0.1 at a port the caller picks (0 for any free one):
 * - POST /api/auth/send-code issues a six-digit code for the phone, prints it to the log and
 *   answers code 1;
 * - POST /api/auth/login accepts only that phone's last code and returns a new token; any other
 *   code gets code 1001 with a message.
 * It keeps the Authorization header of the last request, so a run can see what the app sent.
 */
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * 登录服务替身（本机 127.0.0.1）。
 */
class AuthStubServer(port: Int = 0) {

    private val gson = Gson()
    private val random = SecureRandom()
    private val codes = ConcurrentHashMap<String, String>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    @Volatile
    var lastAuthorization: String? = null
        private set

    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/api/"

    /** The last code issued for [phone], as the log shows it. */
    fun codeFor(phone: String): String? = codes[phone]

    init {
        server.createContext("/api/auth/") { exchange ->
            lastAuthorization = exchange.requestHeaders.getFirst("Authorization")
            val body = gson.fromJson(exchange.requestBody.reader().readText(), JsonObject::class.java)
            val phone = body.get("phone")?.asString.orEmpty()
            val reply = when (exchange.requestURI.path) {
                "/api/auth/send-code" -> {
                    val code = "%06d".format(random.nextInt(1_000_000))
                    codes[phone] = code
                    println("[auth-stub] code for $phone: $code")
                    mapOf("code" to 1, "message" to "验证码已发送", "data" to null)
                }
                "/api/auth/login" -> if (codes[phone] != null && codes[phone] == body.get("code")?.asString) {
                    mapOf("code" to 1, "message" to "登录成功", "data" to mapOf("token" to UUID.randomUUID().toString()))
                } else {
                    mapOf("code" to 1001, "message" to "验证码错误", "data" to null)
                }
                else -> mapOf("code" to 404, "message" to "not found", "data" to null)
            }
            val bytes = gson.toJson(reply).toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    fun start(): AuthStubServer = apply { server.start() }

    fun stop() = server.stop(0)
}
