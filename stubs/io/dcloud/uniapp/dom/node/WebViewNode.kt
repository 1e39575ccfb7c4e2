// Stand-in for the host runtime's web-view node: a DomNode over android.webkit.WebView. Its src is
// loaded from the app's assets unless it has a scheme; a download fires "download", and the page's
// script posts messages through the JavaScript interface "uniWebView", which fires "message".
package io.dcloud.uniapp.dom.node

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebView
import io.dcloud.uniapp.interfaces.INodeData
import io.dcloud.uniapp.runtime.IWebViewNode
import io.dcloud.uniapp.runtime.WebViewDownloadEvent
import io.dcloud.uniapp.runtime.WebViewDownloadEventDetail
import io.dcloud.uniapp.runtime.WebViewMessageEvent
import io.dcloud.uniapp.runtime.WebViewMessageEventDetail
import org.json.JSONArray
import org.json.JSONObject

@SuppressLint("SetJavaScriptEnabled")
class WebViewNode(data: INodeData, pageNode: PageNode, context: Context) : DomNode(data, pageNode), IWebViewNode {
    val webView = WebView(context)

    init {
        webView.settings.javaScriptEnabled = true
        webView.setDownloadListener { url, _, _, _, contentLength ->
            dispatchEvent("download", WebViewDownloadEvent("download", WebViewDownloadEventDetail(url, contentLength)))
        }
        webView.addJavascriptInterface(object {
            @JavascriptInterface
            fun postMessage(json: String) {
                @Suppress("UNCHECKED_CAST")
                val data = toValue(JSONObject(json)) as Map<String, Any>
                dispatchEvent("message", WebViewMessageEvent("message", WebViewMessageEventDetail(data)))
            }
        }, "uniWebView")
    }

    override fun setAttrProp(key: String, value: Any?, componentProps: MutableMap<String, Any?>?): Boolean {
        if (key == "src" && value != null) {
            val src = value.toString()
            webView.loadUrl(if (src.contains("://")) src else "file:///android_asset/" + src.removePrefix("/"))
        }
        return super.setAttrProp(key, value, componentProps)
    }

    override fun back() = webView.goBack()
    override fun forward() = webView.goForward()
    override fun reload() = webView.reload()
    override fun stop() = webView.stopLoading()
    override fun evalJS(js: String) = webView.evaluateJavascript(js, null)

    private fun toValue(json: Any?): Any? = when (json) {
        is JSONObject -> json.keys().asSequence().associateWith { toValue(json.get(it)) }
        is JSONArray -> (0 until json.length()).map { toValue(json.get(it)) }
        JSONObject.NULL -> null
        else -> json
    }
}
