/*
 * Wraps the same loginFormSubmit call as LoginFormAction in a no-argument callback, so a click and
 * the keyboard action reach one submit path with the same captured state.
 */
package it.zalnodor.claudioread.ui

import androidx.compose.runtime.MutableState
import it.zalnodor.claudioread.data.Service
import kotlinx.coroutines.CoroutineScope

class LoginFormSubmitRef(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val server: MutableState<String>,
    private val user: MutableState<String>,
    private val password: MutableState<String>,
    private val error: MutableState<String?>,
    private val onLogin: suspend (Service, String, String, String) -> String?,
    private val service: Service
) : Function0<Unit> {
    override fun invoke() {
        loginFormSubmit(this.scope, this.busy, this.server, this.user, this.password, this.error, this.onLogin, this.service)
    }
}
