/*
 * Runs a login screen where the user signs in with a phone number and a verification code. Text
 * watchers pass every edit of the two fields to LoginViewModel, and button taps call its sendCode
 * and login. The view model's uiState is collected while the activity is at least STARTED, and
 * updateUI renders each state. On loginSuccess it returns RESULT_OK with EXTRA_LOGIN_SUCCESS and
 * finishes. The privacy checkbox lives outside uiState, so the login button's enabled flag is
 * recomputed both when a new state arrives and when the box is toggled.
 */
package com.example.androidemptyproject.ui.login

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.example.androidemptyproject.R
import com.example.androidemptyproject.config.AppConfig
import com.example.androidemptyproject.ui.webview.WebViewActivity
import com.example.androidemptyproject.util.SystemBars
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * 登录 Activity
 *
 * 手机号 + 验证码登录页面。
 * 包含返回按钮、输入框、发送验证码按钮、登录按钮。
 */
class LoginActivity : AppCompatActivity() {

    /**
     * viewModels() ties the view model to this activity, so its state outlives configuration
     * changes while the views are rebuilt.
     */
    private val viewModel: LoginViewModel by viewModels()

    private lateinit var ivBack: ImageView
    private lateinit var tilPhone: TextInputLayout
    private lateinit var etPhone: TextInputEditText
    private lateinit var tilCode: TextInputLayout
    private lateinit var etCode: TextInputEditText
    private lateinit var btnSendCode: Button
    private lateinit var tvError: TextView
    private lateinit var cbPrivacy: CheckBox
    private lateinit var tvPrivacyAgreement: TextView
    private lateinit var btnLogin: Button
    private lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        with(SystemBars) { enableEdgeToEdge() }
        setContentView(R.layout.activity_login)

        // 顶部区域处理状态栏间距
        val header = findViewById<View>(R.id.header)
        // The header takes only the top system-bar inset and the scroll container only the bottom
        // one, so together the screen is padded on both edges once.
        with(SystemBars) { header.applySystemBarInsets(top = true, asPadding = true) }

        // 可滚动表单区域处理底部间距
        val scrollContainer = findViewById<View>(R.id.scroll_container)
        with(SystemBars) { scrollContainer.applySystemBarInsets(bottom = true, asPadding = true) }

        // bindViews must run first, because setupViews and observeState touch the lateinit views
        // and would throw if they were not yet assigned.
        bindViews()
        setupViews()
        observeState()
    }

    private fun bindViews() {
        ivBack = findViewById(R.id.iv_back)
        tilPhone = findViewById(R.id.til_phone)
        etPhone = findViewById(R.id.et_phone)
        tilCode = findViewById(R.id.til_code)
        etCode = findViewById(R.id.et_code)
        btnSendCode = findViewById(R.id.btn_send_code)
        tvError = findViewById(R.id.tv_error)
        cbPrivacy = findViewById(R.id.cb_privacy)
        tvPrivacyAgreement = findViewById(R.id.tv_privacy_agreement)
        btnLogin = findViewById(R.id.btn_login)
        progressBar = findViewById(R.id.progress_bar)
    }

    private fun setupViews() {
        // 返回按钮
        ivBack.setOnClickListener { finish() }

        // 手机号输入
        etPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // The whole current text is sent after every edit, and a null Editable becomes an
            // empty string, so the view model always holds the field's full contents.
            override fun afterTextChanged(s: Editable?) {
                viewModel.updatePhone(s?.toString() ?: "")
            }
        })

        // 验证码输入
        etCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                viewModel.updateCode(s?.toString() ?: "")
            }
        })

        // 发送验证码
        btnSendCode.setOnClickListener { viewModel.sendCode() }

        // 登录
        btnLogin.setOnClickListener {
            if (!cbPrivacy.isChecked) {
                Toast.makeText(this, R.string.login_privacy_required, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // login is reached only when the privacy checkbox is ticked at tap time; otherwise the
            // toast is shown and nothing is sent.
            viewModel.login()
        }

        // Toggling the box emits no new uiState, so the current state value is reused to
        // re-evaluate the login button.
        cbPrivacy.setOnCheckedChangeListener { _, _ ->
            updateLoginButtonEnabled(viewModel.uiState.value)
        }

        setupPrivacyAgreementText()
    }

    private fun setupPrivacyAgreementText() {
        // 拼接协议文案，并为两个链接分别设置点击 span
        val prefix = getString(R.string.login_privacy_checkbox)
        val middle = getString(R.string.privacy_guide_and)
        val userAgreement = getString(R.string.user_agreement_link)
        val privacyPolicy = getString(R.string.privacy_policy_link)
        // The span offsets below depend on this exact order. For example, lengths 4, 6, 1 and 6
        // give the user-agreement span 4 to 10 and the privacy span 11 to 17.
        val fullText = "$prefix$userAgreement$middle$privacyPolicy"
        // 链接颜色使用品牌主色
        val linkColor = ContextCompat.getColor(this, R.color.brand_primary)

        val spannable = SpannableString(fullText)
        val start1 = prefix.length
        val end1 = start1 + userAgreement.length
        val start2 = end1 + middle.length
        val end2 = start2 + privacyPolicy.length
        // 点击链接打开对应协议页面
        spannable.setSpan(linkSpan(linkColor) { WebViewActivity.start(this, AppConfig.USER_AGREEMENT_URL, getString(R.string.user_agreement_title)) }, start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(linkSpan(linkColor) { WebViewActivity.start(this, AppConfig.PRIVACY_POLICY_URL, getString(R.string.privacy_policy_title)) }, start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        tvPrivacyAgreement.text = spannable
        // Without LinkMovementMethod, the TextView does not route taps to the ClickableSpans and
        // the links do nothing.
        tvPrivacyAgreement.movementMethod = LinkMovementMethod.getInstance()
        tvPrivacyAgreement.highlightColor = Color.TRANSPARENT // 去掉点击后的高亮背景色
    }

    /**
     * 链接 span：使用指定颜色、无下划线，点击时执行 onClick。
     */
    private fun linkSpan(color: Int, onClick: () -> Unit): ClickableSpan {
        return object : ClickableSpan() {
            /**
             * This replaces the default link styling, so the links are drawn in the given color
             * with no underline.
             */
            override fun updateDrawState(tp: TextPaint) {
                tp.color = color
                tp.isUnderlineText = false
            }

            override fun onClick(view: View) {
                onClick()
            }
        }
    }

    private fun observeState() {
        lifecycleScope.launch {
            // Collection is cancelled when the activity drops below STARTED and restarts when it
            // returns, so the UI is drawn again from the current state.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collectLatest { state ->
                    updateUI(state)
                }
            }
        }
    }

    private fun updateUI(state: LoginUiState) {
        // 发送验证码按钮
        val canSend = state.phone.length == 11 &&
            state.countdown == 0 &&
            !state.isLoading
        // Sending needs exactly 11 characters, no running countdown and no loading. For example, a
        // 10-character phone or a countdown of 30 keeps the button disabled.
        btnSendCode.isEnabled = canSend
        // A running countdown takes precedence. Once it reaches 0 after a successful send, the
        // "code sent" label appears; otherwise the default label is shown.
        btnSendCode.text = when {
            state.countdown > 0 -> getString(R.string.login_countdown, state.countdown)
            state.sendCodeSuccess && state.countdown == 0 -> getString(R.string.login_code_sent)
            else -> getString(R.string.login_send_code)
        }

        // 登录按钮
        updateLoginButtonEnabled(state)

        // Loading
        progressBar.visibility = if (state.isLoading) View.VISIBLE else View.GONE

        // 错误提示
        tvError.visibility = if (state.error != null) View.VISIBLE else View.GONE
        // A null error clears the text as well as hiding the view, so no stale message remains.
        tvError.text = state.error ?: ""

        // On success, the caller receives RESULT_OK and a true EXTRA_LOGIN_SUCCESS before this
        // activity closes.
        if (state.loginSuccess) {
            Toast.makeText(this, R.string.login_success_toast, Toast.LENGTH_SHORT).show()
            val resultIntent = Intent().apply {
                putExtra(EXTRA_LOGIN_SUCCESS, true)
            }
            setResult(RESULT_OK, resultIntent)
            finish()
        }
    }

    private fun updateLoginButtonEnabled(state: LoginUiState) {
        // The login button uses the same 11-character rule as the send button plus the checkbox;
        // the code field is not checked here.
        btnLogin.isEnabled = state.phone.length == 11 &&
            !state.isLoading &&
            cbPrivacy.isChecked
    }

    companion object {
        /**
         * This is the result extra key under which a successful login is reported to the launching
         * screen as a boolean.
         */
        const val EXTRA_LOGIN_SUCCESS = "extra_login_success"
    }
}
