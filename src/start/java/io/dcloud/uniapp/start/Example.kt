package io.dcloud.uniapp.start

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.graphics.drawable.ColorDrawable
import android.hardware.Camera
import android.os.Bundle
import android.os.Looper
import android.widget.FrameLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import io.dcloud.uniapp.appframe.activity.UniPageActivity
import io.dcloud.uniapp.dom.node.DomNode
import io.dcloud.uniapp.dom.node.PageNode
import io.dcloud.uniapp.dom.node.ScrollerNode
import io.dcloud.uniapp.dom.node.StickyHeaderNode
import io.dcloud.uniapp.interfaces.INodeData
import io.dcloud.uniapp.runtime.BarcodeMarkedEvent
import io.dcloud.uniapp.runtime.NestedPreScrollEvent
import io.dcloud.uniapp.runtime.StartNestedScrollEvent
import io.dcloud.uniapp.ui.component.BarcodeComponent
import io.dcloud.uniapp.ui.component.BasicScrollContaierComponent
import io.dcloud.uniapp.ui.temporary.AndroidResources
import io.dcloud.uniapp.ui.view.barcode.manager.BarcodeConfigManager
import io.dcloud.uniapp.ui.view.barcode.manager.BarcodeUIManager
import io.dcloud.uniapp.ui.view.barcode.manager.CameraManager
import io.dcloud.uniapp.ui.view.barcode.view.ScanView
import io.dcloud.uts.UTSArray
import io.dcloud.uts.utsArrayOf
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowMediaPlayer
import kotlin.system.exitProcess

/**
 * The example, for the runtime parts that the app's page doesn't use, on Robolectric standing in for
 * the device. A barcode component is laid out in the host activity and started with screenshots kept
 * ("conserve"); its camera (Robolectric's shadow camera) shows, for each argument, a code that
 * ZXing's encoder makes from the text. An argument is TEXT (a QR code) or FORMAT:TEXT with a ZXing
 * format name such as CODE_128, which the example adds to the component's filters. The camera
 * permission is first denied, then granted. Then, at 2 px a dip, a scroll-view node with a refresher
 * child and a sticky header: a nested pre-scroll (deltas in px from --scroll=DX,DY) with a listener
 * that consumes half, a scrollTo and a scrollTop; and getMetaValue for a key that the example, as the
 * host, puts into the application's meta-data (--meta=KEY=VALUE).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class Example {
    private val activity = Robolectric.buildActivity(UniPageActivity::class.java).setup().get()
    private val page = PageNode(nodeData("page"))

    @Test
    fun run() {
        // JUnitCore runs the test by reflection, so main passes the arguments through a system
        // property, one per line. Empty lines are dropped, so no arguments means no codes are
        // shown.
        val args = System.getProperty("example.args").orEmpty().split("\n").filter { it.isNotEmpty() }
        val (options, texts) = args.partition { it.startsWith("--") }
        // A repeated option keeps only its last value.
        val option = options.associate { it.removePrefix("--").substringBefore('=') to it.substringAfter('=') }
        barcode(texts.map {
            // Only the first ':' splits, so the text may hold colons. Plain text that has a colon,
            // such as a URL, needs a "QR_CODE:" prefix, or valueOf throws for the unknown format
            // name.
            if (it.contains(':')) BarcodeFormat.valueOf(it.substringBefore(':')) to it.substringAfter(':') else BarcodeFormat.QR_CODE to it
        })
        // The default is 30,-41 px. Fewer than two numbers, or a non-number, throws and fails the
        // run.
        val (dx, dy) = option["scroll"].orEmpty().ifEmpty { "30,-41" }.split(',').map { it.trim().toInt() }
        scroller(dx, dy)
        // With limit 2 the value may contain '='. A --meta without '=' gives one part, and the
        // destructuring throws.
        val (key, value) = option["meta"].orEmpty().ifEmpty { "channel=example" }.split('=', limit = 2)
        metaValue(key, value)
    }

    private fun scroller(dx: Int, dy: Int) {
        println("== scroll-view (density ${activity.resources.displayMetrics.density})")
        val scroller = ScrollerNode(nodeData("scroll-view"), page)
        // startNestedScroll below needs the id to be found, so the scroller is in the page before
        // it gets the id "list".
        page.appendChild(scroller)
        scroller.updateAttrs(mapOf("id" to "list", "scrollY" to true))
        val refresher = DomNode(nodeData("view"), page).apply { setAttribute("slot", "refresher") }
        scroller.appendChild(refresher)
        println("refresher: position=${refresher.position} lazy=${refresher.lazy} width=${refresher.styleMap["width"]}")
        val header = StickyHeaderNode(nodeData("sticky-header"), page)
        header.updateAttrs(mapOf("offsetTop" to 10, "padding" to utsArrayOf<Number>(4, 8, 4, 8)))
        scroller.appendChild(header)
        println("sticky header: scroller sticky=${scroller.shouldSticky} offsetTop=${header.getOffsetTop()} padding px=${header.paddings}")
        // Only a listener that answers true lets startNestedScroll succeed.
        scroller.addEventListener("startnestedscroll") { _: StartNestedScrollEvent -> true }
        println("startNestedScroll(list) = ${scroller.startNestedScroll("list")}")
        scroller.addEventListener("nestedprescroll") { e: NestedPreScrollEvent ->
            println("listener gets deltas ${e.deltaX}, ${e.deltaY} dip and consumes half")
            // With the default deltas of 30, -41 px at 2 px a dip, the listener gets 15, -20.5
            // dip. It consumes 7.5, -10.25 dip, reported back as px with the fraction dropped.
            e.consumed(e.deltaX.toFloat() / 2, e.deltaY.toFloat() / 2)
        }
        scroller.nestedPreScroll(dx, dy) { x, y -> println("nestedPreScroll($dx, $dy px) consumed $x, $y px") }
        val component = object : BasicScrollContaierComponent(activity.pageProxy, scroller) {
            override fun initComponentView(context: Context) = FrameLayout(context)
        }
        // scrollTo moves the inner view, which only exists once the host view is created. It takes
        // dip, so 120 dip shows as 240 px.
        component.createComponentHostView()
        scroller.scrollTo(0, 120)
        println("scrollTo(0, 120 dip): inner view at ${component.getInnerView()!!.scrollX}, ${component.getInnerView()!!.scrollY} px")
        // scrollTop is kept as a component attribute, so it reads back 80 in dip, not the inner
        // view's px.
        scroller.setScrollTop(80)
        println("setScrollTop(80): scrollTop=${scroller.getScrollTop()}")
    }

    private fun metaValue(key: String, value: String) {
        println("== meta-data")
        // The bundle replaces the application's meta-data. A key not in it reads back as null.
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).applicationInfo!!.metaData =
            Bundle().apply { putString(key, value) }
        println("getMetaValue($key) = ${AndroidResources.getMetaValue(key)}, getMetaValue(absent) = ${AndroidResources.getMetaValue("absent")}")
    }

    private fun barcode(codes: List<Pair<BarcodeFormat, String>>) {
        println("== barcode")
        // The device: a back camera turned 90 degrees; the beep's media info for the media player.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { orientation = 90 })
        // Gives the media player a 150 ms duration and no preparation delay, so the beep can be
        // prepared.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(150, 0) }
        val node = DomNode(nodeData("barcode"), page)
        val filters = UTSArray<Number>()
        // Each filter is the int constant on BarcodeConfigManager named like the ZXing format,
        // read by reflection. A format without such a field throws. distinct adds each format only
        // once.
        codes.map { it.first }.distinct().forEach { filters.add(BarcodeConfigManager::class.java.getField(it.name).getInt(null)) }
        node.updateAttrs(mapOf("filters" to filters, "frameColor" to "#00ff00"))
        node.addEventListener("marked") { e: BarcodeMarkedEvent ->
            println("marked: type=${e.detail.type} message=${e.detail.message} code=${e.detail.code} file=${e.detail.file}")
        }
        val component = BarcodeComponent(activity.pageProxy, node)
        component.createComponentHostView()
        val view = component.mHostView!!
        activity.setContentView(view)
        // frame() builds its picture from the scan area of this 480x640 layout.
        component.updateComponentLayout(0, 0, 480, 640)
        // "conserve" keeps a screenshot, whose path comes in the marked event's file.
        component.start(JSONObject().put("conserve", true))
        // The first start asks for the camera permission. Denying it turns the view black and
        // leaves scanning off.
        answerPermission(PackageManager.PERMISSION_DENIED)
        println("camera denied: view black=${(view.background as? ColorDrawable)?.color == android.graphics.Color.BLACK}, scanning=${BarcodeConfigManager.isActive}")
        component.start(null)
        // The shadow application must hold the permission before the grant is answered, or the
        // component's own check still fails.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        answerPermission(PackageManager.PERMISSION_GRANTED)
        println("camera granted: scanning=${BarcodeConfigManager.isActive}")
        for ((format, text) in codes) {
            // A marked code ends the scan, so every code after the first needs a new start.
            if (!BarcodeConfigManager.isActive) component.start(null)
            // The TextureView never becomes available under Robolectric: the host says it did.
            (0 until view.childCount).map { view.getChildAt(it) }.filterIsInstance<ScanView>().last()
                .onSurfaceTextureAvailable(SurfaceTexture(0), 480, 640)
            println("camera shows $format: $text")
            // Delivers the frame as the camera's preview would. The marked listener prints what
            // was read.
            shadowOf(CameraManager.camera).invokePreviewCallback(frame(format, text))
        }
    }

    /** The system's answer to the camera permission request that the component made. */
    private fun answerPermission(result: Int) {
        // Fails if the component has not requested a permission yet.
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        // Runs the work posted on the main looper, so the result has taken effect before the state
        // is printed.
        shadowOf(Looper.getMainLooper()).idle()
    }

    companion object {
        /**
         * A 640x480 NV21 camera frame, in the sensor's orientation, that holds the code upright (once turned
         * 90 degrees) in the scan area.
         */
        fun frame(format: BarcodeFormat, text: String): ByteArray {
            // The frame is 640 wide and 480 high in the sensor's orientation. Its rows follow the
            // screen's x and its columns the screen's y.
            val scan = BarcodeUIManager.scanLayoutParams
            val side = scan.width()
            // A square code, as wide as the scan area.
            val code = MultiFormatWriter().encode(text, format, side, side, mapOf(EncodeHintType.CHARACTER_SET to "UTF-8"))
            // The Y plane is 640*480 bytes set to -1 (0xFF, white). It is followed by half as many
            // chroma bytes set to -128 (0x80, no colour), 460800 bytes in all.
            val frame = ByteArray(640 * 480 * 3 / 2) { if (it < 640 * 480) -1 else -128 }
            for (y in 0 until side) for (x in 0 until side) {
                // Frame row left+y, column top+x takes the module at column side-1-y, row x of the
                // code. This turns the code so it reads upright after the 90 degree turn. Dark
                // modules get luma 0.
                if (code[side - 1 - y, x]) frame[(scan.left + y) * 640 + scan.top + x] = 0
            }
            return frame
        }

        /**
         * Node data that has only a tag name.
         */
        fun nodeData(tagName: String) = object : INodeData {
            override val tagName = tagName
        }

        @JvmStatic
        fun main(args: Array<String>) {
            System.setProperty("example.args", args.joinToString("\n"))
            val result = JUnitCore.runClasses(Example::class.java)
            result.failures.forEach { println(it.trace) }
            // The exit code is 0 only when every test passed. The exit also ends Robolectric's
            // looper thread.
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
