/*
 * Tests the barcode component in a UniPageActivity on Robolectric, with a shadow back camera
 * turned 90 degrees and a media player that can load the beep. Each test lays out a component on a
 * fresh node in a 480 by 640 px box; it can grant the camera permission first and can start a scan
 * that keeps screenshots. A code is shown by telling the last ScanView that its surface is ready
 * and then feeding the shadow camera a frame drawn by Example.frame. The node's marked and error
 * listeners gather every event into events. Scan and permission state live in
 * BarcodeConfigManager's shared fields, which setup resets before each test.
 */
package io.dcloud.uniapp.ui.component

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.graphics.drawable.ColorDrawable
import android.hardware.Camera
import android.os.Looper
import com.google.zxing.BarcodeFormat
import io.dcloud.uniapp.R
import io.dcloud.uniapp.appframe.activity.UniPageActivity
import io.dcloud.uniapp.dom.node.DomNode
import io.dcloud.uniapp.dom.node.PageNode
import io.dcloud.uniapp.runtime.BarcodeErrorEvent
import io.dcloud.uniapp.runtime.BarcodeMarkedEvent
import io.dcloud.uniapp.runtime.Event
import io.dcloud.uniapp.start.Example
import io.dcloud.uniapp.ui.view.barcode.manager.BarcodeConfigManager
import io.dcloud.uniapp.ui.view.barcode.manager.BarcodeEventManager
import io.dcloud.uniapp.ui.view.barcode.manager.BarcodeUIManager
import io.dcloud.uniapp.ui.view.barcode.manager.CameraManager
import io.dcloud.uniapp.ui.view.barcode.view.MaskView
import io.dcloud.uniapp.ui.view.barcode.view.ScanView
import io.dcloud.uts.utsArrayOf
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BarcodeComponentTest {
    /**
     * Kept so that tests can drive the activity through pause and resume.
     */
    private lateinit var controller: ActivityController<UniPageActivity>
    private val activity get() = controller.get()
    private lateinit var component: BarcodeComponent
    private val view get() = component.mHostView!!
    private val events = ArrayList<Event>()

    @Before
    fun start() {
        // Camera 0 is registered with orientation 90, which is the turn that Example.frame draws
        // its codes for.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { orientation = 90 })
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(150, 0) }
        // These flags are global and outlive a test; without the reset, a grant or an active scan
        // from one test would carry into the next.
        BarcodeConfigManager.isPermissionGranted = false
        BarcodeConfigManager.isActive = false
        controller = Robolectric.buildActivity(UniPageActivity::class.java).setup()
    }

    /**
     * granted adds CAMERA to the application's permissions before the component is made; start
     * false leaves scanning to autostart or to the test.
     */
    private fun layOut(granted: Boolean, attributes: Map<String, Any> = emptyMap(), start: Boolean = true) {
        if (granted) shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        val node = DomNode(Example.nodeData("barcode"), PageNode(Example.nodeData("page")))
        node.updateAttrs(attributes)
        node.addEventListener("marked") { e: Event -> events.add(e) }
        node.addEventListener("error") { e: Event -> events.add(e) }
        component = BarcodeComponent(activity.pageProxy, node)
        component.createComponentHostView()
        activity.setContentView(view)
        // Example.frame places the code by BarcodeUIManager.scanLayoutParams, so frames are drawn
        // only after this layout.
        component.updateComponentLayout(0, 0, 480, 640)
        if (start) component.start(JSONObject().put("conserve", true))
    }

    /**
     * Returns the host view's children of one class, in order; tests use the last one.
     */
    private fun <T> children(type: Class<T>) = (0 until view.childCount).map { view.getChildAt(it) }.filterIsInstance(type)

    private fun show(format: BarcodeFormat, text: String) {
        // The test reports the texture surface ready itself, since it never becomes ready on its
        // own here; the frame then goes in through the shadow camera's preview callback.
        children(ScanView::class.java).last().onSurfaceTextureAvailable(SurfaceTexture(0), 480, 640)
        shadowOf(CameraManager.camera).invokePreviewCallback(Example.frame(format, text))
    }

    @Test
    fun aQrCodeInTheFrameIsMarkedWithItsTextAndAScreenshot() {
        layOut(granted = true)
        show(BarcodeFormat.QR_CODE, "昔枫音乐盒")
        // single also checks that exactly one event arrived.
        val detail = (events.single() as BarcodeMarkedEvent).detail
        // A success carries code 0 and the decoded text as its message.
        assertEquals(listOf("success", "昔枫音乐盒", 0), listOf(detail.type, detail.message, detail.code))
        assertTrue(detail.file.endsWith(".png") && File(detail.file).exists())
        // Once a code is marked, the scan is no longer active.
        assertFalse(BarcodeConfigManager.isActive)
    }

    @Test
    fun aScannerLaidOutAgainAtAnOddSizeScansItsNewArea() {
        layOut(granted = true)
        show(BarcodeFormat.QR_CODE, "first")
        // 405 by 405 is a new, odd size; the restarted scan has to find the second code in the
        // area for this size.
        component.updateComponentLayout(0, 0, 405, 405)
        component.start(null)
        show(BarcodeFormat.QR_CODE, "昔枫音乐盒")
        assertEquals(listOf("first", "昔枫音乐盒"), events.map { (it as BarcodeMarkedEvent).detail.message })
    }

    @Test
    fun aFailureFromTheScannerSendsError() {
        layOut(granted = true)
        // Errors go through BarcodeEventManager to the node's error listener; an empty map gives
        // an empty type and message and code -1.
        BarcodeEventManager.sendEvent(BarcodeEventManager.EVENT_TYPE_ON_ERROR, mapOf("type" to "fail", "message" to "no model", "code" to 9))
        BarcodeEventManager.sendEvent(BarcodeEventManager.EVENT_TYPE_ON_ERROR, mapOf<String, Any>())
        val details = events.map { (it as BarcodeErrorEvent).detail }.map { listOf(it.type, it.message, it.code) }
        assertEquals(listOf(listOf("fail", "no model", 9), listOf("", "", -1)), details)
    }

    @Test
    fun aDeniedCameraTurnsTheViewBlackAndNothingIsScanned() {
        layOut(granted = false)
        // Without the grant, the component requests CAMERA and nothing else.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(Color.BLACK, (view.background as ColorDrawable).color)
        // Even once a surface is reported, the camera stays closed.
        children(ScanView::class.java).last().onSurfaceTextureAvailable(SurfaceTexture(0), 480, 640)
        assertFalse(CameraManager.isActive())
        val canvas = Canvas(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888))
        // The mask draws the no-permission string as its first text.
        children(MaskView::class.java).last().draw(canvas)
        assertEquals(activity.getString(R.string.dcloud_barcode_non_permission), shadowOf(canvas).getDrawnTextEvent(0).text)
    }

    @Test
    fun attributesReachTheUiAndConfigManagers() {
        // #0f0 and an rgba with alpha 0.5 (0.5 × 255 = 127.5, giving 128) are parsed; "nonsense"
        // leaves the non-scan colour at 0x60000000, and filters limits scanning to CODE_128.
        layOut(granted = true, mapOf("frameColor" to "#0f0", "scanbarColor" to "rgba(0, 0, 255, 0.5)", "background" to "nonsense",
            "filters" to utsArrayOf(BarcodeConfigManager.CODE_128), "autoZoom" to false))
        assertEquals(listOf(Color.GREEN, Color.argb(128, 0, 0, 255), 0x60000000),
            listOf(BarcodeUIManager.mScanAreaCornerColor, BarcodeUIManager.mScanLineColor, BarcodeUIManager.mNonScanAreaColor))
        assertFalse(BarcodeConfigManager.autoZoom)
        show(BarcodeFormat.CODE_128, "HELLO-123")
        // A marked event's code is the format's BarcodeConfigManager constant.
        assertEquals(BarcodeConfigManager.CODE_128, (events.single() as BarcodeMarkedEvent).detail.code)
    }

    @Test
    fun autostartWaitsForThePageToFinishShowing() {
        // autostart with no start call: nothing scans until the activity's enter animation
        // completes.
        layOut(granted = true, mapOf("autostart" to true), start = false)
        assertFalse(BarcodeConfigManager.isActive)
        activity.onEnterAnimationComplete()
        assertTrue(BarcodeConfigManager.isActive)
    }

    @Test
    fun pauseStopsAndResumeRestartsOnlyAScanThatPauseStopped() {
        layOut(granted = true)
        // Pause stops both the scan and the camera; resume starts the scan again.
        controller.pause()
        assertFalse(BarcodeConfigManager.isActive || CameraManager.isActive())
        controller.resume()
        assertTrue(BarcodeConfigManager.isActive)
        // After cancel the scan was not stopped by pause, so a pause and resume leave it off.
        component.cancel()
        controller.pause().resume()
        assertFalse(BarcodeConfigManager.isActive)
    }
}
