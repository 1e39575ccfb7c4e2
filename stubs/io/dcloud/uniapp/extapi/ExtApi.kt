// Stand-in for the host runtime's extension API (io.dcloud.uniapp.extapi): the app-wide event bus,
// showModal as an AlertDialog, and createWebviewContext, which is the project's own module function.
package io.dcloud.uniapp.extapi

import android.app.AlertDialog
import io.dcloud.uts.UTSAndroid
import uts.sdk.modules.DCloudUniPrompt.ShowModalOptions
import uts.sdk.modules.DCloudUniPrompt.ShowModalSuccess

internal val eventBus = HashMap<String, MutableList<Function<*>>>()

fun `$on`(eventName: String, callback: Function<*>) {
    eventBus.getOrPut(eventName) { mutableListOf() }.add(callback)
}

@Suppress("UNCHECKED_CAST")
fun `$emit`(eventName: String, vararg args: Any?) {
    eventBus[eventName]?.toList()?.forEach {
        if (it is Function0<*>) it() else (it as (Any?) -> Any?)(args.firstOrNull())
    }
}

fun showModal(options: ShowModalOptions) {
    AlertDialog.Builder(UTSAndroid.getUniActivity())
        .setTitle(options.title)
        .setMessage(options.content)
        .setPositiveButton("确定") { _, _ -> options.success?.invoke(ShowModalSuccess(true)) }
        .setNegativeButton("取消") { _, _ -> options.success?.invoke(ShowModalSuccess(false)) }
        .show()
}

val createWebviewContext = uts.sdk.modules.DCloudUniCreateWebviewContext.createWebviewContext
