/*
 * Abstracts a camera of type T previewing onto surface type U: open/close, preview, resolution
 * choice, flash, zoom, byte-array frames.
 */
package io.dcloud.uniapp.ui.view.barcode.interfaces

internal interface ICamera<T, U> {
  fun isPreview(): Boolean
  fun isActive(): Boolean
  val camera: T
  fun getSuitableResolution(): Size?
  fun findResolution(target: Size): Size?
  fun enableFlash(enable: Boolean)
  fun openCamera()
  fun closeCamera()
  fun startPreView(surface: U?)
  fun setPreviewCallback(callback: ((data: ByteArray) -> Unit)?)
  fun autoZoom()
  fun stopPreview()
}
