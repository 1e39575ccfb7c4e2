/*
 * Sets up the application root: its constructor registers lifecycle callbacks on the given
 * component instance that log launch, show, hide and exit. It also relays a back press on the last
 * page as a global "back" event, which the index page subscribes to. The companion exposes the
 * app-wide row and column style classes, which the page style getter merges in as a shared base.
 */
package uni.UNI3FA9FB7

import io.dcloud.uniapp.framework.BaseApp
import io.dcloud.uniapp.framework.extapi.OnLaunchOptions
import io.dcloud.uniapp.framework.OnShowOptions
import io.dcloud.uniapp.framework.onExit
import io.dcloud.uniapp.framework.onHide
import io.dcloud.uniapp.framework.onLastPageBackPress
import io.dcloud.uniapp.framework.onLaunch
import io.dcloud.uniapp.framework.onAppShow
import io.dcloud.uniapp.vue.ComponentInternalInstance
import io.dcloud.uniapp.vue.normalizeCssStyles
import io.dcloud.uniapp.vue.padStyleMapOf
import io.dcloud.uts.Map
import io.dcloud.uts.console
import io.dcloud.uts.utsArrayOf
import io.dcloud.uts.utsMapOf
import io.dcloud.uniapp.extapi.`$emit` as emit

open class GenApp : BaseApp {
    constructor(__ins: ComponentInternalInstance) : super(__ins) {
        onLaunch(fun(_: OnLaunchOptions) {
            console.log("App Launch", " at App.uvue:5")
        }, __ins)
        onAppShow(fun(_: OnShowOptions) {
            console.log("App Show", " at App.uvue:8")
        }, __ins)
        onHide(fun() {
            console.log("App Hide", " at App.uvue:11")
        }, __ins)
        // Forward the back press on the last page to listeners of the "back" event
        onLastPageBackPress(fun() {
            // No payload is passed, and the index page's subscriber takes no arguments; it only
            // steps its web view back.
            emit("back", null)
        }, __ins)
        onExit(fun() {
            console.log("App Exit", " at App.uvue:31")
        }, __ins)
    }
    companion object {
        /**
         * This getter has no backing field, so it normalizes the single styles0 map again on every
         * access.
         */
        val styles: Map<String, Map<String, Map<String, Any>>>
            get() {
                return normalizeCssStyles(utsArrayOf(GenApp.styles0))
            }
        val styles0: Map<String, Map<String, Map<String, Any>>>
            get() {
                return utsMapOf("uni-row" to padStyleMapOf(utsMapOf("flexDirection" to "row")), "uni-column" to padStyleMapOf(utsMapOf("flexDirection" to "column")))
            }
    }
}
