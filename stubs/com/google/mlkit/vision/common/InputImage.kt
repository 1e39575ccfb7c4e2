// Stand-in for ML Kit's InputImage (not served here): a camera frame's bytes, size, rotation and format.
package com.google.mlkit.vision.common

class InputImage private constructor(
    val bytes: ByteArray,
    val width: Int,
    val height: Int,
    val rotationDegrees: Int,
    val format: Int
) {
    companion object {
        fun fromByteArray(bytes: ByteArray, width: Int, height: Int, rotationDegrees: Int, format: Int) =
            InputImage(bytes, width, height, rotationDegrees, format)
    }
}
