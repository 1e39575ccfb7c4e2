// Stand-in for ML Kit's barcode scanning API (not served here), handing the decoding on to ZXing: the
// frame's luminance plane, turned upright by its rotation, is decoded for the formats the options ask for.
package com.google.mlkit.vision.barcode

import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer

class BarcodeScannerOptions private constructor(val formats: IntArray) {
    class Builder {
        private var formats = intArrayOf()

        fun setBarcodeFormats(format: Int, vararg moreFormats: Int): Builder {
            formats = intArrayOf(format, *moreFormats)
            return this
        }

        fun build() = BarcodeScannerOptions(formats)
    }
}

class BarcodeScanner internal constructor(options: BarcodeScannerOptions) {
    private val reader = MultiFormatReader().apply {
        setHints(mapOf(
            DecodeHintType.POSSIBLE_FORMATS to options.formats.asList().mapNotNull { ZXING_FORMATS[it] },
            DecodeHintType.TRY_HARDER to true
        ))
    }

    /** The codes found in the image: none when there is no readable code. */
    fun process(image: InputImage): Task<List<Barcode>> = Task.of {
        val (luminance, width, height) = upright(image)
        val bitmap = BinaryBitmap(HybridBinarizer(PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false)))
        try {
            val result = reader.decodeWithState(bitmap)
            val format = ZXING_FORMATS.entries.firstOrNull { it.value == result.barcodeFormat }?.key ?: Barcode.FORMAT_UNKNOWN
            // At most one code per frame, since ZXing's single decode gives one result, unlike ML
            // Kit's process, which lists every code it finds in the image.
            listOf(Barcode(result.text, format))
        } catch (e: ReaderException) {
            emptyList()
        } finally {
            reader.reset()
        }
    }

    /** The luminance plane (the frame's first width * height bytes) turned clockwise by the rotation. */
    private fun upright(image: InputImage): Triple<ByteArray, Int, Int> {
        val w = image.width
        val h = image.height
        val src = image.bytes
        return when ((image.rotationDegrees % 360 + 360) % 360) {
            90 -> Triple(ByteArray(w * h) { i -> src[(h - 1 - i % h) * w + i / h] }, h, w)
            180 -> Triple(ByteArray(w * h) { i -> src[w * h - 1 - i] }, w, h)
            270 -> Triple(ByteArray(w * h) { i -> src[(i % h) * w + (w - 1 - i / h)] }, h, w)
            else -> Triple(src, w, h)
        }
    }

    private companion object {
        val ZXING_FORMATS = mapOf(
            Barcode.FORMAT_CODE_128 to BarcodeFormat.CODE_128,
            Barcode.FORMAT_CODE_39 to BarcodeFormat.CODE_39,
            Barcode.FORMAT_CODE_93 to BarcodeFormat.CODE_93,
            Barcode.FORMAT_CODABAR to BarcodeFormat.CODABAR,
            Barcode.FORMAT_DATA_MATRIX to BarcodeFormat.DATA_MATRIX,
            Barcode.FORMAT_EAN_13 to BarcodeFormat.EAN_13,
            Barcode.FORMAT_EAN_8 to BarcodeFormat.EAN_8,
            Barcode.FORMAT_ITF to BarcodeFormat.ITF,
            Barcode.FORMAT_QR_CODE to BarcodeFormat.QR_CODE,
            Barcode.FORMAT_UPC_A to BarcodeFormat.UPC_A,
            Barcode.FORMAT_UPC_E to BarcodeFormat.UPC_E,
            Barcode.FORMAT_PDF417 to BarcodeFormat.PDF_417,
            Barcode.FORMAT_AZTEC to BarcodeFormat.AZTEC
        )
    }
}

object BarcodeScanning {
    fun getClient(options: BarcodeScannerOptions): BarcodeScanner = BarcodeScanner(options)
}
