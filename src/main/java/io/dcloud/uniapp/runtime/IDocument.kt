/*
 * Contract for a document root node that extends INode with page-wide properties, factories for
 * text, comment and element nodes, and lookups by id or tag. startRender, runAsyncDomTask,
 * notifyLayout and destroy cover rendering and teardown.
 */
package io.dcloud.uniapp.runtime

import android.view.View
import io.dcloud.uniapp.interfaces.IComment
import io.dcloud.uniapp.interfaces.INodeData

interface IDocument: INode {
    var characterSet: String
    var childElementCount: Int
    var firstElementChild: INode
    var lastElementChild: INode
    var readyState: String
    var defaultView: View
    var activeElement: INode
    var dir: String
    var hidden: Boolean
    var visibilityState: String
    var location: String
    fun createTextNode(data: String): INode
    fun append(vararg nodes: INode?)
    fun prepend(vararg nodes: INode?)
    /**
     * The caller chooses T, and this declaration does not check that the node is that subtype.
     */
    fun <T: INode> getRealDomNodeById(id: String): T
    fun createElement(id: String, tagName: String): INode
    fun createElement(tagName: String, data: Map<String, Any>): INode
    fun createElement(tagName: String): INode
    fun createElement(data: INodeData): INode
    fun createComment(text: String): IComment

    /**
     * The return is nullable, so a lookup may find no node.
     */
    fun getElementById(id: String): INode?
    fun getElementsByTagName(name: String): List<INode>

    val body: INode

    var URL: String

    /**
     * callback defaults to a no-op lambda, so callers may leave it out.
     */
    fun startRender(callback: () -> Unit = {})

    /**
     * callback receives a value of type Any, the same type that paintHook returns.
     */
    fun runAsyncDomTask(paintHook: () -> Any, callback: (result: Any) -> Unit)

    fun notifyLayout()

    val containerView: View

    fun destroy()
}
