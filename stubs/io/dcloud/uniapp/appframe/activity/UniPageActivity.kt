// Stand-in for the host runtime's page activity (the app's launcher): it starts the runtime, mounts the
// app through main(app), opens the entry page and renders it into views, and passes the activity's
// lifecycle, back presses and permission results on to the app, the page and its components.
package io.dcloud.uniapp.appframe.activity

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import io.dcloud.uniapp.UniSDKEngine
import io.dcloud.uniapp.appframe.PageProxy
import io.dcloud.uniapp.dom.node.DomNode
import io.dcloud.uniapp.dom.node.PageNode
import io.dcloud.uniapp.dom.node.WebViewNode
import io.dcloud.uniapp.extapi.eventBus
import io.dcloud.uniapp.framework.BasePage
import io.dcloud.uniapp.framework.OnShowOptions
import io.dcloud.uniapp.framework.__uniConfig
import io.dcloud.uniapp.framework.__uniRoutes
import io.dcloud.uniapp.framework.getBaseApp
import io.dcloud.uniapp.framework.getCurrentPages
import io.dcloud.uniapp.interfaces.INodeData
import io.dcloud.uniapp.runtime.Event
import io.dcloud.uniapp.runtime.IApp
import io.dcloud.uniapp.ui.temporary.AndroidResources
import io.dcloud.uniapp.util.PermissionUtils
import io.dcloud.uniapp.vue.ComponentInternalInstance
import io.dcloud.uniapp.vue.VNode
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import uni.UNI3FA9FB7.UniAppConfig
import uni.UNI3FA9FB7.main

open class UniPageActivity : Activity(), IApp {
    lateinit var pageProxy: PageProxy
    private var page: BasePage? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The runtime's start: a fresh runtime for this process.
        UTSAndroid.activity = this
        UniSDKEngine.mApplication = application
        AndroidResources.packageName = packageName
        __uniRoutes.clear()
        getCurrentPages().clear()
        eventBus.clear()
        pageProxy = PageProxy(this)
        val config = UniAppConfig()
        println("${config.name} (${config.appid}) ${config.versionName}")
        main(this)
        openPage(__uniConfig.entryPagePath.removePrefix("/"))
    }

    private fun openPage(path: String) {
        val route = __uniRoutes.first { it.path == path }
        title = route.style["navigationBarTitleText"]?.toString()
        val ins = ComponentInternalInstance()
        val page = route.component.instance(ins) as BasePage
        this.page = page
        page.`$initMethods`()
        page.`$data`.putAll(page.data())
        getCurrentPages().push(page)
        ins.callHook("onLoad", Map<String, String>())
        val document = PageNode(nodeData("page"))
        page.`$el` = document
        val root = FrameLayout(this)
        page.`$render`()?.let { render(it, document, root) }
        setContentView(root)
        ins.callHook("onReady")
    }

    /** Makes the node and view of a virtual node and its children; each onX prop listens to event x. */
    @Suppress("UNCHECKED_CAST")
    private fun render(vnode: VNode, parent: DomNode, container: ViewGroup) {
        val node = if (vnode.type == "web-view") WebViewNode(nodeData(vnode.type), parent.pageNode, this) else DomNode(nodeData(vnode.type), parent.pageNode)
        vnode.props?.forEach { (key, value) ->
            when {
                value == null -> {}
                key.startsWith("on") -> node.addEventListener(key.substring(2).lowercase(), value as (Event) -> Any?)
                else -> node.setAnyAttribute(key, value)
            }
        }
        parent.appendChild(node)
        val view = (node as? WebViewNode)?.webView ?: FrameLayout(this)
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        (vnode.children as? List<*>)?.forEach { render(it as VNode, node, view) }
    }

    private fun nodeData(tagName: String) = object : INodeData {
        override val tagName = tagName
    }

    override fun onResume() {
        super.onResume()
        getBaseApp().`$`.callHook("onAppShow", OnShowOptions())
        pageProxy.activityStateListeners.toList().forEach { it.onResume() }
    }

    override fun onPause() {
        super.onPause()
        getBaseApp().`$`.callHook("onHide")
        pageProxy.activityStateListeners.toList().forEach { it.onPause() }
    }

    override fun onDestroy() {
        super.onDestroy()
        getBaseApp().`$`.callHook("onExit")
        pageProxy.activityStateListeners.toList().forEach { it.onDestroy() }
        getCurrentPages().remove(page)
    }

    /** This host holds a single page, so every back press is on the last page. */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        getBaseApp().`$`.callHook("onLastPageBackPress")
    }

    override fun onEnterAnimationComplete() {
        pageProxy.onShowAnimationEnd()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }
}
