/*
 * Adapts the login form's keyboard action to a one-argument callback. The KeyboardActionScope is
 * ignored, and every captured state and the login function are passed on to loginFormSubmit.
 */
package it.zalnodor.claudioread.ui

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import it.zalnodor.claudioread.data.Service
import kotlinx.coroutines.CoroutineScope

class LoginFormAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val server: MutableState<String>,
    private val user: MutableState<String>,
    private val password: MutableState<String>,
    private val error: MutableState<String?>,
    private val onLogin: suspend (Service, String, String, String) -> String?,
    private val service: Service
) : Function1<KeyboardActionScope, Unit> {
    /**
     * Passes the MutableState holders themselves rather than their values, so loginFormSubmit sees
     * their contents at the moment of the key press.
     */
    override fun invoke(it: KeyboardActionScope) {
        loginFormSubmit(this.scope, this.busy, this.server, this.user, this.password, this.error, this.onLogin, this.service)
    }
}
