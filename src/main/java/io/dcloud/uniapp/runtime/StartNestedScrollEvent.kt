/*
 * Event subclass that pairs the given event type with an INode, exposed as node.
 */
package io.dcloud.uniapp.runtime

class StartNestedScrollEvent(type: String, val node: INode) : Event(type) {

}
