/*
 * Runs one background video compression job. It reads the source path, the destination path and
 * two values to pass through (keyCNIC and keyUserToken) from the input data. It compresses on the
 * IO dispatcher with SiliCompressor and returns success carrying the compressed file path plus the
 * pass-through values. Any exception ends the job as failure.
 */
package pk.brarira.worker

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.iceteck.silicompressorr.SiliCompressor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class VideoCompressWorker(val context: Context, workerParams: WorkerParameters): CoroutineWorker(context, workerParams) {

    /**
     * The worker's result is whichever Result the try block yields, or the failure from the outer
     * catch.
     */
    override suspend fun doWork(): Result = coroutineScope {
        try {
            val videoPath: String? = inputData.getString("keyVideoPath")
            val destinationPath: String? = inputData.getString("keyVideoDestPath")
            val cnic: String? = inputData.getString("keyCNIC")
            val userToken: String? = inputData.getString("keyUserToken")

            Log.d("CompressVideo", "Start")
            // Compression blocks, so it runs on IO threads, and the Result built in this block is
            // returned from doWork.
            withContext(Dispatchers.IO) {

                val filePath:String?

                try {

                    filePath = SiliCompressor.with(context)
                        .compressVideo(videoPath, destinationPath)

                    Log.d("CompressVideo", "end$filePath")
                }catch (e: java.lang.Exception){
                    Log.d("COMPRESS_WORKER", "error in compressor: ",e)
                    // A compressor exception ends only this block, so the success output below is
                    // never built without a path.
                    return@withContext Result.failure()
                }

                // The keyCNIC and keyUserToken inputs are copied through unchanged next to the
                // compressed path.
                Result.success(workDataOf(
                    "keyCompressedPath" to filePath,
                    "keyCNIC" to cnic,
                    "keyUserToken" to userToken
                ))
            }

        } catch (e: Exception) {
            // Catches exceptions raised outside the inner catch and turns them into failure as
            // well.
            Log.e("COMPRESS_WORKER", "Error applying compression", e) // Log the error

            Result.failure()

        }
    }

}
