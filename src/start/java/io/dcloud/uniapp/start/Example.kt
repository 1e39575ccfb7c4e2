package io.dcloud.uniapp.start

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.graphics.drawable.ColorDrawable
import android.hardware.Camera
import android.os.Looper
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import io.dcloud.uniapp.appframe.activity.UniPageActivity
import io.dcloud.uniapp.dom.node.DomNode
import io.dcloud.uniapp.dom.node.PageNode
import io.dcloud.uniapp.interfaces.INodeData
import io.dcloud.uniapp.runtime.BarcodeMarkedEvent
import io.dcloud.uniapp.ui.component.BarcodeComponent
import io.dcloud.uniapp.ui.view.barcode.manager.BarcodeConfigManager
import io.dcloud.uniapp.ui.view.barcode.manager.BarcodeUIManager
import io.dcloud.uniapp.ui.view.barcode.manager.CameraManager
import io.dcloud.uniapp.ui.view.barcode.view.ScanView
import io.dcloud.uts.UTSArray
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowMediaPlayer
import kotlin.system.exitProcess

/**
 * The example, for the runtime parts that the app's page doesn't use, on Robolectric standing in for
 * the device. A barcode component is laid out in the host activity; its camera (Robolectric's shadow
 * camera) shows, for each argument, a code that ZXing's encoder makes from the text. An argument is
 * TEXT (a QR code) or FORMAT:TEXT with a ZXing format name such as CODE_128, which the example adds
 * to the component's filters. The camera permission is first denied, then granted.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    private val activity = Robolectric.buildActivity(UniPageActivity::class.java).setup().get()
    private val page = PageNode(nodeData("page"))

    @Test
    fun run() {
        val codes = System.getProperty("example.args").orEmpty().split("\n").filter { it.isNotEmpty() }.map {
            if (it.contains(':')) BarcodeFormat.valueOf(it.substringBefore(':')) to it.substringAfter(':') else BarcodeFormat.QR_CODE to it
        }
        barcode(codes)
    }

    private fun barcode(codes: List<Pair<BarcodeFormat, String>>) {
        println("== barcode")
        // The device: a back camera turned 90 degrees; the beep's media info for the media player.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { orientation = 90 })
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(150, 0) }
        val node = DomNode(nodeData("barcode"), page)
        val filters = UTSArray<Number>()
        codes.map { it.first }.distinct().forEach { filters.add(BarcodeConfigManager::class.java.getField(it.name).getInt(null)) }
        node.updateAttrs(mapOf("filters" to filters, "frameColor" to "#00ff00"))
        node.addEventListener("marked") { e: BarcodeMarkedEvent ->
            println("marked: type=${e.detail.type} message=${e.detail.message} code=${e.detail.code} file=${e.detail.file}")
        }
        val component = BarcodeComponent(activity.pageProxy, node)
        component.createComponentHostView()
        val view = component.mHostView!!
        activity.setContentView(view)
        component.updateComponentLayout(0, 0, 480, 640)
        answerPermission(PackageManager.PERMISSION_DENIED)
        println("camera denied: view black=${(view.background as? ColorDrawable)?.color == android.graphics.Color.BLACK}, scanning=${BarcodeConfigManager.isActive}")
        component.start(null)
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        answerPermission(PackageManager.PERMISSION_GRANTED)
        println("camera granted: scanning=${BarcodeConfigManager.isActive}")
        for ((format, text) in codes) {
            if (!BarcodeConfigManager.isActive) component.start(null)
            // The TextureView never becomes available under Robolectric: the host says it did.
            (0 until view.childCount).map { view.getChildAt(it) }.filterIsInstance<ScanView>().last()
                .onSurfaceTextureAvailable(SurfaceTexture(0), 480, 640)
            println("camera shows $format: $text")
            shadowOf(CameraManager.camera).invokePreviewCallback(frame(format, text))
        }
    }

    /** The system's answer to the camera permission request that the component made. */
    private fun answerPermission(result: Int) {
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        shadowOf(Looper.getMainLooper()).idle()
    }

    companion object {
        /**
         * A 640x480 NV21 camera frame, in the sensor's orientation, that holds the code upright (once turned
         * 90 degrees) in the scan area.
         */
        fun frame(format: BarcodeFormat, text: String): ByteArray {
            val scan = BarcodeUIManager.scanLayoutParams
            val side = scan.width()
            val code = MultiFormatWriter().encode(text, format, side, side, mapOf(EncodeHintType.CHARACTER_SET to "UTF-8"))
            val frame = ByteArray(640 * 480 * 3 / 2) { if (it < 640 * 480) -1 else -128 }
            for (y in 0 until side) for (x in 0 until side) {
                if (code[side - 1 - y, x]) frame[(scan.left + y) * 640 + scan.top + x] = 0
            }
            return frame
        }

        fun nodeData(tagName: String) = object : INodeData {
            override val tagName = tagName
        }

        @JvmStatic
        fun main(args: Array<String>) {
            System.setProperty("example.args", args.joinToString("\n"))
            val result = JUnitCore.runClasses(Example::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
