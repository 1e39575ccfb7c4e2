// Stand-in for the host runtime's interfaces (io.dcloud.uniapp.interfaces).
package io.dcloud.uniapp.interfaces

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/** What a node is created from. */
interface INodeData {
    val tagName: String
}

interface IComment

interface IActivityStateListener {
    fun onCreate(activity: Activity, savedInstanceState: Bundle?)
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)
    fun onBackPressed(): Boolean
    fun onNewIntent(intent: Intent?)
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    fun onStart()
    fun onResume()
    fun onPause()
    fun onStop()
    fun onDestroy()
}
