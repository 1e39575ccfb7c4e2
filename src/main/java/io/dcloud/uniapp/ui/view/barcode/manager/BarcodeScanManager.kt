package io.dcloud.uniapp.ui.view.barcode.manager

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.Rect
import android.util.Log
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import io.dcloud.uniapp.ui.view.barcode.interfaces.Size
import io.dcloud.uniapp.util.APKConfig

object BarcodeScanManager {

    private const val TAG = "BarcodeScanManager"

    private const val SCAN_COUNT_THRESHOLD = 60

    private lateinit var scanner: BarcodeScanner
    private var scanCount = 0

    // The preview frames are rotated by 90 degrees, so the scan area's axes are swapped
    // Read on each use, so it follows the scan rectangle when the layout is prepared again.
    private val cropArea: Rect
        get() = BarcodeUIManager.scanLayoutParams.let { Rect(it.top, it.left, it.bottom, it.right) }

    fun init() {
        val formats = prepareFormats(formats = BarcodeConfigManager.formats)
        // setBarcodeFormats takes a first format plus varargs, so the set is split into its head
        // and the rest; an empty format set makes first() throw.
        val options = BarcodeScannerOptions.Builder().setBarcodeFormats(formats.first(), *formats.takeLast(formats.size - 1).toIntArray()).build()
        scanner = BarcodeScanning.getClient(options)
    }

    fun startScan(ctx: Context) {
        val size = CameraManager.getSuitableResolution() ?: return
        CameraManager.setPreviewCallback {
            val data = cropPreviewData(
                src = it,
                srcWidth = size.width,
                srcHeight = size.height,
                destRect = cropArea
            )
            val image = InputImage.fromByteArray(
                data,
                cropArea.width() and 1.inv(),
                cropArea.height() and 1.inv(),
                90,
                ImageFormat.NV21
            )
            scanner.process(image)
                .addOnSuccessListener { barcodes ->
                    if (!CameraManager.isPreview()) {
                        return@addOnSuccessListener
                    }
                    if (barcodes.size == 0) {
                        autoZoom()
                        return@addOnSuccessListener
                    }
                    onSuccess(ctx = ctx, barcodes = barcodes, data = data)
                }
                .addOnFailureListener {
                    BarcodeEventManager.sendEvent(2, mapOf(
                        "type" to "fail",
                        "message" to it.message,
                        "code" to 9
                    ))
                }
        }
    }

    fun stopScan() {
        CameraManager.setPreviewCallback(null)
    }

    private fun onSuccess(ctx: Context, barcodes: List<Barcode>, data: ByteArray) {
        // Only the first barcode is reported, even when several are found in one frame.
        BarcodeConfigManager.playSound(ctx)
        BarcodeConfigManager.vibrate(ctx)
        val params = hashMapOf<String, Any?>(
            "type" to "success",
            "message" to barcodes[0].rawValue,
            "code" to convertMLKitFormat2UniFormat(barcodes[0].format)
        )
        // The saved screenshot is optional; with no file the result is sent without the "file"
        // entry.
        val file = BarcodeConfigManager.conserveScreenshot(
            ctx = ctx,
            nv21 = data,
            size = Size(cropArea.width() and 1.inv(), cropArea.height() and 1.inv())
        )
        if (file != null) {
            params["file"] = file
        }
        // Event 1 carries the result and event 3 follows it with no data.
        BarcodeEventManager.sendEvent(1, params)
        BarcodeEventManager.sendEvent(3)
    }

    private fun autoZoom() {
        if (!BarcodeConfigManager.autoZoom) {
            return
        }
        // With auto zoom on, the camera zooms once per 61 frames with no barcode, after which the
        // count starts again.
        if (scanCount == SCAN_COUNT_THRESHOLD) {
            CameraManager.autoZoom()
            scanCount = 0
        } else {
            scanCount++
        }
    }

    private fun prepareFormats(formats: Set<Int>): IntArray {
        return formats.map { convertUniFormat2MLKitFormat(it) }.toIntArray()
    }

    // Crops an NV21 frame: copies the Y rows, then the interleaved VU rows below them
    private fun cropPreviewData(src: ByteArray, srcWidth: Int, srcHeight: Int, destRect: Rect): ByteArray {
        // When the surface matches the swapped scan area the whole frame is the scan area, so the
        // frame is passed on uncropped.
        if (BarcodeUIManager.surfaceLayoutParams.width == cropArea.height() &&
            BarcodeUIManager.surfaceLayoutParams.height == cropArea.width()) {
            return src
        }
        val begin = System.currentTimeMillis()
        // Each coordinate is rounded down to even because NV21 shares one VU pair per 2x2 block;
        // an odd edge would split a pair. For example a width of 385 becomes 384.
        val destWidth = destRect.width() and 1.inv()
        val destHeight = destRect.height() and 1.inv()
        val left = destRect.left and 1.inv()
        val top = destRect.top and 1.inv()
        val bottom = top + destHeight
        // NV21 holds a full-size Y plane and a VU plane of half the rows, so 384x384 needs
        // 384*384*3/2 = 221184 bytes.
        val dst = ByteArray(destWidth * destHeight * 3 / 2)
        for (y in top until bottom) {
            System.arraycopy(src, y * srcWidth + left, dst, (y - top) * destWidth, destWidth)
        }
        // The VU rows begin after srcHeight Y rows, and each VU row covers two Y rows, hence top /
        // 2.
        val start = srcHeight + top / 2
        val end = srcHeight + bottom / 2
        for (y in start until end) {
            val offset = y * srcWidth + left
            // Moves the chroma rows so they land right after the destHeight luma rows in dst.
            val destOffset = start - destHeight
            System.arraycopy(src, offset, dst, (y - destOffset) * destWidth, destWidth)
        }

        if (APKConfig.DEBUG) {
            Log.d(TAG, "crop cost time: ${System.currentTimeMillis() - begin} ms")
        }
        return dst
    }

    // Maps ML Kit formats to the uni-app barcode type codes
    private fun convertMLKitFormat2UniFormat(format: Int): Int {
        return when (format) {
            Barcode.FORMAT_CODE_128 -> 10
            Barcode.FORMAT_CODE_39 -> 8
            Barcode.FORMAT_CODE_93 -> 9
            Barcode.FORMAT_CODABAR -> 7
            Barcode.FORMAT_DATA_MATRIX -> 4
            Barcode.FORMAT_EAN_13 -> 1
            Barcode.FORMAT_EAN_8 -> 2
            Barcode.FORMAT_ITF -> 11
            Barcode.FORMAT_QR_CODE -> 0
            Barcode.FORMAT_UPC_A -> 5
            Barcode.FORMAT_UPC_E -> 6
            Barcode.FORMAT_PDF417 -> 13
            Barcode.FORMAT_AZTEC -> 3
            else -> -1000
        }
    }

    // Maps the uni-app barcode type codes to ML Kit formats
    private fun convertUniFormat2MLKitFormat(format: Int): Int {
        return when (format) {
            10 -> Barcode.FORMAT_CODE_128
            8 -> Barcode.FORMAT_CODE_39
            9 -> Barcode.FORMAT_CODE_93
            7 -> Barcode.FORMAT_CODABAR
            4 -> Barcode.FORMAT_DATA_MATRIX
            1 -> Barcode.FORMAT_EAN_13
            2 -> Barcode.FORMAT_EAN_8
            11 -> Barcode.FORMAT_ITF
            0 -> Barcode.FORMAT_QR_CODE
            5 -> Barcode.FORMAT_UPC_A
            6 -> Barcode.FORMAT_UPC_E
            13 -> Barcode.FORMAT_PDF417
            3 -> Barcode.FORMAT_AZTEC
            -1000 -> Barcode.FORMAT_UNKNOWN
            else -> Barcode.FORMAT_UNKNOWN
        }
    }
}
