/*
 * Defines a WorkManager coroutine worker whose doWork returns success immediately, without reading
 * input or touching the context.
 */
package pk.brarira.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

class UploadVideoWorkerKotlin(private val context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {
    override suspend fun doWork(): Result {
        return Result.success()
    }
}
