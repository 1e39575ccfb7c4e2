// Stand-in for the host runtime's app frame (io.dcloud.uniapp.appframe): the app config base, the
// page proxy that components register with, and types that the page interface names.
package io.dcloud.uniapp.appframe

import android.content.Context
import io.dcloud.uniapp.interfaces.IActivityStateListener

abstract class AppConfig {
    abstract var name: String
    abstract var appid: String
    abstract var versionName: String
    abstract var versionCode: String
    abstract var uniCompileVersion: String
}

/** A page as its components see it: its context, activity-state and frame-view listeners. */
open class PageProxy(val context: Context) {
    interface FrameViewEventListener {
        fun onShowAnimationEnd()
    }

    val activityStateListeners = ArrayList<IActivityStateListener>()
    private val frameViewEventListeners = ArrayList<FrameViewEventListener>()

    fun registerActivityStateListener(listener: IActivityStateListener) {
        activityStateListeners.add(listener)
    }

    fun unregisterActivityStateListener(listener: IActivityStateListener) {
        activityStateListeners.remove(listener)
    }

    fun addFrameViewEventListener(listener: FrameViewEventListener) {
        frameViewEventListeners.add(listener)
    }

    fun removeFrameViewEventListener(listener: FrameViewEventListener) {
        frameViewEventListeners.remove(listener)
    }

    /** Called by the host when the page's show has ended. */
    fun onShowAnimationEnd() {
        frameViewEventListeners.toList().forEach { it.onShowAnimationEnd() }
    }
}

class ViewToTempFilePathOptions
