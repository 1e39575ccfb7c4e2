// Stand-in for the host runtime's component layer (io.dcloud.uniapp.vue): component classes and
// instances, virtual nodes and the app that mounts the project's GenApp.
package io.dcloud.uniapp.vue

import io.dcloud.uniapp.dom.node.PageNode
import io.dcloud.uniapp.framework.BaseApp
import io.dcloud.uniapp.framework.mountedApp
import io.dcloud.uniapp.framework.extapi.OnLaunchOptions
import io.dcloud.uniapp.runtime.IApp
import io.dcloud.uniapp.runtime.INode
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts.utsMapOf

/** Keeps the lifecycle hooks that a component registers; the host fires them by name. */
open class ComponentInternalInstance {
    val hooks = HashMap<String, (Any?) -> Unit>()

    fun callHook(name: String, arg: Any? = null) {
        hooks[name]?.invoke(arg)
    }
}

open class VueComponent(val `$`: ComponentInternalInstance) {
    val `$data` = Map<String, Any?>()

    /** The document that `$render()` was rendered into. */
    var `$el`: PageNode? = null

    open fun `$initMethods`() {}

    open fun data(): Map<String, Any?> = Map()

    open fun `$render`(): VNode? = null

    fun `$querySelector`(selector: String): INode? = `$el`?.getElementById(selector.removePrefix("#"))
}

class VNode(val type: String, val props: Map<String, Any?>?, val children: Any?)

fun createElementVNode(
    type: String,
    props: Map<String, Any?>? = null,
    children: Any? = null,
    patchFlag: Number = 0,
    dynamicProps: UTSArray<String>? = null
): VNode = VNode(type, props, children)

fun padStyleMapOf(style: Map<String, Any>): Map<String, Map<String, Any>> = utsMapOf("" to style)

/** Merges style sheets; a class in an earlier sheet wins over the same class in a later one. */
fun normalizeCssStyles(vararg sheets: UTSArray<Map<String, Map<String, Map<String, Any>>>>): Map<String, Map<String, Map<String, Any>>> {
    val result = Map<String, Map<String, Map<String, Any>>>()
    sheets.reversed().forEach { sheet -> sheet.forEach { result.putAll(it) } }
    return result
}

class VueComponentOptions(
    val name: String,
    val inheritAttrs: Boolean,
    val props: Map<String, Any?>,
    val propsNeedCastKeys: UTSArray<String>,
    val emits: Map<String, Any?>,
    val components: Map<String, CreateVueComponent>,
    val styles: Map<String, Map<String, Map<String, Any>>>
)

open class CreateVueComponent(
    val clazz: Class<*>,
    val options: () -> VueComponentOptions,
    val instance: (ComponentInternalInstance) -> VueComponent
)

class CreateVueAppComponent(
    clazz: Class<*>,
    options: () -> VueComponentOptions,
    instance: (ComponentInternalInstance) -> VueComponent
) : CreateVueComponent(clazz, options, instance)

class VueApp(val component: CreateVueAppComponent) {
    /** Creates the app component and fires its onLaunch hook. */
    fun mount(app: IApp) {
        val ins = ComponentInternalInstance()
        mountedApp = component.instance(ins) as BaseApp
        ins.callHook("onLaunch", OnLaunchOptions())
    }
}

fun createSSRApp(component: CreateVueAppComponent): VueApp = VueApp(component)
