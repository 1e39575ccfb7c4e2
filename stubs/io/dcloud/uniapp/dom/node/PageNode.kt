// Stand-in for the host runtime's page document (io.dcloud.uniapp.dom.node.PageNode): the root node
// of a page, looked up by id; the IDocument members that nothing here calls stay plain.
package io.dcloud.uniapp.dom.node

import android.view.View
import io.dcloud.uniapp.interfaces.IComment
import io.dcloud.uniapp.interfaces.INodeData
import io.dcloud.uniapp.runtime.IDocument
import io.dcloud.uniapp.runtime.INode

class PageNode(data: INodeData) : DomNode(data, null), IDocument {
    val document: IDocument get() = this

    override fun getElementById(id: String): INode? = findById(id)

    override var characterSet: String = "UTF-8"
    /**
     * This stays 0 whatever is appended, whereas the DOM's childElementCount counts the element
     * children.
     */
    override var childElementCount: Int = 0
    override lateinit var firstElementChild: INode
    override lateinit var lastElementChild: INode
    override var readyState: String = "complete"
    override lateinit var defaultView: View
    override lateinit var activeElement: INode
    override var dir: String = "ltr"
    override var hidden: Boolean = false
    override var visibilityState: String = "visible"
    override var location: String = ""
    override var URL: String = ""
    override val body: INode get() = this
    override lateinit var containerView: View

    override fun createTextNode(data: String): INode = TODO()
    override fun append(vararg nodes: INode?) {}
    override fun prepend(vararg nodes: INode?) {}
    override fun <T : INode> getRealDomNodeById(id: String): T = TODO()
    override fun createElement(id: String, tagName: String): INode = TODO()
    override fun createElement(tagName: String, data: Map<String, Any>): INode = TODO()
    override fun createElement(tagName: String): INode = TODO()
    override fun createElement(data: INodeData): INode = TODO()
    override fun createComment(text: String): IComment = TODO()
    override fun getElementsByTagName(name: String): List<INode> = TODO()
    override fun startRender(callback: () -> Unit) {}
    override fun runAsyncDomTask(paintHook: () -> Any, callback: (result: Any) -> Unit) {}
    override fun notifyLayout() {}
}
