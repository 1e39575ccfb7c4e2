/*
 * Starts the app: main stores the global config, registers the only page route, then builds the
 * root Vue app and mounts it on the host IApp. The config and route come before the mount in that
 * order. GenAppClass and GenPagesIndexIndexClass each pair a generated component type with its
 * options and an instance factory. getApp returns the running base app cast to GenApp.
 */
package uni.UNI3FA9FB7

import io.dcloud.uniapp.framework.PageMeta
import io.dcloud.uniapp.framework.PageRoute
import io.dcloud.uniapp.framework.__uniConfig
import io.dcloud.uniapp.framework.__uniRoutes
import io.dcloud.uniapp.framework.getBaseApp
import io.dcloud.uniapp.runtime.IApp
import io.dcloud.uniapp.vue.ComponentInternalInstance
import io.dcloud.uniapp.vue.CreateVueAppComponent
import io.dcloud.uniapp.vue.CreateVueComponent
import io.dcloud.uniapp.vue.VueApp
import io.dcloud.uniapp.vue.VueComponentOptions
import io.dcloud.uniapp.vue.createSSRApp
import io.dcloud.uts.Map
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.utsArrayOf
import io.dcloud.uts.utsMapOf

val __uniTabBar: Map<String, Any?>? = null
/**
 * Root component descriptor: options carry no props or emits, take styles from GenApp, and each
 * instance is built by the factory.
 */
val GenAppClass = CreateVueAppComponent(
    GenApp::class.java,
    fun(): VueComponentOptions {
        return VueComponentOptions(
            name = "",
            inheritAttrs = true,
            props = utsMapOf(),
            propsNeedCastKeys = utsArrayOf(),
            emits = utsMapOf(),
            components = utsMapOf(),
            styles = GenApp.styles
        )
    },
    fun(instance: ComponentInternalInstance): GenApp {
        return GenApp(instance)
    }
)
/**
 * Same setup for the index page; definePageRoutes passes it as the page component.
 */
val GenPagesIndexIndexClass = CreateVueComponent(
    GenPagesIndexIndex::class.java,
    fun(): VueComponentOptions {
        return VueComponentOptions(
            name = "",
            inheritAttrs = true,
            props = utsMapOf(),
            propsNeedCastKeys = utsArrayOf(),
            emits = utsMapOf(),
            components = utsMapOf(),
            styles = GenPagesIndexIndex.styles
        )
    },
    fun(instance: ComponentInternalInstance): GenPagesIndexIndex {
        return GenPagesIndexIndex(instance)
    }
)
/**
 * Uses the same path and title as the route in definePageRoutes.
 */
val __uniLaunchPage: Map<String, Any?> = utsMapOf("url" to "pages/index/index", "style" to utsMapOf("navigationBarTitleText" to "昔枫音乐盒"))
fun createApp(): UTSJSONObject {
    val app = createSSRApp(GenAppClass)
    // main reads this object back by the key "app" and casts it to VueApp.
    return object : UTSJSONObject() {
        var app = app
    }
}
fun main(app: IApp) {
    defineAppConfig()
    definePageRoutes()
    (createApp()["app"] as VueApp).mount(app)
}
fun definePageRoutes() {
    // isQuit = true is set on this page's meta.
    __uniRoutes.push(PageRoute(path = "pages/index/index", component = GenPagesIndexIndexClass, meta = PageMeta(isQuit = true), style = utsMapOf("navigationBarTitleText" to "昔枫音乐盒")))
}
fun defineAppConfig() {
    __uniConfig.entryPagePath = "/pages/index/index"
    __uniConfig.globalStyle = utsMapOf("navigationBarTextStyle" to "black", "navigationBarTitleText" to "uni-app x", "navigationBarBackgroundColor" to "#F8F8F8", "backgroundColor" to "#F8F8F8")
    // __uniTabBar is null, so no tab bar config is set.
    __uniConfig.tabBar = __uniTabBar
    __uniConfig.conditionUrl = ""
    __uniConfig.uniIdRouter = utsMapOf()
}
fun getApp(): GenApp {
    // The unchecked cast throws if the base app is not a GenApp.
    return getBaseApp() as GenApp
}
