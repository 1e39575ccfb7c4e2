/*
 * Draws the overlay that sits on the camera preview: a tinted area outside the scan rectangle,
 * four corner brackets, an animated scan line and, when camera permission is missing, a centered
 * message. Geometry and colors come from BarcodeUIManager, and the view takes the same measured
 * size as the preview, so the scan rectangle lines up with the picture. The corner length, path,
 * paints and scan-line drawable are built lazily on first use and kept, while the tinted area
 * reads the rectangle on every frame. While BarcodeConfigManager reports active, each draw
 * schedules the next, which moves the scan line downward.
 */
package io.dcloud.uniapp.ui.view.barcode.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.Rect
import android.graphics.Region
import android.graphics.Shader
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.os.Build
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View

import io.dcloud.uniapp.R
import io.dcloud.uniapp.ui.view.barcode.manager.BarcodeConfigManager
import io.dcloud.uniapp.ui.view.barcode.manager.BarcodeUIManager
import io.dcloud.uniapp.util.UniUtil

class MaskView : View {
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    /**
     * Lazy without locking, since these members are first touched while drawing on the UI thread.
     */
    private val mScanAreaCornerLength by lazy(LazyThreadSafetyMode.NONE) {
        val rect = BarcodeUIManager.scanLayoutParams
        (rect.right - rect.left) / BarcodeUIManager.SCAN_AREA_CORNER_WEIGHT
    }

    private val mScanAreaCornerColor by lazy(LazyThreadSafetyMode.NONE) {
        BarcodeUIManager.mScanAreaCornerColor
    }

    private val mScanAreaCornerPaint by lazy(LazyThreadSafetyMode.NONE) {
        Paint().apply {
            isAntiAlias = true
            color = mScanAreaCornerColor
            strokeWidth = BarcodeUIManager.SCAN_AREA_CORNER_WIDTH
            style = Paint.Style.STROKE
        }
    }

    /**
     * Four L shapes, one per corner, each with two arms of mScanAreaCornerLength; the first starts
     * below the top-left corner, goes up to it, then right. Built once, so later changes to
     * scanLayoutParams do not move it.
     */
    private val mScanAreaCornerPath by lazy(LazyThreadSafetyMode.NONE) {
        Path().apply {
            val rect = BarcodeUIManager.scanLayoutParams
            val left = rect.left.toFloat()
            val top = rect.top.toFloat()
            val right = rect.right.toFloat()
            val bottom = rect.bottom.toFloat()

            moveTo(left, top + mScanAreaCornerLength)
            lineTo(left, top)
            lineTo(left + mScanAreaCornerLength, top)

            moveTo(right - mScanAreaCornerLength, top)
            lineTo(right, top)
            lineTo(right, top + mScanAreaCornerLength)

            moveTo(right, bottom - mScanAreaCornerLength)
            lineTo(right, bottom)
            lineTo(right - mScanAreaCornerLength, bottom)

            moveTo(left + mScanAreaCornerLength, bottom)
            lineTo(left, bottom)
            lineTo(left, bottom - mScanAreaCornerLength)
        }
    }

    private val mNonPermissionPaint by lazy(LazyThreadSafetyMode.NONE) {
        TextPaint().apply {
            color = Color.WHITE
            textSize = UniUtil.value2px(18)
            textAlign = Paint.Align.CENTER
        }
    }

    /**
     * Current top of the scan line in view coordinates; starts at the top of the scan rectangle
     * and is moved by drawScanLine.
     */
    private var mScanLineY = BarcodeUIManager.scanLayoutParams.top
    private val mScanLine by lazy(LazyThreadSafetyMode.NONE) {
        ShapeDrawable(OvalShape()).apply {
            val rect = BarcodeUIManager.scanLayoutParams
            // ShapeDrawable draws relative to its bounds, so the gradient is centered across the
            // line and 4 px down. Since color and 0 is 0, it fades from the line color to fully
            // transparent at SCAN_LINE_RADIUS. mScanLineColor is declared below but is also lazy,
            // so it is ready here.
            paint.shader = RadialGradient(rect.width() / 2f, 4F, BarcodeUIManager.SCAN_LINE_RADIUS, mScanLineColor, mScanLineColor and 0, Shader.TileMode.CLAMP)
        }
    }
    private val mScanLineColor by lazy(LazyThreadSafetyMode.NONE) {
        BarcodeUIManager.mScanLineColor
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Takes the same size as ScanView so the overlay and the preview cover the same area.
        BarcodeUIManager.surfaceLayoutParams.also {
            setMeasuredDimension(it.width, it.height)
        }
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)

        drawNonScanArea(canvas)
        drawScanAreaCorner(canvas)
        // Repaints every INVALIDATE_INTERVAL only while scanning; once inactive the loop ends
        // after the next draw, and startScan's invalidate restarts it.
        if (BarcodeConfigManager.isActive) {
            drawScanLine(canvas)
            postInvalidateDelayed(BarcodeUIManager.INVALIDATE_INTERVAL)
        }
        if (!BarcodeConfigManager.isPermissionGranted) {
            drawNonPermissionText(canvas)
        }
    }

    fun startScan() {
        invalidate()//开启扫码时刷新视图
    }

    fun stopScan() {

    }

    private fun drawNonScanArea(canvas: Canvas) {
        //在canvas上绘制 扫码区域外部区域
        canvas.apply {
            // save and restore keep this clip from hiding the corners and scan line drawn
            // afterwards.
            save()
            val rect = BarcodeUIManager.scanLayoutParams
            // clipOutRect is used from API 26; earlier versions get the same result from a
            // DIFFERENCE clip.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                clipOutRect(rect)
            } else {
                clipRect(rect, Region.Op.DIFFERENCE)
            }
            drawColor(BarcodeUIManager.mNonScanAreaColor)
            restore()
        }
    }

    private fun drawScanAreaCorner(canvas: Canvas) {
        //扫描区域四个角
        canvas.drawPath(mScanAreaCornerPath, mScanAreaCornerPaint)
    }

    private fun drawScanLine(canvas: Canvas) {
        //绘制扫描线
        BarcodeUIManager.scanLayoutParams.apply {
            mScanLine.setBounds(left, mScanLineY, left + width(), mScanLineY + BarcodeUIManager.SCAN_LINE_WIDTH)
            mScanLine.draw(canvas)
            // Moves down by SCAN_LINE_STEP each frame and jumps back to the top once it has passed
            // the bottom of the rectangle.
            if (mScanLineY > bottom) {
                mScanLineY = top
            } else {
                mScanLineY += BarcodeUIManager.SCAN_LINE_STEP
            }
        }
    }

    private fun drawNonPermissionText(canvas: Canvas) {
        val text = resources.getString(R.string.dcloud_barcode_non_permission)
        val bounds = Rect().apply { mNonPermissionPaint.getTextBounds(text, 0, text.length, this) }
        // Centers the text's glyph bounds rather than its baseline: bounds top −40 and bottom 10
        // give an offset of −15, so the baseline sits 15 px below the middle.
        val baseline = height / 2f - (bounds.top + bounds.bottom) / 2f
        canvas.drawText(text, width / 2f, baseline, mNonPermissionPaint)
    }
}
