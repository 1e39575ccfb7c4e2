/*
 * Supplies empty default bodies for the IActivityStateListener callbacks, so a barcode listener
 * overrides only the lifecycle events it reacts to. onBackPressed defaults to returning false, and
 * the other hooks do nothing.
 */
package io.dcloud.uniapp.ui.view.barcode.interfaces

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import io.dcloud.uniapp.interfaces.IActivityStateListener

interface IBarcodeActivityStateListener : IActivityStateListener {
  override fun onCreate(
    activity: Activity,
    savedInstanceState: Bundle?
  ) {

  }

  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<String>,
    grantResults: IntArray
  ) {

  }

  override fun onBackPressed(): Boolean {
    return false
  }

  override fun onNewIntent(intent: Intent?) {
  }

  override fun onActivityResult(
    requestCode: Int,
    resultCode: Int,
    data: Intent?
  ) {
  }

  override fun onStart() {
  }

  override fun onStop() {
  }

  override fun onDestroy() {
  }

}
