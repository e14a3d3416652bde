package it.zalnodor.claudioread.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import it.zalnodor.claudioread.App
import java.util.concurrent.TimeUnit

/** Background sync: the same sync as the refresh button, every Settings.syncMinutes. */
class SyncWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result =
        if ((applicationContext as App).sync.sync()) Result.success() else Result.retry()

    companion object {
        const val NAME = "sync"

        /** Arms the periodic work at [minutes], replacing an earlier interval; 0 removes it. */
        fun schedule(context: Context, minutes: Int) {
            if (minutes <= 0) return cancel(context)
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                NAME,
                ExistingPeriodicWorkPolicy.UPDATE,
                PeriodicWorkRequestBuilder<SyncWorker>(minutes.toLong(), TimeUnit.MINUTES).build(),
            )
        }

        fun cancel(context: Context) {
            WorkManager.getInstance(context).cancelUniqueWork(NAME)
        }
    }
}
