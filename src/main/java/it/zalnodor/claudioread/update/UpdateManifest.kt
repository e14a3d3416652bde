package it.zalnodor.claudioread.update

import kotlinx.serialization.Serializable

/**
 * Descrittore del manifest `latest.json`.
 *
 * @property version     Versione leggibile
 * @property versionCode Codice di versione
 * @property minSdk      API minimo richiesto dall'APK pubblicato
 * @property file        Nome del file APK (relativo alla directory del manifest)
 * @property size        Dimensione attesa in byte (file troncato → respinto)
 * @property sha256      Digest atteso in esadecimale (file corrotto → respinto)
 * @property notes       Note di rilascio opzionali
 */
@Serializable
data class UpdateManifest(
    val version: String,
    val versionCode: Int,
    val minSdk: Int = 1,
    val file: String,
    val size: Long,
    val sha256: String,
    val notes: String? = null,
)
