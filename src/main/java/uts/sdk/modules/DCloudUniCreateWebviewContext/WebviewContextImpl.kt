/*
 * Wraps a webview node and forwards back, forward, reload, stop and evalJS to it; each uses a safe
 * call, so a null node makes it a no-op.
 */
package uts.sdk.modules.DCloudUniCreateWebviewContext

import io.dcloud.uniapp.runtime.IWebViewNode

open class WebviewContextImpl: WebviewContext {
	private var _node: IWebViewNode? = null;

	constructor(webviewNode: IWebViewNode){
		_node = webviewNode;
	}
	override fun back() {
		_node?.back()
	}

	override fun forward() {
		_node?.forward()
	}

	override fun reload() {
		_node?.reload()
	}

	override fun stop() {
		_node?.stop()
	}

	override fun evalJS(js: String) {
		_node?.evalJS(js)
	}

}
