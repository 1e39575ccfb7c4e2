/*
 * Hosts a barcode scanner as a FrameLayout: init sizes layout through BarcodeUIManager, stacks a
 * MaskView over a ScanView and prepares BarcodeScanManager. start checks the camera permission on
 * the Activity context, requests it if missing, then starts scanning; a denial only paints the
 * view black. Settings and scan state live in shared singleton managers rather than this instance.
 * init must run before start, because the permission path reuses the stored size.
 */
package io.dcloud.uniapp.ui.view.barcode

import android.Manifest
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import io.dcloud.uniapp.ui.view.barcode.interfaces.Size
import io.dcloud.uniapp.ui.view.barcode.manager.BarcodeConfigManager
import io.dcloud.uniapp.ui.view.barcode.manager.BarcodeEventManager
import io.dcloud.uniapp.ui.view.barcode.manager.BarcodeScanManager
import io.dcloud.uniapp.ui.view.barcode.manager.BarcodeUIManager
import io.dcloud.uniapp.ui.view.barcode.manager.CameraManager
import io.dcloud.uniapp.ui.view.barcode.view.MaskView
import io.dcloud.uniapp.ui.view.barcode.view.ScanView
import io.dcloud.uniapp.util.PermissionCallback
import io.dcloud.uniapp.util.PermissionUtils

class UniBarcodeView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

  private var mScanView: ScanView? = null
  private var mMaskView: MaskView? = null
  private lateinit var mComponentSize: Size
  /**
   * Set only when handlePause stopped an active scan, so handleResume restarts scanning only in
   * that case.
   */
  private var mStopByLifecycle = false

  fun init(componentSize: Size) {
    mComponentSize = componentSize
    BarcodeUIManager.prepareLayoutParams(display, componentSize)
    ScanView(context).also {
      addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
      mScanView = it
    }
    MaskView(context).also {
      addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
      mMaskView = it
    }

    BarcodeScanManager.init()
    // When the event manager reports a finished scan, the scan manager and both views are stopped.
    BarcodeEventManager.setOnFinishedCallback {
      stopScan()
    }
  }

  fun start() {
    context.let {
      // Casting context to Activity throws if the view was built with a non-Activity context.
      if (PermissionUtils.checkPermission(it as Activity, Manifest.permission.CAMERA)) {
        BarcodeConfigManager.isPermissionGranted = true
        startScan()
      } else {
        PermissionUtils.requestPermission(it, Manifest.permission.CAMERA,
          object : PermissionCallback {
            override fun onGranted(permissions: Array<String>) {
              // post defers the rebuild and scan start to the view's UI thread.
              post {
                BarcodeConfigManager.isPermissionGranted = true
                reInit(mComponentSize)
                startScan()
              }
            }

            override fun onDenied(permissions: Array<String>) {
              setBackgroundColor(Color.BLACK)
            }

            override fun onPermanentDenied(permissions: Array<String>) {
              setBackgroundColor(Color.BLACK)
            }

          })
      }
    }
  }

  fun stop() {
    stopScan()
  }

  fun setBackground(color: Int) {
    BarcodeUIManager.mNonScanAreaColor = color
  }

  fun setFrameColor(color: Int) {
    BarcodeUIManager.mScanAreaCornerColor = color
  }

  fun setScanBarColor(color: Int) {
    BarcodeUIManager.mScanLineColor = color
  }

  fun setFilters(filters: Array<Int>) {
    // Formats are appended rather than replaced, so repeated calls accumulate entries.
    BarcodeConfigManager.formats += filters
  }

  fun setAutoZoom(autoZoom: Boolean) {
    BarcodeConfigManager.autoZoom = autoZoom
  }

  fun setFlash(enable: Boolean) {
    CameraManager.enableFlash(enable)
  }

  fun handleResume() {
    if (mStopByLifecycle) {
      mStopByLifecycle = false
      startScan()
    }
  }


  fun handlePause() {
    // Only an active scan is stopped and flagged, so pausing an idle view leaves handleResume
    // nothing to restart.
    if (BarcodeConfigManager.isActive) {
      mStopByLifecycle = true
      stopScan()
    }
  }

  private fun startScan() {
    BarcodeConfigManager.isActive = true
    // The scan manager starts from inside the ScanView's callback, so decoding begins when that
    // view runs the lambda.
    mScanView?.startScan {
      BarcodeScanManager.startScan(context)
    }
    mMaskView?.startScan()
  }

  private fun stopScan() {
    // Clearing isActive makes a later handlePause treat the view as idle.
    BarcodeConfigManager.isActive = false
    BarcodeScanManager.stopScan()
    mScanView?.stopScan()
    mMaskView?.stopScan()
  }

  private fun reInit(componentSize: Size) {
    BarcodeUIManager.prepareLayoutParams(display, componentSize)
    ScanView(context).also {
      addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
      mScanView = it
    }
    MaskView(context).also {
      addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
      mMaskView = it
    }
  }
}
