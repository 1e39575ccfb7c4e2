/*
 * Shows a full-size web view that loads a bundled HTML page and links it to the native app. On
 * load, the page subscribes its back handler to the global "back" event. On ready, it obtains the
 * web view context, which stays null until then, so an earlier back press only logs and skips the
 * back call. A download started inside the web view asks the user to confirm, then hands the URL
 * to an external app, while messages from the page are only logged as JSON. The handlers are
 * assigned in $initMethods and wired into the render tree as event listeners.
 */
package uni.UNI3FA9FB7

import android.content.Intent
import android.net.Uri
import io.dcloud.uniapp.extapi.createWebviewContext as uni_createWebviewContext
import io.dcloud.uniapp.extapi.showModal as uni_showModal
import io.dcloud.uniapp.framework.BasePage
import io.dcloud.uniapp.framework.onLoad
import io.dcloud.uniapp.framework.onReady
import io.dcloud.uniapp.runtime.WebViewDownloadEvent
import io.dcloud.uniapp.runtime.WebViewMessageEvent
import io.dcloud.uniapp.vue.ComponentInternalInstance
import io.dcloud.uniapp.vue.VNode
import io.dcloud.uniapp.vue.createElementVNode
import io.dcloud.uniapp.vue.normalizeCssStyles
import io.dcloud.uniapp.vue.padStyleMapOf
import io.dcloud.uts.JSON
import io.dcloud.uts.Map
import io.dcloud.uts.console
import io.dcloud.uts.utsArrayOf
import io.dcloud.uts.utsMapOf
import io.dcloud.uts.UTSAndroid
import io.dcloud.uniapp.extapi.`$on` as on
import uts.sdk.modules.DCloudUniCreateWebviewContext.WebviewContext
import uts.sdk.modules.DCloudUniPrompt.ShowModalOptions
import uts.sdk.modules.DCloudUniPrompt.ShowModalSuccess

open class GenPagesIndexIndex : BasePage {
    constructor(__ins: ComponentInternalInstance) : super(__ins) {
        onLoad(fun(_: Map<String, String>) {
            on("back", back)
        }, __ins)
        onReady(fun() {
            // The id string must match the id set on the web-view element in $render, because the
            // context is looked up by that id.
            webviewContext = uni_createWebviewContext("web-view", this)
        }, __ins)
    }
    /**
     * Backed by the reactive data map, whose initial null comes from data().
     */
    open var webviewContext: WebviewContext? by `$data`
    open lateinit var back: () -> Unit
    open lateinit var download: (event: WebViewDownloadEvent) -> Unit
    open lateinit var message: (event: WebViewMessageEvent) -> Unit
    open lateinit var openSchema: (url: String) -> Unit
    override fun `$initMethods`() {
        this.back = fun() {
            webviewContext?.back()
            console.log("返回", " at pages/index/index.uvue:26")
        }
        this.download = fun(event: WebViewDownloadEvent) {
            // The size is reported in units of 1024 bytes, so a contentLength of 2048 is shown as
            // 2KB.
            console.log("下载链接: ${event.detail.url}\n文件大小: ${event.detail.contentLength / 1024}KB", " at pages/index/index.uvue:30")
            uni_showModal(ShowModalOptions(title = "跳转提示", content = "将跳转到浏览器下载文件？\r${event.detail.url}", success = fun(res: ShowModalSuccess) {
                // Only a confirmed dialog opens the link; cancelling does nothing further.
                if (res.confirm) {
                    openSchema(event.detail.url)
                }
            }))
        }
        this.message = fun(event: WebViewMessageEvent) {
            console.log(JSON.stringify(event.detail), " at pages/index/index.uvue:42")
        }
        // Open the URL in an external app (the browser) via an ACTION_VIEW intent
        this.openSchema = fun(url: String) {
            // The non-null assertion throws if no activity is available, so this must run while
            // the app has a live activity.
            var uniActivity = UTSAndroid.getUniActivity()!!
            var uri = Uri.parse(url)
            var intent = Intent(Intent.ACTION_VIEW, uri)
            intent.setData(uri)
            uniActivity.startActivity(intent)
        }
    }
    override fun `data`(): Map<String, Any?> {
        return utsMapOf("webviewContext" to null)
    }
    override fun `$render`(): VNode {
        // Message and download events from the embedded page are routed to the handlers assigned
        // in $initMethods, so those lateinit properties must be set before rendering.
        return createElementVNode("view", utsMapOf("class" to "content"), utsArrayOf(
            createElementVNode("web-view", utsMapOf("id" to "web-view", "onMessage" to message, "onDownload" to download, "class" to "web_view", "src" to "static/html/index.html"), null, 40, utsArrayOf(
                "onMessage",
                "onDownload"
            ))
        ))
    }
    companion object {
        val styles: Map<String, Map<String, Map<String, Any>>>
            get() {
                // Merges this page's classes with the app-wide styles, which are passed in as a
                // second array.
                return normalizeCssStyles(utsArrayOf(GenPagesIndexIndex.styles0), utsArrayOf(GenApp.styles))
            }
        val styles0: Map<String, Map<String, Map<String, Any>>>
            get() {
                return utsMapOf("content" to padStyleMapOf(utsMapOf("display" to "flex", "height" to "100%", "width" to "100%")), "web_view" to padStyleMapOf(utsMapOf("height" to "100%", "width" to "100%")))
            }
    }
}
