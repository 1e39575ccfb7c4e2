/*
 * Runs ML Kit barcode recognition on camera preview frames and reports the outcome as events. init
 * builds the scanner from the configured formats and must run before startScan. startScan installs
 * a preview callback that cuts each frame down to the scan square and hands it to the scanner with
 * a 90 degree rotation. Each result then goes to onSuccess, the auto-zoom counter or an error
 * event, and stopScan removes the callback. The scan rectangle comes from BarcodeUIManager, so its
 * layout must be prepared before frames arrive.
 */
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

    /**
     * Number of empty results counted before autoZoom asks CameraManager to zoom.
     */
    private const val SCAN_COUNT_THRESHOLD = 60

    private lateinit var scanner: BarcodeScanner
    /**
     * Shared across scans and reset only after a zoom, so neither stopScan nor a successful read
     * clears it.
     */
    private var scanCount = 0

    // The preview frames are rotated by 90 degrees, so the scan area's axes are swapped
    // Read on each use, so it follows the scan rectangle when the layout is prepared again.
    private val cropArea: Rect
        get() = BarcodeUIManager.scanLayoutParams.let { Rect(it.top, it.left, it.bottom, it.right) }

    fun init() {
        val formats = prepareFormats(formats = BarcodeConfigManager.formats)
        // ML Kit takes one format plus a vararg rest, so the array is split into its first element
        // and the remainder; an empty format set makes first() throw NoSuchElementException.
        val options = BarcodeScannerOptions.Builder().setBarcodeFormats(formats.first(), *formats.takeLast(formats.size - 1).toIntArray()).build()
        scanner = BarcodeScanning.getClient(options)
    }

    fun startScan(ctx: Context) {
        // Without a suitable preview resolution no callback is installed and the call returns
        // quietly.
        val size = CameraManager.getSuitableResolution() ?: return
        CameraManager.setPreviewCallback {
            // cropArea is read again for each frame, so a newly prepared layout applies from the
            // next frame on.
            val data = cropPreviewData(
                src = it,
                srcWidth = size.width,
                srcHeight = size.height,
                destRect = cropArea
            )
            // Width and height are rounded down to even to match the cropped buffer, and the 90
            // tells ML Kit how far the frame content is rotated.
            val image = InputImage.fromByteArray(
                data,
                cropArea.width() and 1.inv(),
                cropArea.height() and 1.inv(),
                90,
                ImageFormat.NV21
            )
            // Results arrive asynchronously: a result that lands after preview has stopped is
            // dropped, an empty one feeds the auto-zoom counter and any hit is reported.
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
                    // A recognition failure becomes an error event with code 9 and the exception
                    // message, which may be null.
                    BarcodeEventManager.sendEvent(BarcodeEventManager.EVENT_TYPE_ON_ERROR, mapOf(
                        "type" to "fail",
                        "message" to it.message,
                        "code" to 9
                    ))
                }
        }
    }

    fun stopScan() {
        // Clearing the callback stops new frames from being scanned; a process call still running
        // can deliver later, and the isPreview check filters that.
        CameraManager.setPreviewCallback(null)
    }

    private fun onSuccess(ctx: Context, barcodes: List<Barcode>, data: ByteArray) {
        BarcodeConfigManager.playSound(ctx)
        BarcodeConfigManager.vibrate(ctx)
        // Only the first barcode is reported, even when ML Kit finds several in the frame.
        val params = hashMapOf<String, Any?>(
            "type" to "success",
            "message" to barcodes[0].rawValue,
            "code" to convertMLKitFormat2UniFormat(barcodes[0].format)
        )
        // The cropped NV21 buffer goes in with the same even-rounded size used for recognition,
        // and the file is attached only when one was saved.
        val file = BarcodeConfigManager.conserveScreenshot(
            ctx = ctx,
            nv21 = data,
            size = Size(cropArea.width() and 1.inv(), cropArea.height() and 1.inv())
        )
        if (file != null) {
            params["file"] = file
        }
        // The marked event carries the result and the finished event follows it with no data.
        BarcodeEventManager.sendEvent(BarcodeEventManager.EVENT_TYPE_ON_MARKED, params)
        BarcodeEventManager.sendEvent(BarcodeEventManager.EVENT_TYPE_ON_FINISHED)
    }

    private fun autoZoom() {
        if (!BarcodeConfigManager.autoZoom) {
            return
        }
        // The counter climbs from 0 to 60 on empty results and the next empty result zooms and
        // resets it, so a zoom happens once every 61 empty results.
        if (scanCount == SCAN_COUNT_THRESHOLD) {
            CameraManager.autoZoom()
            scanCount = 0
        } else {
            scanCount++
        }
    }

    private fun prepareFormats(formats: Set<Int>): IntArray {
        // Unrecognised uni-app codes become FORMAT_UNKNOWN rather than being dropped.
        return formats.map { convertUniFormat2MLKitFormat(it) }.toIntArray()
    }

    // Crops an NV21 frame: copies the Y rows, then the interleaved VU rows below them
    private fun cropPreviewData(src: ByteArray, srcWidth: Int, srcHeight: Int, destRect: Rect): ByteArray {
        // When the surface size equals the scan area with its axes swapped, the whole frame is
        // used without copying.
        if (BarcodeUIManager.surfaceLayoutParams.width == cropArea.height() &&
            BarcodeUIManager.surfaceLayoutParams.height == cropArea.width()) {
            return src
        }
        val begin = System.currentTimeMillis()
        // Size and origin are rounded down to even because NV21 shares one VU pair across each 2x2
        // pixel block; a left of 221 becomes 220 so V and U stay paired.
        val destWidth = destRect.width() and 1.inv()
        val destHeight = destRect.height() and 1.inv()
        val left = destRect.left and 1.inv()
        val top = destRect.top and 1.inv()
        val bottom = top + destHeight
        // The Y plane takes width*height bytes and the VU plane half that, hence 3/2; a 384x384
        // crop needs 221184 bytes.
        val dst = ByteArray(destWidth * destHeight * 3 / 2)
        for (y in top until bottom) {
            System.arraycopy(src, y * srcWidth + left, dst, (y - top) * destWidth, destWidth)
        }
        // The VU plane begins after srcHeight rows of srcWidth bytes and has one row per two luma
        // rows, so the cropped chroma rows run from top/2 to bottom/2 past srcHeight.
        val start = srcHeight + top / 2
        val end = srcHeight + bottom / 2
        for (y in start until end) {
            val offset = y * srcWidth + left
            // Shifts the chroma rows so the first lands at dst row destHeight, right after the Y
            // rows; with top 100 and destHeight 400, source row srcHeight+50 goes to dst row 400.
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
        // Formats with no uni-app counterpart fall to UNKNOWN, so the success event still carries
        // a code.
        return when (format) {
            Barcode.FORMAT_CODE_128 -> BarcodeConfigManager.CODE_128
            Barcode.FORMAT_CODE_39 -> BarcodeConfigManager.CODE_39
            Barcode.FORMAT_CODE_93 -> BarcodeConfigManager.CODE_93
            Barcode.FORMAT_CODABAR -> BarcodeConfigManager.CODABAR
            Barcode.FORMAT_DATA_MATRIX -> BarcodeConfigManager.DATA_MATRIX
            Barcode.FORMAT_EAN_13 -> BarcodeConfigManager.EAN_13
            Barcode.FORMAT_EAN_8 -> BarcodeConfigManager.EAN_8
            Barcode.FORMAT_ITF -> BarcodeConfigManager.ITF
            Barcode.FORMAT_QR_CODE -> BarcodeConfigManager.QR_CODE
            Barcode.FORMAT_UPC_A -> BarcodeConfigManager.UPC_A
            Barcode.FORMAT_UPC_E -> BarcodeConfigManager.UPC_E
            Barcode.FORMAT_PDF417 -> BarcodeConfigManager.PDF_417
            Barcode.FORMAT_AZTEC -> BarcodeConfigManager.AZTEC
            else -> BarcodeConfigManager.UNKNOWN
        }
    }

    // Maps the uni-app barcode type codes to ML Kit formats
    private fun convertUniFormat2MLKitFormat(format: Int): Int {
        // Both UNKNOWN and any unlisted code map to FORMAT_UNKNOWN.
        return when (format) {
            BarcodeConfigManager.CODE_128 -> Barcode.FORMAT_CODE_128
            BarcodeConfigManager.CODE_39 -> Barcode.FORMAT_CODE_39
            BarcodeConfigManager.CODE_93 -> Barcode.FORMAT_CODE_93
            BarcodeConfigManager.CODABAR -> Barcode.FORMAT_CODABAR
            BarcodeConfigManager.DATA_MATRIX -> Barcode.FORMAT_DATA_MATRIX
            BarcodeConfigManager.EAN_13 -> Barcode.FORMAT_EAN_13
            BarcodeConfigManager.EAN_8 -> Barcode.FORMAT_EAN_8
            BarcodeConfigManager.ITF -> Barcode.FORMAT_ITF
            BarcodeConfigManager.QR_CODE -> Barcode.FORMAT_QR_CODE
            BarcodeConfigManager.UPC_A -> Barcode.FORMAT_UPC_A
            BarcodeConfigManager.UPC_E -> Barcode.FORMAT_UPC_E
            BarcodeConfigManager.PDF_417 -> Barcode.FORMAT_PDF417
            BarcodeConfigManager.AZTEC -> Barcode.FORMAT_AZTEC
            BarcodeConfigManager.UNKNOWN -> Barcode.FORMAT_UNKNOWN
            else -> Barcode.FORMAT_UNKNOWN
        }
    }
}
