/*
 * Holds the drawing constants, the colours and the two layout results that the barcode view and
 * scanner read: the preview surface size and the centred square scan rectangle.
 * prepareLayoutParams records the display rotation first and then derives both results from the
 * target view size. It must run before either lateinit field is read, and BarcodeScanManager reads
 * scanLayoutParams on every frame.
 */
package io.dcloud.uniapp.ui.view.barcode.manager

import android.graphics.Rect
import android.view.Display
import android.view.Surface
import io.dcloud.uniapp.ui.view.barcode.interfaces.Size
import kotlin.math.max
import kotlin.math.min

object BarcodeUIManager {

    const val SCAN_LINE_STEP = 2
    const val SCAN_LINE_WIDTH = 8
    const val SCAN_LINE_RADIUS = 240f
    const val INVALIDATE_INTERVAL = 16L
    const val SCAN_AREA_CORNER_LENGTH = 40f
    const val SCAN_AREA_CORNER_WEIGHT = 10f
    const val SCAN_AREA_CORNER_WIDTH = 8f

    private const val SCAN_AREA_WIDTH_WEIGHT = 0.6f
    private const val SCAN_AREA_MAX_WIDTH = 640
    private const val SCAN_AREA_MIN_WIDTH = 240


    /**
     * Written as Long literals because 0xffff0000 exceeds Int range; toInt turns them into the
     * signed ARGB Int.
     */
    private const val SCAN_AREA_CORNER_COLOR = 0xffff0000
    private const val NON_SCAN_AREA_COLOR = 0x60000000
    private const val SCAN_LINE_COLOR = 0xffff0000

    var screenPortrait: Boolean = true
    var screenDegrees = 0

    /**
     * Assigning -1 restores the default colour; opaque white is also -1 as an Int, so assigning it
     * yields the default too.
     */
    var mScanAreaCornerColor: Int = SCAN_AREA_CORNER_COLOR.toInt()
        set(value) {
            field = if (value == -1) SCAN_AREA_CORNER_COLOR.toInt() else value
        }
    var mNonScanAreaColor: Int = NON_SCAN_AREA_COLOR
        set(value) {
            field = if (value == -1) NON_SCAN_AREA_COLOR else value
        }
    var mScanLineColor: Int = SCAN_LINE_COLOR.toInt()
        set(value) {
            field = if (value == -1) SCAN_LINE_COLOR.toInt() else value
        }

    lateinit var surfaceLayoutParams: Size
    lateinit var scanLayoutParams: Rect

    fun prepareLayoutParams(display: Display, targetSize: Size) {
        // screenPortrait has to be set here before the surface size is derived, because
        // prepareSurfaceLayoutParams reads it.
        when (display.rotation) {
            Surface.ROTATION_0 -> {
                screenDegrees = 0
                screenPortrait = true
            }
            Surface.ROTATION_90 -> {
                screenDegrees = 90
                screenPortrait = false
            }
            Surface.ROTATION_180 -> {
                screenDegrees = 180
                screenPortrait = true
            }
            Surface.ROTATION_270 -> {
                screenDegrees = 270
                screenPortrait = false
            }
        }
        surfaceLayoutParams = prepareSurfaceLayoutParams(targetSize)
        scanLayoutParams = prepareScanLayoutParams(targetSize)
    }

    private fun prepareSurfaceLayoutParams(targetSize: Size): Size {
        // Without a matching camera resolution the surface simply takes the target size.
        val resolution = CameraManager.findResolution(targetSize) ?: return targetSize
        return if (screenPortrait) {
            var width = targetSize.width
            // Scales the surface to cover the target at the camera aspect ratio, pairing
            // resolution width with screen height; for target 1080x2340 and resolution 1920x1080,
            // height 1920 is too short, so height becomes 2340 and width 1316.
            var height = resolution.width * width / resolution.height
            if (height < targetSize.height) {
                height = targetSize.height
                width = resolution.height * height / resolution.width
            }
            Size(width, height)
        } else {
            // Landscape applies the same cover rule without swapping axes: fit the height first,
            // then widen if the width falls short.
            var height = targetSize.height
            var width = resolution.width * height / resolution.height
            if (width < targetSize.width) {
                width = targetSize.width
                height = resolution.height * width / resolution.width
            }
            Size(width, height)
        }
    }

    private fun prepareScanLayoutParams(targetSize: Size): Rect {
        // The scan square is 60% of the shorter side, clamped to 240..640 and centred; for
        // 1080x2340, 648 clamps to 640, giving Rect(220, 850, 860, 1490).
        val length = min(targetSize.width, targetSize.height) * SCAN_AREA_WIDTH_WEIGHT
        val scanWidth = min(max(length.toInt(), SCAN_AREA_MIN_WIDTH), SCAN_AREA_MAX_WIDTH)
        val left: Int = (targetSize.width - scanWidth) / 2
        val top: Int = (targetSize.height - scanWidth) / 2
        return Rect(left, top, left + scanWidth, top + scanWidth)
    }
}
