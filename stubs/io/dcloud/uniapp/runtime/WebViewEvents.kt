// Stand-in for the host runtime's web-view events and node interface.
package io.dcloud.uniapp.runtime

interface IWebViewNode : INode {
    fun back()
    fun forward()
    fun reload()
    fun stop()
    fun evalJS(js: String)
}

class WebViewDownloadEventDetail(val url: String, val contentLength: Long)

class WebViewDownloadEvent(type: String, val detail: WebViewDownloadEventDetail) : Event(type)

class WebViewMessageEvent(type: String, val detail: WebViewMessageEventDetail) : Event(type)
