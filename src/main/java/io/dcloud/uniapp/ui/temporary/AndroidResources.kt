/*
 * Lazily reads the app's manifest meta-data bundle for the stored package name and returns one
 * entry as a string. It returns null when the bundle can't be read or the entry is empty.
 */
package io.dcloud.uniapp.ui.temporary

import android.content.pm.PackageManager
import android.os.Bundle
import io.dcloud.uniapp.UniSDKEngine
import io.dcloud.uniapp.util.UniUtil

class AndroidResources {
    companion object {
        // 是否输入法输入界面存活
        var sIMEAlive = false
        var sMetaDatas: Bundle? = null

        var packageName : String?=null

        fun getMetaValue(metaKey: String): String? {
            // The bundle is cached only once it is non-null, so a lookup made while packageName is
            // null is retried on later calls.
            if (sMetaDatas == null) {
                try {
                    sMetaDatas = packageName?.let { UniSDKEngine.mApplication.packageManager.getApplicationInfo(it,
                            PackageManager.GET_META_DATA).metaData }
                } catch (e: Exception) {
                    e.printStackTrace()
                    return null
                }

            }
            val metaDatas = sMetaDatas ?: return null
            return if (UniUtil.isEmpty(metaDatas[metaKey])) {
                null
            } else {
                metaDatas[metaKey].toString()
            }
        }
    }
}
