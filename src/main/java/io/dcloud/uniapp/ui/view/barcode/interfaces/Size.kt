package io.dcloud.uniapp.ui.view.barcode.interfaces

/**
 * A width and height in pixels: a component, a surface or a camera resolution.
 */
data class Size(val width: Int, val height: Int)
