// Stand-in for the host runtime's utilities (io.dcloud.uniapp.util): value conversions, CSS colours,
// runtime permissions and the build's debug flag.
package io.dcloud.uniapp.util

import android.app.Activity
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Color
import kotlin.math.roundToInt

object UniUtil {
    private val density: Float
        get() = Resources.getSystem().displayMetrics.density

    /** dip to px with the display's density. */
    fun value2px(value: Number): Float = value.toFloat() * density

    /** px to dip with the display's density. */
    fun value2dip(value: Number): Float = value.toFloat() / density

    fun getString(value: Any?): String? = value?.toString()

    /** A Boolean, or the text "true" or "false"; anything else gives the default. */
    fun getBoolean(value: Any?, defaultValue: Boolean): Boolean = when (value) {
        is Boolean -> value
        "true" -> true
        "false" -> false
        else -> defaultValue
    }

    fun getInt(value: Any?): Int = when (value) {
        is Number -> value.toInt()
        is String -> value.toFloatOrNull()?.toInt() ?: 0
        else -> 0
    }

    fun getFloat(value: Any?, defaultValue: Float): Float = when (value) {
        is Number -> value.toFloat()
        is String -> value.toFloatOrNull() ?: defaultValue
        else -> defaultValue
    }

    fun isEmpty(value: Any?): Boolean = value == null || (value is CharSequence && value.isEmpty())

    /** A list or array of numbers as Ints; null for anything else. */
    fun getArray(value: Any?): Array<Int>? {
        val items = when (value) {
            is List<*> -> value
            is Array<*> -> value.asList()
            else -> return null
        }
        return items.map { (it as? Number)?.toInt() ?: return null }.toTypedArray()
    }
}

object ResourceUtils {
    /** A CSS colour (#rgb, #rrggbb, #rrggbbaa, rgb(), rgba() or a name) as ARGB; -1 when unreadable. */
    fun getColor(color: String?): Int {
        val css = color?.trim()?.lowercase() ?: return -1
        return try {
            when {
                css.startsWith("rgb") -> {
                    val parts = css.substringAfter('(').substringBefore(')').split(',').map { it.trim().toFloat() }
                    val alpha = if (parts.size > 3) (parts[3] * 255).roundToInt() else 255
                    Color.argb(alpha, parts[0].toInt(), parts[1].toInt(), parts[2].toInt())
                }
                css.length == 4 && css[0] == '#' -> Color.parseColor(css.drop(1).fold("#") { hex, c -> "$hex$c$c" })
                css.length == 9 && css[0] == '#' -> Color.parseColor("#" + css.substring(7) + css.substring(1, 7))
                else -> Color.parseColor(css)
            }
        } catch (e: IllegalArgumentException) {
            -1
        } catch (e: IndexOutOfBoundsException) {
            -1
        }
    }
}

interface PermissionCallback {
    fun onGranted(permissions: Array<String>)
    fun onDenied(permissions: Array<String>)
    fun onPermanentDenied(permissions: Array<String>)
}

object PermissionUtils {
    private const val REQUEST_CODE = 0x7d1
    private var pending: PermissionCallback? = null

    fun checkPermission(activity: Activity, permission: String): Boolean =
        activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    fun requestPermission(activity: Activity, permission: String, callback: PermissionCallback) {
        pending = callback
        activity.requestPermissions(arrayOf(permission), REQUEST_CODE)
    }

    /**
     * Called by the host with the system's answer. A denied permission whose rationale may no
     * longer be shown was denied for good.
     */
    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) return
        val callback = pending ?: return
        pending = null
        val denied = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED }.toTypedArray()
        when {
            denied.isEmpty() -> callback.onGranted(permissions)
            denied.any { !activity.shouldShowRequestPermissionRationale(it) } -> callback.onPermanentDenied(denied)
            else -> callback.onDenied(denied)
        }
    }
}

object APKConfig {
    const val DEBUG = false
}
