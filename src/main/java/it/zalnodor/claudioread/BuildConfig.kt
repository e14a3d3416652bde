package it.zalnodor.claudioread

/** Build constants, as the Android build would generate them. */
object BuildConfig {
    const val WEBSITE_URL = "https://claudioread.example/"
}
