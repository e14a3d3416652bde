package it.zalnodor.claudioread.ui

import androidx.compose.runtime.MutableState
import it.zalnodor.claudioread.data.Service

// Runs the login call and stores its result as the error message.
suspend fun loginFormSubmitBody(
  onLogin: suspend (Service, String, String, String) -> String?,
  service: Service,
  server: MutableState<String>,
  user: MutableState<String>,
  password: MutableState<String>,
  error: MutableState<String?>,
  busy: MutableState<Boolean>
) {
  // Only the user name is trimmed, and a null result clears any earlier error.
  error.value = onLogin(service, server.value, user.value.trim(), password.value)
  busy.value = false
}
