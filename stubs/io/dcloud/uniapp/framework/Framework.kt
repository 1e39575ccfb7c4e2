// Stand-in for the host runtime's framework (io.dcloud.uniapp.framework): app and page bases, the
// lifecycle hook registrations, routes, config and the page stack.
package io.dcloud.uniapp.framework

import io.dcloud.uniapp.framework.extapi.OnLaunchOptions
import io.dcloud.uniapp.vue.ComponentInternalInstance
import io.dcloud.uniapp.vue.CreateVueComponent
import io.dcloud.uniapp.vue.VueComponent
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray

open class BaseApp(__ins: ComponentInternalInstance) : VueComponent(__ins)

open class BasePage(__ins: ComponentInternalInstance) : VueComponent(__ins)

class OnShowOptions

class PageMeta(val isQuit: Boolean)

class PageRoute(val path: String, val component: CreateVueComponent, val meta: PageMeta, val style: Map<String, Any?>)

val __uniConfig = Config()
val __uniRoutes = UTSArray<PageRoute>()

internal lateinit var mountedApp: BaseApp
private val pages = UTSArray<BasePage>()

fun getBaseApp(): BaseApp = mountedApp

/**
 * Nothing here fills pages, unlike uni-app, whose list holds the open pages.
 */
fun getCurrentPages(): UTSArray<BasePage> = pages

/**
 * A second registration under one name replaces the first; Vue runs every registered hook.
 */
fun onLaunch(hook: (OnLaunchOptions) -> Unit, __ins: ComponentInternalInstance) {
    __ins.hooks["onLaunch"] = { hook(it as OnLaunchOptions) }
}

fun onAppShow(hook: (OnShowOptions) -> Unit, __ins: ComponentInternalInstance) {
    __ins.hooks["onAppShow"] = { hook(it as OnShowOptions) }
}

fun onHide(hook: () -> Unit, __ins: ComponentInternalInstance) {
    __ins.hooks["onHide"] = { hook() }
}

fun onExit(hook: () -> Unit, __ins: ComponentInternalInstance) {
    __ins.hooks["onExit"] = { hook() }
}

fun onLastPageBackPress(hook: () -> Unit, __ins: ComponentInternalInstance) {
    __ins.hooks["onLastPageBackPress"] = { hook() }
}

@Suppress("UNCHECKED_CAST")
fun onLoad(hook: (Map<String, String>) -> Unit, __ins: ComponentInternalInstance) {
    __ins.hooks["onLoad"] = { hook(it as Map<String, String>) }
}

fun onReady(hook: () -> Unit, __ins: ComponentInternalInstance) {
    __ins.hooks["onReady"] = { hook() }
}
