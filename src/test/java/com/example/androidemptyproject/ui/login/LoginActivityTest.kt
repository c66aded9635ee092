/*
 * Drives the login screen in Robolectric against a local auth server. The cases cover a sent code
 * that starts the countdown and logs the user in, a wrong code that shows the server's message,
 * the privacy box that gates login, and the agreement links that open web pages. Each test starts
 * its own AuthStubServer and points NetworkManager at it in setUp, before any activity is built;
 * tearDown stops it. The last test moves NetworkManager to a MockWebServer to check which response
 * envelopes AuthRepository accepts and how a lost connection is reported.
 */
package com.example.androidemptyproject.ui.login

import android.app.Activity
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.TestSupport.text
import com.example.androidemptyproject.TestSupport.waitFor
import com.example.androidemptyproject.config.AppConfig
import com.example.androidemptyproject.net.api.ApiException
import com.example.androidemptyproject.net.http.NetworkManager
import com.example.androidemptyproject.ui.webview.WebViewActivity
import com.example.androidemptyproject.util.UserPrefs
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.AuthStubServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    private val phone = "13800000000"
    /**
     * Set in setUp before each test, and read by sentCode to learn which code was issued.
     */
    private lateinit var server: AuthStubServer

    @Before
    fun setUp() {
        server = AuthStubServer().start()
        pointAt(server.baseUrl)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * NetworkManager is reset before init so that init runs again with the new base URL. The
     * repository test calls this a second time to move from the auth server to a MockWebServer.
     */
    private fun pointAt(baseUrl: String) {
        NetworkManager.resetForTest()
        NetworkManager.init(RuntimeEnvironment.getApplication(), baseUrl)
    }

    /**
     * Waits for the button to show the countdown at 60, which only happens after the send request
     * completes. Only then does it ask the server for the code it issued to that phone; the !!
     * fails the test if none was issued.
     */
    private fun sentCode(activity: LoginActivity): String {
        activity.findViewById<EditText>(R.id.et_phone).setText(phone)
        activity.findViewById<TextView>(R.id.btn_send_code).performClick()
        waitFor { activity.text(R.id.btn_send_code) == activity.getString(R.string.login_countdown, 60) }
        return server.codeFor(phone)!!
    }

    @Test
    fun logsInWithTheSentCode() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val code = sentCode(activity)
        // Advancing the main looper by one second must tick the countdown from 60 to 59.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(activity.getString(R.string.login_countdown, 59), activity.text(R.id.btn_send_code))

        activity.findViewById<EditText>(R.id.et_code).setText(code)
        activity.findViewById<CheckBox>(R.id.cb_privacy).isChecked = true
        activity.findViewById<TextView>(R.id.btn_login).performClick()
        // A successful login finishes the activity with RESULT_OK and the success extra; waitFor
        // keeps running the looper until the login coroutine has resumed.
        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra(LoginActivity.EXTRA_LOGIN_SUCCESS, false))
        // Any later request works here; it checks that the saved token goes out in the
        // Authorization header with the Bearer prefix.
        val token = UserPrefs.getAccessToken()!!
        runBlocking { AuthRepository().sendCode(phone) }
        assertEquals("Bearer $token", server.lastAuthorization)
    }

    @Test
    fun wrongCodeShowsTheServersMessage() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val code = sentCode(activity)
        // Picks a code that cannot match the issued one: 222222 if the server sent 111111,
        // otherwise 111111.
        activity.findViewById<EditText>(R.id.et_code).setText(if (code == "111111") "222222" else "111111")
        activity.findViewById<CheckBox>(R.id.cb_privacy).isChecked = true
        activity.findViewById<TextView>(R.id.btn_login).performClick()
        // The server's message is shown in tv_error exactly as received.
        waitFor { activity.text(R.id.tv_error) == "验证码错误" }
        assertFalse(UserPrefs.isLoggedIn())
    }

    @Test
    fun privacyBoxBlocksLogin() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.et_phone).setText(phone)
        // With the box unchecked the button is disabled, yet performClick still runs its listener,
        // which must toast the privacy notice and leave the activity open.
        assertFalse(activity.findViewById<TextView>(R.id.btn_login).isEnabled)
        activity.findViewById<TextView>(R.id.btn_login).performClick()
        assertEquals(activity.getString(R.string.login_privacy_required), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun agreementLinksOpenTheConfiguredPages() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val text = activity.findViewById<TextView>(R.id.tv_privacy_agreement)
        // The agreement text carries its links as ClickableSpans; the loop pairs span 0 with the
        // user agreement and span 1 with the privacy policy.
        val spans = (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java)
        listOf(AppConfig.USER_AGREEMENT_URL, AppConfig.PRIVACY_POLICY_URL).forEachIndexed { i, url ->
            spans[i].onClick(text)
            // Building WebViewActivity from the started intent and reading the WebView's last
            // loaded URL checks each link end to end.
            val page = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
            assertEquals(url, shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        }
    }

    @Test
    fun repositoryAcceptsOnlyCodeOneWithData() {
        // MockWebServer answers requests in queue order, one enqueued response per request.
        val mock = MockWebServer()
        pointAt(mock.url("/api/").toString())
        val repository = AuthRepository()
        // Codes 0 and 200 both fail with the body's message as the exception message, so neither
        // counts as success for sendCode.
        listOf(0, 200).forEach { code ->
            mock.enqueue(MockResponse().setBody("""{"code":$code,"message":"m$code","data":null}"""))
            assertEquals("m$code", runBlocking { repository.sendCode(phone) }.exceptionOrNull()?.message)
        }
        // Code 1 with null data still fails for login, as an ApiException that carries that code
        // and message.
        mock.enqueue(MockResponse().setBody("""{"code":1,"message":"no data","data":null}"""))
        val login = runBlocking { repository.login(phone, "123456") }.exceptionOrNull() as ApiException
        assertEquals(1 to "no data", login.code to login.message)
        // After shutdown the request cannot connect, and the failure message is 网络连接失败.
        mock.shutdown()
        assertEquals("网络连接失败", runBlocking { repository.sendCode(phone) }.exceptionOrNull()?.message)
    }
}
