/*
 * Watches WorkManager job info and logs the state of jobs tagged "tagCompressVideo". When such a
 * job has succeeded, its "keyCompressedPath" output is read.
 */
package pk.brarira.webview.ui

import android.util.Log
import androidx.lifecycle.Observer
import androidx.work.WorkInfo

internal object CompressVideoObserver : Observer<List<WorkInfo>> {
    override fun onChanged(workInfoList: List<WorkInfo>?) {
        // A null or empty list is ignored.
        workInfoList?.let {
            if (it.isNotEmpty()) {
                for (element in it) {
                    // Every tag of every job is checked, so a job is handled once for each
                    // matching tag.
                    for (tags in element.tags) {
                        if (tags == "tagCompressVideo") {
                            // Only FAILED, RUNNING and SUCCEEDED are logged, and any other state
                            // does nothing.
                            when (element.state) {
                                WorkInfo.State.FAILED -> {
                                    Log.d("WorkerCompress", "FAILED")
                                }

                                WorkInfo.State.RUNNING -> {
                                    Log.d("WorkerCompress", "RUNNING")
                                }

                                WorkInfo.State.SUCCEEDED -> {
                                    Log.d("WorkerCompress", "SUCCEEDED")
                                    element.outputData.getString("keyCompressedPath")
                                }

                                else -> {

                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
