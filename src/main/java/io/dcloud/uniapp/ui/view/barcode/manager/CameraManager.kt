/*
 * Holds the single back-facing Android camera for the barcode scanner and implements ICamera on
 * top of it. openCamera opens the device and caches its parameters once, findResolution uses that
 * cache to pick and remember a preview size, and startPreView applies that size with continuous
 * focus before starting the preview on a SurfaceTexture. The open instance, cached parameters,
 * chosen resolution and preview flag live in this object and are shared by every caller.
 * openCamera must come before the preview, flash and zoom calls, which do nothing while no camera
 * is open.
 */
package io.dcloud.uniapp.ui.view.barcode.manager

import android.graphics.SurfaceTexture
import android.hardware.Camera

import io.dcloud.uniapp.ui.view.barcode.interfaces.ICamera
import io.dcloud.uniapp.ui.view.barcode.interfaces.Size

import kotlin.math.abs

/**
 * @Description 相机管理
 */
object CameraManager : ICamera<Camera, SurfaceTexture> {

    /**
     * Null while no camera is open; every instance?. call below turns into a no-op in that state.
     */
    private var instance: Camera? = null
    /**
     * Snapshot taken on the first successful open and never refreshed; outside the apply blocks
     * only findResolution reads it.
     */
    private var parameters: Camera.Parameters? = null
    private var isPreview = false
    private var resolution: Size? = null

    override val camera: Camera
        get() = instance ?: throw IllegalStateException("invoke openCamera() first")

    override fun openCamera() {
        try {
            instance = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK)
            if (parameters == null) {
                parameters = instance?.parameters
            }
        } catch (e: Exception) {
            // A failed open is reported as an error event with code 8 instead of being thrown, and
            // instance stays null.
            BarcodeEventManager.sendEvent(
                BarcodeEventManager.EVENT_TYPE_ON_ERROR,
                mapOf(
                    "type" to "fail", "message" to e.message, "code" to 8
                )
            )
        }
    }

    override fun closeCamera() {
        // Releases the device but keeps the cached parameters and resolution, so a later reopen
        // reuses the size already chosen.
        instance?.release()
        instance = null
    }

    override fun startPreView(surface: SurfaceTexture?) {
        // Set before anything else, so it reads true even when no camera is open.
        isPreview = true
        instance?.setPreviewTexture(surface)
        instance?.setDisplayOrientation(getDisplayOrientation())
        // Inside apply the name parameters resolves to the camera's own getter and setter, not the
        // field above, so this reads fresh parameters, edits them and writes them back, which is
        // what makes size and focus take effect.
        instance?.apply {
            val params = parameters
            params?.apply {
                // Applied only once findResolution has stored a size; otherwise the driver's
                // default preview size stays.
                resolution?.let { setPreviewSize(it.width, it.height) }
                focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
            }
            parameters = params
        }
        instance?.startPreview()
        // Starts one focus pass, with no callback, right after the preview begins.
        instance?.autoFocus(null)
    }

    override fun stopPreview() {
        isPreview = false
        instance?.stopPreview()
    }

    override fun enableFlash(enable: Boolean) {
        instance?.apply {
            val params = parameters
            // Torch keeps the flash lit while enabled; the change reaches the camera through its
            // setter, as in startPreView.
            params?.flashMode = if (enable) Camera.Parameters.FLASH_MODE_TORCH else Camera.Parameters.FLASH_MODE_OFF
            parameters = params
        }
    }

    override fun findResolution(target: Size): Size? {
        // A RuntimeException from the open or the size query is swallowed and the cached value is
        // returned, which may still be null.
        try {
            // Computed once and cached; later calls return the same size even for a different
            // target.
            if (resolution == null) {
                // With no camera open, a brief open and close fills the parameters cache so
                // supported sizes can be read without keeping the device.
                if (!isActive()) {
                    openCamera() // 这里是为了先初始化Camera
                    closeCamera()
                }
                resolution = parameters?.supportedPreviewSizes?.let { sizes ->
                    parameters?.let {
                        findSuitableResolution(sizes, target)
                    }
                }
            }
        } catch (e: RuntimeException) {

        }

        return resolution
    }

    override fun isActive() = instance != null

    override fun isPreview() = isPreview

    override fun setPreviewCallback(callback: ((ByteArray) -> Unit)?) {
        callback?.let {
            // Adapts the callback so it receives only the frame bytes; a null callback clears the
            // camera's preview callback instead.
            instance?.setPreviewCallback { data, _ -> it.invoke(data) }
        } ?: instance?.setPreviewCallback(null)
    }

    override fun getSuitableResolution() = resolution

    override fun autoZoom() {
        instance?.apply {
            val params = parameters
            params?.apply {
                // Returning inside these inline apply blocks exits autoZoom, so nothing is written
                // back when zoom is unsupported or already at its maximum.
                if (!isZoomSupported) return
                if (zoom == maxZoom) return
                var oldZoomLevel = zoom
                // For example, with maxZoom 30 the zoom goes 0 to 10 (a third of max), 10 to 20,
                // then 20 to 30 because 20 is not below 30 − 10, and at 30 further calls stop.
                if (oldZoomLevel == 0) {
                    oldZoomLevel = maxZoom / 3
                } else if (oldZoomLevel < maxZoom - 10) {
                    oldZoomLevel += 10
                } else {
                    oldZoomLevel = maxZoom
                }
                zoom = oldZoomLevel
            }
            parameters = params
        }
    }

    /** 查找合适的分辨率 */
    private fun findSuitableResolution(values: List<Camera.Size>, target: Size): Size? {
        val width: Int
        val height: Int
        // In portrait the target's width and height are swapped before comparing, so they line up
        // with the axes of the camera's preview sizes.
        if (BarcodeUIManager.screenPortrait) {
            height = target.width
            width = target.height
        } else {
            height = target.height
            width = target.width
        }

        var finalSize: Size? = null
        var minDiff = Int.MAX_VALUE

        // Picks the smallest summed width and height difference; e.g. a 1920x1080 target scores
        // 1280x720 as 640 + 360 = 1000. An exact match returns at once, ties keep the earlier
        // size, and an empty list yields null.
        values.forEach {
            val diffWidth = abs(it.width - width)
            val diffHeight = abs(it.height - height)
            val diff = diffWidth + diffHeight

            if (diff == 0) {
                return Size(it.width, it.height)
            } else if (diff < minDiff) {
                minDiff = diff
                finalSize = Size(it.width, it.height)
            }
        }

        return finalSize
    }

    private fun getDisplayOrientation(): Int {
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info)
        val degrees = BarcodeUIManager.screenDegrees
        // Adding 360 keeps the result non-negative; e.g. sensor orientation 90 with screen degrees
        // 270 gives (90 − 270 + 360) % 360 = 180.
        return (info.orientation - degrees + 360) % 360
    }
}
