// Stand-in for the host runtime's component base classes (io.dcloud.uniapp.ui.component): a component
// creates its host view from its node's data, takes the node's attributes through setAttrProperty,
// is laid out by the runtime and sends events to the node's listeners.
package io.dcloud.uniapp.ui.component

import android.content.Context
import android.view.View
import io.dcloud.uniapp.appframe.PageProxy
import io.dcloud.uniapp.runtime.Event

interface IComponent {
    fun setAttrProperty(key: String?, value: Any?): Boolean
}

/** The node that a component is created from, as the component sees it. */
interface IComponentData {
    val componentAttrs: MutableMap<String, Any?>
    fun setComponent(component: IComponent)
    fun dispatchEvent(type: String, value: Event)
    fun onComponentViewCreated(hostView: View)
}

abstract class BasicComponent<V : View>(val proxy: PageProxy, val componentData: IComponentData) : IComponent {
    var mHostView: V? = null

    init {
        componentData.setComponent(this)
    }

    abstract fun initComponentView(context: Context): V

    /** Creates the host view, tells the node, then applies the node's attributes to it. */
    open fun createComponentHostView() {
        val view = initComponentView(proxy.context)
        mHostView = view
        componentData.onComponentViewCreated(view)
        componentData.componentAttrs.forEach { (key, value) -> setAttrProperty(key, value) }
    }

    open fun updateComponentLayout(x: Int, y: Int, layoutWidth: Int, layoutHeight: Int) {
        mHostView?.layout(x, y, x + layoutWidth, y + layoutHeight)
    }

    override fun setAttrProperty(key: String?, value: Any?): Boolean = false

    fun sendEvent(type: String, event: Event) {
        componentData.dispatchEvent(type, event)
    }

    open fun destroy() {
        mHostView = null
    }
}

/** A component whose host view scrolls its content through an inner view. */
abstract class BasicScrollContaierComponent(proxy: PageProxy, componentData: IComponentData) :
    BasicComponent<View>(proxy, componentData) {
    open fun getInnerView(): View? = mHostView

    open fun scrollTo(x: Int, y: Int) {
        getInnerView()?.scrollTo(x, y)
    }
}
