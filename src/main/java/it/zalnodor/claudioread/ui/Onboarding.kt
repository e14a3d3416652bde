package it.zalnodor.claudioread.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.RssFeed
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import it.zalnodor.claudioread.R
import it.zalnodor.claudioread.data.Service
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** First start: pick where the feeds live, then sign in to a server. */
@Composable
fun OnboardingScreen(vm: MainViewModel) {
    val palette = LocalPalette.current
    val scope = rememberCoroutineScope()
    var service by remember { mutableStateOf<Service?>(null) }
    Column(
        Modifier.fillMaxSize().background(palette.list).safeDrawingPadding().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(Icons.Filled.RssFeed, null, Modifier.size(48.dp), tint = palette.accent)
        Text(stringResource(R.string.app_name), color = palette.text, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        val picked = service
        if (picked == null) {
            ServicePicker { chosen ->
                // Local needs no sign-in: its account is saved at once.
                if (chosen == Service.LOCAL) scope.launch { vm.login(Service.LOCAL, "", "", "") } else service = chosen
            }
        } else {
            LoginForm(picked, vm::login) { service = null }
        }
    }
}

@Composable
fun ServicePicker(onPick: (Service) -> Unit) {
    val palette = LocalPalette.current
    Column(Modifier.widthIn(max = 480.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(stringResource(R.string.onboarding_text), color = palette.secondary, fontSize = 16.sp)
        ServiceCard(Icons.Filled.PhoneAndroid, stringResource(R.string.service_local), stringResource(R.string.service_local_text)) { onPick(Service.LOCAL) }
        ServiceCard(Icons.Filled.Cloud, stringResource(R.string.service_freshrss), stringResource(R.string.service_server_text)) { onPick(Service.FRESHRSS) }
        ServiceCard(Icons.Filled.Cloud, stringResource(R.string.service_miniflux), stringResource(R.string.service_server_text)) { onPick(Service.MINIFLUX) }
    }
}

@Composable
private fun ServiceCard(icon: ImageVector, title: String, text: String, onClick: () -> Unit) {
    val palette = LocalPalette.current
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(palette.reader).clickable(onClick = onClick).padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, Modifier.size(28.dp), tint = palette.accent)
        Column(Modifier.weight(1f).padding(start = 14.dp)) {
            Text(title, color = palette.text, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
            Text(text, color = palette.secondary, fontSize = 13.sp)
        }
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = palette.tertiary)
    }
}

/** Server, user and password for [service]; the button shows a spinner while signing in. */
@Composable
fun LoginForm(
    service: Service,
    onLogin: suspend (Service, String, String, String) -> String?,
    onChangeService: () -> Unit,
) {
    val palette = LocalPalette.current
    val scope = rememberCoroutineScope()
    val busy = remember { mutableStateOf(false) }
    val server = remember { mutableStateOf("") }
    val user = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    val name = stringResource(if (service == Service.MINIFLUX) R.string.service_miniflux else R.string.service_freshrss)
    Column(Modifier.widthIn(max = 480.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        OutlinedTextField(
            server.value, { server.value = it }, Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.login_server, name)) },
            placeholder = { Text(name.lowercase(Locale.ROOT) + ".example.com") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri, imeAction = ImeAction.Next),
        )
        OutlinedTextField(
            user.value, { user.value = it }, Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.login_user)) }, singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
        )
        OutlinedTextField(
            password.value, { password.value = it }, Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.login_password)) }, singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = LoginFormAction(scope, busy, server, user, password, error, onLogin, service)),
        )
        error.value?.let { Text(it, color = palette.accent, fontSize = 14.sp) }
        Button(
            LoginFormSubmitRef(scope, busy, server, user, password, error, onLogin, service),
            Modifier.fillMaxWidth(),
            enabled = !busy.value && server.value.isNotBlank() && user.value.isNotBlank(),
        ) {
            if (busy.value) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
            else Text(stringResource(R.string.login_button))
        }
        TextButton(onChangeService, enabled = !busy.value) { Text(stringResource(R.string.change_service)) }
    }
}

/** Starts one sign-in unless one is already running. */
fun loginFormSubmit(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    server: MutableState<String>,
    user: MutableState<String>,
    password: MutableState<String>,
    error: MutableState<String?>,
    onLogin: suspend (Service, String, String, String) -> String?,
    service: Service,
) {
    if (busy.value) return
    busy.value = true
    scope.launch { loginFormSubmitBody(onLogin, service, server, user, password, error, busy) }
}
