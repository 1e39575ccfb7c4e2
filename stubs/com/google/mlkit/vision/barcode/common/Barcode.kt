// Stand-in for ML Kit's Barcode (not served here): a found code's text and format.
package com.google.mlkit.vision.barcode.common

class Barcode(val rawValue: String?, val format: Int) {
    companion object {
        const val FORMAT_UNKNOWN = -1
        /**
         * These count up by one here; ML Kit's format constants are bit flags.
         */
        const val FORMAT_CODE_128 = 1
        const val FORMAT_CODE_39 = 2
        const val FORMAT_CODE_93 = 3
        const val FORMAT_CODABAR = 4
        const val FORMAT_DATA_MATRIX = 5
        const val FORMAT_EAN_13 = 6
        const val FORMAT_EAN_8 = 7
        const val FORMAT_ITF = 8
        const val FORMAT_QR_CODE = 9
        const val FORMAT_UPC_A = 10
        const val FORMAT_UPC_E = 11
        const val FORMAT_PDF417 = 12
        const val FORMAT_AZTEC = 13
    }
}
