// Stand-in for the host runtime: the app handle that main receives, and the types that the node,
// document and page interfaces name but nothing here calls.
package io.dcloud.uniapp.runtime

/** The host app that main(app) mounts into. */
interface IApp

/** A node's style declarations, kept by name. */
class CSSStyleDeclaration {
    internal val values = LinkedHashMap<String, Any>()

    fun set(name: String, value: Any) {
        values[name] = value
    }
}

class DOMRect
class MouseEvent
class TouchEvent
class TakeSnapshotOptions
class DrawableContext
interface INavigationBar
class PageEvent
class ResizeEvent
class NavigationBarSearchInputEvent
class NavigationBarButtonTapEvent
class PageScrollEvent
class WebViewServiceMessageEvent
