// Stand-in for the host runtime's engine and error type (package io.dcloud.uniapp).
package io.dcloud.uniapp

import android.app.Application
import android.os.Looper

open class UniError(open var errSubject: String, open var errCode: Number, open var errMsg: String)

object UniSDKEngine {
    /** Set by the runtime's start. */
    lateinit var mApplication: Application

    object QueueManager {
        fun isOnUIThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()
    }

    fun getQueueManager(): QueueManager = QueueManager
}
