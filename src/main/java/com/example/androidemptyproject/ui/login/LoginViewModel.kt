/*
 * Holds the login screen's state and runs its two actions through AuthRepository. A successful
 * send starts a countdown that ticks once a second; a successful login stores the token in
 * UserPrefs. Failures put the ApiException's message in the state's error.
 */
package com.example.androidemptyproject.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.androidemptyproject.util.UserPrefs
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 登录页 UI 状态。
 */
data class LoginUiState(
    val phone: String = "",
    val code: String = "",
    val countdown: Int = 0,
    val isLoading: Boolean = false,
    val sendCodeSuccess: Boolean = false,
    val loginSuccess: Boolean = false,
    val error: String? = null,
)

/**
 * 登录 ViewModel：输入、发送验证码（倒计时）与登录。
 */
class LoginViewModel : ViewModel() {

    /**
     * Each ViewModel creates its own repository, so both actions share one instance for the life
     * of the screen.
     */
    private val repository = AuthRepository()

    private val _uiState = MutableStateFlow(LoginUiState())
    /**
     * Observers get a read-only view of the state. Only this class writes _uiState, and always
     * through update.
     */
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()

    fun updatePhone(phone: String) = _uiState.update { it.copy(phone = phone) }

    fun updateCode(code: String) = _uiState.update { it.copy(code = code) }

    fun sendCode() {
        // The phone number is read before the launch, so edits made while the request runs do not
        // change the number that is sent.
        val phone = _uiState.value.phone
        viewModelScope.launch {
            // Setting isLoading and clearing the last error happens before the request, so an
            // earlier failure message does not stay on screen.
            _uiState.update { it.copy(isLoading = true, error = null) }
            repository.sendCode(phone)
                .onSuccess {
                    _uiState.update {
                        // The countdown starts at 60, and the loop below takes off one each second
                        // in the same coroutine. That is about 60 seconds until it reaches 0.
                        // Cancelling viewModelScope stops it at the delay.
                        it.copy(isLoading = false, sendCodeSuccess = true, countdown = COUNTDOWN_SECONDS)
                    }
                    while (_uiState.value.countdown > 0) {
                        delay(1_000)
                        _uiState.update { it.copy(countdown = it.countdown - 1) }
                    }
                }
                .onFailure { e -> _uiState.update { it.copy(isLoading = false, error = e.message) } }
        }
    }

    fun login() {
        // The phone and code are read once, when the tap happens, and that pair is what gets sent.
        val state = _uiState.value
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }
            repository.login(state.phone, state.code)
                .onSuccess { data ->
                    UserPrefs.saveAccessToken(data.token)
                    // The token is saved before loginSuccess is set, so anything that reacts to
                    // loginSuccess finds the token already in UserPrefs.
                    _uiState.update { it.copy(isLoading = false, loginSuccess = true) }
                }
                .onFailure { e -> _uiState.update { it.copy(isLoading = false, error = e.message) } }
        }
    }

    private companion object {
        /**
         * This is the length in seconds of the wait that sendCode counts down after a successful
         * send.
         */
        const val COUNTDOWN_SECONDS = 60
    }
}
