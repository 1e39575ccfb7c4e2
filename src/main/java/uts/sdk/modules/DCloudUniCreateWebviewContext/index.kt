package uts.sdk.modules.DCloudUniCreateWebviewContext

import io.dcloud.uniapp.framework.getCurrentPages
import io.dcloud.uniapp.runtime.INode
import io.dcloud.uniapp.runtime.IWebViewNode
import io.dcloud.uniapp.vue.VueComponent
import io.dcloud.uts.compareTo
import io.dcloud.uts.minus

/*
 * Finds the webview node with the given id, either inside the given component
 * or, when component is null, inside the current (topmost) page.
 * Returns null if no such node exists.
 */
val createWebviewContext: (String, VueComponent?) -> WebviewContext? = { webviewId, component ->
	var node: INode? = null
	if(component == null){
		val pages = getCurrentPages();
		if(pages.length> 0){
			// The last entry is the topmost page. An empty page stack leaves node null, so the
			// result is null.
			val curVm = pages[pages.length - 1];
			node = curVm.`$querySelector`("#${webviewId}");
		}
	}else{
		node = component.`$querySelector`("#${webviewId}");
	}
	if(node==null){
		null
	}else{
		// Throws if the id matches a node that is not a webview.
		val webviewNode = node as IWebViewNode
		WebviewContextImpl(webviewNode)
	}
}
