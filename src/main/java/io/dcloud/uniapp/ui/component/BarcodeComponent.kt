/*
 * Connects a UniBarcodeView to the page component framework. createComponentHostView creates the
 * view, forwards activity resume and pause to it, and registers BarcodeEventManager callbacks that
 * turn result maps into marked and error events. Attributes set through setAttrProperty go
 * straight to the host view, except autostart, which waits for the page's show animation to end
 * before calling start. start first writes scan options into BarcodeConfigManager, which is static
 * state, and then starts the view. destroy removes the activity listener and the pending frame
 * listener.
 */
package io.dcloud.uniapp.ui.component

import android.content.Context
import io.dcloud.uniapp.appframe.PageProxy
import io.dcloud.uniapp.appframe.PageProxy.FrameViewEventListener
import io.dcloud.uniapp.common.UniMethod
import io.dcloud.uniapp.runtime.BarcodeErrorEvent
import io.dcloud.uniapp.runtime.BarcodeErrorEventDetail
import io.dcloud.uniapp.runtime.BarcodeMarkedEvent
import io.dcloud.uniapp.runtime.BarcodeMarkedEventDetail
import io.dcloud.uniapp.ui.view.barcode.UniBarcodeView
import io.dcloud.uniapp.ui.view.barcode.interfaces.IBarcodeActivityStateListener
import io.dcloud.uniapp.ui.view.barcode.interfaces.Size
import io.dcloud.uniapp.ui.view.barcode.manager.BarcodeConfigManager
import io.dcloud.uniapp.ui.view.barcode.manager.BarcodeEventManager
import io.dcloud.uniapp.util.ResourceUtils
import io.dcloud.uniapp.util.UniUtil
import org.json.JSONObject

class BarcodeComponent(proxy: PageProxy, componentData: IComponentData) :
    BasicComponent<UniBarcodeView>(proxy, componentData) {
    /**
     * Assigned in createComponentHostView and read in destroy, so destroy depends on
     * createComponentHostView having run first.
     */
    private lateinit var mActivityStateListener: IBarcodeActivityStateListener
    /**
     * Most recent listener added by setAutoStart, kept so destroy can remove it.
     */
    private var mFrameViewEventListener: FrameViewEventListener? = null
    /**
     * Set to true only by the show-animation-end callback; after that, setAutoStart starts at once
     * instead of waiting.
     */
    private var mIsAnimationEnd: Boolean = false

    override fun initComponentView(context: Context): UniBarcodeView {
        return UniBarcodeView(context)
    }

    override fun createComponentHostView() {
        super.createComponentHostView()
        mActivityStateListener = object : IBarcodeActivityStateListener {
            override fun onResume() {
                mHostView?.handleResume()
            }

            override fun onPause() {
                mHostView?.handlePause()
            }
        }
        proxy.registerActivityStateListener(mActivityStateListener)
        // A missing value is replaced with a default (type "", message "", code -1, file ""), so
        // {type:"x", code:0} sends message "" and file "". A present value of the wrong type makes
        // the cast throw.
        BarcodeEventManager.setOnMarkedCallback { map ->
            if (map != null) {
                val type = map["type"] as String?
                val message = map["message"] as String?
                val code = map["code"] as Number?
                val file = map["file"] as String?
                sendEvent("marked", BarcodeMarkedEvent("marked", BarcodeMarkedEventDetail(type = type ?: "", message = message ?: "", code = code ?: -1, file = file ?: "")))
            }
        }
        // Same mapping as the marked callback but without a file; a missing code becomes -1.
        BarcodeEventManager.setOnErrorCallback { map ->
            if (map != null) {
                val type = map["type"] as String?
                val message = map["message"] as String?
                val code = map["code"] as Number?
                sendEvent("error", BarcodeErrorEvent("error", BarcodeErrorEventDetail(type = type ?: "", code = code ?: -1, message = message ?: "")))
            }
        }
    }

    override fun updateComponentLayout(x: Int, y: Int, layoutWidth: Int, layoutHeight: Int) {
        super.updateComponentLayout(x, y, layoutWidth, layoutHeight)
        // Layout size is known only here, so the view is sized on every layout pass; scanning
        // starts only through start() or autostart.
        mHostView?.init(Size(layoutWidth, layoutHeight))
    }

    override fun destroy() {
        super.destroy()
        // Without this, the activity keeps a reference to this component and keeps calling its
        // view.
        proxy.unregisterActivityStateListener(mActivityStateListener)
        mFrameViewEventListener?.let { proxy.removeFrameViewEventListener(it) }
    }

    override fun setAttrProperty(key: String?, value: Any?): Boolean {
        // Each known key applies its setter and returns true from inside apply. A null or
        // unreadable value falls back to "#000000", an empty filter array, or false. Unknown keys
        // go to the superclass.
        when (key) {
            "background" -> setBackground(UniUtil.getString(value) ?: "#000000")
                .apply {
                    return true
                }

            "filters" -> setFilters(UniUtil.getArray(value) ?: arrayOf())
                .apply {
                    return true
                }

            "scanbarColor" -> setScanBarColor(UniUtil.getString(value) ?: "#000000")
                .apply {
                    return true
                }

            "frameColor" -> setFrameColor(UniUtil.getString(value) ?: "#000000")
                .apply {
                    return true
                }

            "autoZoom" -> setAutoZoom(UniUtil.getBoolean(value, false))
                .apply {
                    return true
                }
            "autostart" -> setAutoStart(UniUtil.getBoolean(value, false))
                .apply {
                    return true
                }

            else -> return super.setAttrProperty(key, value)
        }
    }

    fun setAutoStart(autoStart: Boolean) {
        // Until the page's show animation has ended, defer the start to its end callback
        if (!mIsAnimationEnd) {
            // Captures this call's autoStart value. Each call made before the animation ends adds
            // another listener.
            val frameViewEventListener = object : FrameViewEventListener {
                override fun onShowAnimationEnd() {
                    mIsAnimationEnd = true
                    if (autoStart) {
                        // Passing null leaves the BarcodeConfigManager values from any earlier
                        // start unchanged.
                        start(null)
                    }
                    // Removes itself so the start runs once per listener.
                    proxy.removeFrameViewEventListener(this)
                }

            }
            proxy.addFrameViewEventListener(frameViewEventListener)
            mFrameViewEventListener = frameViewEventListener
        } else {
            if (autoStart)
                start(null)
        }
    }

    fun setBackground(color: String) {
        mHostView?.setBackground(ResourceUtils.getColor(color))
    }

    fun setFrameColor(color: String) {
        mHostView?.setFrameColor(ResourceUtils.getColor(color))
    }

    fun setScanBarColor(color: String) {
        mHostView?.setScanBarColor(ResourceUtils.getColor(color))
    }

    fun setFilters(filters: Array<Int>) {
        mHostView?.setFilters(filters)
    }

    fun setAutoZoom(autoZoom: Boolean) {
        mHostView?.setAutoZoom(autoZoom)
    }

    @UniMethod
    fun start(options: JSONObject?) {
        // With options, a missing key takes its default: conserve false, vibrate true, and sound
        // counts as "default". Any other sound value, such as "none", turns sound off.
        if (options != null) {
            BarcodeConfigManager.isConserveScreenshot = options.optBoolean("conserve")
            BarcodeConfigManager.screenshotPath = options.optString("filename")
            BarcodeConfigManager.isVibrate = options.optBoolean("vibrate", true)
            BarcodeConfigManager.isPlaySound = options.optString("sound", "default") == "default"
        }
        // Runs whether or not options were given. If no view exists, nothing happens.
        mHostView?.start()
    }

    @UniMethod
    fun cancel() {
        // Cancel maps to stopping the view and leaves the stored config unchanged.
        mHostView?.stop()
    }

    @UniMethod
    fun setFlash(enable: Boolean) {
        mHostView?.setFlash(enable)
    }
}
