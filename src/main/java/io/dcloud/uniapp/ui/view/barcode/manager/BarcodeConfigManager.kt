/*
 * Holds process-wide scan settings (enabled formats, auto-zoom, feedback and screenshot flags) and
 * performs the feedback for a successful scan. A beep player and a vibrator are each created on
 * first use and then reused. When screenshots are enabled, a camera frame in NV21 format is saved
 * as a PNG under the app's external pictures folder. The save runs conserveScreenshot, then
 * generateScreenshotPath, nv21ToBitmap and saveBitmapToFile.
 */
package io.dcloud.uniapp.ui.view.barcode.manager

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Environment
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.text.TextUtils
import io.dcloud.uniapp.ui.view.barcode.interfaces.Size
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

object BarcodeConfigManager {
    const val QR_CODE = 0
    const val EAN_13 = 1
    const val EAN_8 = 2
    const val AZTEC = 3
    const val DATA_MATRIX = 4
    const val UPC_A = 5
    const val UPC_E = 6
    const val CODABAR = 7
    const val CODE_39 = 8
    const val CODE_93 = 9
    const val CODE_128 = 10
    const val ITF = 11
    const val MAXICODE = 12
    const val PDF_417 = 13
    const val RSS_14 = 14
    const val RSS_EXPANDED = 15
    const val UNKNOWN = -1000

    /**
     * Default enabled formats, kept in insertion order: EAN_13, EAN_8, QR_CODE.
     */
    val formats by lazy { linkedSetOf(EAN_13, EAN_8, QR_CODE ) }

    var autoZoom: Boolean = true

    var isActive = false
    var isPermissionGranted = false
    var isConserveScreenshot = false
    var screenshotPath: String = ""
    var isVibrate = true
    var isPlaySound = true
    private var mVibrator: Vibrator? = null
    private var mediaPlayer: MediaPlayer? = null

    fun playSound(ctx: Context) {
        if(!isPlaySound) {
            return
        }
        // The player is built and prepared only once; later calls just start the cached instance
        // again.
        if(mediaPlayer == null) {
            val player = MediaPlayer()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                player.setAudioAttributes(
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
                )
            } else {
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            player.setVolume(0.8f, 0.8f)
            ctx.getAssets().openFd("audio/dcloud_beep.ogg").use {
                player.setDataSource(it.getFileDescriptor(), it.getStartOffset(), it.getLength())
            }
            // Rewinding on completion lets the next start() replay the beep from the beginning.
            player.setOnCompletionListener {
                player.seekTo(0)
            }
            // prepare() is synchronous, so the start() below can play straight away.
            player.prepare()
            mediaPlayer = player
        }
        mediaPlayer?.start()
    }

    fun vibrate(ctx: Context) {
        if(!isVibrate) {
            return
        }
        // The vibrator is looked up once and cached. If the service is unavailable it stays null,
        // and the safe calls below do nothing.
        if(mVibrator == null) {
            mVibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                (ctx.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager)?.defaultVibrator
            } else {
                ctx.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mVibrator?.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            mVibrator?.vibrate(200);
        }
    }

    /**
     * Returns null when screenshots are disabled; otherwise returns the path that was written.
     * File errors are not caught here.
     */
    fun conserveScreenshot(ctx: Context, nv21: ByteArray, size: Size): String? {
        if(!isConserveScreenshot) {
            return null
        }
        val filePath = generateScreenshotPath(ctx)
        val screenshot = nv21ToBitmap(nv21, size)
        saveBitmapToFile(filePath, screenshot)
        return filePath
    }

    private fun generateScreenshotPath(ctx: Context): String {
        // A local copy is used, so trimming the leading slash never changes the configured
        // property.
        var screenshotPath = screenshotPath
        val rootPath = "${ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.path}/_doc/"
        // default path
        if(TextUtils.isEmpty(screenshotPath)) {
            return "${rootPath}${System.currentTimeMillis()}.png"
        }
        // Examples: "/scans/img" becomes root + "scans/img/<millis>.png"; "shots/" becomes root +
        // "shots/<millis>.png"; "a.png" becomes root + "a.png".
        if(screenshotPath.startsWith("/")) {
            screenshotPath = screenshotPath.substring(1)
        }
        // user custom path
        return if(screenshotPath.endsWith(".png")) {
            "${rootPath}${screenshotPath}"
        } else if(screenshotPath.endsWith("/")) {
            "${rootPath}${screenshotPath}${System.currentTimeMillis()}.png"
        } else {
            "${rootPath}${screenshotPath}${File.separator}${System.currentTimeMillis()}.png"
        }
    }

    private fun saveBitmapToFile(filePath: String, screenshot: Bitmap) {
        val file = File(filePath)
        val parent = file.getParentFile()
        if(parent != null && !parent.exists()) {
            parent.mkdirs()
        }
        // A fixed ".png" target is overwritten on every save.
        if (file.exists()) {
            file.delete()
        }
        file.createNewFile()
        FileOutputStream(file).use {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }

    private fun nv21ToBitmap(data: ByteArray, size: Size): Bitmap {
        val yuv = YuvImage(data, ImageFormat.NV21, size.width, size.height, null)
        // NV21 is first compressed to JPEG at quality 50, because BitmapFactory decodes JPEG bytes
        // but not raw NV21.
        val bmp = yuv.run {
            val os = ByteArrayOutputStream()
            compressToJpeg(Rect(0, 0, width, height), 50, os)
            os.use { os.toByteArray() }
        }.let { jpgData ->
            BitmapFactory.decodeByteArray(jpgData, 0, jpgData.size)
        }
        val width = bmp.width
        val height = bmp.height
        var matrix = Matrix()
        // A 90-degree rotation swaps the dimensions, so a 1920x1080 frame is saved as 1080x1920.
        matrix.postRotate(90f)
        return Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, false)
    }
}
