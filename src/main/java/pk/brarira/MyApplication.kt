/*
 * Schedules a unique periodic WorkManager job for PendingUploadVideoWorker every time the process
 * starts. It also gives WorkManager a configuration whose minimum logging level is INFO.
 */
package pk.brarira

import android.app.Application
import androidx.work.Configuration
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit
import pk.brarira.worker.PendingUploadVideoWorker

class MyApplication: Application(),Configuration.Provider {

    override fun onCreate() {
        super.onCreate()

        // Runs on every process start; the unique name keeps a single periodic job.
        setPeriodicWorkRequest()
    }
    /*
   *
   * WorkManager Initialize..
  */

    override fun getWorkManagerConfiguration(): Configuration {
        return Configuration.Builder()
            .setMinimumLoggingLevel(android.util.Log.INFO)
            .build()
    }

    private fun setPeriodicWorkRequest(){
        // 15 minutes is WorkManager's minimum allowed periodic interval.
        val periodicWorkRequest: PeriodicWorkRequest = PeriodicWorkRequest.Builder(PendingUploadVideoWorker::class.java, 15, TimeUnit.MINUTES)
            .build()

       // KEEP leaves an existing job with this name in place, so each relaunch keeps its current
       // schedule instead of restarting it.
       WorkManager.getInstance(applicationContext).enqueueUniquePeriodicWork("PendingUploadVideo", ExistingPeriodicWorkPolicy.KEEP, periodicWorkRequest)
    }
}
