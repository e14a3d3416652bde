package it.zalnodor.claudioread.update

/** Where the update check and download stand. */
sealed interface UpdateState {
    data object Idle : UpdateState
    data object Checking : UpdateState
    data object UpToDate : UpdateState
    data object CheckFailed : UpdateState

    /** A newer version is offered; [failed] after its download was rejected or broke off. */
    data class Available(val manifest: UpdateManifest, val failed: Boolean = false) : UpdateState

    data class Downloading(val version: String, val progress: Float) : UpdateState
}
