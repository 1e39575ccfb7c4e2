/*
 * Shows the camera preview on a TextureView that listens to its own surface and sizes itself from
 * BarcodeUIManager.surfaceLayoutParams. startScan stores a callback and starts the preview through
 * CameraManager, either right away when the surface already exists or later in
 * onSurfaceTextureAvailable. stopScan stops the preview and releases the camera, so each start
 * opens it again.
 */
package io.dcloud.uniapp.ui.view.barcode.view

import android.content.Context
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.TextureView

import io.dcloud.uniapp.ui.view.barcode.manager.BarcodeConfigManager
import io.dcloud.uniapp.ui.view.barcode.manager.BarcodeUIManager
import io.dcloud.uniapp.ui.view.barcode.manager.CameraManager

class ScanView : TextureView, TextureView.SurfaceTextureListener {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Registering itself here is what delivers the surface callbacks below.
        surfaceTextureListener = this
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        BarcodeUIManager.surfaceLayoutParams.also {
            setMeasuredDimension(it.width, it.height)
        }
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        // When the surface was not ready earlier, or is made again while scanning, preview starts
        // here and the saved listener is called.
        if (BarcodeConfigManager.isActive) {
            startPreview()
            // Listener is lateinit; startScan sets it before the surface can be available.
            listener.invoke()
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {

    }

    /**
     * Returning true lets the TextureView release the SurfaceTexture itself.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture) = true

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

    }

    private lateinit var listener: () -> Unit
    fun startScan(listener: () -> Unit) {
        this.listener = listener
        if (isAvailable) {
            startPreview()
            listener.invoke()
        }
    }

    fun stopScan() {
        CameraManager.stopPreview()
        CameraManager.closeCamera()
    }

    private fun startPreview() {
        // Opening has to come first; if it fails, the preview calls find no camera and only set
        // the preview flag.
        CameraManager.openCamera()
        CameraManager.startPreView(surfaceTexture)
    }
}
